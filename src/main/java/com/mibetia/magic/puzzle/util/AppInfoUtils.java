/*
 * Reads the version code and version name from the package manager entry for this app's own
 * package, and reads the OS release and the device model from Build.
 */
package com.mibetia.magic.puzzle.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用及设备信息
 */

public class AppInfoUtils {

    /**
     * 获取版本号(清单文件中的 versionCode)
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // If the lookup fails, the code is 0 and the name an empty string, so callers get a
        // default value instead of an exception.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 获取版本名称(清单文件中的 versionName)
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    //系统版本号
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    //手机型号
    public static String getMobleType() {
        return Build.MODEL;
    }

    /**
     * Looks up this app's own package with no extra flags; a NameNotFoundException is printed and
     * turned into null, which both getters above check for.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
