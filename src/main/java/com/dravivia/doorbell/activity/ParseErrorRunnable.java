/*
 * Runs on the UI thread when a registration reply cannot be read as JSON. It closes the progress
 * dialog and shows the same net_error toast used for network failures.
 */
package com.dravivia.doorbell.activity;

import android.widget.Toast;

import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

class ParseErrorRunnable implements Runnable {
    final ActivateCallback callback;
    ParseErrorRunnable(ActivateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ProgressDialogManager.dismissDialog();
        Toast.makeText(callback.registerOrLogin, R.string.net_error, Toast.LENGTH_LONG).show();
    }
}
