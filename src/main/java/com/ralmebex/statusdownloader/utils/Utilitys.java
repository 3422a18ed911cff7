/*
 * Reports whether the package in Constant.INSTALLED_APP_PACKAGE_ID is installed.
 */
package com.ralmebex.statusdownloader.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utilitys {
    public static boolean appInstalledOrNot(Context context) {
        try {
            context.getPackageManager().getPackageInfo(Constant.INSTALLED_APP_PACKAGE_ID, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
