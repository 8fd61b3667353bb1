/*
 * Base class for the app's screens that ties each screen's lifecycle to the shared connection
 * state. On create, each screen adds itself to AppActivityManager and registers its own broadcast
 * receiver, so a broadcast reaches every living screen. That receiver handles relogin requests,
 * session checks and new-event alerts. onStop uses the manager's pause and resume counters to
 * detect that the app has left the foreground, then tears down the chat socket, heartbeats, device
 * session and P2P login. onResume detects the return through the flag that onStop sets and
 * re-checks the session, and a successful check reconnects the command socket and P2P session to
 * the server addresses it returns.
 */
package com.dravivia.doorbell.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.activity.ActivateAccount;
import com.dravivia.doorbell.activity.ActivateAccountByClickLink;
import com.dravivia.doorbell.activity.AddDeviceConnectWiFi;
import com.dravivia.doorbell.activity.AddDeviceInputWiFiInfo;
import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.activity.IncomingTelegram;
import com.dravivia.doorbell.activity.LiveView;
import com.dravivia.doorbell.activity.LiveViewForAMBADevice;
import com.dravivia.doorbell.activity.LiveViewForArgus;
import com.dravivia.doorbell.activity.LiveViewForTwoWayIntercom;
import com.dravivia.doorbell.activity.LostPassword;
import com.dravivia.doorbell.activity.RegisterOrLogin;
import com.dravivia.doorbell.activity.SplashActivity;
import com.dravivia.doorbell.activity.StartActivity;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.command.ServerCallback;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.widget.ProgressDialogUtil;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.onlinehelp.dao.DbController;
import com.dravivia.onlinehelp.views.DialogueDetailsForOfficial;
import com.dravivia.onlinehelp.views.DialogueDetailsForUser;
import com.ren68.rexing.R;
import app.config.ServerConfig;
import app.doorbell.comm.SocketClient;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    /**
     * There is one receiver per screen instance. It is registered in onCreate and unregistered in
     * onDestroy, so it lives exactly as long as the screen.
     */
    EventBroadcastReceiver receiver = new EventBroadcastReceiver();
    /**
     * Set to this instance in onCreate, so it names the screen this code runs for, which is not
     * necessarily the top of the stack.
     */
    Activity currentActivity;
/**
 * Read only in onDestroy of the Devices screen. When it is false there,
 * DoorbellApplication.devicesFetched is cleared.
 */
