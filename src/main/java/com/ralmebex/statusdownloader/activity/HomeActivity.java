/*
 * Starts the app's single screen: on create it builds and binds the Premiumer, then adds
 * HomeFragment to the content area unless saved state is being restored. Back presses go to the
 * list fragments that registered a listener, in a fixed order, and reach the default handling only
 * when none of them consumes the press. Results from the store's purchase screen go to the
 * Premiumer before the framework sees them. Its hide and show ads callbacks write the ads status
 * into PreferenceManager. The Premiumer is unbound in onDestroy, which pairs with the bind in
 * onCreate.
 */
package com.ralmebex.statusdownloader.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralmebex.statusdownloader.adapter.PreferenceManager;
import com.ralmebex.statusdownloader.fragments.HomeFragment;
import com.ralmebex.statusdownloader.listener.OnBackPressListener;
import com.ralmebex.statusdownloader.listener.OnDownloadBackPressListener;
import com.ralmebex.statusdownloader.listener.OnImageBackPressListener;
import com.ralmebex.statusdownloader.utils.Constant;

import io.github.evlevo.prem.Premiumer;
import io.github.evlevo.prem.PremiumerBuilder;
import io.github.evlevo.prem.PremiumerListener;
import io.github.evlevo.prem.Purchase;
import io.github.evlevo.prem.SkuDetails;

/**
 * The launcher. Hosts HomeFragment, hands a back press to the list fragment that registered for
 * it, and keeps the ads status ("404" while the ad-free SKU is owned) from the Premiumer.
 */
public class HomeActivity extends BaseActivity {

    private OnImageBackPressListener onImageBackPressListener;
    private OnBackPressListener onBackPressListener;
    private OnDownloadBackPressListener onDownloadBackPressListener;
    private Premiumer premiumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initComponents has to run before bind below, because it is what creates premiumer;
        // swapping the two lines would throw a NullPointerException.
        initComponents();
        setListener();
        // Binding starts the connection to the store; with autoNotifyAds on, the listener below is
        // told to show or hide ads once billing answers or turns out to be unavailable.
        premiumer.bind();
        // On recreation the fragment manager restores HomeFragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new HomeFragment())
                    .commit();
        }
    }

    @Override
    public void initComponents() {
        // premiumerListener is a field initializer, so it is already set when onCreate calls this;
        // autoNotifyAds(true) is what makes onHideAds and onShowAds fire at all.
        premiumer = PremiumerBuilder.with(this)
                .sku(Constant.SKU_REMOVE_ADS)
                .listener(premiumerListener)
                .autoNotifyAds(true)
                .build();
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onDestroy() {
        // Unbinding before super releases the service connection while the activity is still
        // valid; premiumer is not null here because onCreate builds it.
        premiumer.unbind();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // handleActivityResult answers true only for the Premiumer's own request code; any other
        // result goes on to the framework and from there to the fragments.
        if (!premiumer.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A later call replaces the earlier listener, and null clears it, which the null checks in
     * onBackPressed allow.
     */
    public void setOnImageBackPressListener(OnImageBackPressListener onImageBackPressListener) {
        this.onImageBackPressListener = onImageBackPressListener;
    }

    public void setOnBackPressCallBack(OnBackPressListener onBackPressListener) {
        this.onBackPressListener = onBackPressListener;
    }

    public void setOnDownloadBackPressListener(OnDownloadBackPressListener onDownloadBackPressListener) {
        this.onDownloadBackPressListener = onDownloadBackPressListener;
    }

    /**
     * A listener that answers false has handled the press (it left selection mode); true, or no
     * listener, lets the activity go back as usual.
     */
    @Override
    public void onBackPressed() {
        // Order matters: the image listener is asked first, and a later listener is not asked once
        // an earlier one has handled the press.
        if (onImageBackPressListener != null && !onImageBackPressListener.imageBackPressCallBack()) {
            return;
        }
        if (onBackPressListener != null && !onBackPressListener.onBackPressCallBack()) {
            return;
        }
        if (onDownloadBackPressListener != null && !onDownloadBackPressListener.downloadBackPressCallBack()) {
            return;
        }
        super.onBackPressed();
    }

    private final PremiumerListener premiumerListener = new PremiumerListener() {
        @Override
        public void onHideAds() {
            // Runs on the main thread, because BillingPremiumer posts every listener call through
            // a main-looper Handler.
            PreferenceManager.setStatus("404", HomeActivity.this);
        }

        @Override
        public void onShowAds() {
            // The empty status replaces any earlier one, so ads show again after a consume or when
            // no owned purchase is found.
            PreferenceManager.setStatus("", HomeActivity.this);
        }

        // The remaining callbacks are left empty; this activity reacts only to the ads status.
        @Override
        public void onBillingAvailable() {
        }

        @Override
        public void onBillingUnavailable() {
        }

        @Override
        public void onPurchaseDetails(@Nullable Purchase purchase) {
        }

        @Override
        public void onSkuDetails(@Nullable SkuDetails details) {
        }

        @Override
        public void onFailedToConsumeSku() {
        }

        @Override
        public void onSkuConsumed() {
        }

        @Override
        public void onPurchaseRequested(@Nullable String payload) {
        }

        @Override
        public void onPurchaseSuccessful(@NonNull Purchase purchase) {
        }

        @Override
        public void onPurchaseFailedVerification() {
        }

        @Override
        public void onPurchaseBadResult(int resultCode, @Nullable Intent purchaseData) {
        }

        @Override
        public void onPurchaseBadResponse(@Nullable Intent data) {
        }
    };
}
