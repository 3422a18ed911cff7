/*
 * Makes the remote calls of the store's in-app billing service and turns their Bundles into simple
 * results. Each call passes API version 3, the app's package name and the in-app product type.
 * Remote exceptions do not escape: they become false, null or an empty Bundle. ownsSku and
 * purchaseDetails both read one getPurchases answer, in which the item list and the data list run
 * in parallel.
 */
package io.github.evlevo.prem;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Billing over the store's IInAppBillingService, API version 3, for in-app products.
 */
final class InAppBilling implements Billing {

    private static final int API_VERSION = 3;
    private static final String TYPE_INAPP = "inapp";
    /**
     * The store's response code for success; every other code counts as failure.
     */
    private static final int RESULT_OK = 0;

    private final String packageName;
    private final IInAppBillingService service;

    InAppBilling(@NonNull String packageName, @NonNull IInAppBillingService service) {
        this.packageName = packageName;
        this.service = service;
    }

    @Override
    public boolean isBillingSupported() {
        try {
            return service.isBillingSupported(API_VERSION, packageName, TYPE_INAPP) == RESULT_OK;
        } catch (RemoteException e) {
            return false;
        }
    }

    @Nullable
    @Override
    public SkuDetails skuDetails(@NonNull String productId) {
        Bundle query = new Bundle();
        // A new ArrayList is built because the Bundle key takes an ArrayList, and singletonList
        // does not return one.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Collections.singletonList(productId)));
        try {
            Bundle details = service.getSkuDetails(API_VERSION, packageName, TYPE_INAPP, query);
            ArrayList<String> list = details == null ? null : details.getStringArrayList("DETAILS_LIST");
            if (list != null) {
                // The reply is searched for the requested product id instead of relying on its
                // order; a malformed entry ends the search through JSONException, and the method
                // returns null.
                for (String json : list) {
                    SkuDetails skuDetails = new SkuDetails(json);
                    if (productId.equals(skuDetails.getProductId())) {
                        return skuDetails;
                    }
                }
            }
        } catch (RemoteException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean purchase(@NonNull Activity activity, @NonNull String productId, int requestCode,
                            @Nullable String developerPayload) {
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, packageName, productId, TYPE_INAPP, developerPayload);
            // A missing Bundle or BUY_INTENT means the store gave nothing to launch, so false is
            // returned without starting anything.
            PendingIntent buyIntent = buy == null ? null : buy.getParcelable("BUY_INTENT");
            if (buyIntent == null) {
                return false;
            }
            // The purchase screen is started for a result under requestCode, so its answer returns
            // to the activity's onActivityResult; the empty Intent adds no extras.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
            return true;
        } catch (RemoteException | IntentSender.SendIntentException e) {
            return false;
        }
    }

    @Override
    public boolean ownsSku(@NonNull String productId) {
        ArrayList<String> items = purchases().getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        return items != null && items.contains(productId);
    }

    @Nullable
    @Override
    public Purchase purchaseDetails(@NonNull String productId) {
        Bundle owned = purchases();
        ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        // An entry's position in items picks the matching entry of data; for example, items [a, b]
        // with data [da, db] gives db for b. A missing list or a data list that is too short gives
        // null.
        int index = items == null ? -1 : items.indexOf(productId);
        if (index < 0 || data == null || index >= data.size()) {
            return null;
        }
        try {
            return new Purchase(data.get(index));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public boolean consumeSku(@NonNull String purchaseToken) {
        try {
            return service.consumePurchase(API_VERSION, packageName, purchaseToken) == RESULT_OK;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * One answer of the store's getPurchases, so that its lists line up; empty when it fails.
     */
    @NonNull
    private Bundle purchases() {
        try {
            // The null last argument asks for the first answer, with no continuation token.
            Bundle owned = service.getPurchases(API_VERSION, packageName, TYPE_INAPP, null);
            return owned == null ? new Bundle() : owned;
        } catch (RemoteException e) {
            return new Bundle();
        }
    }
}
