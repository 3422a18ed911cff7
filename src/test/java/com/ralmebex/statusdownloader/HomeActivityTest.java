package com.ralmebex.statusdownloader;

import static com.ralmebex.statusdownloader.AppStart.emptyDir;
import static com.ralmebex.statusdownloader.AppStart.idleUntil;
import static com.ralmebex.statusdownloader.AppStart.row;
import static com.ralmebex.statusdownloader.AppStart.startHome;
import static com.ralmebex.statusdownloader.AppStart.statusFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.StoreBillingService;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.ralmebex.statusdownloader.activity.HomeActivity;
import com.ralmebex.statusdownloader.adapter.PreferenceManager;
import com.ralmebex.statusdownloader.model.StatusImageItem;
import com.ralmebex.statusdownloader.utils.Constant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void tearDown() {
        // Resets Glide's shared instance between tests.
        Glide.tearDown();
    }

    @Test
    public void startShowsThreeTabsAndTheStatusImagesNewestFirst() throws Exception {
        // Four files, but clip.mp4 is a video, so only three belong to the image list even though
        // it is the newest.
        File statuses = emptyDir(Constant.STATUS_DIRECTORY_FULL_PATH_NEW);
        statusFile(statuses, "old.png", Color.RED, 1_000_000L);
        statusFile(statuses, "new.jpg", Color.BLUE, 3_000_000L);
        statusFile(statuses, "middle.png", Color.GREEN, 2_000_000L);
        statusFile(statuses, "clip.mp4", 0, 4_000_000L);

        // Starts the activity and grants storage, so the pager gets its tabs.
        HomeActivity activity = startHome();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"Images", "Videos", "Downloaded"};
        for (int i = 0; i < 3; i++) {
            // Each tab uses a TextView as its custom view. Index 0 of the compound drawables is
            // the left one, so each title has an icon beside it.
            TextView tab = (TextView) tabs.getTabAt(i).getCustomView();
            assertEquals(titles[i], tab.getText().toString());
            assertTrue(tab.getCompoundDrawables()[0] != null);
        }
        // A tap on row 0 starts the preview with the whole list as an extra, not just the tapped
        // item.
        row(activity.findViewById(R.id.recycler_view_images), 0, R.id.image_status).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        ArrayList<StatusImageItem> listed = (ArrayList<StatusImageItem>) preview.getSerializableExtra("intent_image_path");
        assertEquals(3, listed.size());
        // Descending modification time: 3,000,000 ms, then 2,000,000, then 1,000,000.
        String[] newestFirst = {"new.jpg", "middle.png", "old.png"};
        for (int i = 0; i < 3; i++) {
            assertEquals(newestFirst[i], new File(listed.get(i).getStatusImagePath()).getName());
        }
    }

    @Test
    public void storagePermissionIsAskedAndItsDenialAnswered() {
        // Built without answering the storage request, so the pager still has no adapter.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertNull(pager.getAdapter());

        // When a rationale should be shown, a denial opens a dialog whose Allow button asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        AppStart.answerStorage(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Allow", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each request is a new object, so a different instance shows that the permission was
        // asked a second time.
        assertTrue(request != shadowOf(activity).getLastRequestedPermission());

        // Without a rationale, a denial only shows a toast, and the tabs stay absent.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        AppStart.answerStorage(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("Please allow App to access external storage", ShadowToast.getTextOfLatestToast());
        assertNull(pager.getAdapter());
    }

    @Test
    public void ownedSkuStores404AndADownloadThenSkipsTheAd() throws Exception {
        // The purchase JSON names the remove-ads SKU, so the store reports it as owned.
        StoreBillingService store = AppStart.registerBilling(RuntimeEnvironment.getApplication());
        store.addPurchase("{\"productId\":\"" + Constant.SKU_REMOVE_ADS + "\",\"purchaseToken\":\"token-1\"}", "sig");
        File status = statusFile(emptyDir(Constant.STATUS_DIRECTORY_FULL_PATH_NEW), "a.png", Color.RED, 1_000_000L);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The billing answer comes in after setup, so the test polls up to 5 s. idleUntil returns
        // at its deadline without failing, so the assertEquals below is what fails the test.
        idleUntil(() -> "404".equals(PreferenceManager.getStatus()));
        assertEquals("404", PreferenceManager.getStatus());
        // Storage is granted after the status is stored, so the download below runs with 404 in
        // place.
        AppStart.answerStorage(activity, PackageManager.PERMISSION_GRANTED);

        row(activity.findViewById(R.id.recycler_view_images), 0, R.id.img_download).performClick();
        // Without an ad the copy is made at once, before the main looper runs again.
        assertTrue(new File(downloadDir(), status.getName()).exists());
    }

    @Test
    public void billingWithoutOwnedSkuClearsTheStatusAndADownloadWaitsForTheAd() throws Exception {
        AppStart.registerBilling(RuntimeEnvironment.getApplication());
        // The status starts at 404 so the test can see billing clear it to an empty string.
        PreferenceManager.setStatus("404", RuntimeEnvironment.getApplication());
        File status = statusFile(emptyDir(Constant.STATUS_DIRECTORY_FULL_PATH_NEW), "a.png", Color.RED, 1_000_000L);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> "".equals(PreferenceManager.getStatus()));
        assertEquals("", PreferenceManager.getStatus());
        AppStart.answerStorage(activity, PackageManager.PERMISSION_GRANTED);

        // No SKU is owned, so the copy is not there straight after the click. It appears only once
        // the looper and worker threads run.
        row(activity.findViewById(R.id.recycler_view_images), 0, R.id.img_download).performClick();
        File saved = new File(downloadDir(), status.getName());
        assertFalse(saved.exists());
        idleUntil(saved::exists);
        assertTrue(saved.exists());
        assertEquals("Image downloaded", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Same folder AppStart writes to for the downloaded tab; the other test classes share it.
     */
    static File downloadDir() {
        return new File(android.os.Environment.getExternalStorageDirectory(), "DownloadedStatusFile");
    }
}
