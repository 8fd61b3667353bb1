package com.dravivia.doorbell.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks one and asks the user for the ones the app needs.
 */
public class PermissionUtils {

    public static final PermissionHelper helper = new PermissionHelper();

    /**
     * What taking a photo asks for: the camera, and before Android Q also storage read.
     */
    public static String[] capturePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    }

    public static class PermissionHelper {

        /**
         * What the app asks for at login: microphone (talk-back), camera (QR codes), location
         * (the phone's Wi-Fi name when adding a device) and storage (saved videos and pictures).
         */
        private static final String[] APP_PERMISSIONS = {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        private static final int REQUEST_CODE = 100;

        /**
         * @return true when the permission is not granted yet
         */
        public boolean lacksPermission(Context context, String permission) {
            return ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED;
        }

        public void requestPermission(Activity activity, String permission) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }

        /**
         * Asks for those of the app's permissions that are not granted yet, if any.
         */
        public void requestPermissions(Activity activity) {
            List<String> missing = new ArrayList<>();
            for (String permission : APP_PERMISSIONS) {
                if (lacksPermission(activity, permission)) {
                    missing.add(permission);
                }
            }
            if (!missing.isEmpty()) {
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
            }
        }
    }
}
