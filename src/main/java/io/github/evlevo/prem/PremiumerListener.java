package io.github.evlevo.prem;

import android.content.Intent;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Listener which receives callbacks regarding in-app purchasing of the SKU.
 *
 * @see #onBillingAvailable()
 * @see #onBillingUnavailable()
 * @see #onPurchaseSuccessful(Purchase)
 */
@MainThread
public interface PremiumerListener {

    /**
     * Signals that billing is available.
     */
    void onBillingAvailable();

    /**
     * Signals that billing is unavailable.
     */
    void onBillingUnavailable();

    /**
     * Delivers the details of the purchase, or null if there are none.
     */
    void onPurchaseDetails(@Nullable Purchase purchase);

    /**
     * Delivers the SKU details, or null if there are none.
     */
    void onSkuDetails(@Nullable SkuDetails details);

    /**
     * Signals that the SKU could not be consumed.
     */
    void onFailedToConsumeSku();

    /**
     * Signals that the provided SKU was successfully consumed.
     */
    void onSkuConsumed();

    /**
     * Signals that a purchase was requested.
     *
     * @param payload The developer payload sent with the request.
     */
    void onPurchaseRequested(@Nullable String payload);

    /**
     * A notification callback that the caller should hide ads.
     */
    void onHideAds();

    /**
     * A notification callback that the caller should show ads.
     */
    void onShowAds();

    /**
     * Signals that the purchase was successful.
     */
    void onPurchaseSuccessful(@NonNull Purchase purchase);

    /**
     * Signals that the verification of the in-app purchase failed.
     */
    void onPurchaseFailedVerification();

    /**
     * Signals that the purchase flow returned an unexpected result code.
     */
    void onPurchaseBadResult(int resultCode, @Nullable Intent purchaseData);

    /**
     * Signals that the purchase response could not be handled.
     */
    void onPurchaseBadResponse(@Nullable Intent data);
}
