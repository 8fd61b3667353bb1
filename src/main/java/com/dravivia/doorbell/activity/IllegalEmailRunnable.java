/*
 * Runs on the UI thread when registration rejects the email as invalid. It closes the progress
 * dialog and shows the account_illegal toast.
 */
package com.dravivia.doorbell.activity;

import android.widget.Toast;

import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

class IllegalEmailRunnable implements Runnable {
    final ActivateCallback callback;
    IllegalEmailRunnable(ActivateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ProgressDialogManager.dismissDialog();
        Toast.makeText(callback.registerOrLogin, R.string.account_illegal, Toast.LENGTH_LONG).show();
    }
}
