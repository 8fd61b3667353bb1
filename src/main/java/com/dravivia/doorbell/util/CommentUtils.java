package com.dravivia.doorbell.util;

/**
 * Values the help-center and feedback pages are addressed and tagged with.
 */
public class CommentUtils {

    /**
     * Language segment of the help-center address, e.g. "en", "de", "cn".
     */
    public static String getLanguage() {
        return AppUtils.getLanguageCode();
    }

    public static String getOsVersion() {
        return AppUtils.getOsVersion();
    }
}
