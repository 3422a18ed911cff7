package io.github.evlevo.prem;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Wraps interactions with the in-app billing service.
 */
interface Billing {

    boolean isBillingSupported();

    /**
     * May return null, so callers must handle missing product details.
     */
    @Nullable
    SkuDetails skuDetails(@NonNull String productId);

    boolean purchase(@NonNull Activity activity, @NonNull String productId, int requestCode,
                     @Nullable String developerPayload);

    boolean ownsSku(@NonNull String productId);

    /**
     * The owned purchase of the product, or null when it is not owned.
     */
    @Nullable
    Purchase purchaseDetails(@NonNull String productId);

    /**
     * Consumes by purchase token, not by product id.
     */
    boolean consumeSku(@NonNull String purchaseToken);
}
