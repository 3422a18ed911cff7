/*
 * Checks Premiumer against an in-memory purchase cache and a recording listener, with the store's
 * billing service either absent or replaced by StoreBillingService through
 * AppStart.registerBilling. Each Premiumer comes from builder(), whose executor runs work inline,
 * and bound(), which binds and idles the main looper so connection callbacks arrive before the
 * asserts. Callbacks are read back as the ordered names in Recorder.calls; results of skuDetails,
 * purchaseDetails, consumeSku and verified purchases show up only after another looper idle.
 * Purchases are signed here with a fresh RSA key so that both the accept and the reject paths of
 * the verifier can be reached.
 */
package io.github.evlevo.prem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.StoreBillingService;
import com.ralmebex.statusdownloader.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumerTest {

    private static final String SKU = "remove_ads";
    private final Recorder listener = new Recorder();
    private final Cache cache = new Cache();

    private Builder builder() {
        // Runnable::run makes the executor run each task on the calling thread, so work handed to
        // it is done before the call that queued it returns.
        return PremiumerBuilder.with(RuntimeEnvironment.getApplication()).sku(SKU).listener(listener)
                .executor(Runnable::run).autoNotifyAds(true).purchaseCache(cache);
    }

    /**
     * Idling the main looper after bind delivers the service connection, so the billing and ads
     * callbacks are already recorded when this returns.
     */
    private Premiumer bound(Builder builder) {
        Premiumer premiumer = builder.build();
        premiumer.bind();
        shadowOf(Looper.getMainLooper()).idle();
        return premiumer;
    }

    /**
     * Builds purchase data for SKU with the given token and payload; a purchase passes only when
     * the payload matches the one Premiumer handed out in onPurchaseRequested.
     */
    private static String purchaseJson(String token, String payload) {
        return "{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"" + token + "\",\"developerPayload\":\"" + payload + "\"}";
    }

    @Test
    public void bindReportsBillingAndTheAdsByOwnership() throws Exception {
        // With no billing service registered, bind reports billing unavailable and, with an empty
        // cache, shows ads; skuDetails then refuses and returns false.
        Premiumer unavailable = bound(builder());
        assertEquals(List.of("onBillingUnavailable", "onShowAds"), listener.calls);
        assertFalse(unavailable.skuDetails());
        // Without billing, a cached purchase alone is enough to hide ads.
        cache.purchase = new Purchase(purchaseJson("t", "p"));
        bound(builder());
        assertEquals("onHideAds", listener.last());

        StoreBillingService store = AppStart.registerBilling(RuntimeEnvironment.getApplication());
        listener.calls.clear();
        // Once the store is reachable, its list decides: the cache still holds the purchase set
        // above, yet the store lists none, so ads show.
        Premiumer notOwned = bound(builder());
        assertEquals(List.of("onBillingAvailable", "onShowAds"), listener.calls);
        // After unbind, requests for details are refused.
        notOwned.unbind();
        assertFalse(notOwned.purchaseDetails());

        store.addPurchase(purchaseJson("t", "p"), "sig");
        listener.calls.clear();
        // A purchase listed by the store hides ads on bind.
        bound(builder());
        assertEquals(List.of("onBillingAvailable", "onHideAds"), listener.calls);
    }

    @Test
    public void skuAndPurchaseDetailsComeFromTheStore() throws Exception {
        StoreBillingService store = AppStart.registerBilling(RuntimeEnvironment.getApplication());
        Premiumer premiumer = bound(builder());
        assertTrue(premiumer.skuDetails());
        assertTrue(premiumer.purchaseDetails());
        shadowOf(Looper.getMainLooper()).idle();
        // Entries 0 and 1 are bind's onBillingAvailable and onShowAds; the detail callbacks arrive
        // only after the extra looper idle.
        assertEquals(List.of("onSkuDetails", "onPurchaseDetails"), listener.calls.subList(2, 4));
        // A store that knows no product and holds no purchase yields a null item.
        assertNull(listener.item);

        String details = "{\"productId\":\"" + SKU + "\",\"price\":\"1.00\"}";
        store.addProduct(details);
        store.addPurchase(purchaseJson("t", "p"), "sig");
        premiumer.skuDetails();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(details, listener.item.asJson());
        premiumer.purchaseDetails();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(purchaseJson("t", "p"), listener.item.asJson());
    }

    @Test
    public void purchaseIsVerifiedAgainstTheKeyAndThePayload() throws Exception {
        AppStart.registerBilling(RuntimeEnvironment.getApplication());
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Premiumer premiumer = bound(builder().requestCode(7)
                .signatureBase64(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // purchase(null) is refused; with an activity, it reports a developer payload and launches
        // the store's buy intent with the configured request code 7.
        assertFalse(premiumer.purchase(null));
        assertTrue(premiumer.purchase(activity));
        assertEquals("onPurchaseRequested", listener.last());
        String payload = listener.payload;
        assertNotNull(payload);
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(7, buy.requestCode);

        String data = purchaseJson("token-1", payload);
        // A result for another request code is not handled and returns false, even with valid
        // data.
        assertFalse(premiumer.handleActivityResult(8, Activity.RESULT_OK, result(data, sign(keys, data))));
        // Appending a character to the base64 signature breaks it: the result is still claimed
        // (true), but verification fails.
        assertTrue(premiumer.handleActivityResult(7, Activity.RESULT_OK, result(data, sign(keys, data) + "A")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onPurchaseFailedVerification", listener.last());
        // A correct signature over data whose payload differs from the one handed out also fails
        // verification.
        String otherPayload = purchaseJson("token-1", "other");
        premiumer.handleActivityResult(7, Activity.RESULT_OK, result(otherPayload, sign(keys, otherPayload)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onPurchaseFailedVerification", listener.last());
        // These two are reported without a looper idle: a canceled result goes to
        // onPurchaseBadResult, and an OK result whose extras lack purchase data goes to
        // onPurchaseBadResponse.
        premiumer.handleActivityResult(7, Activity.RESULT_CANCELED, null);
        assertEquals("onPurchaseBadResult", listener.last());
        premiumer.handleActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0));
        assertEquals("onPurchaseBadResponse", listener.last());

        // With the matching key and payload, success is followed by onHideAds, and the purchase
        // data is written to the cache unchanged.
        premiumer.handleActivityResult(7, Activity.RESULT_OK, result(data, sign(keys, data)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("onPurchaseSuccessful", "onHideAds"), listener.calls.subList(listener.calls.size() - 2, listener.calls.size()));
        assertEquals(data, cache.purchase.asJson());
    }

    @Test
    public void purchaseWithoutVerifierOrKeyNeverVerifies() throws Exception {
        AppStart.registerBilling(RuntimeEnvironment.getApplication());
        // No signatureBase64 is given, so even data with the right payload fails verification.
        Premiumer premiumer = bound(builder());
        premiumer.purchase(Robolectric.buildActivity(Activity.class).setup().get());
        String data = purchaseJson("token-1", listener.payload);
        // DEFAULT_REQUEST_CODE is the request code purchase uses when the builder sets none.
        premiumer.handleActivityResult(PremiumerBuilder.DEFAULT_REQUEST_CODE, Activity.RESULT_OK, result(data, "sig"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onPurchaseFailedVerification", listener.last());
    }

    @Test
    public void consumeSkuConsumesTheOwnedPurchaseByItsToken() throws Exception {
        StoreBillingService store = AppStart.registerBilling(RuntimeEnvironment.getApplication());
        store.addPurchase(purchaseJson("token-1", "p"), "sig");
        // The store and the cache hold the same token-1 purchase before bind.
        cache.purchase = new Purchase(purchaseJson("token-1", "p"));
        Premiumer premiumer = bound(builder());
        assertTrue(premiumer.consumeSku());
        shadowOf(Looper.getMainLooper()).idle();
        // Consuming removes the purchase from the store, clears the cache and shows ads again.
        assertEquals(List.of("onSkuConsumed", "onShowAds"), listener.calls.subList(2, 4));
        assertNull(cache.purchase);

        // With the purchase already consumed, nothing is left to consume, so the second call
        // fails.
        premiumer.consumeSku();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onFailedToConsumeSku", listener.last());
    }

    /**
     * Signs the UTF-8 bytes with SHA1withRSA and encodes them without line breaks, the form that
     * the key passed to signatureBase64 verifies.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * Builds the extras of a purchase result with response code 0.
     */
    private static Intent result(String data, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    /**
     * Lets a test seed the purchase Premiumer sees on bind and read back what it stores or clears.
     */
    static final class Cache implements PurchaseCache {
        Purchase purchase;

        @Override public void put(Purchase purchase) { this.purchase = purchase; }
        @Override public Purchase get() { return purchase; }
        @Override public void clear() { purchase = null; }
    }

    /**
     * Records each callback's name in call order; item keeps the latest details or purchase, and
     * payload keeps the latest developer payload.
     */
    static final class Recorder implements PremiumerListener {
        final List<String> calls = new ArrayList<>();
        BillingItem item;
        String payload;

        /**
         * Throws if no callback has been recorded yet.
         */
        String last() { return calls.get(calls.size() - 1); }

        @Override public void onBillingAvailable() { calls.add("onBillingAvailable"); }
        @Override public void onBillingUnavailable() { calls.add("onBillingUnavailable"); }
        @Override public void onPurchaseDetails(Purchase purchase) { calls.add("onPurchaseDetails"); item = purchase; }
        @Override public void onSkuDetails(SkuDetails details) { calls.add("onSkuDetails"); item = details; }
        @Override public void onFailedToConsumeSku() { calls.add("onFailedToConsumeSku"); }
        @Override public void onSkuConsumed() { calls.add("onSkuConsumed"); }
        @Override public void onPurchaseRequested(String payload) { calls.add("onPurchaseRequested"); this.payload = payload; }
        @Override public void onHideAds() { calls.add("onHideAds"); }
        @Override public void onShowAds() { calls.add("onShowAds"); }
        @Override public void onPurchaseSuccessful(Purchase purchase) { calls.add("onPurchaseSuccessful"); }
        @Override public void onPurchaseFailedVerification() { calls.add("onPurchaseFailedVerification"); }
        @Override public void onPurchaseBadResult(int resultCode, Intent data) { calls.add("onPurchaseBadResult"); }
        @Override public void onPurchaseBadResponse(Intent data) { calls.add("onPurchaseBadResponse"); }
    }
}
