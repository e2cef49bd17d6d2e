/*
 * Reads the app's own versionCode and versionName from the PackageManager entry for its package
 * name. If the lookup throws NameNotFoundException, the message is logged and 0 or an empty string
 * is returned.
 */
package com.solvefen;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 *      *  应用版本信息
 *      
 */
public class AppUtils {

    /**
     * @return 版本号，取不到时为0
     */
    public static int getAppVersionCode(Context context) {
        try {
            // Flags 0 asks only for the basic package info, which includes both version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogMan.e(e.getMessage());
            return 0;
        }
    }

    /**
     * @return 版本名，取不到时为""
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogMan.e(e.getMessage());
            return "";
        }
    }

}
