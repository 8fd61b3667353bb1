package com.dravivia.doorbell.util;

import android.os.Environment;

import java.io.File;

/**
 * Where live view keeps its files.
 */
public class AppConstants {

    /**
     * Folder, under the app's cache path, of the device covers ("&lt;sn&gt;.livehome"): the one the
     * device list reads them from.
     */
    public static String liveHomePath = ApiClient.localFileAddress;

    /**
     * Gallery folder the live-view screenshots are saved to.
     */
    public static String screenshotPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Aiwit/";

    static {
        new File(screenshotPath).mkdirs();
    }
}
