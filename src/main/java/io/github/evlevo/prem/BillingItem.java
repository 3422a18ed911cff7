/*
 * Base for billing records that keep their raw JSON text; the string constructor parses the text
 * and passes the object to the subclass's init, while parceling writes and reads only the string.
 */
package io.github.evlevo.prem;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BillingItem implements Parcelable {

    private final String json;

    /**
     * Restores only the JSON string and does not call init.
     */
    BillingItem(Parcel in) {
        json = in.readString();
    }

    BillingItem(@NonNull String json) throws JSONException {
        Util.checkNotNull(json, "json == null");
        // Parsing runs before any field is set, so malformed JSON throws before this object keeps
        // anything.
        final JSONObject object = new JSONObject(json);
        this.json = json;
        init(object);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    @NonNull
    public final String asJson() {
        return json;
    }

    @Override
    public String toString() {
        return asJson();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    abstract void init(@NonNull JSONObject json) throws JSONException;
}
