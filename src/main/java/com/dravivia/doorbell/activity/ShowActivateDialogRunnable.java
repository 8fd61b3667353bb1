/*
 * Opens the activation dialog in mode 2, which starts the resend countdown without sending another
 * mail.
 */
package com.dravivia.doorbell.activity;

class ShowActivateDialogRunnable implements Runnable {
    final ActivateCallback callback;
    final String email;
    ShowActivateDialogRunnable(ActivateCallback callback, String email) {
        this.callback = callback;
        this.email = email;
    }

    @Override
    public void run() {
        callback.registerOrLogin.showActivateDialog(email, 2);
    }
}
