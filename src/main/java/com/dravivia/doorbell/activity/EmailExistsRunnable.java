/*
 * Runs on the UI thread when registration reports that the email is already registered. It closes
 * the progress dialog, toasts account_exist and copies the email into the login field.
 */
package com.dravivia.doorbell.activity;

import android.widget.Toast;

import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

class EmailExistsRunnable implements Runnable {
    final ActivateCallback callback;
    EmailExistsRunnable(ActivateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ProgressDialogManager.dismissDialog();
        Toast.makeText(callback.registerOrLogin, R.string.account_exist, Toast.LENGTH_LONG).show();
        callback.registerOrLogin.mEmailForLogin.setText(callback.email);
    }
}
