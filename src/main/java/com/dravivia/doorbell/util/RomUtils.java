package com.dravivia.doorbell.util;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the phone makers whose own push service the app can use apart.
 */
public class RomUtils {

    public static boolean isOppoRom() {
        return isMaker("oppo") || isMaker("realme") || isMaker("oneplus");
    }

    public static boolean isVivoRom() {
        return isMaker("vivo");
    }

    private static boolean isMaker(String name) {
        return name.equals(String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.US))
                || name.equals(String.valueOf(Build.BRAND).toLowerCase(Locale.US));
    }
}
