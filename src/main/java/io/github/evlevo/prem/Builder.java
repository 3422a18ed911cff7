package io.github.evlevo.prem;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Builds a Premiumer.
 */
public interface Builder {

    /**
     * This is the first stage of a staged builder. sku returns ListenerProvider rather than
     * Builder, so a listener must be supplied before any optional setter or build is reachable.
     * The order is therefore sku, then listener, then options.
     */
    interface SkuProvider {

        /**
         * Provides the builder with an in-app product SKU.
         *
         * @param sku The in-app product SKU.
         * @return The ListenerProvider.
         */
        @NonNull ListenerProvider sku(@NonNull String sku);
    }

    /**
     * This is the second stage. Along this chain, listener is the only call that yields a Builder,
     * so anything built from it has both a SKU and a listener set.
     */
    interface ListenerProvider {

        /**
         * Provides the builder with a {@link PremiumerListener}.
         *
         * @param listener Callbacks as a {@link PremiumerListener} implementation.
         * @return The builder.
         */
        @NonNull Builder listener(@NonNull PremiumerListener listener);
    }

    /**
     * Provides the builder with a {@link PurchaseVerifier} for verifying purchase data.
     *
     * @param verifier The purchase verifier.
     * @return The builder.
     */
    @NonNull Builder purchaseVerifier(@NonNull PurchaseVerifier verifier);

    /**
     * Provides the builder with a {@link PurchaseCache} that stores the details of a purchase.
     *
     * @param cache The cache.
     * @return The builder.
     */
    @NonNull Builder purchaseCache(@NonNull PurchaseCache cache);

    /**
     * Provides the builder with a custom {@link PayloadGenerator}.
     *
     * @param generator Your implementation of the PayloadGenerator.
     * @return The builder.
     */
    @NonNull Builder payloadGenerator(@NonNull PayloadGenerator generator);

    /**
     * Provides the builder with a requestCode to be used when starting a purchase.
     *
     * @param requestCode The request code.
     * @return The builder.
     */
    @NonNull Builder requestCode(int requestCode);

    /**
     * Provides the builder with a base64 encoded signature key.
     *
     * @param signatureBase64 The signature in base 64.
     * @return The builder.
     */
    @NonNull Builder signatureBase64(@NonNull String signatureBase64);

    /**
     * Sets the Executor that Premiumer will use.
     *
     * @param executor The executor.
     * @return The builder.
     */
    @NonNull Builder executor(@NonNull Executor executor);

    /**
     * Sets whether the listener is notified automatically to show or hide ads.
     *
     * @param auto True to automatically notify.
     * @return The builder.
     */
    @NonNull Builder autoNotifyAds(boolean auto);

    /**
     * @return The Premiumer.
     */
    @NonNull Premiumer build();
}
