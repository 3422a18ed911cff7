/*
 * Holds app-wide intent keys, folder names and storage paths, plus one mutable flag.
 */
package com.ralmebex.statusdownloader.utils;

import android.os.Environment;

public class Constant {
    public static final String AD_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final String DIRECTORY_NAME = "DownloadedStatusFile";
    /**
     * Package name that Utilitys.appInstalledOrNot looks up.
     */
    public static final String INSTALLED_APP_PACKAGE_ID = "com.whatsapp";
    public static final String INTENT_IS_FROM_DOWNLOADED = "intent_from_downloaded";
    public static final String INTENT_KEY_IMAGE_PATH = "intent_image_path";
    public static final String INTENT_KEY_IMAGE_POSITION = "intent_image_position";
    /**
     * The in-app product that turns the ads off while it is owned.
     */
    public static final String SKU_REMOVE_ADS = "remove_ads";
    /**
     * Not final, so any code can change it; it is process-wide state that starts true whenever the
     * class loads.
     */
    public static boolean IS_FIRST_TIME_DOWNLOAD = true;
    /**
     * Both status paths are built once at class load from the external storage root and name two
     * candidate locations for the same folder.
     */
    public static final String STATUS_DIRECTORY_FULL_PATH = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";
    public static final String STATUS_DIRECTORY_FULL_PATH_NEW = Environment.getExternalStorageDirectory().toString() + "/Android/Media/com.whatsapp/Whatsapp/Media/.Statuses";
    public static final String TEMP_VIDEO_DIRECTORY = ".TempVideo";
    public static final String TEMP_VIDEO_DIRECTORY_FULL_PATH = Environment.getExternalStorageDirectory().toString() + "/" + TEMP_VIDEO_DIRECTORY;
}
