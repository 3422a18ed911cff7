/*
 * Drives the video tab of HomeActivity under Robolectric, using a status folder that setup fills
 * with two mp4 files and one png, and checks what the tab's rows and menu items do. Each test
 * starts from videosTab, which rebuilds the folder, empties the temp video folder, starts the
 * activity, switches the pager to page 1 and idles the main looper before it looks up the recycler
 * view. Copies and shares are awaited with idleUntil on a visible effect (a file, a toast, a
 * started activity) instead of a single idle. Glide is torn down after each test so its singleton
 * does not carry into the next one.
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

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ralmebex.statusdownloader.activity.HomeActivity;
import com.ralmebex.statusdownloader.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {

    private File newer;
    private File older;
    /**
     * Kept so a test can take the activity through pause, stop, restart and resume.
     */
    private ActivityController<HomeActivity> home;
    private HomeActivity activity;
    /**
     * Held as a View because row() takes one; it is cast to RecyclerView wherever its adapter is
     * read.
     */
    private View list;

    @Before
    public void videosTab() throws Exception {
        File dir = emptyDir(Constant.STATUS_DIRECTORY_FULL_PATH_NEW);
        older = statusFile(dir, "older.mp4", 0, 1_000_000L);
        newer = statusFile(dir, "newer.mp4", 0, 2_000_000L);
        // The png sits in the same folder but must not appear on this tab, so the list holds only
        // the two videos.
        statusFile(dir, "photo.png", Color.RED, 3_000_000L);
        emptyDir(Constant.TEMP_VIDEO_DIRECTORY_FULL_PATH);
        home = startHomeController();
        activity = home.get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.recycler_view_video);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void tapPlaysDownloadIconSavesOnceAndShareGoesThroughTheTempFolder() throws Exception {
        assertEquals(2, ((RecyclerView) list).getAdapter().getItemCount());
        // Row 0 is newer.mp4, the file given the larger last argument, so the list puts it ahead
        // of older.mp4; the asserts below check that the play intent points at its path through a
        // file URI.
        row(list, 0, R.id.imgVw_preview).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("file", play.getData().getScheme());
        assertEquals(newer.getPath(), play.getData().getPath());

        File saved = new File(HomeActivityTest.downloadDir(), "older.mp4");
        row(list, 1, R.id.img_download_video).performClick();
        // Waits until the copy shows up in the download folder before the toast is read.
        idleUntil(saved::exists);
        assertEquals("Video downloaded", ShadowToast.getTextOfLatestToast());
        // A second tap on the same row is answered at once, with no wait, because the target file
        // now exists.
        row(list, 1, R.id.img_download_video).performClick();
        assertEquals("Video already downloaded", ShadowToast.getTextOfLatestToast());

        row(list, 1, R.id.img_share_video).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> shared = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, shared.size());
        // The shared Uri points into the temp video folder, not at the status file itself.
        assertEquals(new File(Constant.TEMP_VIDEO_DIRECTORY_FULL_PATH, "older.mp4").getPath(), shared.get(0).getPath());
    }

    @Test
    public void selectionModeDownloadsAndSharesTheSelectionAndBackLeavesIt() throws Exception {
        // With nothing selected, share only warns.
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please select a video to share", ShadowToast.getTextOfLatestToast());

        // A long press enters selection mode with row 0 (newer.mp4) selected, so the download
        // below copies only that file.
        row(list, 0, R.id.imgVw_preview).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.menu_item_download);
        idleUntil(() -> "Selected videos downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(HomeActivityTest.downloadDir(), "newer.mp4").exists());
        assertFalse(new File(HomeActivityTest.downloadDir(), "older.mp4").exists());

        // Select all takes both rows, so the share carries two streams.
        shadowOf(activity).clickMenuItem(R.id.menu_item_select_all);
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // The first back press only leaves selection mode; download then finds no selection and
        // warns at once, and only the second back press finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.menu_item_download);
        assertEquals("Please select a file to download", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCopyThatFailsSaysSo() throws Exception {
        // Deleting the file after the list has loaded leaves a row whose file is gone, so its copy
        // fails.
        older.delete();
        row(list, 1, R.id.img_download_video).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.menu_item_select_all);
        // Clears the earlier failure toast, which has the same text, so that the wait below ends
        // on the new one.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_item_download);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // One failed file does not stop the others: newer.mp4 is still copied.
        assertTrue(new File(HomeActivityTest.downloadDir(), "newer.mp4").exists());
    }

    @Test
    public void comingBackReloadsTheFolderAndBackStillLeavesSelectionMode() throws Exception {
        // Selection mode still works after the activity comes back from stop.
        home.pause().stop().restart().resume();
        row(list, 0, R.id.imgVw_preview).performLongClick();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // With the folder emptied, the next resume reloads it and the list drops to zero rows.
        emptyDir(Constant.STATUS_DIRECTORY_FULL_PATH_NEW);
        home.pause().stop().restart().resume();
        assertEquals(0, ((RecyclerView) list).getAdapter().getItemCount());
    }
}
