/*
 * Lists image files from the status directory in a two-column grid, newest first, and lets the
 * user preview, share or copy them to a download folder. A long press or the select-all menu item
 * turns on selection mode: taps then toggle each item's selected flag instead of opening the
 * preview, and the menu's download and share actions act on the selected items. mLstImagePath
 * holds the items and their selection flags, and it is rebuilt whenever the fragment starts or its
 * tab becomes visible while storage permission is held. Unless the stored status equals "404",
 * downloads go through an interstitial ad: a loaded ad is shown first and the copy starts when it
 * is closed. A bulk download copies on a worker thread and resets selection on the UI thread.
 * While the tab is visible, a back-press callback is registered with HomeActivity so that back
 * leaves selection mode first.
 */
package com.ralmebex.statusdownloader.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmebex.statusdownloader.R;
import com.ralmebex.statusdownloader.activity.HomeActivity;
import com.ralmebex.statusdownloader.activity.PagerImagePreviewActivity;
import com.ralmebex.statusdownloader.adapter.PreferenceManager;
import com.ralmebex.statusdownloader.adapter.StatusImageAdapter;
import com.ralmebex.statusdownloader.listener.ImageSelectListener;
import com.ralmebex.statusdownloader.listener.OnImageBackPressListener;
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

public class ImageListFragment extends BaseFragment {

    @BindView(R.id.recycler_view_images)
    RecyclerView mRecyclerViewImages;

    /**
     * Assigned in onCreateOptionsMenu. Every path that changes its icon assumes the menu already
     * exists.
     */
    MenuItem menuItemSelectAll;

    View imageListView;

    /**
     * Each item carries its own selected flag, so this list also holds the selection state.
     * getStatusImages replaces it with a new list on each reload.
     */
    private ArrayList<StatusImageItem> mLstImagePath;
    private StatusImageAdapter statusImageAdapter;
    private ImageSelectListener imageSelectListener;

    private boolean isMenuItemSelectAllChecked = false;
    /**
     * True while in selection mode, where a tap toggles an item instead of opening the preview.
     */
    boolean isOnTapSelectEnable = false;
    /**
     * True between onStart and onStop. The ad-close callbacks start a download only while it is
     * set.
     */
    boolean isActivityVisible = false;
    /**
     * Mirrors the last setUserVisibleHint value, so onCreateView can register or clear the
     * back-press callback when the hint arrived before the view.
     */
    boolean isImageFragmentDisplay = false;

    InterstitialAd mInterstitialAd;
    /**
     * Read from PreferenceManager in onCreateView. The value "404" skips every ad path.
     */
    String status;

