/*
 * Passes Xiaomi push SDK callbacks to listeners inside the process as Intents. Each Intent has
 * action `ACTION_UPDATEUI` and a "log" extra that describes the event. Listeners live in a static
 * list shared by all receiver instances and guarded by `CALLBACK_LOCK`. When a "register" command
 * succeeds, the registration id is saved with an "M:" prefix under PUSH_TOKEN and then sent to the
 * server through `DoorbellApi`.
 */
package com.dravivia.doorbell;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.device.request.DoorbellApi;
import com.dravivia.doorbell.util.PrefsStore;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

public class MyMiPushBroadcast extends PushMessageReceiver {
    public static final String TAG = "Veyes_MyMiPushBroadcast";
    public static final String ACTION_UPDATEUI = "action.updateUI";
    public static final String ACTION_TOKEN = "action.updateToken";
    /**
     * Overwritten by each event before it is passed on, so it only ever holds the most recent
     * Intent.
     */
    private Intent intent;

    /**
     * Static so that listeners registered once receive events from every receiver instance the
     * system creates; all reads and writes go through `CALLBACK_LOCK`.
     */
    private static List<PushCallback> pushCallbacks = new ArrayList<>();
    private static final Object CALLBACK_LOCK = new Object();

    /**
     * 向监听器传递信息
     */
    private static void callBack(Intent intent) {
        // Listeners run while the lock is held, on the thread that delivered the push event, so
        // registering or unregistering from another thread waits until delivery ends.
        synchronized (CALLBACK_LOCK) {
            for (PushCallback callback : pushCallbacks) {
                if (callback != null) {
                    callback.onIntentReceived(intent);
                }
            }
        }
    }

    // 注册监听器
    public static void registerPushCallback(PushCallback pushCallback) {
        synchronized (CALLBACK_LOCK) {
            // Duplicates are ignored, so registering the same listener twice still delivers each
            // event once.
            if (!pushCallbacks.contains(pushCallback)) {
                pushCallbacks.add(pushCallback);
            }
        }

    }

    // 注销监听器
    public static void unRegisterPushCallback(PushCallback pushCallback) {
        synchronized (CALLBACK_LOCK) {
            if (pushCallbacks.contains(pushCallback)) {
                pushCallbacks.remove(pushCallback);
            }
        }

    }

    public interface PushCallback {
        public void onIntentReceived(Intent intent);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(MyMiPushBroadcast.TAG, "onNotificationMessageClicked: " + message.toString());
        System.out.println("用户点击了通知消息");
        System.out.println("通知消息是" + message.toString());
        System.out.println("点击后,会进入应用");

        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onNotificationMessageClicked message is:" + message.toString());
        callBack(intent);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(MyMiPushBroadcast.TAG, "onNotificationMessageArrived: " + message.toString());
        System.out.println("通知消息到达了");
        System.out.println("通知消息是" + message.toString());

        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);

        intent.putExtra("log", "onNotificationMessageArrived message is:" + message.toString());
        callBack(intent);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(MyMiPushBroadcast.TAG, "onReceivePassThroughMessage: " + message.toString());

        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onReceivePassThroughMessage message is:" + message.toString());
        callBack(intent);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(MyMiPushBroadcast.TAG, "onReceiveRegisterResult: " + message.toString());

        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", "onReceiveRegisterResult message is:" + message.toString());
        callBack(intent);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(MyMiPushBroadcast.TAG, "onCommandResult: " + message.toString());
        String command = message.getCommand();
        // 注册成功后保存推送令牌并上报
        if ("register".equals(command)) {
            // A result code of 0 marks success; any other code skips saving and reporting but
            // still notifies listeners below.
            if (message.getResultCode() == 0L) {
                List<String> arguments = message.getCommandArguments();
                // The first command argument is taken as the registration id; for an id "abc" the
                // stored value is "M:abc".
                if (arguments.size() > 0 && !TextUtils.isEmpty(arguments.get(0))) {
                    PrefsStore.putPrefString(context, "PUSH_TOKEN", "M:" + arguments.get(0));
                    // The stored token is read back by the update call; the empty callback ignores
                    // the server reply.
                    DoorbellApi.Client.getInstance().updatePushToken(context, (code, body) -> {
                    });
                }
            }
        }

        // Listeners receive every command result, not only successful registrations.
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);

        intent.putExtra("log", "onCommandResult message is:" + message.toString());
        callBack(intent);
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Log.e(TAG, "onRequirePermissions is called. need permission" + permissions.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int target = context.getApplicationInfo().targetSdkVersion;
        }
    }
}
