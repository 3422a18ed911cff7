/*
 * Drives HomeActivity's third tab against a download folder holding three files with known
 * modification times. The @Before method empties that folder, writes one image, one video and one
 * more image, starts HomeActivity with storage granted, and switches the pager to that tab. Each
 * test then reads the same list. The tests check taps, shares and deletes on single rows,
 * selection mode from the menu, and a fresh read of the folder when the activity comes back. The
 * assertions rely on the list being ordered newest first.
 */
package com.ralmebex.statusdownloader;

import static com.ralmebex.statusdownloader.AppStart.emptyDir;
import static com.ralmebex.statusdownloader.AppStart.idleUntil;
import static com.ralmebex.statusdownloader.AppStart.row;
import static com.ralmebex.statusdownloader.AppStart.startHomeController;
import static com.ralmebex.statusdownloader.AppStart.statusFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ralmebex.statusdownloader.activity.HomeActivity;
import com.ralmebex.statusdownloader.model.StatusImageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadedFileFragmentTest {

    /**
     * Oldest file, so it sits at row 2 of the list.
     */
    private File image;
    /**
     * Middle time, so row 1. It is the only .mp4, so a tap on it starts a player rather than the
     * image preview.
     */
    private File video;
    /**
     * Latest time, so row 0.
     */
    private File newest;
    /**
     * Kept so a test can pause and resume this same activity to make the tab read its folder
     * again.
     */
    private ActivityController<HomeActivity> home;
    private HomeActivity activity;
    /**
     * Looked up only after the switch to tab 2 and an idle.
     */
    private RecyclerView list;

    @Before
    public void downloadedTab() throws Exception {
        // The folder outlives a test, so files a previous test left are removed first.
        File dir = emptyDir(HomeActivityTest.downloadDir().getPath());
        // Times of 1,000,000, 2,000,000 and 3,000,000 ms put the list in the order c.jpg, b.mp4,
        // a.png.
        image = statusFile(dir, "a.png", Color.RED, 1_000_000L);
        video = statusFile(dir, "b.mp4", 0, 2_000_000L);
        newest = statusFile(dir, "c.jpg", Color.BLUE, 3_000_000L);
        home = startHomeController();
        activity = home.get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // Lets the tab's fragment build its list before the recycler is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.recycler_view_files);
    }

    @After
    public void tearDown() {
        // Resets Glide's shared instance so no loads carry into the next test.
        Glide.tearDown();
    }

    /**
     * Clicks a button on the newest dialog, then idles so the click's work runs before the
     * assertions.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOpensShareSendsAndDeleteAsksFirst() throws Exception {
        // The .mp4 is listed here too, so all three files count.
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 0, R.id.imgvw_downloaded_file).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        // The preview is told it comes from the downloaded tab, and its first item is the newest
        // file.
        assertTrue(preview.getBooleanExtra("intent_from_downloaded", false));
        ArrayList<StatusImageItem> items = (ArrayList<StatusImageItem>) preview.getSerializableExtra("intent_image_path");
        assertEquals(newest.getPath(), items.get(0).getStatusImagePath());

        // Row 1 is the video, so the tap starts an ACTION_VIEW on its file: URI with a video type.
        row(list, 1, R.id.imgvw_downloaded_file).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("file", play.getData().getScheme());
        assertEquals(video.getPath(), play.getData().getPath());

        row(list, 1, R.id.imgvw_share_file).performClick();
        // The share goes out through a chooser, so the ACTION_SEND is found inside EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());

        // Cancel keeps the file; the second attempt confirms, deletes a.png and drops the count
        // from 3 to 2.
        row(list, 2, R.id.imgvw_delete_file).performClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(image.exists());
        row(list, 2, R.id.imgvw_delete_file).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertFalse(image.exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void selectionModeSharesAndDeletesTheSelectionAndBackLeavesIt() throws Exception {
        // With nothing selected, delete only shows a toast and opens no dialog.
        shadowOf(activity).clickMenuItem(R.id.menu_item_delete);
        assertEquals("Please select a file to delete", ShadowToast.getTextOfLatestToast());

        // The long click selects row 0 (c.jpg). In selection mode the tap on row 2 adds a.png, so
        // the share carries two streams.
        row(list, 0, R.id.imgvw_downloaded_file).performLongClick();
        row(list, 2, R.id.imgvw_downloaded_file).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        shadowOf(activity).clickMenuItem(R.id.menu_item_delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        // The deletion ends with a toast that can come after the dialog click returns, so the test
        // polls for it.
        idleUntil(() -> "Selected files deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(newest.exists());
        assertFalse(image.exists());
        assertTrue(video.exists());
        assertEquals(1, list.getAdapter().getItemCount());

        // The first back leaves selection mode without finishing. The share that follows finds
        // nothing selected, which shows that leaving also clears the selection. The second back
        // then finishes.
        shadowOf(activity).clickMenuItem(R.id.menu_item_select_all);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        assertEquals("Please select a file to share", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comingBackReloadsTheFolderAndBackStillLeavesSelectionMode() throws Exception {
        // A full stop and restart must not break selection mode: back still only leaves it.
        home.pause().stop().restart().resume();
        row(list, 0, R.id.imgvw_downloaded_file).performLongClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // With the folder emptied, the next resume shows an empty list, so the tab reads the
        // folder again on return.
        emptyDir(HomeActivityTest.downloadDir().getPath());
        home.pause().stop().restart().resume();
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
