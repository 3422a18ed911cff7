/*
 * Holds one in-app purchase, built either from the store's purchase data JSON or from a Parcel.
 * init keeps the purchase token, which consuming needs, and the optional developer payload, which
 * signature verification compares.
 */
package io.github.evlevo.prem;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase of an in-app product, as the purchase data JSON that the store sent.
 */
public final class Purchase extends BillingItem {

    /**
     * Rebuilds a Purchase from a Parcel through the package-private Parcel constructor.
     */
    public static final Creator<Purchase> CREATOR = new Creator<Purchase>() {
        @Override
        public Purchase createFromParcel(Parcel in) {
            return new Purchase(in);
        }

        @Override
        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };

    private String purchaseToken;
    private String developerPayload;

    Purchase(Parcel in) {
        super(in);
    }

    Purchase(@NonNull String json) throws JSONException {
        super(json);
    }

    @Override
    void init(@NonNull JSONObject json) throws JSONException {
        // getString throws JSONException when purchaseToken is missing, so such JSON cannot become
        // a Purchase; optString with a null fallback leaves a missing payload as null.
        purchaseToken = json.getString("purchaseToken");
        developerPayload = json.optString("developerPayload", null);
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    @Nullable
    String getDeveloperPayload() {
        return developerPayload;
    }
}
