/*
 * Exercises the images tab. It covers the preview opened by a tap, per-row download and share, and
 * sharing and downloading a selection from the menu. It also covers select all and the fallback to
 * the older status folder. The @Before method writes two images and one video, with times that
 * make the list read newer.jpg and then older.png. The video is newest but is not listed here.
 * Each test starts HomeActivity with storage granted.
 */
package com.ralmebex.statusdownloader;

import static com.ralmebex.statusdownloader.AppStart.emptyDir;
import static com.ralmebex.statusdownloader.AppStart.idleUntil;
import static com.ralmebex.statusdownloader.AppStart.row;
import static com.ralmebex.statusdownloader.AppStart.startHome;
import static com.ralmebex.statusdownloader.AppStart.statusFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.ralmebex.statusdownloader.activity.HomeActivity;
import com.ralmebex.statusdownloader.activity.PagerImagePreviewActivity;
import com.ralmebex.statusdownloader.model.StatusImageItem;
import com.ralmebex.statusdownloader.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageListFragmentTest {

    /**
     * Row 0 of the list.
     */
    private File newer;
    /**
     * Row 1 of the list.
     */
    private File older;

    @Before
    public void statuses() throws Exception {
        // The status folder outlives a test, so it is emptied first.
        File dir = emptyDir(Constant.STATUS_DIRECTORY_FULL_PATH_NEW);
        older = statusFile(dir, "older.png", Color.RED, 1_000_000L);
        newer = statusFile(dir, "newer.jpg", Color.BLUE, 2_000_000L);
        statusFile(dir, "clip.mp4", 0, 3_000_000L);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void tapPreviewsDownloadIconSavesOnceAndShareIconShares() throws Exception {
        HomeActivity activity = startHome();
        View list = activity.findViewById(R.id.recycler_view_images);

        row(list, 1, R.id.image_status).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PagerImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("intent_image_position", -1));
        // The default passed here is true, so the assertion holds only if the extra is present and
        // false.
        assertFalse(preview.getBooleanExtra("intent_from_downloaded", true));
        assertEquals(older.getPath(), ((ArrayList<StatusImageItem>) preview.getSerializableExtra("intent_image_path")).get(1).getStatusImagePath());

        File saved = new File(HomeActivityTest.downloadDir(), "older.png");
        // The copy finishes later than the click, so the test polls for the file, then checks it
        // has the source's size.
        row(list, 1, R.id.img_download).performClick();
        idleUntil(saved::exists);
        assertEquals(older.length(), saved.length());
        assertEquals("Image downloaded", ShadowToast.getTextOfLatestToast());
        // The file now exists in the download folder, so a second tap copies nothing and only says
        // so.
        row(list, 1, R.id.img_download).performClick();
        assertEquals("Image already downloaded", ShadowToast.getTextOfLatestToast());

        // The share goes out through a chooser; its inner ACTION_SEND streams newer.jpg as a file:
        // URI.
        row(list, 0, R.id.img_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(newer), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void selectionModeSharesAndDownloadsTheSelectionAndBackLeavesIt() throws Exception {
        HomeActivity activity = startHome();
        View list = activity.findViewById(R.id.recycler_view_images);

        // The long click enters selection mode with row 0. The tap on row 1 then selects it
        // instead of opening the preview.
        row(list, 0, R.id.image_status).performLongClick();
        row(list, 1, R.id.image_status).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // A tap toggles the item off again; the download then takes the one left.
        row(list, 1, R.id.image_status).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_item_download);
        idleUntil(() -> "Selected images downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(HomeActivityTest.downloadDir(), "newer.jpg").exists());
        assertFalse(new File(HomeActivityTest.downloadDir(), "older.png").exists());
        // A finished download leaves nothing selected, so a second download only shows the toast.
        shadowOf(activity).clickMenuItem(R.id.menu_item_download);
        assertEquals("Please select a file to download", ShadowToast.getTextOfLatestToast());

        // Back with a full selection leaves selection mode and clears it; only the next back
        // finishes.
        shadowOf(activity).clickMenuItem(R.id.menu_item_select_all);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        assertEquals("Please select an image to share", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectAllThenDownloadSavesEveryImage() throws Exception {
        HomeActivity activity = startHome();
        shadowOf(activity).clickMenuItem(R.id.menu_item_select_all);
        shadowOf(activity).clickMenuItem(R.id.menu_item_download);
        idleUntil(() -> "Selected images downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // Two names: the two images, since the .mp4 is not in this list.
        assertEquals(2, HomeActivityTest.downloadDir().list().length);
    }

    @Test
    public void oldStatusFolderIsListedWhenTheNewOneIsMissing() throws Exception {
        // emptyDir leaves the folder empty, so delete can remove the new folder itself.
        emptyDir(Constant.STATUS_DIRECTORY_FULL_PATH_NEW).delete();
        File old = statusFile(emptyDir(Constant.STATUS_DIRECTORY_FULL_PATH), "old-folder.png", Color.GREEN, 1_000_000L);
        HomeActivity activity = startHome();

        row(activity.findViewById(R.id.recycler_view_images), 0, R.id.image_status).performClick();
        ArrayList<StatusImageItem> listed = (ArrayList<StatusImageItem>) shadowOf(activity).getNextStartedActivity()
                .getSerializableExtra("intent_image_path");
        // Only the file from the old folder is listed.
        assertEquals(1, listed.size());
        assertEquals(old.getPath(), listed.get(0).getStatusImagePath());
    }
}
