/*
 * Opens PagerImagePreviewActivity with the same intent HomeActivity starts when a row is tapped,
 * so the extras are the app's own. The tests check the starting page and which menu items are
 * shown when the preview comes from the status list or from the downloaded list. They cover share,
 * download, a repeat download, a download whose source is gone, and up navigation. They also check
 * that a pinch gesture zooms the drawn page and that a confirmed delete removes the file and
 * closes the preview.
 */
package com.ralmebex.statusdownloader;

import static com.ralmebex.statusdownloader.AppStart.emptyDir;
import static com.ralmebex.statusdownloader.AppStart.idleUntil;
import static com.ralmebex.statusdownloader.AppStart.row;
import static com.ralmebex.statusdownloader.AppStart.startHome;
import static com.ralmebex.statusdownloader.AppStart.statusFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ralmebex.statusdownloader.activity.HomeActivity;
import com.ralmebex.statusdownloader.activity.PagerImagePreviewActivity;
import com.ralmebex.statusdownloader.utils.Constant;
import com.ralmebex.statusdownloader.utils.TouchImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PagerImagePreviewActivityTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Taps the row in the given tab and opens the preview with the intent the app started. */
    private static PagerImagePreviewActivity preview(int tab, int list, int view, int position) {
        // Storage is granted, so the pager has its tabs before one is chosen.
        HomeActivity home = startHome();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        // Lets the chosen tab build its list before the row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        row(home.findViewById(list), position, view).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Builds the preview from the captured intent, as if the system had started it.
        return Robolectric.buildActivity(PagerImagePreviewActivity.class, intent).setup().get();
    }

    /**
     * Fills a fresh MenuBuilder through the activity's own onCreateOptionsMenu, so each item's
     * visibility can be read.
     */
    private static MenuBuilder menu(PagerImagePreviewActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void opensAtTheTappedPageSharesAndDownloadsItAndGoesUp() throws Exception {
        File dir = emptyDir(Constant.STATUS_DIRECTORY_FULL_PATH_NEW);
        File second = statusFile(dir, "second.png", Color.RED, 1_000_000L);
        // first.png is newer, so it is row 0, and second.png is row 1.
        File first = statusFile(dir, "first.png", Color.BLUE, 2_000_000L);
        PagerImagePreviewActivity activity = preview(0, R.id.recycler_view_images, R.id.image_status, 1);

        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The preview opens at the tapped position, not at 0.
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(((TouchImageView) pager.getChildAt(1).findViewById(R.id.imgvw_preview)).getDrawable());
        MenuBuilder menu = menu(activity);
        // Opened from the status list, the menu offers download and hides delete; the downloaded
        // test expects the reverse.
        assertTrue(menu.findItem(R.id.menu_item_download).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_delete).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_item_share_image);
        // The share passes through a chooser; the inner intent streams the current page's file.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(second), share.getParcelableExtra(Intent.EXTRA_STREAM));

        File saved = new File(HomeActivityTest.downloadDir(), "second.png");
        shadowOf(activity).clickMenuItem(R.id.menu_item_download);
        // The copy is made later than the click, so the file is absent at first and then polled
        // for.
        assertFalse(saved.exists());
        idleUntil(saved::exists);
        assertEquals("Image downloaded", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.menu_item_download);
        assertEquals("Image already downloaded", ShadowToast.getTextOfLatestToast());

        // Page 0's source is removed from disk, so its download fails and reports the failure in a
        // toast.
        first.delete();
        pager.setCurrentItem(0, false);
        shadowOf(activity).clickMenuItem(R.id.menu_item_download);
        idleUntil(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());

        // The up item finishes the preview.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pinchZoomsThePage() throws Exception {
        statusFile(emptyDir(Constant.STATUS_DIRECTORY_FULL_PATH_NEW), "only.png", Color.BLUE, 1_000_000L);
        PagerImagePreviewActivity activity = preview(0, R.id.recycler_view_images, R.id.image_status, 0);
        TouchImageView page = activity.findViewById(R.id.imgvw_preview);
        int x = page.getWidth() / 2;
        // Before zooming, the square image fitted to the page leaves the top row at y = 2
        // transparent (pixel value 0).
        assertEquals(0, drawn(page).getPixel(x, 2));

        long t = 0;
        page.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, x - 30));
        // The second finger goes down as pointer index 1. ACTION_POINTER_DOWN is 5 and the shift
        // is 8, so the action is 5 | 256 = 261.
        page.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 30, x + 30));
        // Twelve moves widen the gap between the fingers from 60 px at the second touch to 300 px,
        // a fivefold spread.
        for (int spread = 40; spread <= 150; spread += 10) {
            page.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_MOVE, x - spread, x + spread));
        }
        // Once zoomed, the blue image reaches the top row.
        assertEquals(Color.BLUE, drawn(page).getPixel(x, 2));
    }

    private static Bitmap drawn(TouchImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A touch event of one finger per x, all at the view's middle height. */
    private static MotionEvent touch(long time, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // Down time 0; metaState, buttonState, deviceId, edgeFlags, source and flags are all 0,
        // and x/y precision are 1.
        return MotionEvent.obtain(0, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void openedFromDownloadedItDeletesTheFileAndCloses() throws Exception {
        // One image in an emptied download folder, so it is row 0 of the downloaded tab.
        File saved = statusFile(emptyDir(HomeActivityTest.downloadDir().getPath()), "kept.png", Color.GREEN, 1_000_000L);
        PagerImagePreviewActivity activity = preview(2, R.id.recycler_view_files, R.id.imgvw_downloaded_file, 0);
        MenuBuilder menu = menu(activity);
        // Opened from the downloaded list, the menu offers delete and hides download.
        assertTrue(menu.findItem(R.id.menu_item_delete).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_download).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_item_delete);
        // Confirms the delete dialog; the idle that follows lets the deletion and the finish run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertTrue(activity.isFinishing());
    }
}
