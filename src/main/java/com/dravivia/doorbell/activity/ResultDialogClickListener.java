/*
 * Handles the OK button of the share result dialog. It dismisses the dialog and finishes
 * AddDeviceList only when the shown message was share_success, leaving the screen open for every
 * other result.
 */
package com.dravivia.doorbell.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ren68.rexing.R;

class ResultDialogClickListener implements DialogInterface.OnClickListener {
    final AlertDialog dialog;
    final ShareResultDialog owner;

    ResultDialogClickListener(ShareResultDialog shareResultDialog, AlertDialog alertDialog) {
        this.owner = shareResultDialog;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.dismiss();
        if (R.string.share_success == this.owner.resultCode) {
            this.owner.activity.finish();
        }

    }
}
