/*
 * Builds and shows the share result dialog on the main thread, where AddDeviceList posts it with
 * runOnUiThread. The title is the string resource passed in, and the OK button's listener decides
 * whether to close the activity.
 */
package com.dravivia.doorbell.activity;

import android.app.AlertDialog;

import com.ren68.rexing.R;

class ShareResultDialog implements Runnable {
    final AddDeviceList activity;
    final int resultCode;

    ShareResultDialog(AddDeviceList addDeviceList, int resultCode) {
        this.activity = addDeviceList;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        AlertDialog alertDialog = (new AlertDialog.Builder(this.activity)).create();
        alertDialog.setTitle(this.resultCode);
        // -1 is the positive-button slot of the dialog.
        alertDialog.setButton(-1, this.activity.getString(R.string.OK),
                new ResultDialogClickListener(this, alertDialog));
        alertDialog.show();
    }
}
