/*
 * Holds the store's JSON details for one in-app product, built either from that JSON or from a
 * Parcel. init keeps the product id, which InAppBilling uses to pick the requested product out of
 * the store's reply.
 */
package io.github.evlevo.prem;

import android.os.Parcel;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's details of an in-app product, as the JSON it sent.
 */
public final class SkuDetails extends BillingItem {

    /**
     * Rebuilds a SkuDetails from a Parcel through the package-private Parcel constructor.
     */
    public static final Creator<SkuDetails> CREATOR = new Creator<SkuDetails>() {
        @Override
        public SkuDetails createFromParcel(Parcel in) {
            return new SkuDetails(in);
        }

        @Override
        public SkuDetails[] newArray(int size) {
            return new SkuDetails[size];
        }
    };

    private String productId;

    SkuDetails(Parcel in) {
        super(in);
    }

    SkuDetails(@NonNull String json) throws JSONException {
        super(json);
    }

    @Override
    void init(@NonNull JSONObject json) throws JSONException {
        // getString throws JSONException when productId is missing, so a reply entry without it
        // cannot become a SkuDetails.
        productId = json.getString("productId");
    }

    String getProductId() {
        return productId;
    }
}
