/*
 * Reads the app's own version name from the package manager, giving an empty string if the package
 * lookup fails.
 */
package com.mall.shxhome.kit;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppKit {
    //获取版本名
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
