package com.inter.luckylib.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks that decide whether an ad may be loaded or shown.
 */
public class AdStatusChecker {

    /**
     * Type 0 is Facebook, whose ads need the Facebook app installed. The other networks need no app.
     */
    public static boolean isAdEnabled(Context context, int type) {
        if (type != 0) {
            return true;
        }
        try {
            // Throws NameNotFoundException when the Facebook app is missing, which gives false.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, as in airplane mode.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Converts pixels to dp, rounded, and adds offset dp.
     */
    public static int pxToDp(Context context, int px, int offset) {
        // Adding 0.5 before the int cast rounds. For example, 301 px at density 2.0 gives 150.5 +
        // 0.5 = 151, plus offset.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f) + offset;
    }
}
