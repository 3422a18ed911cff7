/*
 * Lists the files in the app's download folder on external storage, newest first, and lets the
 * user preview, share or delete them one at a time or as a selection. The adapter reports taps,
 * long presses, share and delete through a DownloadedFileListener built in setListener. Selection
 * state is held in each item's selected flag, together with isOnTapSelectEnable, which decides
 * whether a tap toggles a row or opens a preview. The list is reloaded in onStart and whenever the
 * page becomes visible, and HomeActivity's back-press listener is registered only while this page
 * is shown.
 */
package com.ralmebex.statusdownloader.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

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
import com.ralmebex.statusdownloader.activity.PagerImagePreviewActivity;
import com.ralmebex.statusdownloader.adapter.DownloadedFileAdapter;
import com.ralmebex.statusdownloader.listener.DownloadedFileListener;
import com.ralmebex.statusdownloader.listener.OnDownloadBackPressListener;
import com.ralmebex.statusdownloader.model.DownloadedFileItem;
import com.ralmebex.statusdownloader.model.StatusImageItem;
import com.ralmebex.statusdownloader.utils.Constant;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class DownloadedFileFragment extends BaseFragment {

    /**
     * Null until onCreateView. onStart and setUserVisibleHint test it to skip work before the view
     * exists.
     */
    private View downloadedFileView;
    @BindView(R.id.recycler_view_files)
    RecyclerView mRecyclerViewFile;
    /**
     * Shared with the adapter through setLstFilePath. The selected flags on its items are the
     * selection state, and getDownloadedFile replaces the whole list object on each reload.
     */
    private ArrayList<DownloadedFileItem> mLstFilePath;
    private DownloadedFileAdapter downloadedFileAdapter;
    private DownloadedFileListener downloadedFileListener;
    /**
     * Assigned in onCreateOptionsMenu and null before the menu has been created.
     */
    MenuItem menuItemSelectAll;
    private boolean isMenuItemSelectAllChecked = false;

    /**
     * Selection mode. While it is true, a tap on a row toggles that row's selection instead of
     * opening a preview.
     */
    boolean isOnTapSelectEnable = false;
    /**
     * Mirrors the last visibility hint, so that onCreateView and onStart can register the
     * back-press listener only for the visible page.
     */
    boolean isDownloadedFragmentDisplay = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        downloadedFileView = inflater.inflate(R.layout.fragment_downloaded_file, container, false);

        // setListener must run before initComponents, because initComponents passes
        // downloadedFileListener to the adapter constructor. In the other order the adapter would
        // receive null.
        setListener();
        initComponents();

        // A non-null menu item means the options menu survives from an earlier view, so the
        // select-all flag starts cleared for the new view.
        if (menuItemSelectAll != null) {
            isMenuItemSelectAllChecked = false;
        }

        if (isDownloadedFragmentDisplay) {
            ((HomeActivity) getActivity()).setOnDownloadBackPressListener(onDownloadBackPressListener);

        } else {
            ((HomeActivity) getActivity()).setOnDownloadBackPressListener(null);
        }

        return downloadedFileView;
    }

    @Override
    public void initComponents() {
        // Binding must come first, because mRecyclerViewFile is null until ButterKnife assigns it.
        ButterKnife.bind(this, downloadedFileView);
        // Starts empty. Rows appear once getDownloadedFile runs from onStart or the visibility
        // hint.
        mLstFilePath = new ArrayList<>();

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerViewFile.setLayoutManager(mLayoutManager);
        mRecyclerViewFile.setItemAnimator(new DefaultItemAnimator());
        downloadedFileAdapter = new DownloadedFileAdapter(getActivity(), mLstFilePath, downloadedFileListener);
        mRecyclerViewFile.setLayoutManager(mLayoutManager);
        mRecyclerViewFile.setAdapter(downloadedFileAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // The listener is cleared so that back presses are not routed to a stopped fragment.
        // onStart registers it again if the page is visible.
        super.onStop();
        ((HomeActivity) getActivity()).setOnDownloadBackPressListener(null);
    }

    /**
     * The pager calls this when the page is shown or hidden, possibly before onCreateView. In that
     * case only isDownloadedFragmentDisplay is recorded, and onCreateView reads it later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any exception in this block is printed and ignored. For example, getActivity() returns
        // null when the fragment is not attached.
        try {
            if (!isVisibleToUser) {
                ((HomeActivity) getActivity()).setOnDownloadBackPressListener(null);
            }

            isDownloadedFragmentDisplay = isVisibleToUser;
            if (isVisibleToUser && downloadedFileView != null) {
                ((HomeActivity) getActivity()).setOnDownloadBackPressListener(onDownloadBackPressListener);
                // Files are reloaded only when storage permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    getDownloadedFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start so files changed elsewhere appear. Skipped until the view exists.
        // onStop cleared the back-press listener, so the visible page registers it again.
        if (downloadedFileView != null) {
            if (isDownloadedFragmentDisplay) {
                ((HomeActivity) getActivity()).setOnDownloadBackPressListener(onDownloadBackPressListener);
            }
            if (ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                getDownloadedFile();
            }
        }
    }

    /**
     * Always replaces mLstFilePath with a new list and hands it to the adapter, so a missing or
     * empty folder clears the rows shown before.
     */
    private void getDownloadedFile() {
        mLstFilePath = new ArrayList<>();
        // The folder is the external storage root followed by Constant.DIRECTORY_NAME.
        String path = Environment.getExternalStorageDirectory()
                .toString() + "/" + Constant.DIRECTORY_NAME;
        File directory = new File(path);
        if (directory.exists()) {
            // listFiles returns null when the path is not a directory or cannot be read, which the
            // next check covers.
            File[] files = directory.listFiles();

            if (files != null) {
                if (files.length > 0) {
                    if (files.length > 1) {
                        // Sorts by modification time, oldest first. A single file needs no
                        // sorting.
                        Arrays.sort(files, new Comparator<File>() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public int compare(File f1, File f2) {
                                return Long.compare(f1.lastModified(), f2.lastModified());
                            }
                        });

                        // newest first
                        List<File> fileList = Arrays.asList(files);
                        // Arrays.asList is a view over the array, so reversing it reverses files
                        // in place. For example, times 10, 30, 20 sort to 10, 20, 30 and then
                        // become 30, 20, 10, so the loop below adds the newest first.
                        Collections.reverse(fileList);
                    }

                    for (int i = 0; i < files.length; i++) {
                        String filePath = files[i].toString();
                        // Each row starts unselected, and its image flag is guessed from the file
                        // name.
                        DownloadedFileItem item = new DownloadedFileItem(filePath, false, isImageFile(filePath));
                        mLstFilePath.add(item);
                    }
                }
            }
        }
        downloadedFileAdapter.setLstFilePath(mLstFilePath);
    }

    /**
     * Guesses the MIME type from the file name only. For example, "a.jpg" gives image/jpeg and
     * true, while a name whose extension maps to no type gives null and false, so previewFile and
     * shareDownloadedFile treat it as a video.
     */
    public static boolean isImageFile(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null && mimeType.startsWith("image");
    }

    @Override
    public void setListener() {
        // Routes the adapter's per-row callbacks to this fragment. The listener is created once
        // per view, before the adapter exists.
        downloadedFileListener = new DownloadedFileListener() {
            @Override
            public void deleteFileCallback(int position, DownloadedFileItem item) {
                deleteDownloadedFile(position, item);
            }

            @Override
            public void shareFileCallback(int position, DownloadedFileItem item) {
                shareDownloadedFile(item);
            }

            @Override
            public void fileClickCallback(int position, DownloadedFileItem item) {
                imgFileClickCallback(position, item);
            }

            @Override
            public void statusFileLongClickCallback(int position, DownloadedFileItem item) {
                // A long press turns on selection mode, selects the pressed row and tells the
                // adapter to draw both changes.
                isOnTapSelectEnable = true;
                if (downloadedFileAdapter != null) {
                    downloadedFileAdapter.setOnTapSelectEnable(true);
                    mLstFilePath.get(position).setSelected(true);
                    downloadedFileAdapter.notifyItemSelect(position, true);
                }
            }
        };
    }

    /**
     * Outside selection mode a tap previews the file. Inside it, a tap toggles that row and then
     * syncs the select-all icon. If no row is selected when the tap arrives, selection mode ends
     * and the tapped file is previewed instead. So deselecting the last row keeps the mode on
     * until the next tap.
     */
    private void imgFileClickCallback(int position, DownloadedFileItem item) {
        if (isOnTapSelectEnable) {
            boolean isItemSelected = false;
            for (int i = 0; i < mLstFilePath.size(); i++) {
                if (mLstFilePath.get(i).isSelected()) {
                    isItemSelected = true;
                    break;
                }
            }

            if (isItemSelected) {
                if (downloadedFileAdapter != null) {
                    mLstFilePath.get(position).setSelected(!mLstFilePath.get(position).isSelected());
                    downloadedFileAdapter.notifyItemSelect(position, mLstFilePath.get(position).isSelected());
                }
                boolean isSelect = true;
                // Scans for any unselected row. If there is none, every row is selected and the
                // select-all checkbox is shown checked.
                for (int i = 0; i < mLstFilePath.size(); i++) {
                    if (!mLstFilePath.get(i).isSelected()) {
                        isSelect = false;
                        break;
                    }
                }

                if (isSelect) {
                    isMenuItemSelectAllChecked = true;
                    menuItemSelectAll.setIcon(R.drawable.ic_checkbox_check);
                } else {
                    isMenuItemSelectAllChecked = false;
                    menuItemSelectAll.setIcon(R.drawable.ic_checkbox_uncheck);
                }
            } else {
                isOnTapSelectEnable = false;
                previewFile(position, item);
            }

        } else {
            previewFile(position, item);
        }
    }

    private void previewFile(int position, DownloadedFileItem item) {
        // Ignores a position that is past the end of the list.
        if (mLstFilePath.size() > position) {
            if (mLstFilePath.get(position).isFileIsImage()) {
                ArrayList<StatusImageItem> lstItems = new ArrayList<>();
                // Only the tapped image goes to the preview, as a one-item list.
                // INTENT_KEY_IMAGE_POSITION still carries its index in the full list.
                StatusImageItem statusImageItem = new StatusImageItem(item.getDownloadedFilePath(), false);
                lstItems.add(statusImageItem);

                Intent intent = new Intent(getActivity(), PagerImagePreviewActivity.class);
                intent.putExtra(Constant.INTENT_KEY_IMAGE_PATH, lstItems);
                intent.putExtra(Constant.INTENT_IS_FROM_DOWNLOADED, true);
                intent.putExtra(Constant.INTENT_KEY_IMAGE_POSITION, position);
                startActivity(intent);
            } else { //video
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(item.getDownloadedFilePath())));
                // setDataAndType replaces the data set in the constructor, and it uses the list
                // entry at position with the video MIME type.
                intent.setDataAndType(Uri.fromFile(new File(mLstFilePath.get(position).getDownloadedFilePath())), "video/*");
                startActivity(intent);
            }
        }
    }

    private void shareDownloadedFile(DownloadedFileItem item) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (item.isFileIsImage()) {
            shareIntent.setType("image/*");
        } else {
            shareIntent.setType("video/*");
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getDownloadedFilePath())));
        if (item.isFileIsImage()) {
            startActivity(Intent.createChooser(shareIntent, "Share image"));
        } else {
            startActivity(Intent.createChooser(shareIntent, "Share video"));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_downloaded_screen, menu);
        menuItemSelectAll = menu.findItem(R.id.menu_item_select_all);
        // A freshly created menu starts with select-all unchecked and selection mode off.
        isMenuItemSelectAllChecked = false;
        isOnTapSelectEnable = false;

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_delete:
                deleteSelectedFile();
                return true;
            case R.id.menu_item_select_all:
                // Checking select-all turns selection mode on and selects every row. Unchecking it
                // turns the mode off and clears every row.
                isMenuItemSelectAllChecked = !isMenuItemSelectAllChecked;
                isOnTapSelectEnable = isMenuItemSelectAllChecked;
                if (downloadedFileAdapter != null) {
                    downloadedFileAdapter.setOnTapSelectEnable(isMenuItemSelectAllChecked);
                }
                if (isMenuItemSelectAllChecked) {
                    for (int i = 0; i < mLstFilePath.size(); i++) {
                        mLstFilePath.get(i).setSelected(true);
                    }
                    menuItemSelectAll.setIcon(R.drawable.ic_checkbox_check);
                } else {
                    menuItemSelectAll.setIcon(R.drawable.ic_checkbox_uncheck);
                    for (int i = 0; i < mLstFilePath.size(); i++) {
                        mLstFilePath.get(i).setSelected(false);
                    }
                }
                // Hands the updated list back to the adapter so the rows redraw with the new
                // selection.
                downloadedFileAdapter.setLstFilePath(mLstFilePath);
                return true;
            case R.id.menu_item_share:
                shareMultipleFiles();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void shareMultipleFiles() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "share video");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sendIntent.setType("*/*");

        ArrayList<Uri> uris = new ArrayList<>();
        // Only selected rows are shared. With none selected, a toast is shown instead of starting
        // the intent.
        for (int i = 0; i < mLstFilePath.size(); i++) {
            if (mLstFilePath.get(i).isSelected()) {
                uris.add(Uri.fromFile(new File(mLstFilePath.get(i).getDownloadedFilePath())));
            }
        }

        if (uris.size() == 0) {
            showToastShort(getString(R.string.select_file_to_share));
        } else {
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(sendIntent);
        }
    }

    private void deleteSelectedFile() {
        try {
            // The confirmation dialog appears only when at least one row is selected. Otherwise a
            // toast asks the user to select files.
            boolean isChecked = false;
            for (int i = 0; i < mLstFilePath.size(); i++) {
                if (mLstFilePath.get(i).isSelected()) {
                    isChecked = true;
                    break;
                }
            }

            if (isChecked) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.delete_selected_file))
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                showProgressDialog();
                                // Deletion runs on a worker thread with the progress dialog
                                // showing. The adapter update, toast and dismissal are posted back
                                // to the UI thread. The worker keeps the activity and the list it
                                // started with: the fragment may be detached meanwhile, and onStart
                                // may replace mLstFilePath.
                                final Activity activity = getActivity();
                                final ArrayList<DownloadedFileItem> selectedFiles = mLstFilePath;
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The first pass deletes the selected files that still
                                        // exist on disk. A failed delete is not reported.
                                        for (int i = 0; i < selectedFiles.size(); i++) {
                                            if (selectedFiles.get(i).isSelected()) {
                                                File file = new File(selectedFiles.get(i).getDownloadedFilePath());
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                            }
                                        }

                                        // The second pass drops the selected rows through the
                                        // iterator, because removing from the list inside an
                                        // indexed or for-each loop would skip rows or throw
                                        // ConcurrentModificationException.
                                        Iterator<DownloadedFileItem> iterator = selectedFiles.iterator();
                                        while (iterator.hasNext()) {
                                            DownloadedFileItem item = iterator.next();
                                            if (item.isSelected()) {
                                                iterator.remove();
                                            }
                                        }

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // getString and the adapter update need an attached
                                                // fragment, so the UI work is skipped if the
                                                // fragment was removed while the worker ran.
                                                if (!isAdded()) {
                                                    return;
                                                }
                                                downloadedFileAdapter.setLstFilePath(mLstFilePath);

                                                showToastShort(getString(R.string.selected_file_deleted_msg));
                                                dismissProgressDialog();
                                            }
                                        });
                                    }
                                });
                                thread.start();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            } else {
                showToast(getString(R.string.select_file_to_delete));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one file after the user confirms. The confirmation is skipped when the item has no
     * path.
     */
    private void deleteDownloadedFile(final int position, final DownloadedFileItem downloadedFileItem) {
        try {
            if ((downloadedFileItem.getDownloadedFilePath() == null) || downloadedFileItem.getDownloadedFilePath().isEmpty()) {
                return;
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.delete_image))
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            File file = new File(downloadedFileItem.getDownloadedFilePath());
                            // If the file is already gone, nothing happens: no toast and no change
                            // to the list.
                            if (file.exists()) {
                                boolean isDeleted = file.delete();
                                if (isDeleted) {
                                    showToastShort(getString(R.string.file_deleted_msg));
                                    // Removes the row by the position captured when the callback
                                    // fired, and only after the delete on disk succeeded.
                                    mLstFilePath.remove(position);
                                    downloadedFileAdapter.setLstFilePath(mLstFilePath);
                                } else {
                                    showToastShort(getString(R.string.something_went_wrong));
                                }
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles back presses for HomeActivity. In selection mode it clears every selection, unchecks
     * select-all, ends the mode and returns false. Outside selection mode it changes nothing and
     * returns true.
     */
    OnDownloadBackPressListener onDownloadBackPressListener = new OnDownloadBackPressListener() {
        @Override
        public boolean downloadBackPressCallBack() {
            if (isOnTapSelectEnable) {
                isOnTapSelectEnable = false;
                menuItemSelectAll.setIcon(R.drawable.ic_checkbox_uncheck);
                isMenuItemSelectAllChecked = false;
                for (int i = 0; i < mLstFilePath.size(); i++) {
                    mLstFilePath.get(i).setSelected(false);
                }
                downloadedFileAdapter.setLstFilePath(mLstFilePath);
                return false;
            } else {
                return true;
            }
        }
    };
}
