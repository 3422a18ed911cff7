/*
 * Shows a tabbed screen with three pages (images, videos and downloaded files) in a ViewPager,
 * with the TabLayout linked to it. On API 23 and above, the pager adapter is built only once
 * write-external-storage permission is held. When the permission is missing, it is requested with
 * code 101 and the pager is built in the result callback after a grant. A denial shows a toast or
 * a dialog, depending on whether the system wants a rationale shown; the dialog's "Allow" button
 * requests the permission again. onCreateView binds the views before any pager setup, because both
 * setup methods use the bound fields.
 */
package com.ralmebex.statusdownloader.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralmebex.statusdownloader.R;
import com.ralmebex.statusdownloader.adapter.HomeTabPagerAdapter;
import com.google.android.material.tabs.TabLayout;

public class HomeFragment extends BaseFragment {

    @BindView(R.id.tab_layout)
    public TabLayout mTabLayout;
    @BindView(R.id.viewpager)
    public ViewPager mViewPager;

    private View homeView;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        homeView = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run before setupViewPager: ButterKnife fills mTabLayout and mViewPager here, and
        // the pager setup dereferences both.
        initComponents();
        setListener();
        // Runtime permission checks exist only from API 23 (M). On older versions the pager is
        // built straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                // The pager stays without an adapter until onRequestPermissionsResult sees a
                // grant.
                requestForPermission();
            } else {
                setupViewPager();
            }
        } else {
            setupViewPager();
        }
        return homeView;
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initComponents() {
        ButterKnife.bind(this, homeView);
        // The tabs are linked before any adapter exists. Once setAdapter runs, the TabLayout
        // creates one tab per page from the adapter.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void setupViewPager() {
        HomeTabPagerAdapter homeTabPagerAdapter = new HomeTabPagerAdapter(getChildFragmentManager());
        homeTabPagerAdapter.addFragment(new ImageListFragment(), getResources().getString(R.string.images));
        homeTabPagerAdapter.addFragment(new VideoListFragment(), getResources().getString(R.string.videos));
        // The order of these calls fixes the tab indices 0, 1 and 2 that setupTabIcons relies on.
        homeTabPagerAdapter.addFragment(new DownloadedFileFragment(), getResources().getString(R.string.downloaded));
        mViewPager.setAdapter(homeTabPagerAdapter);
        // Has to follow setAdapter, because getTabAt(0..2) only finds tabs after the adapter has
        // populated the TabLayout.
        setupTabIcons();
    }

    private void setupTabIcons() {
        if (mTabLayout != null) {
            TextView tabTitleImages = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab_item, null);
            tabTitleImages.setText(getResources().getString(R.string.images));
            tabTitleImages.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tab_images, 0, 0, 0);
            // The custom view replaces the default tab label, so it repeats the page title and
            // adds the icon on its left.
            mTabLayout.getTabAt(0).setCustomView(tabTitleImages);

            TextView tabTitleVideos = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab_item, null);
            tabTitleVideos.setText(getResources().getString(R.string.videos));
            tabTitleVideos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tab_videos, 0, 0, 0);
            mTabLayout.getTabAt(1).setCustomView(tabTitleVideos);

            TextView tabTitleDownloaded = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab_item, null);
            tabTitleDownloaded.setText(getResources().getString(R.string.downloaded));
            tabTitleDownloaded.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tab_downloaded, 0, 0, 0);
            mTabLayout.getTabAt(2).setCustomView(tabTitleDownloaded);
        }
    }

    private void requestForPermission() {
        // Code 101 is the value onRequestPermissionsResult matches, and the rationale dialog
        // reuses it.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == 101) {
            // An empty result array matches neither branch, so the pager stays unset.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupViewPager();
            } else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                //deny for permission
                boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // When the system reports that no rationale should be shown, only a toast appears.
                // Otherwise a dialog explains the request and can ask again.
                if (!showRationale) {
                    Toast.makeText(getActivity(), "Please allow App to access external storage",
                            Toast.LENGTH_SHORT).show();
                } else {
                    showPermissionDetailMsg();
                }
            }
        }
    }

    private void showPermissionDetailMsg() {
        AlertDialog.Builder permissionDialog = new AlertDialog.Builder(getActivity());
        permissionDialog.setMessage("Please allow App to access device storage").setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-requesting with the same code routes a later grant back through
                // onRequestPermissionsResult, which then builds the pager.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        }).show();
    }
}
