package com.ralmebex.statusdownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.StoreBillingService;
import com.bumptech.glide.Glide;
import com.ralmebex.statusdownloader.activity.HomeActivity;
import com.ralmebex.statusdownloader.adapter.HomeTabPagerAdapter;
import com.ralmebex.statusdownloader.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's host: puts status files of its own making where the messaging app leaves them, starts
 * HomeActivity as the launcher does, taps Allow on the storage request, then writes a screenshot
 * of each tab to target/ and prints what each tab lists. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    static final int[] COLORS = {Color.RED, Color.BLUE, Color.rgb(0, 160, 0), Color.rgb(255, 140, 0)};

    /** Writes a solid PNG, or a few bytes for a video, with the given modification time. */
    public static File statusFile(File dir, String name, int color, long modified) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            if (name.endsWith(".mp4")) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            } else {
                Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        file.setLastModified(modified);
        return file;
    }

    /** An empty folder at that path: Constant's folders outlive a test, as Constant does. */
    public static File emptyDir(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            file.delete();
        }
        dir.mkdirs();
        return dir;
    }

    /** Registers the store's billing stand-in for the bind intent, as the store would answer it. */
    public static StoreBillingService registerBilling(Application app) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        StoreBillingService store = new StoreBillingService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store);
        return store;
    }

    /** Answers the pending storage permission request as the system does when the user taps. */
    public static void answerStorage(HomeActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts HomeActivity as the launcher does and taps Allow on the storage request. */
    public static HomeActivity startHome() {
        return startHomeController().get();
    }

    /** As startHome, but hands back the controller, which can stop HomeActivity and start it again. */
    public static ActivityController<HomeActivity> startHomeController() {
        ActivityController<HomeActivity> home = buildHome();
        answerStorage(home.get(), PackageManager.PERMISSION_GRANTED);
        return home;
    }

    /** Builds HomeActivity as the launcher does, after one buffer call made on this thread. */
    public static ActivityController<HomeActivity> buildHome() {
        // NATIVE graphics looks up java.nio's buffer classes on first use; Glide's threads doing it together abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with the given id in the list row at that position, scrolled into sight. */
    public static View row(View list, int position, int id) {
        RecyclerView recycler = (RecyclerView) list;
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File statuses = emptyDir(Constant.STATUS_DIRECTORY_FULL_PATH_NEW);
        long now = System.currentTimeMillis();
        for (int i = 0; i < COLORS.length; i++) {
            statusFile(statuses, "status" + i + ".png", COLORS[i], now - (COLORS.length - i) * 60_000L);
        }
        statusFile(statuses, "clip0.mp4", 0, now - 30_000L);
        statusFile(statuses, "clip1.mp4", 0, now - 10_000L);
        statusFile(new File(Environment.getExternalStorageDirectory(), "DownloadedStatusFile"), "saved0.png", Color.MAGENTA, now);
        registerBilling(app);

        HomeActivity activity = buildHome().get();
        System.out.println("storage permission asked: " + shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerStorage(activity, PackageManager.PERMISSION_GRANTED);

        ViewPager pager = activity.findViewById(R.id.viewpager);
        String[] tabs = {"images", "videos", "downloaded"};
        for (int tab = 0; tab < tabs.length; tab++) {
            pager.setCurrentItem(tab, false);
            waitForGlide(activity);
            View decor = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(shot));
            File png = new File("target/start-" + tabs[tab] + ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("tab " + tabs[tab] + " (" + png.getPath() + ") lists: " + listed(activity, tab));
        }
        System.out.println("status: '" + com.ralmebex.statusdownloader.adapter.PreferenceManager.getStatus() + "'");
        Glide.tearDown();
    }

    static void waitForGlide(HomeActivity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** What a tab's fragment holds in its list, read from the fragment's own field. */
    static String listed(HomeActivity activity, int tab) throws Exception {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        Object fragment = ((HomeTabPagerAdapter) pager.getAdapter()).getItem(tab);
        String field = new String[]{"mLstImagePath", "mLstVideoFilePath", "mLstFilePath"}[tab];
        Field list = fragment.getClass().getDeclaredField(field);
        list.setAccessible(true);
        StringBuilder names = new StringBuilder();
        for (Object item : (List<?>) list.get(fragment)) {
            names.append(item instanceof com.ralmebex.statusdownloader.model.StatusImageItem
                    ? new File(((com.ralmebex.statusdownloader.model.StatusImageItem) item).getStatusImagePath()).getName()
                    : new File(((com.ralmebex.statusdownloader.model.DownloadedFileItem) item).getDownloadedFilePath()).getName())
                    .append(' ');
        }
        return names.toString().trim();
    }
}
