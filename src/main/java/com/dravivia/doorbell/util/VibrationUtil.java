/*
 * Vibrates the device through the system Vibrator service. vibrateBriefly gives a 20 ms vibration
 * on a new thread started for each call.
 */
package com.dravivia.doorbell.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibrationUtil {
    public static void vibrate2(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    public static void vibrateBriefly(final Activity activity) {
        new Thread() {
            public void run() {
                vibrate2(activity, 20);
            }
        }.start();
    }
}
