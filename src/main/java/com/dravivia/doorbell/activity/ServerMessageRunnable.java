/*
 * Shows the server's own msg text for any registration resultCode not handled elsewhere, after
 * closing the progress dialog.
 */
package com.dravivia.doorbell.activity;

import android.widget.Toast;

import com.dravivia.doorbell.widget.ProgressDialogManager;

import org.json.JSONException;
import org.json.JSONObject;

class ServerMessageRunnable implements Runnable {
    final ActivateCallback callback;
    final JSONObject object;
    ServerMessageRunnable(ActivateCallback callback, JSONObject jsonObject) {
        this.callback = callback;
        object = jsonObject;
    }

    @Override
    public void run() {
        ProgressDialogManager.dismissDialog();
        // If the reply has no msg string, getString throws and only a stack trace is printed, so
        // no toast appears.
        try {
            Toast.makeText(callback.registerOrLogin, object.getString("msg"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
