/*
 * Shows the video files of a status directory in a RecyclerView, newest first, and lets the user
 * play them, copy them to a download folder or share them. The adapter reports row taps through
 * the StatusVideoFileListener built in setListener, so setListener must run before initComponents
 * builds the adapter. Selection lives in each item's selected flag inside mLstVideoFilePath,
 * together with isOnTapSelectEnable and isMenuItemSelectAllChecked, and the row callbacks, the
 * options menu and the back-press hook all change it. Copies of a selection and share copies run
 * on worker threads and post back to the UI thread, while a single-item download copies on the
 * calling thread. Unless the stored status is "404", an interstitial ad is requested and, once
 * loaded, shown before a download, which then runs when the ad closes.
 */
package com.ralmebex.statusdownloader.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmebex.statusdownloader.R;
import com.ralmebex.statusdownloader.activity.HomeActivity;
import com.ralmebex.statusdownloader.adapter.PreferenceManager;
import com.ralmebex.statusdownloader.adapter.StatusVideoAdapter;
import com.ralmebex.statusdownloader.listener.OnBackPressListener;
import com.ralmebex.statusdownloader.listener.StatusVideoFileListener;
import com.ralmebex.statusdownloader.model.StatusImageItem;
import com.ralmebex.statusdownloader.utils.Constant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class VideoListFragment extends BaseFragment {

    @BindView(R.id.recycler_view_video)
    RecyclerView mRecyclerViewVideo;

    /**
     * Root view from onCreateView; it is null before that, which is why setUserVisibleHint and
     * onStart check it before loading the list.
     */
    View videoListView;
    private StatusVideoFileListener videoFileListener;
    /**
     * List shared with the adapter, where each item's selected flag is the selection.
     * getStatusVideos swaps in a new list object, so a reference taken before a reload points at
     * the old items.
     */
    private ArrayList<StatusImageItem> mLstVideoFilePath;
    private StatusVideoAdapter statusVideoAdapter;
    MenuItem menuItemSelectAll;
    /**
     * Tracks the select-all icon: it is true after select-all from the menu, or when tapping
     * leaves every item selected.
     */
    private boolean isMenuItemSelectAllChecked = false;
    /**
     * Selection mode: while true, a row tap toggles that row instead of playing it. A long press
     * turns it on; select-all sets it to match the icon; the back hook, a finished selection
     * download and onCreateOptionsMenu turn it off.
     */
    boolean isOnTapSelectEnable = false;
    /**
     * Null until createAdRequest runs, and set back to null when a shown ad closes while the
     * fragment is started.
     */
    InterstitialAd mInterstitialAd;
    /**
     * True from onStart to onStop; ad-close callbacks start a download only while it is true.
     */
    boolean isActivityVisible = false;
    /**
     * Read in onCreateView; the value "404" skips every ad request and show, so downloads start at
     * once. The row callbacks read it, so they need onCreateView to have run first.
     */
    String status;
    /**
     * Set by the share worker thread and read by that same thread after its copy loop.
     */
    boolean isAnyFileSelectedToShare = false;
    /**
     * Last value given to setUserVisibleHint; onCreateView and onStart use it to choose whether to
     * register the back-press hook.
     */
    boolean isVideoFragmentDisplay = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        videoListView = inflater.inflate(R.layout.fragment_video_list, container, false);
        // Must come before initComponents, because the adapter gets videoFileListener in its
        // constructor and would get null otherwise.
        setListener();
        initComponents();
        // The activity holds one back-press hook for all pages, so only the page on screen
        // registers this one and any other page clears it.
        if (isVideoFragmentDisplay) {
            ((HomeActivity) getActivity()).setOnBackPressCallBack(onBackPressListener);
        } else {
            ((HomeActivity) getActivity()).setOnBackPressCallBack(null);
        }
        status = PreferenceManager.getStatus();
        // Requesting the ad up front gives it time to load before the first download; a download
        // that starts before loading finishes goes ahead without an ad.
        if (!status.equals("404")) {
            if (mInterstitialAd == null) {
                createAdRequest();
            }
        }
        return videoListView;
    }

    /**
     * Hook called by HomeActivity on back press. In selection mode it clears every item's
     * selection, resets the select-all icon and flag, pushes the list to the adapter and returns
     * false; outside selection mode it changes nothing and returns true. HomeActivity decides what
     * each value means.
     */
    OnBackPressListener onBackPressListener = new OnBackPressListener() {
        @Override
        public boolean onBackPressCallBack() {
            if (isOnTapSelectEnable) {
                isOnTapSelectEnable = false;
                menuItemSelectAll.setIcon(R.drawable.ic_checkbox_uncheck);
                isMenuItemSelectAllChecked = false;
                for (int i = 0; i < mLstVideoFilePath.size(); i++) {
                    mLstVideoFilePath.get(i).setSelected(false);
                }
                statusVideoAdapter.setLstVideoPath(mLstVideoFilePath);
                return false;
            } else {
                return true;
            }
        }
    };

    /**
     * Deletes depth-first, removing children before their parent, because File.delete does not
     * remove a directory that still has entries. The delete results are ignored.
     */
    void deleteTempFolder(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                deleteTempFolder(file);
            }
        }
        dir.delete();
    }

    @Override
    public void initComponents() {
        // Binding has to come first so mRecyclerViewVideo is set. The adapter starts with an empty
        // list; getStatusVideos later hands it each new list through setLstVideoPath.
        ButterKnife.bind(this, videoListView);
        mLstVideoFilePath = new ArrayList<>();
        LinearLayoutManager videoLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerViewVideo.setLayoutManager(videoLayoutManager);
        mRecyclerViewVideo.setItemAnimator(new DefaultItemAnimator());
        statusVideoAdapter = new StatusVideoAdapter(getActivity(), mLstVideoFilePath, videoFileListener);
        mRecyclerViewVideo.setLayoutManager(videoLayoutManager);
        mRecyclerViewVideo.setAdapter(statusVideoAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager may call this before the view exists or while no activity is attached; any
        // exception thrown here, including from casting getActivity(), is only printed.
        try {
            if (!isVisibleToUser) {
                ((HomeActivity) getActivity()).setOnBackPressCallBack(null);
            }
            isVideoFragmentDisplay = isVisibleToUser;
            // The list is reloaded each time the page becomes visible, but only after the view
            // exists and storage write permission is granted; without permission the current rows
            // stay.
            if (isVisibleToUser && videoListView != null) {
                ((HomeActivity) getActivity()).setOnBackPressCallBack(onBackPressListener);
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    getStatusVideos();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isActivityVisible = true;
        // onStop cleared the back callback, so the visible page registers it again.
        if (videoListView != null && isVideoFragmentDisplay) {
            ((HomeActivity) getActivity()).setOnBackPressCallBack(onBackPressListener);
        }
        // Reloading on every start picks up status files that changed while the app was in the
        // background.
        if (videoListView != null)
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                getStatusVideos();
            }
    }


    @Override
    public void onStop() {
        super.onStop();
        ((HomeActivity) getActivity()).setOnBackPressCallBack(null);
        // Once false, an ad closing after this point no longer starts a download.
        isActivityVisible = false;
    }

    /**
     * Rebuilds the list on every call. The new status directory is preferred, and the old one is
     * used only when the new one does not exist. Items start unselected, so any selection is lost.
     * The adapter always gets the new list, so an empty or missing directory clears its rows.
     */
    private void getStatusVideos() {
        mLstVideoFilePath = new ArrayList<>();
        File targetDirectory = new File(Constant.STATUS_DIRECTORY_FULL_PATH_NEW);
        if (!targetDirectory.exists()) {
            targetDirectory = new File(Constant.STATUS_DIRECTORY_FULL_PATH);
        }
        if (targetDirectory.exists()) {
            File[] files = targetDirectory.listFiles();
            if (files != null && files.length > 0) {
                if (files.length > 1) {
                    // Sorting by lastModified ascending and then reversing gives newest first; for
                    // times 100, 300, 200 the sort yields 100, 200, 300 and the reverse 300, 200,
                    // 100. Arrays.asList is backed by the array, so the reverse changes files
                    // itself.
                    Arrays.sort(files, new Comparator<File>() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public int compare(File f1, File f2) {
                            return Long.compare(f1.lastModified(), f2.lastModified());
                        }
                    });
                    Collections.reverse(Arrays.asList(files));
                }
                for (int i = 0; i < files.length; i++) {
                    String strVideoFilePath = files[i].toString();
                    StatusImageItem statusImageItem = new StatusImageItem(strVideoFilePath, false);
                    // The filter uses only the file name's extension, so entries without a video
                    // extension, including subdirectories, are left out.
                    if (isVideoFile(strVideoFilePath)) {
                        mLstVideoFilePath.add(statusImageItem);
                    }
                }
            }
        }
        statusVideoAdapter.setLstVideoPath(mLstVideoFilePath);
    }

    /**
     * guessContentTypeFromName looks only at the name's extension: a name ending in .mp4 maps to a
     * type starting with "video" and passes, one ending in .jpg maps to an image type and fails,
     * and an unknown extension gives null and fails.
     */
    public static boolean isVideoFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Copies each selected item into DIRECTORY_NAME under external storage on a worker thread. If
     * nothing is selected it returns without showing a dialog or message. When the worker ends,
     * the UI thread leaves selection mode and shows one toast, the error text if any copy threw.
     */
    private void downloadSelectedVideoFile() {
        boolean selectFileFlag = false;
        for (int i = 0; i < mLstVideoFilePath.size(); i++) {
            if (mLstVideoFilePath.get(i).isSelected()) {
                selectFileFlag = true;
                break;
            }
        }
        if (selectFileFlag) {
            showProgressDialog();
            // The worker keeps the activity and the list it started with: the fragment may be
            // detached meanwhile, and onStart may replace mLstVideoFilePath.
            final Activity activity = getActivity();
            // Holding this list means the worker copies the selection it started with even if
            // onStart reloads the field during the copy.
            final ArrayList<StatusImageItem> selectedVideos = mLstVideoFilePath;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean failed = false;
                    for (int i = 0; i < selectedVideos.size(); i++) {
                        if (selectedVideos.get(i).isSelected()) {
                            File file = new File(selectedVideos.get(i).getStatusImagePath());
                            String file_name = file.getName();
                            // Built for every selected item; mkdirs runs only when the folder is
                            // missing, and its result is ignored.
                            File outputDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + Constant.DIRECTORY_NAME);
                            if (!outputDir.exists()) {
                                outputDir.mkdirs();
                            }
                            File outFile = new File(outputDir, file_name);
                            // A file with the same name in the download folder is never
                            // overwritten; that item is skipped without a copy and still counts as
                            // a success.
                            if (!outFile.exists()) {
                                String outputFile = outputDir + "/" + file_name;
                                try (InputStream inputStream = new FileInputStream(selectedVideos.get(i).getStatusImagePath());
                                     OutputStream outputStream = new FileOutputStream(outputFile)) {
                                    byte[] buffer = new byte[1024];
                                    int length = 0;
                                    // Copies in 1024-byte chunks; read returns -1 at end of
                                    // stream, which ends the loop.
                                    while ((length = inputStream.read(buffer)) > 0) {
                                        outputStream.write(buffer, 0, length);
                                    }
                                    inputStream.close();
                                    outputStream.close();
                                    // The broadcast and two scans ask the media store to index the
                                    // new file and the folders; the scan callbacks do nothing.
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(outFile));
                                    activity.sendBroadcast(intent);
                                    MediaScannerConnection.scanFile(activity, new String[]{
                                                    Environment.getExternalStorageDirectory().toString()}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });
                                    MediaScannerConnection.scanFile(activity, new String[]{
                                                    Environment.getExternalStorageDirectory().toString() + "/" + Constant.DIRECTORY_NAME}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });
                                } catch (FileNotFoundException exception) {
                                    exception.printStackTrace();
                                    // Removing the partial file keeps a later attempt from being
                                    // skipped by the exists check above.
                                    outFile.delete();
                                    failed = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    outFile.delete();
                                    failed = true;
                                }
                            }
                        }
                    }
                    final boolean anyCopyFailed = failed;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The worker can finish after the fragment is detached; returning here
                            // keeps getString and the view updates from running without a host.
                            // The reset below uses the current field, so a list reloaded meanwhile
                            // is cleared too.
                            if (!isAdded()) {
                                return;
                            }
                            isMenuItemSelectAllChecked = false;
                            isOnTapSelectEnable = false;
                            if (statusVideoAdapter != null) {
                                statusVideoAdapter.setOnTapSelectEnable(false);
                            }
                            menuItemSelectAll.setIcon(R.drawable.ic_checkbox_uncheck);
                            for (int i = 0; i < mLstVideoFilePath.size(); i++) {
                                mLstVideoFilePath.get(i).setSelected(false);
                            }
                            statusVideoAdapter.setLstVideoPath(mLstVideoFilePath);
                            showToast(getString(anyCopyFailed ? R.string.something_went_wrong : R.string.selected_video_download));
                            dismissProgressDialog();
                        }
                    });
                }
            });
            thread.start();
        }

    }

    @Override
    public void setListener() {
        // Row callbacks handed to the adapter through initComponents.
        videoFileListener = new StatusVideoFileListener() {
            @Override
            public void downloadVideoFileCallback(int position, StatusImageItem videoItem) {
                // With ads on, the download waits for the ad flow; with "404" it copies right away
                // on the UI thread.
                if (!status.equals("404")) {
                    loadInterstitialAdOnlyOnce(videoItem);
                } else {
                    downloadVideoFile(videoItem);
                }
            }

            @Override
            public void shareVideoFileCallback(int position, StatusImageItem videoItem) {
                // A selected copy of the item is passed because tempDownloadStatusVideo copies only
                // selected items; the item in the main list keeps its own selection.
                ArrayList<StatusImageItem> shareFileToDownload = new ArrayList<>();
                shareFileToDownload.add(new StatusImageItem(videoItem.getStatusImagePath(), true));
                tempDownloadStatusVideo(shareFileToDownload);
            }

            @Override
            public void videoItemPlayClickCallback(int position, StatusImageItem videoItem) {
                // In selection mode with at least one item selected, a tap toggles that row and
                // updates the select-all icon; for 3 rows with 2 selected, tapping the third
                // selects all 3 and the icon turns checked. If selection mode is on but nothing is
                // selected, the mode ends and the tap plays the video.
                if (isOnTapSelectEnable) {
                    boolean isAnySelect = false;
                    for (int i = 0; i < mLstVideoFilePath.size(); i++) {
                        if (mLstVideoFilePath.get(i).isSelected()) {
                            isAnySelect = true;
                            break;
                        }
                    }
                    if (isAnySelect) {
                        if (statusVideoAdapter != null) {
                            //1. update the data base on click
                            mLstVideoFilePath.get(position).setSelected(!mLstVideoFilePath.get(position).isSelected());
                            //2.notify specific item
                            statusVideoAdapter.notifyItemSelect(position, mLstVideoFilePath.get(position).isSelected());
                        }
                        boolean isAllVideoSelect = true;
                        for (int i = 0; i < mLstVideoFilePath.size(); i++) {
                            if (!mLstVideoFilePath.get(i).isSelected()) {
                                isAllVideoSelect = false;
                                break;
                            }
                        }
                        if (isAllVideoSelect) {
                            isMenuItemSelectAllChecked = true;
                            menuItemSelectAll.setIcon(R.drawable.ic_checkbox_check);
                        } else {
                            isMenuItemSelectAllChecked = false;
                            menuItemSelectAll.setIcon(R.drawable.ic_checkbox_uncheck);
                        }
                    } else {
                        isOnTapSelectEnable = false;
                        playVideoFile(videoItem);
                    }
                } else {
                    playVideoFile(videoItem);
                }
            }

            @Override
            public void videoItemLongClickCallback(int position, StatusImageItem videoItem) {
                // A long press enters selection mode and selects the pressed row; the select-all
                // icon is not updated here.
                isOnTapSelectEnable = true;
                if (statusVideoAdapter != null) {
                    statusVideoAdapter.setOnTapSelectEnable(true);
                    //1. update the data base on click
                    mLstVideoFilePath.get(position).setSelected(true);
                    //2.notify specific item
                    statusVideoAdapter.notifyItemSelect(position, true);
                }
            }
        };
    }

    private void playVideoFile(StatusImageItem videoItem) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(videoItem.getStatusImagePath())));
        intent.setDataAndType(Uri.fromFile(new File(videoItem.getStatusImagePath())), "video/*");
        startActivity(intent);
    }

    /**
     * Copies one file to the download folder on the calling thread, between showing and dismissing
     * the progress dialog. If a file with that name is already there, nothing is copied and the
     * already-downloaded toast is shown.
     */
    private void downloadVideoFile(StatusImageItem videoItem) {
        showProgressDialog();
        File file = new File(videoItem.getStatusImagePath());
        String file_name = file.getName();
        File outputFile = new File(Environment.getExternalStorageDirectory().toString() + "/" + Constant.DIRECTORY_NAME);
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }
        File outFile = new File(outputFile, file_name);
        if (!outFile.exists()) {
            String destFile = outputFile + "/" + file_name;
            try (InputStream inputStream = new FileInputStream(videoItem.getStatusImagePath());
                 OutputStream outputStream = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                inputStream.close();
                outputStream.close();
                // The success toast is shown before the media broadcast and scans are sent.
                showToastShort(getString(R.string.video_download));
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(outFile));
                getActivity().sendBroadcast(intent);

                MediaScannerConnection.scanFile(getActivity(), new String[]{
                                Environment.getExternalStorageDirectory().toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });

                MediaScannerConnection.scanFile(getActivity(), new String[]{
                                Environment.getExternalStorageDirectory().toString() + "/" + Constant.DIRECTORY_NAME}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
            } catch (FileNotFoundException exception) {
                exception.printStackTrace();
                // A partial copy would later pass for a finished download.
                outFile.delete();
                showToastShort(getString(R.string.something_went_wrong));
            } catch (IOException e) {
                e.printStackTrace();
                outFile.delete();
                showToastShort(getString(R.string.something_went_wrong));
            }
        } else {
            showToastShort(getString(R.string.video_already_downloaded));
        }
        dismissProgressDialog();
    }

    /**
     * Offers one file through the system chooser titled "Share video", passing its file URI as
     * EXTRA_STREAM.
     */
    private void shareVideoFile(StatusImageItem videoItem) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoItem.getStatusImagePath())));
        startActivity(Intent.createChooser(shareIntent, "Share video"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each time the menu is built, menuItemSelectAll is set again and both flags reset, but
        // item selections stay. Code that sets the icon needs the menu to have been built first.
        inflater.inflate(R.menu.menu_status_file, menu);
        menuItemSelectAll = menu.findItem(R.id.menu_item_select_all);
        isMenuItemSelectAllChecked = false;
        isOnTapSelectEnable = false;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_download:
                // The loop stops at the first selected item, so the ad flow starts once per press;
                // with nothing selected a toast asks the user to select a file.
                boolean isSelected = false;
                for (int i = 0; i < mLstVideoFilePath.size(); i++) {
                    if (mLstVideoFilePath.get(i).isSelected()) {
                        isSelected = true;
                        loadInterstitialAd();
                        break;
                    }
                }
                if (!isSelected) {
                    showToast(getString(R.string.select_file_to_download));
                }
                return true;
            case R.id.menu_item_select_all:
                // Toggles select-all: turning it on selects every item and enters selection mode,
                // turning it off clears every item and leaves selection mode. On an empty list
                // only the icon and the flags change.
                isMenuItemSelectAllChecked = !isMenuItemSelectAllChecked;
                isOnTapSelectEnable = isMenuItemSelectAllChecked;
                if (statusVideoAdapter != null) {
                    statusVideoAdapter.setOnTapSelectEnable(isMenuItemSelectAllChecked);
                }
                if (isMenuItemSelectAllChecked) {
                    for (int i = 0; i < mLstVideoFilePath.size(); i++) {
                        mLstVideoFilePath.get(i).setSelected(true);
                    }
                    menuItemSelectAll.setIcon(R.drawable.ic_checkbox_check);
                } else {
                    menuItemSelectAll.setIcon(R.drawable.ic_checkbox_uncheck);
                    for (int i = 0; i < mLstVideoFilePath.size(); i++) {
                        mLstVideoFilePath.get(i).setSelected(false);
                    }
                }
                statusVideoAdapter.setLstVideoPath(mLstVideoFilePath);
                return true;
            case R.id.menu_item_share:
                // Passes the whole list; tempDownloadStatusVideo copies only its selected items.
                tempDownloadStatusVideo(mLstVideoFilePath);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the selected original files with ACTION_SEND_MULTIPLE, or shows a toast when nothing
     * is selected.
     */
    private void shareMultipleVideos() {
        Intent intentShareFile = new Intent();
        intentShareFile.setAction(Intent.ACTION_SEND_MULTIPLE);
        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "share video");
        intentShareFile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentShareFile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentShareFile.setType("video/*");
        ArrayList<Uri> files = new ArrayList<Uri>();
        for (int i = 0; i < mLstVideoFilePath.size(); i++) {
            if (mLstVideoFilePath.get(i).isSelected()) {
                files.add(Uri.fromFile(new File(mLstVideoFilePath.get(i).getStatusImagePath())));
            }
        }
        if (files.size() == 0) {
            showToastShort(getString(R.string.select_video_to_share));
        } else {
            intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
            startActivity(intentShareFile);
        }
    }


    /**
     * Download the video to temp folder everytime when we tap on share button and copy all the
     * selected files from status folder to temp folder and than after getting the url of temp folder
     * videos sent it for share.
     */
    private void tempDownloadStatusVideo(ArrayList<StatusImageItem> shareFileToDownload) {
        // The temp folder is wiped and recreated on the calling thread before the worker starts,
        // so the folder listing after the copy holds only this request's files.
        deleteTempFolder(new File(Constant.TEMP_VIDEO_DIRECTORY_FULL_PATH));
        File folder = new File(Constant.TEMP_VIDEO_DIRECTORY_FULL_PATH);
        folder.mkdirs();
        // Reset before the worker starts; the worker sets it at the first selected item, even if
        // that copy later fails.
        isAnyFileSelectedToShare = false;
        // The worker keeps the activity it started with, as the fragment may be detached meanwhile.
        final Activity activity = getActivity();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < shareFileToDownload.size(); i++) {
                    if (shareFileToDownload.get(i).isSelected()) {
                        isAnyFileSelectedToShare = true;
                        File src = new File(shareFileToDownload.get(i).getStatusImagePath());
                        String file_name = src.getName();
                        final File outFile = new File(folder, file_name);
                        // After the wipe, this check only matters when two selected items share a
                        // file name; the second one is skipped.
                        if (!outFile.exists()) {
                            String outputFile = folder + "/" + file_name;
                            try (InputStream inputStream = new FileInputStream(shareFileToDownload.get(i).getStatusImagePath());
                                 OutputStream outputStream = new FileOutputStream(outputFile)) {
                                byte[] buffer = new byte[1024];
                                int length = 0;
                                while ((length = inputStream.read(buffer)) > 0) {
                                    outputStream.write(buffer, 0, length);
                                }
                                inputStream.close();
                                outputStream.close();
                            } catch (FileNotFoundException exception) {
                                // A failed copy is only logged and the loop moves on; whatever
                                // reached the temp folder is still listed below.
                                exception.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The share uses the temp folder's contents, not the source paths, so the URIs
                // point at the copies. Only names with a video extension are kept.
                if (isAnyFileSelectedToShare) {
                    final ArrayList<StatusImageItem> lstTempVideoFilePath = new ArrayList<>();
                    File sourceDirectory = new File(Constant.TEMP_VIDEO_DIRECTORY_FULL_PATH);
                    if (sourceDirectory.exists()) {
                        File[] files = sourceDirectory.listFiles();
                        if (files != null && files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                String strVideoFilePath = files[i].toString();
                                StatusImageItem statusImageItem = new StatusImageItem(strVideoFilePath, true);
                                if (isVideoFile(strVideoFilePath)) {
                                    lstTempVideoFilePath.add(statusImageItem);
                                }
                            }
                        }
                    }
                    // Back on the UI thread; the isAdded check stops the share when the fragment
                    // has been detached.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            ArrayList<Uri> files = new ArrayList<Uri>();
                            for (int i = 0; i < lstTempVideoFilePath.size(); i++) {
                                Uri uri = Uri.fromFile(new File(lstTempVideoFilePath.get(i).getStatusImagePath()));
                                files.add(uri);
                                Log.e("url files:=>", "=>" + uri.toString());
                            }
                            Intent intentShareFile = new Intent();
                            intentShareFile.setAction(Intent.ACTION_SEND_MULTIPLE);
                            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, "share video");
                            intentShareFile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intentShareFile.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentShareFile.setType("video/*");
                            intentShareFile.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                            // The intent is started directly, with no chooser, and is sent even
                            // when the folder listing produced no URIs.
                            startActivity(intentShareFile);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            // Reached when the list given had no selected item.
                            showToastShort(getString(R.string.select_video_to_share));
                        }
                    });
                }
            }
        });
        thread.start();
    }


    /**
     * Ad gate for downloading the selection. With a loaded ad while started, it shows the ad and
     * downloads when the ad closes; with no ad or an ad still loading, it downloads at once. The
     * progress dialog stays up while the ad is shown.
     */
    private void loadInterstitialAd() {
        showProgressDialog();
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                if (isActivityVisible) {
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.e("===>", "onAdClosed");
                            if (isActivityVisible) {
                                // Clearing the reference means the next download skips the ad
                                // unless a new one is requested; onCreateView and the no-ad
                                // branches of these gates request one when the field is null.
                                mInterstitialAd = null;
                                dismissProgressDialog();
                                downloadSelectedVideoFile();
                            }
                        }
                    });
                    mInterstitialAd.show();
                }
            } else {
                if (!status.equals("404")) {
                    if (mInterstitialAd == null) {
                        createAdRequest();
                    }
                }
                dismissProgressDialog();
                downloadSelectedVideoFile();
            }
        } else {
            // With no ad, a new one is requested for next time, and this download does not wait
            // for it.
            if (!status.equals("404")) {
                if (mInterstitialAd == null) {
                    createAdRequest();
                }
            }
            dismissProgressDialog();
            downloadSelectedVideoFile();
        }
    }

    /**
     * Ad gate for a single item. The close listener is attached after show(); on close it clears
     * Constant.IS_FIRST_TIME_DOWNLOAD and the ad, then copies the item. In the no-ad branches the
     * download only runs while the fragment is started.
     */
    private void loadInterstitialAdOnlyOnce(final StatusImageItem videoItem) {
        showProgressDialog();
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.e("===>", "onAdClosed");
                        if (isActivityVisible) {
                            Constant.IS_FIRST_TIME_DOWNLOAD = false;
                            mInterstitialAd = null;
                            dismissProgressDialog();
                            downloadVideoFile(videoItem);
                        }
                    }
                });
            } else if (isActivityVisible) {
                if (!status.equals("404")) {
                    if (mInterstitialAd == null) {
                        createAdRequest();
                    }
                }
                dismissProgressDialog();
                downloadVideoFile(videoItem);
            }
        } else if (isActivityVisible) {
            if (!status.equals("404")) {
                if (mInterstitialAd == null) {
                    createAdRequest();
                }
            }
            dismissProgressDialog();
            downloadVideoFile(videoItem);
        }
    }


    /**
     * Creates a new interstitial for the current activity and starts loading it; isLoaded stays
     * false until loading finishes, so the gates above skip the ad until then.
     */
    private void createAdRequest() {
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

}
