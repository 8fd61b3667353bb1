/*
 * Handles the server's reply to a registration request. It first clears the activity's loading
 * flag, then, on the UI thread, either schedules the activation dialog or shows an error toast
 * chosen by resultCode. Each outcome runs in its own small Runnable, which reads back the activity
 * and email held here, so both fields must stay set for as long as the callback lives.
 */
package com.dravivia.doorbell.activity;

import android.os.Handler;
import android.util.Log;

import app.device.request.EventSink;

import com.dravivia.doorbell.widget.ProgressDialogManager;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

class ActivateCallback implements EventSink{
    final RegisterOrLogin registerOrLogin;
    final String email;
    ActivateCallback(RegisterOrLogin registerOrLogin, String email) {
        this.registerOrLogin = registerOrLogin;
        this.email = email;
    }

    /**
     * This runs inside runOnUiThread, so the no-argument Handler binds to the main looper. The
     * activation dialog opens 100 ms after the progress dialog is dismissed.
     */
    private void postActivateDialog(String email){
        ProgressDialogManager.dismissDialog();
        new Handler().postDelayed(new ShowActivateDialogRunnable(this, email), 100);
    }

    @Override
    public void onEvent(int objSender, @NotNull Object obj) {

        registerOrLogin.loading = false;
        // An event of -1 marks a failed request; obj is not read in that case.
        if (objSender == -1) {
            registerOrLogin.runOnUiThread(new ShowNetErrorRunnable(this));
            return;
        }

        try {
            JSONObject checkResult = (JSONObject)obj;
            Log.d(">>>$", checkResult.toString());
            if (checkResult.has("resultCode") && checkResult.getInt("resultCode") == 0) {
                registerOrLogin.runOnUiThread(()-> postActivateDialog(email));

            } else if (checkResult.has("resultCode") && checkResult.getInt("resultCode") == 10002) {//已经注册过了
                registerOrLogin.runOnUiThread(new EmailExistsRunnable(this));
            } else if (checkResult.has("resultCode") && checkResult.getInt("resultCode") == 10010) {//邮箱不合法
                registerOrLogin.runOnUiThread(new IllegalEmailRunnable(this));
            } else {
                registerOrLogin.runOnUiThread(new ServerMessageRunnable(this, checkResult));
            }
        } catch(JSONException e) {
            e.printStackTrace();
            registerOrLogin.runOnUiThread(new ParseErrorRunnable(this));
        }
    }
}
