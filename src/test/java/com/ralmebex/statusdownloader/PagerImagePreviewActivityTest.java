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
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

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
        HomeActivity home = startHome();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        row(home.findViewById(list), position, view).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(PagerImagePreviewActivity.class, intent).setup().get();
    }

    private static MenuBuilder menu(PagerImagePreviewActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void opensAtTheTappedPageSharesAndDownloadsItAndGoesUp() throws Exception {
        File dir = emptyDir(Constant.STATUS_DIRECTORY_FULL_PATH_NEW);
        File second = statusFile(dir, "second.png", Color.RED, 1_000_000L);
        statusFile(dir, "first.png", Color.BLUE, 2_000_000L);
        PagerImagePreviewActivity activity = preview(0, R.id.recycler_view_images, R.id.image_status, 1);

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(((TouchImageView) pager.getChildAt(1).findViewById(R.id.imgvw_preview)).getDrawable());
        MenuBuilder menu = menu(activity);
        assertTrue(menu.findItem(R.id.menu_item_download).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_delete).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_item_share_image);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(second), share.getParcelableExtra(Intent.EXTRA_STREAM));

        File saved = new File(HomeActivityTest.downloadDir(), "second.png");
        shadowOf(activity).clickMenuItem(R.id.menu_item_download);
        assertFalse(saved.exists());
        idleUntil(saved::exists);
        assertEquals("Image downloaded", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.menu_item_download);
        assertEquals("Image already downloaded", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openedFromDownloadedItDeletesTheFileAndCloses() throws Exception {
        File saved = statusFile(emptyDir(HomeActivityTest.downloadDir().getPath()), "kept.png", Color.GREEN, 1_000_000L);
        PagerImagePreviewActivity activity = preview(2, R.id.recycler_view_files, R.id.imgvw_downloaded_file, 0);
        MenuBuilder menu = menu(activity);
        assertTrue(menu.findItem(R.id.menu_item_delete).isVisible());
        assertFalse(menu.findItem(R.id.menu_item_download).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_item_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertTrue(activity.isFinishing());
    }
}
