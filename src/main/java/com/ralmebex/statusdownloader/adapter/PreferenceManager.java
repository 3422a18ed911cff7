/*
 * An Application subclass that opens the private "Estado" preferences at app start and keeps
 * static handles to them. This lets any code store and read one "status" string. setStatus opens
 * the file itself if onCreate has not run yet. getStatus returns an empty string when the file is
 * not open or the key is missing.
 */
package com.ralmebex.statusdownloader.adapter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager extends Application {

    static SharedPreferences preferences;
    static SharedPreferences.Editor prefEditor;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("Estado", MODE_PRIVATE);
        prefEditor = preferences.edit();
    }

    public static void setStatus(String value,Context context) {
        if (prefEditor == null) {
            preferences = context.getSharedPreferences("Estado", MODE_PRIVATE);
            prefEditor = preferences.edit();
        }
        prefEditor.putString("status", value);
        // commit writes synchronously, so the value is on disk before setStatus returns.
        prefEditor.commit();
    }

    public static String getStatus() {
        String value = "";
        if (preferences != null) {
            value = preferences.getString("status", "");
        }
        return value;
    }

}
