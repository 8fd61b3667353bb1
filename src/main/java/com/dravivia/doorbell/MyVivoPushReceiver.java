/*
 * Handles vivo push events: new registration ids and notification clicks go to a single static
 * callback. When no callback is set, the click's params are copied into static fields of
 * `DoorbellApplication` and `Devices`. A broadcast with `Devices.previewStartAction` then tells
 * the app to start a preview.
 */
package com.dravivia.doorbell;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.util.AppLog;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

public class MyVivoPushReceiver extends OpenClientPushMessageReceiver {
    public static final String TAG = MyVivoPushReceiver.class.getSimpleName();
    /**
     * Only one callback is held; registering replaces the previous one and passing null clears it.
     */
    private static VivoPushCallback vCallback;

    public static void registerPushCallback(VivoPushCallback callback) {
        vCallback = callback;
    }

    /**
     * PUSH通道获取的regId信息
     *
     * @param context 应用上下文
     * @param regId   regId字符串
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        String content = "onReceiveRegId regId = " + regId;

        Log.d(TAG, content);
        if (vCallback != null) {
            // Registration events pass a null message with the id.
            vCallback.onPushEvent(null, regId);
        }
    }

    /**
     * 接收通知栏消息点击事件
     *
     * @param context 应用上下文
     * @param msg     通知栏消息
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String skipContent = msg.getSkipContent();
        String content = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + skipContent;
        Log.d(TAG, content);
        if (vCallback != null) {
            vCallback.onPushEvent(msg, null);
        } else {
            Map<String, String> params = msg.getParams();
            String action = params.get("action");
            String udid = params.get("udid");
            // Stays 0 when "time" is missing or non-numeric, since `Long.parseLong(null)` also
            // throws `NumberFormatException`.
            long time = 0;
            try {
                time = Long.parseLong(params.get("time"));
            } catch (NumberFormatException e) {
                Log.w(TAG, "time param missing or not numeric: " + params.get("time"));
            }
            Log.i(">>>:MyVivoPushReceiver", "action=" + action + "__time=" + time + "__udid=" + udid + "_token=");
            // The "action" param goes into `lastPushToken`, and "time" into `lastFetchTime`.
            DoorbellApplication.lastPushToken = action;
            DoorbellApplication.lastFetchTime = time;
            // These static values are set before the broadcast so whatever handles
            // `previewStartAction` can read them.
            Devices.pendingUdid = udid;
            Intent intent = new Intent(Devices.previewStartAction);
            context.sendBroadcast(intent);
            AppLog.logWarning("<<<:", "发送通知出去");
        }
    }

    public interface VivoPushCallback {
        void onPushEvent(UPSNotificationMessage msg, String regId);
    }
}
