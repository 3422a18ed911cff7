/*
 * Connects the app to the store's billing service and turns its answers into PremiumerListener
 * calls. bind asks the Binder for the service. When the service connects, the support check and
 * the owned-SKU check run on the executor, the connection is kept in the volatile billing field,
 * and the listener is told on the main thread. purchase, skuDetails, purchaseDetails and
 * consumeSku return false until that field is set. A purchase result comes back through
 * handleActivityResult, which verifies it on the executor, caches it and hides ads.
 */
package io.github.evlevo.prem;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import org.json.JSONException;

import java.util.concurrent.Executor;

/**
 * The Premiumer over the store's billing service. Store calls run on the executor; the listener
 * is always called on the main thread.
 */
final class BillingPremiumer implements Premiumer, ServiceConnection {

    static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String VENDING_PACKAGE = "com.android.vending";

    private final Context context;
    private final Binder binder;
    private final String sku;
    private final PremiumerListener listener;
    private final PurchaseVerifier verifier;
    private final PurchaseCache cache;
    private final PayloadGenerator payloadGenerator;
    private final int requestCode;
    private final Executor executor;
    private final boolean autoNotifyAds;
    /**
     * Tied to the main looper, so every post from an executor thread reaches the listener on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because it is written on the executor thread and read on the main thread; null
     * means not connected, disconnected or unbound.
     */
    private volatile Billing billing;
    /**
     * Set by purchase and read by handleActivityResult, so a result is checked against the payload
     * of the latest purchase call.
     */
    private String developerPayload;

    BillingPremiumer(Context context, Binder binder, String sku, PremiumerListener listener,
                     @Nullable PurchaseVerifier verifier, @Nullable PurchaseCache cache,
                     PayloadGenerator payloadGenerator, int requestCode, Executor executor,
                     boolean autoNotifyAds) {
        this.context = context;
        this.binder = binder;
        this.sku = sku;
        this.listener = listener;
        this.verifier = verifier;
        this.cache = cache;
        this.payloadGenerator = payloadGenerator;
        this.requestCode = requestCode;
        this.executor = executor;
        this.autoNotifyAds = autoNotifyAds;
    }

    @Override
    public void bind() {
        Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        // Binding is tried only when some service answers the intent; either failure reports
        // billing unavailable at once, on the calling thread.
        if (!binder.hasBillingCapabilities(intent) || !binder.bind(intent, this, Context.BIND_AUTO_CREATE)) {
            billingUnavailable();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wrapping the binder is cheap and happens here; the remote calls are left to the
        // executor.
        final Billing connected = binder.billing(context.getPackageName(), binder.service(service));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!connected.isBillingSupported()) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            billingUnavailable();
                        }
                    });
                    return;
                }
                // billing is set only after the support check passes, so the request methods keep
                // returning false when in-app billing is not supported.
                billing = connected;
                // With autoNotifyAds off, ownsSku is skipped, so no remote call is made for a
                // result that would go unused.
                final boolean owned = autoNotifyAds && connected.ownsSku(sku);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBillingAvailable();
                        notifyAds(owned);
                    }
                });
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only clears billing; no listener call is made, and a new connection comes through
        // onServiceConnected again.
        billing = null;
    }

    private void billingUnavailable() {
        listener.onBillingUnavailable();
        // With no store, ads are hidden only if a cache was given and it still holds a purchase.
        notifyAds(cache != null && cache.get() != null);
    }

    private void notifyAds(boolean owned) {
        if (!autoNotifyAds) {
            return;
        }
        if (owned) {
            listener.onHideAds();
        } else {
            listener.onShowAds();
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // False lets the caller pass the result on; true means the result belonged to this
        // Premiumer, whatever its outcome.
        if (requestCode != this.requestCode) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseBadResult(resultCode, data);
            return true;
        }
        final String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        final String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // getIntExtra falls back to 0, the same value as success, so a missing response code
        // counts as OK; data cannot be null past this check, because null data leaves both strings
        // null.
        if (purchaseData == null || signature == null || data.getIntExtra("RESPONSE_CODE", 0) != 0) {
            listener.onPurchaseBadResponse(data);
            return true;
        }
        // Copied before the hop to the executor, so a purchase call in between cannot change the
        // payload this result is checked against.
        final String payload = developerPayload;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Purchase verified = null;
                try {
                    // Without a verifier the purchase is never accepted, and a JSONException while
                    // parsing it counts the same as a failed check.
                    if (verifier != null && verifier.verify(payload, purchaseData, signature)) {
                        verified = new Purchase(purchaseData);
                        // Only a verified purchase reaches the cache, so billingUnavailable later
                        // hides ads only on a purchase that passed verification.
                        if (cache != null) {
                            cache.put(verified);
                        }
                    }
                } catch (JSONException e) {
                    verified = null;
                }
                final Purchase purchase = verified;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (purchase == null) {
                            listener.onPurchaseFailedVerification();
                        } else {
                            listener.onPurchaseSuccessful(purchase);
                            // notifyAds still checks autoNotifyAds, so ads are hidden here only
                            // when that option is on.
                            notifyAds(true);
                        }
                    }
                });
            }
        });
        return true;
    }

    @Override
    public void unbind() {
        if (binder.isBound()) {
            binder.unbind();
        }
        // billing is cleared even when nothing was bound, so later requests return false.
        billing = null;
    }

    @Override
    public boolean purchase(@Nullable Activity activity) {
        Billing current = billing;
        if (current == null || activity == null) {
            return false;
        }
        // Each purchase gets a fresh payload, and the listener sees it before the store's buy
        // screen opens.
        developerPayload = payloadGenerator.generate();
        listener.onPurchaseRequested(developerPayload);
        // False when the store gives no buy intent or launching it fails; otherwise the outcome
        // arrives later through handleActivityResult.
        return current.purchase(activity, sku, requestCode, developerPayload);
    }

    @Override
    public boolean skuDetails() {
        final Billing current = billing;
        if (current == null) {
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // May be null when the store does not list the product or its reply fails; the
                // listener receives the null as is.
                final SkuDetails details = current.skuDetails(sku);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSkuDetails(details);
                    }
                });
            }
        });
        return true;
    }

    @Override
    public boolean purchaseDetails() {
        final Billing current = billing;
        if (current == null) {
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Purchase purchase = current.purchaseDetails(sku);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchaseDetails(purchase);
                    }
                });
            }
        });
        return true;
    }

    @Override
    public boolean consumeSku() {
        final Billing current = billing;
        if (current == null) {
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Purchase owned = current.purchaseDetails(sku);
                // Consuming needs the purchase token, so the owned purchase is looked up first;
                // with none, consumeSku is not called and failure is reported.
                final boolean consumed = owned != null && current.consumeSku(owned.getPurchaseToken());
                if (consumed && cache != null) {
                    // The cache is cleared on the executor before the listener hears of it, so a
                    // later billingUnavailable no longer hides ads.
                    cache.clear();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (consumed) {
                            listener.onSkuConsumed();
                            notifyAds(false);
                        } else {
                            listener.onFailedToConsumeSku();
                        }
                    }
                });
            }
        });
        return true;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
