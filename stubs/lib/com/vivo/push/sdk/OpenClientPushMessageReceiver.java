// Stand-in for the vivo push SDK's OpenClientPushMessageReceiver (com.vivo.push.sdk): the
// callbacks an app overrides. No vivo push service delivers here: the host's delivery (the start
// command's push line) hands it a "regId" extra, or a clicked notification's parameters as extras.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        android.os.Bundle extras = intent.getExtras() == null ? new android.os.Bundle() : intent.getExtras();
        if (extras.containsKey("regId")) {
            onReceiveRegId(context, extras.getString("regId"));
            return;
        }
        java.util.Map<String, String> params = new java.util.HashMap<>();
        for (String key : extras.keySet()) {
            params.put(key, String.valueOf(extras.get(key)));
        }
        onNotificationMessageClicked(context, new UPSNotificationMessage(System.currentTimeMillis(), params.get("skip_content"), params));
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }
}