    /**
     * Returns false after it has left selection mode, clearing every item's flag and the
     * select-all icon. Returns true when selection mode was off, so nothing is consumed.
     */
    OnImageBackPressListener onImageBackPressListener = new OnImageBackPressListener() {
        @Override
        public boolean imageBackPressCallBack() {
            if(isOnTapSelectEnable) {
                isOnTapSelectEnable = false;
                menuItemSelectAll.setIcon(R.drawable.ic_checkbox_uncheck);
                isMenuItemSelectAllChecked = false;
                for (int i = 0; i < mLstImagePath.size(); i++) {
                    mLstImagePath.get(i).setSelected(false);
                }
                statusImageAdapter.setLstImagePath(mLstImagePath);
                return false;
            }else {
                return true;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        imageListView = inflater.inflate(R.layout.fragment_image_list, container, false);
        // Has to precede initComponents, which hands imageSelectListener to the adapter
        // constructor. In the reverse order the adapter would get null.
        setListener();
        initComponents();
        if (isImageFragmentDisplay) {
            ((HomeActivity) getActivity()).setOnImageBackPressListener(onImageBackPressListener);
        } else {
            ((HomeActivity) getActivity()).setOnImageBackPressListener(null);
        }
        status = PreferenceManager.getStatus();
        // The ad is requested once per fragment instance. mInterstitialAd outlives view
        // recreation, so a pending or loaded ad is kept.
        if (!status.equals("404")) {
            if (mInterstitialAd == null) {
                createAdRequest();
            }
        }
        return imageListView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            // Clearing the callback when the tab is hidden keeps back presses on other tabs from
            // touching this tab's selection.
            if (!isVisibleToUser) {
                ((HomeActivity) getActivity()).setOnImageBackPressListener(null);
            }
            isImageFragmentDisplay = isVisibleToUser;
            // The hint can arrive before onCreateView. Then only the flag is stored, and the
            // reload happens later in onStart.
            if (isVisibleToUser && imageListView != null) {
                ((HomeActivity) getActivity()).setOnImageBackPressListener(onImageBackPressListener);
                int permissionResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    getStatusImages();
                }
            }
        } catch (Exception e) {
            // Any exception here is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isActivityVisible = true;
        // Reloading on every start picks up statuses that appeared while the fragment was stopped.
        // The view is still null before the first onCreateView.
        if (imageListView != null) {
            int permissionResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                getStatusImages();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityVisible = false;
    }

    @Override
    public void initComponents() {
        ButterKnife.bind(this, imageListView);
        // Later reloads build a new list and pass it to the adapter through setLstImagePath,
        // rather than adding to this one.
        mLstImagePath = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        statusImageAdapter = new StatusImageAdapter(getActivity(), mLstImagePath, imageSelectListener);
        mRecyclerViewImages.setLayoutManager(gridLayoutManager);
        mRecyclerViewImages.setAdapter(statusImageAdapter);
    }

    private void getStatusImages() {
        // Every item is rebuilt unselected, so a reload drops any selection made before it.
        mLstImagePath = new ArrayList<>();
        // The new path is preferred. The old one is used only when the new one does not exist.
        File parentFile = new File(Constant.STATUS_DIRECTORY_FULL_PATH_NEW);
        if (!parentFile.exists()) {
            parentFile = new File(Constant.STATUS_DIRECTORY_FULL_PATH);
        }

        if (parentFile.exists()) {
            File[] files = parentFile.listFiles();
            if (files != null && files.length > 0) {
                if (files.length > 1) {
                    // Newest files first
                    Arrays.sort(files, new Comparator<File>() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        public int compare(File f1, File f2) {
                            // Sorts ascending by modification time. Arrays.asList is backed by the
                            // array, so reversing it reverses files in place. For example, times
                            // 5, 9, 7 sort to 5, 7, 9 and then reverse to 9, 7, 5.
                            return Long.compare(f1.lastModified(), f2.lastModified());
                        }
                    });
                    Collections.reverse(Arrays.asList(files));
                }
                for (int i = 0; i < files.length; i++) {
                    String path = files[i].toString();
                    StatusImageItem statusImageItem = new StatusImageItem(path, false);
                    // Videos and other non-image entries are skipped, even though an item object
                    // is created for every file.
                    if (isImageFile(path)) {
                        mLstImagePath.add(statusImageItem);
                    }
                }
            }
        }
        // The adapter gets the list even when the folder is empty or neither directory exists,
        // which clears old entries.
        statusImageAdapter.setLstImagePath(mLstImagePath);
    }

    public static boolean isImageFile(String path) {
        // The guess uses only the file name's extension. "a.jpg" yields an image type and is kept,
        // "b.mp4" yields a video type and is rejected, and a name with no known extension gives
        // null and is rejected.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    @Override
    public void setListener() {
        imageSelectListener = new ImageSelectListener() {
            @Override
            public void downloadImageCallback(int position, StatusImageItem statusImageItem) {
                // A single-item download shows an ad first unless the status is "404".
                if (!status.equals("404")) {
                    loadInterstitialAdOnlyOnce(statusImageItem);
                } else {
                    downloadStatusImage(statusImageItem);
                }
            }

            @Override
            public void shareImageCallback(int position, StatusImageItem statusImageItem) {
                shareSelectedImage(statusImageItem);
            }

            @Override
            public void imagePreviewCallBack(int position, StatusImageItem statusImageItem) {
                imgPreviewCallBack(position, statusImageItem);
            }

            @Override
            public void imageLongClickCallback(int position, StatusImageItem statusImageItem) {
                // A long press enters selection mode and selects the pressed item.
                isOnTapSelectEnable = true;
                if (statusImageAdapter != null) {
                    statusImageAdapter.setOnTapSelectEnable(true);
                    mLstImagePath.get(position).setSelected(true);
                    statusImageAdapter.notifyItemSelect(position, true);
                }
            }
        };
    }

    private void imgPreviewCallBack(int position, StatusImageItem statusImageItem) {
        // In selection mode, a tap toggles the tapped item while at least one item is still
        // selected. If nothing is selected, the mode ends and the tap opens the preview instead.
        // Example: only item 2 is selected; tapping item 2 unselects it, and a later tap on item 0
        // finds nothing selected, leaves the mode and previews item 0.
        if (isOnTapSelectEnable) {
            boolean isAnySelected = false;
            for (int i = 0; i < mLstImagePath.size(); i++) {
                if (mLstImagePath.get(i).isSelected()) {
                    isAnySelected = true;
                    break;
                }
            }
            if (isAnySelected) {
                if (statusImageAdapter != null) {
                    mLstImagePath.get(position).setSelected(!mLstImagePath.get(position).isSelected());
                    statusImageAdapter.notifyItemSelect(position, mLstImagePath.get(position).isSelected());
                }
                // The select-all icon is checked only when every item is selected after the
                // toggle.
                boolean isAllselected = true;
                for (int i = 0; i < mLstImagePath.size(); i++) {
                    if (!mLstImagePath.get(i).isSelected()) {
                        isAllselected = false;
                        break;
                    }
                }
                if (isAllselected) {
                    isMenuItemSelectAllChecked = true;
                    menuItemSelectAll.setIcon(R.drawable.ic_checkbox_check);
                } else {
                    isMenuItemSelectAllChecked = false;
                    menuItemSelectAll.setIcon(R.drawable.ic_checkbox_uncheck);
                }
            } else {
                isOnTapSelectEnable = false;
                imgPreview(position, statusImageItem);
            }
        } else {
            imgPreview(position, statusImageItem);
        }
    }

    private void imgPreview(int position, StatusImageItem statusImageItem) {
        Intent intent = new Intent(getActivity(), PagerImagePreviewActivity.class);
        // The whole list goes with the tapped position, so the preview pager can open at that
        // image and page through the rest.
        intent.putExtra(Constant.INTENT_KEY_IMAGE_PATH, mLstImagePath);
        // false marks these images as statuses rather than files from the download folder.
        intent.putExtra(Constant.INTENT_IS_FROM_DOWNLOADED, false);
        intent.putExtra(Constant.INTENT_KEY_IMAGE_POSITION, position);
        startActivity(intent);
    }

    private void downloadStatusImage(StatusImageItem statusImageItem) {
        showProgressDialog();
        String fileName = new File(statusImageItem.getStatusImagePath()).getName();
        // The copy goes to DIRECTORY_NAME under the external storage root. mkdirs also creates any
        // missing parent folders.
        File filedir = new File(Environment.getExternalStorageDirectory().toString() + "/" + Constant.DIRECTORY_NAME);
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
        File file = new File(filedir, fileName);
        // A file with the same name in the target folder counts as already downloaded and is never
        // overwritten.
        if (!file.exists()) {
            try (InputStream in = new FileInputStream(statusImageItem.getStatusImagePath());
                 OutputStream out = new FileOutputStream(
                        filedir + "/" + fileName)) {

                // Copy the bits from instream to outstream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // Closing explicitly here, ahead of the automatic close, finishes the copy before
                // the media scan broadcast below looks at the file.
                in.close();
                out.close();
                showToastShort(getString(R.string.image_download));
                // Asks the media scanner to index the new copy so gallery apps can list it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                getActivity().sendBroadcast(intent);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                // A partial copy would later pass for a finished download.
                file.delete();
                showToastShort(getString(R.string.something_went_wrong));
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
                showToastShort(getString(R.string.something_went_wrong));
            }
        } else {
            showToastShort(getString(R.string.image_already_downloaded));
        }
        // The copy runs on the calling thread, so the dialog is dismissed only after it ends,
        // whether it succeeded, failed or was skipped.
        dismissProgressDialog();
    }

    private void shareSelectedImage(StatusImageItem statusImageItem) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        share.setType("image/*");
        // The Uri points straight at the status file itself, not at the downloaded copy.
        Uri imageUri = Uri.fromFile(new File(statusImageItem.getStatusImagePath()));
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(share, "Share image"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_status_file, menu);
        menuItemSelectAll = menu.findItem(R.id.menu_item_select_all);
        // Recreating the menu resets both flags, but it does not clear the selected flags on the
        // items.
        isMenuItemSelectAllChecked = false;
        isOnTapSelectEnable = false;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_select_all: {
                // Selection mode follows the checkbox. Checking it enters the mode and selects
                // every item; unchecking it leaves the mode and clears every item.
                isMenuItemSelectAllChecked = !isMenuItemSelectAllChecked;
                isOnTapSelectEnable = isMenuItemSelectAllChecked;
                if (statusImageAdapter != null) {
                    statusImageAdapter.setOnTapSelectEnable(isMenuItemSelectAllChecked);
                }
                if (isMenuItemSelectAllChecked) {
                    for (int i = 0; i < mLstImagePath.size(); i++) {
                        mLstImagePath.get(i).setSelected(true);
                    }
                    menuItemSelectAll.setIcon(R.drawable.ic_checkbox_check);
                } else {
                    menuItemSelectAll.setIcon(R.drawable.ic_checkbox_uncheck);
                    for (int i = 0; i < mLstImagePath.size(); i++) {
                        mLstImagePath.get(i).setSelected(false);
                    }
                }
                statusImageAdapter.setLstImagePath(mLstImagePath);
                return true;
            }
            case R.id.menu_item_download: {
                boolean isAnySelected = false;
                for (int i = 0; i < mLstImagePath.size(); i++) {
                    if (mLstImagePath.get(i).isSelected()) {
                        isAnySelected = true;
                        break;
                    }
                }


                if (isAnySelected) {
                    // Goes through the ad path. When status is "404" no ad is ever created, so
                    // loadInterstitialAd falls through to a direct download.
                    loadInterstitialAd();

                } else {
                    showToast(getString(R.string.select_file_to_download));
                }
                return true;
            }
            case R.id.menu_item_share: {
                shareMultipleImages();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareMultipleImages() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share images");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.setType("image/*");
        ArrayList<Uri> imageUriArrayList = new ArrayList<Uri>();
        // Only selected items are shared. Sharing leaves selection mode and the flags unchanged.
        for (int i = 0; i < mLstImagePath.size(); i++) {
            if (mLstImagePath.get(i).isSelected()) {
                imageUriArrayList.add(Uri.fromFile(new File(mLstImagePath.get(i).getStatusImagePath())));
            }
        }
        if (imageUriArrayList.size() == 0) {
            showToastShort(getString(R.string.select_image_to_share));
        } else {
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArrayList);
            startActivity(shareIntent);
        }
    }

    private void downloadListOfSelectedImages() {
        boolean selected = false;
        // The check is repeated because this method is also reached from the ad-close callback,
        // after the selection may have changed.
        for (int i = 0; i < mLstImagePath.size(); i++) {
            if (mLstImagePath.get(i).isSelected()) {
                selected = true;
                break;
            }
        }
        if (selected) {
            showProgressDialog();
            // The copies run off the main thread. The progress dialog stays up until the UI-thread
            // block after the loop dismisses it. The worker keeps the activity and the list it
            // started with: the fragment may be detached meanwhile, and onStart may replace
            // mLstImagePath.
            final Activity activity = getActivity();
            final ArrayList<StatusImageItem> selectedImages = mLstImagePath;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean failed = false;
                    for (int i = 0; i < selectedImages.size(); i++) {
                        if (selectedImages.get(i).isSelected()) {
                            String fileName = new File(selectedImages.get(i).getStatusImagePath()).getName();
                            File filedir = new File(Environment.getExternalStorageDirectory().toString() + "/" + Constant.DIRECTORY_NAME);
                            if (!filedir.exists()) {
                                filedir.mkdirs();
                            }
                            File file = new File(filedir, fileName);
                            // Existing copies are skipped silently and do not count as failures.
                            if (!file.exists()) {
                                try (InputStream in = new FileInputStream(selectedImages.get(i).getStatusImagePath());
                                     OutputStream out = new FileOutputStream(
                                            filedir + "/" + fileName)) {
                                    // Copy the bits from instream to outstream
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = in.read(buf)) > 0) {
                                        out.write(buf, 0, len);
                                    }
                                    in.close();
                                    out.close();
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.fromFile(file));
                                    activity.sendBroadcast(intent);
                                } catch (FileNotFoundException ex) {
                                    ex.printStackTrace();
                                    file.delete();
                                    // A failure does not stop the loop. One failed copy among
                                    // several still turns the final toast into the error message.
                                    failed = true;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    file.delete();
                                    failed = true;
                                }
                            }
                        }
                    }
                    final boolean anyCopyFailed = failed;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The UI reset needs an attached fragment for getString and the views.
                            // If it has been detached, the reset is skipped.
                            if (!isAdded()) {
                                return;
                            }
                            isMenuItemSelectAllChecked = false;
                            isOnTapSelectEnable = false;
                            if (statusImageAdapter != null) {
                                statusImageAdapter.setOnTapSelectEnable(isOnTapSelectEnable);
                            }
                            menuItemSelectAll.setIcon(R.drawable.ic_checkbox_uncheck);
                            // Clears mLstImagePath, which may already be a newer list than the one
                            // the worker copied from.
                            for (int i = 0; i < mLstImagePath.size(); i++) {
                                mLstImagePath.get(i).setSelected(false);
                            }
                            statusImageAdapter.setLstImagePath(mLstImagePath);
                            dismissProgressDialog();
                            // Example: three items are selected and one copy throws, so
                            // anyCopyFailed is true and the error string is shown.
                            showToast(getString(anyCopyFailed ? R.string.something_went_wrong : R.string.selected_image_download));
                        }
                    });
                }
            }).start();
        } else {
            showToast(getString(R.string.select_file_to_download));
        }
    }

    private void loadInterstitialAd() {
        showProgressDialog();
        // A loaded ad is shown and the bulk download waits for it to close. Without a loaded ad,
        // the download starts at once and a new ad request is made for next time.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            if (isActivityVisible) {
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.e("===>", "onAdClosed");
                        if (isActivityVisible) {
                            // Dropping the shown ad makes the next download take the else branch,
                            // which requests a new ad and downloads without waiting.
                            mInterstitialAd = null;
                            dismissProgressDialog();
                            downloadListOfSelectedImages();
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
            downloadListOfSelectedImages();
        }
    }

    /**
     * The single-item version of the ad flow. The ad is shown, and the chosen image is copied when
     * the ad closes.
     */
    private void loadInterstitialAdOnlyOnce(StatusImageItem statusImageItem) {
        showProgressDialog();
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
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
                        downloadStatusImage(statusImageItem);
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
            downloadStatusImage(statusImageItem);
        }
    }

    private void createAdRequest() {
        // loadAd only starts an asynchronous load. Until it finishes, isLoaded stays false, so
        // downloads made in the meantime take the direct path.
        mInterstitialAd = new InterstitialAd(getActivity());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }
}
