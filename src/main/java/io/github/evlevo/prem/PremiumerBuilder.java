/*
 * Collects the settings for a Premiumer in stages. with returns a SkuProvider, sku returns a
 * ListenerProvider and listener returns the Builder, so the types lead a caller through sku and
 * listener before the options. Each object setter rejects null through Util.checkNotNull and
 * returns the same builder. build supplies defaults for what was not set: a UUID payload
 * generator, the default request code, a new single-thread executor, and ads not auto-notified. It
 * then creates a BillingPremiumer that binds through a ServiceBinder.
 */
package io.github.evlevo.prem;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The entry to the staged builder: {@code PremiumerBuilder.with(context).sku(id).listener(l)},
 * then the options, then {@link #build()}.
 */
public final class PremiumerBuilder implements Builder, Builder.SkuProvider, Builder.ListenerProvider {

    /**
     * Used as the purchase request code unless requestCode is called; the Premiumer ignores
     * results that carry any other code.
     */
    public static final int DEFAULT_REQUEST_CODE = 8471;

    private final Context context;
    private String sku;
    private PremiumerListener listener;
    private PurchaseVerifier verifier;
    private PurchaseCache cache;
    private PayloadGenerator payloadGenerator = new PayloadGenerator.UuidPayloadGenerator();
    private int requestCode = DEFAULT_REQUEST_CODE;
    private String signatureBase64;
    private Executor executor;
    private boolean autoNotifyAds = false;

    /**
     * Private, so every chain starts at with.
     */
    private PremiumerBuilder(@NonNull Context context) {
        this.context = Util.checkNotNull(context, "context == null");
    }

    @NonNull
    public static SkuProvider with(@NonNull Context context) {
        return new PremiumerBuilder(context);
    }

    @NonNull
    @Override
    public ListenerProvider sku(@NonNull String sku) {
        this.sku = Util.checkNotNull(sku, "sku == null");
        return this;
    }

    @NonNull
    @Override
    public Builder listener(@NonNull PremiumerListener listener) {
        this.listener = Util.checkNotNull(listener, "listener == null");
        return this;
    }

    @NonNull
    @Override
    public Builder purchaseVerifier(@NonNull PurchaseVerifier verifier) {
        this.verifier = Util.checkNotNull(verifier, "verifier == null");
        return this;
    }

    @NonNull
    @Override
    public Builder purchaseCache(@NonNull PurchaseCache cache) {
        this.cache = Util.checkNotNull(cache, "cache == null");
        return this;
    }

    @NonNull
    @Override
    public Builder payloadGenerator(@NonNull PayloadGenerator generator) {
        this.payloadGenerator = Util.checkNotNull(generator, "generator == null");
        return this;
    }

    @NonNull
    @Override
    public Builder requestCode(int requestCode) {
        // Not checked: it must differ from the other request codes the activity uses, or
        // handleActivityResult will claim their results.
        this.requestCode = requestCode;
        return this;
    }

    @NonNull
    @Override
    public Builder signatureBase64(@NonNull String signatureBase64) {
        this.signatureBase64 = Util.checkNotNull(signatureBase64, "signatureBase64 == null");
        return this;
    }

    @NonNull
    @Override
    public Builder executor(@NonNull Executor executor) {
        this.executor = Util.checkNotNull(executor, "executor == null");
        return this;
    }

    @NonNull
    @Override
    public Builder autoNotifyAds(boolean auto) {
        this.autoNotifyAds = auto;
        return this;
    }

    /**
     * A verifier given here decides; otherwise signatureBase64, if given, is checked; with
     * neither, no purchase verifies.
     */
    @NonNull
    @Override
    public Premiumer build() {
        PurchaseVerifier purchaseVerifier = verifier;
        if (purchaseVerifier == null && signatureBase64 != null) {
            purchaseVerifier = new SignatureVerifier(signatureBase64);
        }
        // When no executor was given, each build creates its own single-thread executor, so the
        // store calls of one Premiumer run one at a time and in order.
        return new BillingPremiumer(context, new ServiceBinder(context), sku, listener, purchaseVerifier, cache,
                payloadGenerator, requestCode,
                executor != null ? executor : Executors.newSingleThreadExecutor(), autoNotifyAds);
    }
}