public boolean manualExit = false;//是否是手动退出的
    private class EventBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if ("TO_RELOGIN_ACTION".equals(intent.getAction())) {
                AppLog.logWarning(">>>:TAG_BASEACTIVITY:", "ReloginBroadCastReceiver，需要重新登录");
                // Both heartbeat sources are stopped before the account-abnormal dialog is shown.
                DoorbellApplication.cancelHeartbeatTimer();
                CommandSocketClient.getInstance().stopHeartbeat();
                BaseActivity.this.runOnUiThread(() -> AppUtils.showAccountAbnormalDialog(BaseActivity.this));
            } else if ("TO_CHECK_SESSION_ACTION".equals(intent.getAction())) {
                checkSession();
            } else if ("ACTION_NEW_EVENT_NO_PREVIEW_ALERT".equals(intent.getAction())) {
                //收到事件通知
                String deviceSN = intent.getStringExtra("sn");
                Device newEventAlertDevice = DoorbellApplication.findDeviceBySn(deviceSN);
                Activity a = AppActivityManager.getInstance().getTopActivity();
                if (a != null && a instanceof IncomingTelegram) {
                    return;//来电页面在最上层时不弹窗
                }

                // Upper-cased here and lower-cased again in showNewEventDialog, so "PIR", "pir"
                // and "Pir" all select the motion texts. A missing type stays null and falls
                // through to the ring texts.
                String eventType = intent.getStringExtra("wakeup_type");
                if (!TextUtils.isEmpty(eventType)) {
                    eventType = eventType.toUpperCase(Locale.US);
                }
                //显示新telegram事件通知窗口：同意、忽略；
                if(BaseActivity.this.eventDialog!=null&&BaseActivity.this.eventDialog.isShowing()){

                    BaseActivity.this.eventDialog.dismiss();
                }
                if (newEventAlertDevice == null) {
                    return;
                }
                final String _eventType = eventType;
                BaseActivity.this
                        .showNewEventDialog(newEventAlertDevice, _eventType);
            } else if ("TO_DISMISS_NEW_EVENT_DIALOG".equals(intent.getAction())) {
                // The accept and ignore buttons of any screen's alert send this. Every screen
                // shows its own copy of the alert, so this closes the copies in the other screens.
                if(BaseActivity.this.eventDialog!=null&&BaseActivity.this.eventDialog.isShowing()){

                    BaseActivity.this.eventDialog.dismiss();
                }
            }
        }
    }

    AlertDialog eventDialog;
    private void registerReceivers() {
        // The receiver is registered as not exported, so broadcasts from other apps do not reach
        // it.
        IntentFilter iF = new IntentFilter();
        iF.addAction("TO_RELOGIN_ACTION");
        iF.addAction("TO_CHECK_SESSION_ACTION");
        iF.addAction("ACTION_NEW_EVENT_NO_PREVIEW_ALERT");
        iF.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        iF.addAction("ACTION_CMD_SOCKET_CONNECT_FAIL");
        ContextCompat.registerReceiver(this, receiver, iF, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    private void checkSessionDelayed() {
        checkSession();
    }
    private void showLogoutDialog() {
        // Skipped while the account-abnormal dialog is up, so the two prompts never stack.
        if(AppUtils.accountAbnormalShowing){
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this).create();
        dialog.setTitle(R.string.logout_dialog_msg);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Logout traffic is sent only while the command socket reports a login.
                        // The push token goes first, then a logout with an empty callback, then
                        // the socket is closed. The screen is finished whether or not the user was
                        // logged in.
                        if (CommandSocketClient.loggedIn) {
                            String token = PrefsStore.getPrefString(
                                    getApplicationContext(), "PUSH_TOKEN", "");
                            if (!TextUtils.isEmpty(token)) {
                                DeviceApi.sendPushToken(token);
                            }
                            DeviceApi.logout(new ServerCallback() {
                                @Override
                                public void onResult(JSONObject message) {

                                }
                            });
                            CommandSocketClient.getInstance().disconnect();
                        }
                        currentActivity.finish();
                    }
                });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dialog.dismiss();
                    }
                }
        );

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * @param deviceInfo
     * @param _eventType 根据事件类型区分标题和内容；
     */
    private void showNewEventDialog(final Device deviceInfo, String _eventType) {

        // Replaces the field on each alert, so the receiver's dismiss checks act on this screen's
        // latest alert.
        eventDialog = new AlertDialog.Builder(BaseActivity.this).create();
        // Only an event type of pir, in any case, selects the motion title and text. Any other or
        // empty type uses the ring texts. Both messages end with the device name.
        if (!TextUtils.isEmpty(_eventType) && "pir".equals(_eventType
                .toLowerCase(Locale.US))) {
            eventDialog.setTitle(R.string.preview_event_pir_title);
            eventDialog.setMessage(getResources().getString(
                    R.string.preview_event_pir_content) + " " + deviceInfo.getName());
        } else {
            eventDialog.setTitle(R.string.preview_event_ring_title);
            eventDialog.setMessage(getResources().getString(
                    R.string.preview_event_ring_content) + " " + deviceInfo.getName());
        }
        eventDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string
                        .preview_new_evn_accept),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                        // Live view needs the microphone. Without RECORD_AUDIO the user is told
                        // and asked for it, and no live view opens for this tap.
                        PermissionUtils.PermissionHelper helper = PermissionUtils.helper;
                        if (helper.lacksPermission(BaseActivity.this, Manifest.permission.RECORD_AUDIO)) {
                            Toast.makeText(BaseActivity.this, R.string.preview_mic_previlege, Toast.LENGTH_LONG)
                                    .show();
                            helper.requestPermission(BaseActivity.this, Manifest.permission.RECORD_AUDIO);
                        } else {
                            // Chooses the live-view screen. Aston devices get the AMBA view. Other
                            // firmware-supported devices get the two-way intercom view when the
                            // intercom type is 1, and the Argus view otherwise. All remaining
                            // devices get the basic view. The device is passed under DEVICE_EXTRA.
                            Intent intent = new Intent();
                            if (DoorbellApplication.isAstonDevice(deviceInfo)) {
                                intent.setClass(BaseActivity.this, LiveViewForAMBADevice.class);
                            } else if (DoorbellApplication.isFirmwareSupported(deviceInfo)) {
                                if(deviceInfo.getIntercomType()==1){
                                    intent.setClass(BaseActivity.this, LiveViewForTwoWayIntercom.class);
                                }else
                                    intent.setClass(BaseActivity.this, LiveViewForArgus.class);
                            } else {
                                intent.setClass(BaseActivity.this, LiveView.class);
                            }
                            intent.putExtra("DEVICE_EXTRA", deviceInfo);
                            startActivity(intent);
                        }

                        eventDialog.dismiss();
                    }
                });

        eventDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string
                        .preview_new_evn_ignore),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                        eventDialog.dismiss();
                    }
                }
        );
        // A touch outside does not close the alert, so the user must accept or ignore it.
        eventDialog.setCanceledOnTouchOutside(false);
        eventDialog.show();
    }
    /**
     * Tapping OK finishes this screen. The caller has already cleared the stored session before
     * this dialog appears.
     */
    private void showSessionExpiredDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this).create();
        dialog.setTitle(R.string.account_session_expired);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        currentActivity.finish();
                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    private void checkSession(){
        // Without a stored session id nothing is requested and no callback runs. onResume shows
        // its progress dialog only when an id exists, which keeps the show and the dismiss paired.
        String sessionId = PrefsStore.getPrefString(this, "session_id", "");
        if(TextUtils.isEmpty(sessionId)){
            return;
        }
        // The URL is the check endpoint followed by the session id, a slash and the device uuid.
        // For id "abc" and uuid "u1", it ends in "abc/u1".
        final String checkSessionUrl = ApiClient.CHECK_SESSION_URL + sessionId + "/" + DoorbellApplication.getUuid();
        final Request checkSessionRequest =
                ApiClient.newRequestBuilder().url(checkSessionUrl).get().build();
        //异步调用
        Call callBack = ApiClient.getHttpClient(this).newCall(checkSessionRequest);
        // Both callbacks run on an OkHttp worker thread, so every dialog, toast and progress
        // change below is posted to the UI thread.
        callBack.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.dismissDialog();
                    }
                });

                    //检查session失败，还是重连一下
                if (!TextUtils.isEmpty(CommandSocketClient.serverIp) && CommandSocketClient.serverPort != 0 && !TextUtils.isEmpty(ApiClient.p2pServerIp)
                        && ApiClient.p2pServerPort != 0) {
                    // Reached only when both the command server and the P2P server addresses are
                    // known from an earlier successful check. The stored STUN values are reused
                    // unchanged.
                    CommandSocketClient.getInstance().setContext(BaseActivity.this);
                    CommandSocketClient.getInstance().startCommunication("Base 308");

                    P2PSession.getInstance(BaseActivity.this).loginP2P(DoorbellApplication.getUuid(), ApiClient.p2pServerIp,
                            ApiClient.p2pServerPort, ApiClient.stunServerIp, ApiClient.stunServerPort);
                } else {
                    // With no saved addresses there is nothing to reconnect to, so logout is
                    // offered instead.
                    BaseActivity.this.runOnUiThread(() -> showLogoutDialog());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogUtil.dismissDialog();
                    }
                });
                // The body is read once and parsed as JSON whatever the HTTP status. A body that
                // is not the expected JSON ends in the catch below.
                String resultJson = response.body().string();
                try {
                    JSONObject object = new JSONObject(resultJson);
                    AppLog.logWarning(">>>:TAG_BASEACTIVITY:",object.toString());
                    // resultCode 0 means the session is valid. Any other code, or no code at all,
                    // is handled as an expired session.
                    if (object.has("resultCode") && object.getInt("resultCode") == 0) {//成功了
                        JSONObject content = object.getJSONObject("content");
                        // These three server lists are required. getJSONArray throws when one is
                        // missing, which leads to the logout dialog before any reconnection
                        // happens.
                        JSONArray cmd_server = content.getJSONArray("cmd_servers");
                        JSONArray p2p_server = content.getJSONArray("p2p_servers");
                        JSONArray chat_server = content.getJSONArray("chat_servers");
                        if(content.has("use_kcp")){
                            // Sets both KCP flags to the same value, which is true only when
                            // use_kcp equals 1.
                            DoorbellApplication.kcpEnabled=DoorbellApplication.useKcp=content.getInt("use_kcp")==1;
                        }
                        // Only the first chat server is used, and only when its host is non-empty
                        // and its port is positive. Otherwise the previous ServerConfig values
                        // stay.
                        if(null != chat_server && chat_server.length() > 0){
                            String chatHost=chat_server.getJSONObject(0).getString("ip");
                            int chatPort=chat_server.getJSONObject(0).getInt("port");
                            if (!TextUtils.isEmpty(chatHost) && chatPort>0) {
                                ServerConfig.Companion companion=ServerConfig.companion;
                                companion.setHost(chatHost);
                                companion.setPort(chatPort);
                            }
                        }

                        // STUN servers are optional, unlike the three lists above.
                        JSONArray stun_server = null;
                        if(content.has("stun_servers")){
                            stun_server=content.getJSONArray("stun_servers");
                        }
                        if(content.has("mute")){
                            // Sends the mute state, plus the remaining time when present, out as a
                            // broadcast rather than applying it here.
                            Intent muteIntent = new Intent(DoorbellApplication.MUTE_ACTION);
                            muteIntent.putExtra("mute", content.getInt("mute"));
                            if(content.has("mute_time_diff")){
                                muteIntent.putExtra("remainTime",
                                        content.getInt("mute_time_diff"));
                            }
                            BaseActivity.this.sendBroadcast(muteIntent);
                        }
                        if(content.has("chat_service_enabled")){
                            // Kept for onResume, which reconnects the chat socket only when this
                            // value is 1.
                            DoorbellApplication.defaultMode = content.getInt("chat_service_enabled");
                        }
                        boolean serverUpgrade = false;
                        //是否升级服务器
                        if (content.has("server_upgrade")) {
                            // Any non-zero value means the server is upgrading. The upgrade dialog
                            // is then shown and the reconnection block below is skipped.
                            serverUpgrade = content.getInt("server_upgrade") != 0;
                            if (serverUpgrade) {//检查到服务器升级了
                                BaseActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DoorbellApplication.showServerUpgradeDialog
                                                (BaseActivity
                                                        .this);
                                    }
                                });
                            }
                        }
                        if (content.has("uid")) {
                            PrefsStore.putPrefInt(BaseActivity.this, "login_user_id", content
                                    .getInt("uid"));
                        }
                        // Reconnection uses the first entry of each server list. A blank host or a
                        // zero port leaves that connection untouched.
                        if (!serverUpgrade) {
                            DoorbellApplication.startDeviceTimer();
                            String host = cmd_server.getJSONObject(0).getString("ip");
                            int port = cmd_server.getJSONObject(0).getInt("port");
                            if (!TextUtils.isEmpty(host) && port != 0) {
                                CommandSocketClient.serverIp = host;
                                CommandSocketClient.serverPort = port;
                                CommandSocketClient.getInstance().setContext(BaseActivity.this);
                                CommandSocketClient.getInstance().startCommunication("Base 369");
                            }
                            String p2p_host = p2p_server.getJSONObject(0).getString("ip");
                            int p2p_port = p2p_server.getJSONObject(0).getInt("port");
                            // The STUN values are stored before the P2P login because loginP2P is
                            // passed the ApiClient fields as they are at that moment.
                            if (null != stun_server && stun_server.length() > 0) {
                                String ip = stun_server.getJSONObject(0).getString("ip");
                                int portS = stun_server.getJSONObject(0).getInt("port");
                                if (!TextUtils.isEmpty(ip) && portS > 0) {
                                    ApiClient.stunServerIp = ip;
                                    ApiClient.stunServerPort = portS;
                                }
                            }
                            if (!TextUtils.isEmpty(p2p_host) && p2p_port != 0) {
                                ApiClient.p2pServerIp = p2p_host;
                                ApiClient.p2pServerPort = p2p_port;
                                P2PSession.getInstance(BaseActivity.this).loginP2P(
                                        DoorbellApplication.getUuid(), ApiClient.p2pServerIp,
                                        ApiClient.p2pServerPort, ApiClient.stunServerIp, ApiClient.stunServerPort);
                            }
                        }
                    } else {    //失败了
                        // Clears the stored session id and the MASTER flag before showing the
                        // expired dialog, so the next checkSession returns early.
                        BaseActivity.this.runOnUiThread(() -> {
                            PrefsStore.putPrefString(currentActivity, "session_id", "");
                            PrefsStore.putPrefInt(currentActivity, "MASTER", 0);
                            showSessionExpiredDialog();
                            Toast.makeText(getApplicationContext(), R.string
                                    .account_session_expired, Toast.LENGTH_LONG).show();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed or incomplete JSON leads to the logout offer.
                    BaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLogoutDialog();
                        }
                    });
                }
            }
        });
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adding each screen here keeps the manager's stack in creation order, which
        // getTopActivity relies on.
        AppActivityManager.getInstance().pushActivity(this);
        currentActivity=this;
        registerReceivers();
        // Every newly created screen empties the shared alias list.
        DoorbellApplication.aliasList.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
