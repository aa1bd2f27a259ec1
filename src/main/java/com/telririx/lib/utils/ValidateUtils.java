/*
 * Checks input and installed apps: the mobile number format, and whether the QQ or WeChat package
 * is present on the device.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ValidateUtils {

    /** A mainland China mobile number: 11 digits, "1" then 3 to 9. */
    public static boolean isMobile(String mobile) {
        // matches() needs the whole string to fit, so 13800138000 passes while the 12-digit
        // 138001380001 fails. A null mobile throws NullPointerException.
        return mobile.matches("1[3-9]\\d{9}");
    }

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    /**
     * On Android 11 and later this also depends on package visibility: without a matching queries
     * entry in the manifest, an installed app reads as absent.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
