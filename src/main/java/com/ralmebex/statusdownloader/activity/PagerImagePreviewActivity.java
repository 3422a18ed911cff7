/*
 * Shows the status images passed in by the launching intent as a swipeable pager that opens at a
 * given page. An action-bar menu offers share, plus either download (for unsaved items) or delete
 * (for saved ones). Each action works on the list entry at the pager's current page. Download
 * copies the image file byte for byte into a folder on external storage and has the media scanner
 * index it. A loaded interstitial ad may be shown first, with the copy deferred until the ad
 * closes. No ad is requested while the stored status string equals "404".
 */
package com.ralmebex.statusdownloader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.ralmebex.statusdownloader.R;
import com.ralmebex.statusdownloader.adapter.PreferenceManager;
import com.ralmebex.statusdownloader.adapter.ViewPagerAdapter;
import com.ralmebex.statusdownloader.model.StatusImageItem;
import com.ralmebex.statusdownloader.utils.Constant;
import com.ralmebex.statusdownloader.utils.TouchImageView;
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
import java.util.ArrayList;

public class PagerImagePreviewActivity extends BaseActivity {

    /**
     * Shows one page per entry of statusImageFilePathList, the list taken from the intent.
     */
    ViewPager viewPager;
    ViewPagerAdapter adapter;
    TouchImageView imgvwPreview;
    /**
     * Comes from the intent and is handed to the adapter. Every menu action indexes it with the
     * pager's current item.
     */
    private ArrayList<StatusImageItem> statusImageFilePathList = null;
    /**
     * Picks the menu variant: true shows delete and hides download, false does the opposite.
     */
    private boolean isFromDownloaded = false;
    /**
     * Set true in onStart and false in onStop. The ad-close callback reads it so the deferred
     * download runs only while the activity is visible.
     */
    boolean isActivityVisible = false;
    /**
     * Only the opening page from the intent. After the user swipes, actions read
     * viewPager.getCurrentItem() instead.
     */
    int currentPosition = 0;
    /**
     * Null until createAdRequest runs, and reset to null after an ad closes. The next download
     * then requests a fresh ad.
     */
    InterstitialAd mInterstitialAd;
    String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager_image_preview);
        // initialize the component and clicklistener for the screen
        initComponents();
        // setListener only invalidates the options menu, so onCreateOptionsMenu runs again with
        // isFromDownloaded already read from the intent.
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityVisible = false;
    }

    @Override
    public void initComponents() {
        // getStatus falls back to an empty string when preferences are not open, so the comparison
        // below still runs and requests an ad.
        status = PreferenceManager.getStatus();
        if(!status.equals("404"))
            createAdRequest();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Estado");
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
        }

        if (getIntent() != null) {
            viewPager = findViewById(R.id.viewPager);
            // The extra must hold a serialized ArrayList of StatusImageItem. The cast trusts that.
            statusImageFilePathList = (ArrayList<StatusImageItem>) getIntent().getSerializableExtra(Constant.INTENT_KEY_IMAGE_PATH);
            isFromDownloaded = getIntent().getExtras().getBoolean(Constant.INTENT_IS_FROM_DOWNLOADED, false);
            currentPosition = getIntent().getExtras().getInt(Constant.INTENT_KEY_IMAGE_POSITION, 0);
            adapter = new ViewPagerAdapter(PagerImagePreviewActivity.this, statusImageFilePathList);

            viewPager.setAdapter(adapter);
            // Must follow setAdapter, because the pager can only move to an index its adapter
            // provides.
            viewPager.setCurrentItem(currentPosition);

        }
    }

    @Override
    public void setListener() {
        invalidateOptionsMenu();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview_screen, menu);
        MenuItem downloadItem = menu.findItem(R.id.menu_item_download);
        MenuItem deleteItem = menu.findItem(R.id.menu_item_delete);
        // Exactly one of download and delete is visible. Share is left as the menu resource
        // defines it.
        if (isFromDownloaded) {
            downloadItem.setVisible(false);
            deleteItem.setVisible(true);
        } else {
            downloadItem.setVisible(true);
            deleteItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_share_image:
                shareImage();
                break;
            case R.id.menu_item_download:
                // The dialog shown here is dismissed either by the download path or by the
                // ad-close callback.
                showProgressDialog();
                loadInterstitialAd();
                break;
            case R.id.menu_item_delete:
                deleteImage();
                break;
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * If an ad is already loaded, it is shown and the download waits for its close event.
     * Otherwise a new ad is requested when none exists, and the download runs at once. A request
     * that is still loading is not waited for.
     */
    private void loadInterstitialAd() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            // The listener is attached before show() so that the close event is caught.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.e("===>", "onAdClosed");
                    if (isActivityVisible) {
                        // Dropping the shown ad makes the next download request a new one.
                        mInterstitialAd = null;
                        downloadStatusImage();
                        dismissProgressDialog();
                    }
                }
            });
            mInterstitialAd.show();

        } else {
            if (mInterstitialAd == null) {
                if(!status.equals("404"))
                    createAdRequest();
            }
            // The dialog is dismissed here and again at the end of downloadStatusImage, so
            // dismissProgressDialog is called twice on this path.
            dismissProgressDialog();
            downloadStatusImage();
        }
    }

    /**
     * Asks for confirmation, deletes the current page's file, and finishes the activity on
     * success. Nothing happens if the path is empty or the file is already gone. Exceptions, such
     * as a bad index, are only printed.
     */
    private void deleteImage() {
        try {
            final String filePath = statusImageFilePathList.get(viewPager.getCurrentItem()).getStatusImagePath();
            if (filePath != null && !filePath.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.delete_image))
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                File file = new File(filePath);
                                if (file.exists()) {
                                    if (file.delete()) {
                                        finish();
                                    } else {
                                        showToastShort(getString(R.string.something_went_wrong));
                                    }
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The target name is the source's last path segment, so a/b/x.jpg becomes <external
     * storage>/<DIRECTORY_NAME>/x.jpg. An existing file with that name counts as already
     * downloaded, and nothing is copied.
     */
    private void downloadStatusImage() {
        String imgPath = statusImageFilePathList.get(viewPager.getCurrentItem()).getStatusImagePath();
        String fileName = (new File(imgPath)).getName();
        InputStream in = null;
        OutputStream out = null;
        final File downloadStatusDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + Constant.DIRECTORY_NAME);
         /* Make a directory if not already. */
        if (!downloadStatusDir.exists()) {
            downloadStatusDir.mkdirs();
        }
        final File outputFile = new File(downloadStatusDir, fileName);
        if (!outputFile.exists()) {
            try {
                in = new FileInputStream(imgPath);
                out = new FileOutputStream(downloadStatusDir + "/" + fileName);

                byte[] buffer = new byte[1024];
                int read;
                // read returns -1 at end of stream, which ends the loop. Each pass writes only the
                // bytes actually read.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                in.close();
                in = null;
                out.close();
                out = null;
                showToastShort(getString(R.string.image_download));
                // For scanning the file to gallery
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // Points the scan at the copied file, not the source.
                Uri contentUri = Uri.fromFile(outputFile);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } catch (FileNotFoundException fnfe1) {
                fnfe1.printStackTrace();
                // A partial copy would later pass for a finished download.
                outputFile.delete();
                showToastShort(getString(R.string.something_went_wrong));
            } catch (IOException e) {
                e.printStackTrace();
                // Same cleanup as above for read or write failures partway through the copy.
                outputFile.delete();
                showToastShort(getString(R.string.something_went_wrong));
            } finally {
                // After a failed copy a stream may still be open.
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToastShort(getString(R.string.image_already_downloaded));
        }
        // Runs on every branch, including copy failure and an existing file.
        dismissProgressDialog();
    }

    private void shareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(statusImageFilePathList.get(viewPager.getCurrentItem()).getStatusImagePath())));
        startActivity(Intent.createChooser(shareIntent, "Share image"));
    }


    /**
     * Builds a new interstitial and starts an asynchronous load. Callers later check isLoaded() to
     * see whether it is ready.
     */
    private void createAdRequest() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