// Pairs with registerReceivers in onCreate.
unregisterReceiver(receiver);
        // 关闭正在显示的账号异常对话框
        if (AppUtils.accountAbnormalDialog != null && AppUtils.accountAbnormalDialog.isShowing()) {
            AppUtils.accountAbnormalDialog.dismiss();
        }
        // Uses removeActivity rather than finishActivity because the screen is already being
        // destroyed.
        AppActivityManager.getInstance().removeActivity(this);
        // When the Devices screen is destroyed without manualExit, the flag that onStop sets is
        // cleared, so the next onResume skips the return-to-foreground work.
        if(this instanceof Devices && !manualExit){
            DoorbellApplication.devicesFetched = false;
            AppLog.logWarning(">>>:TAG_BASEACTIVITY:","app手动退出了，appHasBackground="+DoorbellApplication.devicesFetched);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Counted for the foreground test in onStop.
        AppActivityManager.getInstance().markPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppActivityManager.getInstance().markResumed();
        // onStop sets devicesFetched when the app goes to the background. It is cleared first, so
        // only the first screen to resume afterwards runs this block.
        if(DoorbellApplication.devicesFetched){
            DoorbellApplication.devicesFetched = false;
            AppLog.logWarning(">>>:TAG_BASEACTIVITY:","app从后台调到前台了，"+this.getLocalClassName());
            DoorbellApplication.dismissServerUpgradeDialog();
            // While the account-abnormal dialog is showing, reconnection is skipped. The flag is
            // already cleared, so a later resume does not retry.
            if(AppUtils.accountAbnormalShowing){
                return;
            }
            CommandSocketClient.getInstance();
            CommandSocketClient.lastActiveTime = System.currentTimeMillis();
            sendBroadcast(new Intent("TO_UPDATE_DEVICES_LIST"));
            //延时检查session

            if (currentActivity instanceof AddDeviceConnectWiFi ||
                    currentActivity instanceof AddDeviceInputWiFiInfo||
                    currentActivity instanceof ActivateAccount||
                    currentActivity instanceof RegisterOrLogin||
                    currentActivity instanceof StartActivity) {
            } else {
                    // Sign-up, login and device-setup screens skip the session check. Other
                    // screens show progress while a session id is stored, which the check
                    // callbacks dismiss.
                    if (!TextUtils.isEmpty(PrefsStore.getPrefString(this, "session_id", ""))) {
                        ProgressDialogUtil.showProgress(currentActivity, R.string.loading);
                    }

                // The device timer restarts at once. The session check is posted 300 ms later on
                // this thread's looper.
                DoorbellApplication.startDeviceTimer();
                new Handler().postDelayed(this::checkSessionDelayed, 300);
            }
            ServerConfig.Companion companion=ServerConfig.companion;
            // Reconnects the chat socket only when a chat host and a positive port are known and
            // chat mode is 1. These values come from the last completed session check, because the
            // new one is still pending.
            if (!TextUtils.isEmpty(companion.getHost()) && companion.getPort()>0 && DoorbellApplication.defaultMode == 1) {
                SocketClient communicationUtil=
                        SocketClient.companion.getInstance(this.getApplication());
                communicationUtil.connect(
                        companion.getHost(),
                        companion.getPort());
                communicationUtil.setDbController(new DbController(this));
                AppLog.logWarning("CommunicationUtil", "app从后台调到前台了，CommunicationUtil");
            }
            // Conversation screens are told to fetch new messages.
            if(currentActivity instanceof DialogueDetailsForOfficial
                    ||currentActivity instanceof DialogueDetailsForUser){
                sendBroadcast(new Intent("TO_GET_TALK_NEW"));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses reaching resumes means no screen is in the foreground. The flag test limits the
        // teardown to one run until onResume clears it. Example: with pause 4 and resume 4, the
        // first screen to stop runs the teardown and sets the flag.
        if(AppActivityManager.getInstance().getPauseCount()>=AppActivityManager.getInstance().getResumeCount()&&!DoorbellApplication.devicesFetched){//退到后台了
            // Splash, sign-up, login, password and activation screens skip the teardown.
            if (currentActivity instanceof SplashActivity ||
                    currentActivity instanceof RegisterOrLogin||
                    currentActivity instanceof StartActivity||
                    currentActivity instanceof LostPassword||
                    currentActivity instanceof ActivateAccountByClickLink||
                    currentActivity instanceof ActivateAccount) {
            } else {
                AppLog.logWarning(">>>:TAG_BASEACTIVITY:","app退到后台了，"+this.getLocalClassName());
                    // The next onResume reads and clears this flag.
                    DoorbellApplication.devicesFetched = true;
                DoorbellApplication.wakeupDone = DoorbellApplication.hasSendWakeUpForAMBA = false;

                SocketClient im = SocketClient.companion.getInstance(getApplication());
                im.disconnect();
                DoorbellApplication.networkReady=false;
                DoorbellApplication.dismissServerUpgradeDialog();
                DoorbellApplication.cancelHeartbeatTimer();
                CommandSocketClient.getInstance().stopHeartbeat();
                // The last opened device session is closed and its serial cleared, so it is not
                // closed again.
                if (!TextUtils.isEmpty(DoorbellApplication.lastDeviceSn)) {
                    DeviceApi.closeDeviceSession(DoorbellApplication.lastDeviceSn);
                    DoorbellApplication.lastDeviceSn = "";
                }
                String token = PrefsStore.getPrefString(this, "PUSH_TOKEN", "");
                // The push token is sent here only while push setup is not done.
                if (!TextUtils.isEmpty(token) && !DoorbellApplication.pushInitDone) {
                    DeviceApi.sendPushToken(token);
                }
                DoorbellApplication.stopDeviceTimer();
                // Runs off the main thread because of the sleeps. The P2P logout comes after 100
                // ms, and the command socket is closed about one second after that.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                            P2PSession.getInstance(BaseActivity.this).logoutP2P();
                            Thread.sleep(1000);
                            AppLog.logWarning(">>>:TAG_BASEACTIVITY:", "onDestroy start");
                            CommandSocketClient.getInstance().disconnect();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }.start();
            }
        }
    }
}
