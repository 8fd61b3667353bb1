package com.dravivia.doorbell.command;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline;
import com.dravivia.doorbell.activity.HistoricalVideosSupportSDCardPlayback;
import com.dravivia.doorbell.activity.HistoricalVideosSupportSDCardPro;
import com.dravivia.doorbell.activity.IncomingTelegram;
import com.dravivia.doorbell.activity.LiveView;
import com.dravivia.doorbell.activity.LiveViewForAMBADevice;
import com.dravivia.doorbell.activity.LiveViewForArgus;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceInfo;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.DeviceStore;
import com.dravivia.doorbell.util.PermissionUtils;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.util.ServerApi;
import com.ren68.rexing.R;
import app.device.request.DoorbellApi;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令socket:登录、心跳、命令收发与服务器消息分发
 */
public class CommandSocketClient {
    /**
     * Static, so it is shared with any instance getInstance creates after disconnect. It is set
     * true only by a login reply whose err_no is zero or more, and it is cleared by disconnect and
     * by a logout message.
     */
    public static boolean loggedIn; //判断是否已经登录(连接成功)

    /**
     * Reset to 0 at the start of each CommunicationThread run and raised by one for each heartbeat
     * reply, then passed to DeviceApi.updateHeartbeatCount. It therefore counts replies received
     * on the current connection, not heartbeats sent.
     */
    public static int heartbeatCount;//命令心跳包的个数

    /**
     * Epoch milliseconds from System.currentTimeMillis. A successful login and most recognised
     * message types refresh it. A failed login reply, a logout message, a kickout message and any
     * unmatched cmd leave it unchanged. This class only writes it.
     */
    public static long lastActiveTime;//上次socket活动的时间
    /**
     * Static and set only through setContext. The login step in CommunicationThread checks it for
     * null, but dispatchMessage and the restarting broadcast in the loop call it directly, so it
     * has to be set before the first connection.
     */
    static Context context;

    /**
     * The live connection. Each CommunicationThread run closes the previous socket and stores the
     * result of connectSocket here, which is null when connecting failed. disconnect and restart
     * close and null it, and the send/receive loop ends on its next pass once it is null or
     * closed.
     */
    public Socket socket;
    /**
     * Read when CommunicationThread connects. An empty serverIp makes connectSocket return null at
     * once, so the thread still calls DeviceApi.login and then leaves the loop on its first pass.
     */
    public static String serverIp;
    /**
     * Passed unchanged into InetSocketAddress. An out-of-range port makes that constructor throw
     * inside connectSocket's try, which counts as one failed attempt and is retried like a refused
     * connection.
     */
    public static int serverPort;

    /**
     * Created anew by startHeartbeat on each successful login reply. stopHeartbeat cancels and
     * clears it, and is called from the loop's exit, from disconnect and from restart.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Timer heartbeatTimer; //心跳任务计划

    /**
     * The repeating task scheduled on heartbeatTimer; it is kept so stopHeartbeat can cancel it as
     * well as the timer.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private TimerTask heartbeatTask;

    /**
     * Unbounded, so put never waits for space. enqueueRequest and the requeue after login fill it,
     * and CommunicationThread drains one request per loop pass. disconnect and restart empty it,
     * dropping requests that were not yet written.
     */
    private BlockingQueue<CommandRequest> requestQueue = new LinkedBlockingQueue<>(); //待发送的命令队列

    /**
     * The request most recently taken from the queue. If writing it throws IOException, it is
     * copied into failedRequest.
     */
    private CommandRequest sentRequest;
    // sent requests with a callback, each until the reply with its cmd
    private final List<CommandRequest> awaitingReply = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Holds a single request whose write failed; a later failure before the next login replaces
     * it. A successful login reply puts it at the tail of the queue and clears it. restart leaves
     * it in place, so it is resent after the new connection logs in.
     */
    CommandRequest failedRequest = null;
    /**
     * Gate for the timer task. It starts true, each loop pass sets it false while the socket is
     * open, and the loop's exit sets it true again. Heartbeats therefore go out only while a
     * thread is looping on an open socket.
     */
    boolean heartbeatPending = true;
    /**
     * True from construction and set false only by disconnect. It ends connectSocket's retries,
     * the send/receive loop and heartbeat sends. After disconnect, getInstance builds a new client
     * with this true again.
     */
    boolean running = true;
    /**
     * The 30 here is replaced by 15 at the start of every CommunicationThread run. Each failed
     * login reply subtracts one, and a new login is sent only while the result is above zero.
     * Starting from 15, failures bring it to 14, 13 and so on, and the fifteenth failure reaches
     * 0, so one connection gets at most 14 relogins after its first login.
     */
    private int loginRetriesLeft = 30;//登录socket重连最大次数
    /**
     * Wrapped anew around the socket's output stream for each command written.
     */
    BufferedWriter writer;
    /**
     * Fetched from the socket on every poll in readData.
     */
    InputStream inputStream;
    /**
     * Text left over from a read that did not yet form complete JSON; parseReceivedData puts it in
     * front of the next chunk. It is cleared after a successful parse and by disconnect and
     * restart, so a partial object from an old connection is not joined onto data from a new one.
     */
    String pendingData = null;
    /**
     * Set by restart and used as its guard against re-entry. The loop clears it on its first pass,
     * after broadcasting TO_CHECK_SESSION_ACTION, and the loop's exit and disconnect also clear
     * it. If no session_id is stored, startCommunication starts no thread, or the thread returns
     * before the loop. In that case the flag stays true, and later restart calls return at once
     * until disconnect clears it.
     */
    boolean restarting = false;//重连没走完整个逻辑,这个值就为true

    /**
     * Volatile, so a value written by one thread is seen by threads reading it outside the lock.
     * disconnect sets it to null, and the next getInstance call then builds a fresh client.
     */
    static volatile CommandSocketClient instance;

    /**
     * The null check runs inside the class lock, so two threads calling at once create a single
     * instance. The return reads the field after the lock is released.
     */
    public static CommandSocketClient getInstance() {
        synchronized (CommandSocketClient.class) {
            if (instance == null) {
                instance = new CommandSocketClient();
            }
        }
        return instance;
    }

    /**
     * Runs on the communication thread, called from parseReceivedData. A reply first goes to the
     * callback of a waiting request with the same cmd; the same object then still runs through the
     * chain below, where only the first matching branch acts. A message without a cmd key that
     * fails the first four tests makes json.getString("cmd") in the device-properties test throw,
     * and the outer catch ends handling there.
     */
    private void dispatchMessage(JSONObject json) {
        if (json == null) {
            return;
        }
        AppLog.logWarning(">>>:TAG_Communication", "收到的数据=" + json.toString());
        //收到服务器请求回复的信息后,处理 追踪原来是哪条命令
        try {
            // awaitingReply is a CopyOnWriteArrayList, so this loop walks a snapshot and removing
            // an element inside the loop does not disturb the walk. remove returns true only for
            // the caller that actually took the request out, so each callback fires at most once.
            // Only the oldest waiting request with this cmd gets the reply: with two requests of
            // the same cmd waiting, the first reply goes to the one written first.
            for (CommandRequest request : awaitingReply) {
                if (json.optString("cmd").equals(request.getCmd()) && awaitingReply.remove(request)) {
                    request.getCallback().onResponse(json);
                    break;
                }
            }
        } catch (JSONException e) {
            // A JSONException thrown by a callback is printed here, and the reply still goes on to
            // the branches below. Other exceptions from the callback are not caught by this
            // handler.
            e.printStackTrace();
        }
        //是login命令==begin
        try {
            if (json.has("cmd") && "login".equals(json.getString("cmd"))) {
                // A login reply without err_no keeps this -1 and counts as a failure; zero or any
                // positive value counts as success.
                int errno = -1;
                if (json.has("err_no")) {
                    errno = json.getInt("err_no");
                }
                if (errno >= 0) {
                    // On success the steps run in this order: record the activity time, start the
                    // application's device timer and this class's heartbeat, set loggedIn, start
                    // the wakeup thread unless the application flag says the wakeup was already
                    // sent, and call DoorbellApplication.cancelHeartbeatTimer.
                    lastActiveTime = System.currentTimeMillis();
                    DoorbellApplication.startDeviceTimer();
                    startHeartbeat();//开始发送心跳
                    loggedIn = true;
                    AppLog.logInfo(">>>wakeup", "hasSendWakeUpForAMBA=" + !DoorbellApplication.hasSendWakeUpForAMBA);
                    if (!DoorbellApplication.hasSendWakeUpForAMBA) {
                        DoorbellApplication.startWakeupThread();
                    }
                    DoorbellApplication.cancelHeartbeatTimer();
                    //登录成功,发送ping包
                    Intent intentToSendPing = new Intent("ACTION_TO_SEND_PING");
                    // A successful login sends two broadcasts in turn: ACTION_TO_SEND_PING, then
                    // ACTION_CMD_SOCKET_CONNECT_SUCCESS.
                    context.sendBroadcast(intentToSendPing);
                    //登录成功,发送登录连接成功的广播
                    context.sendBroadcast(new Intent("ACTION_CMD_SOCKET_CONNECT_SUCCESS"));
                    // Each device entry must carry state, udid and mode. A missing key throws
                    // inside the inner try, so no list is broadcast at all, but the failed-request
                    // requeue below still runs. An empty array sends no broadcast.
                    if (json.has("devices")) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = json.getJSONArray("devices");
                            if (jsonArray.length() > 0) {
                                List<Device> stateList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Device deviceState = new Device();
                                    deviceState.setState(jsonArray.getJSONObject(i).getInt("state"));
                                    deviceState.setUdid(jsonArray.getJSONObject(i).getString("udid"));
                                    deviceState.setMode(jsonArray.getJSONObject(i).getInt("mode"));
                                    stateList.add(deviceState);
                                }
                                Intent intent = new Intent();
                                intent.setAction(DoorbellApplication.deviceStateAction);
                                intent.putParcelableArrayListExtra("devices", (ArrayList) stateList);
                                context.sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    //重发之前未发送成功的信息
                    if (failedRequest != null) {
                        // put adds the request at the tail, behind whatever was queued during the
                        // reconnect, and does not wait because the queue is unbounded.
                        requestQueue.put(failedRequest);
                        failedRequest = null;
                    }
                } else {
                    // The retry runs on the communication thread itself, so the 2-second sleep
                    // also pauses sending and reading on this connection for that time. An
                    // interrupt during the sleep goes to the outer catch and skips the relogin.
                    AppLog.logDebug(">>>:TAG_Communication", "登录失败，重新登录,errNo" + errno);
                    //登录失败,等待2秒后重试,重试次数减1
                    Thread.sleep(2000);
                    loginRetriesLeft -= 1;
                    AppLog.logDebug(">>>:TAG_Communication", "登录失败，重新登录~~~~,errNo" + errno);
                    //如果key不为空才登录
                    String key = PrefsStore.getPrefString(context, "session_id", "");
                    // A new login goes out only while a session_id is stored and retries are left.
                    // Otherwise the failure is only logged, and no further login is sent from
                    // here.
                    if (!TextUtils.isEmpty(key) && loginRetriesLeft > 0) {
                        String username = PrefsStore.getPrefString(context, "login_username", "");
                        String lastToken = PrefsStore.getPrefString(context, "PUSH_TOKEN", "");
                        String language = AppUtils.getLanguageCode();
                        DeviceApi.login(username, lastToken, language, null);
                        ServerApi.uploadPushToken(context, null);
                    }
                }
            } else
                //是否是heart beat
                if (json.has("cmd") && "heartbeat".equals(json.getString("cmd"))) {
                    //更新最后活动时间
                    lastActiveTime = System.currentTimeMillis();
                    // Only heartbeat replies are counted here; the heartbeat requests themselves
                    // go out from the timer task in startHeartbeat.
                    heartbeatCount++;
                    DeviceApi.updateHeartbeatCount(heartbeatCount);//心跳命令个数
                } else
                    //远程登录
                    if (json.has("msg_type") && "app-notification".equals(json.getString("msg_type"))
                            && json.has("cmd") && "kickout-app".equals(json.getString("cmd"))) {
                        // The relogin broadcast goes out before disconnect. disconnect sets
                        // running false and nulls the singleton, so the loop returns on its next
                        // pass without reconnecting.
                        Intent intent = new Intent();
                        intent.setAction("TO_RELOGIN_ACTION");
                        context.sendBroadcast(intent);
                        disconnect();//远程登录就销毁socket
                    } else
                        //分享设备==begin
                        if (json.has("msg_type") && "app-notification".equals(json.getString("msg_type"))
                                && json.has("cmd") && "web-share-device".equals(json.getString("cmd"))) {
                            Intent intent = new Intent();
                            // err_no is required here. Without it, getInt throws and the outer
                            // catch drops the message before anything is broadcast.
                            intent.putExtra("result", json.getInt("err_no"));
                            intent.setAction("share_result_action");
                            context.sendBroadcast(intent);
                            lastActiveTime = System.currentTimeMillis();
                        } else
                            //device-properties
                            if ("device-properties".equals(json.getString("cmd")) && json.has("properties")) {
                                JSONObject jsonObject = json.getJSONObject("properties");
                                if (jsonObject != null && jsonObject.has("PIR")) {
                                    Intent intent = new Intent(DoorbellApplication.updateDevicePropertyAction);
                                    String onlyKey = json.getString("udid");
                                    PrefsStore.putPrefString(context, "DEVICE_PROPERTIES_" + onlyKey, jsonObject.toString());
                                    intent.putExtra("udid", onlyKey);
                                    context.sendBroadcast(intent);
                                    // An rssi value, when present, goes to DoorbellApi.setWifi as
                                    // a decimal string built from the int.
                                    if (jsonObject.has("rssi")) {
                                        int rssi = jsonObject.getInt("rssi");
                                        JSONObject params = new JSONObject();
                                        DoorbellApi.getInstance().setWifi(context, onlyKey, rssi + "");
                                    }
                                }
                                lastActiveTime = System.currentTimeMillis();
                            } else
                                //device-info==begin
                                if ("device-info".equals(json.getString("cmd")) && json.has("info")) {
                                    lastActiveTime = System.currentTimeMillis();
                                    List<Device> stateList = new ArrayList<>();
                                    Device deviceState = new Device();
                                    deviceState.setState(json.getInt("state"));
                                    deviceState.setUdid(json.getString("udid"));
                                    deviceState.setMode(json.getInt("mode"));
                                    stateList.add(deviceState);
                                    Intent intent = new Intent();
                                    intent.setAction(DoorbellApplication.deviceStateAction);
                                    intent.putParcelableArrayListExtra("devices", (ArrayList) stateList);
                                    context.sendBroadcast(intent);
                                    JSONObject jsonObject = json.getJSONObject("info");
                                    if (jsonObject != null && jsonObject.has("battery_level")) {
                                        String macAddress = json.getString("udid");
                                        Intent intents = new Intent();
                                        if (jsonObject.has("tf_volume") && jsonObject.has("tf_free_space")) {
                                            int total = jsonObject.getInt("tf_volume");
                                            int avail = jsonObject.getInt("tf_free_space");
                                            // Only the pair -1/-1 triggers the fallback: it uses
                                            // values stored by DeviceStore, or 0/0 when none are
                                            // stored. If just one of the two is -1, both pass
                                            // through as given. Example: -1/-1 with a stored
                                            // 32000/12000 writes 32000 and 12000 into both the
                                            // saved JSON and the intent.
                                            if (total == -1 && avail == -1) {
                                                DeviceInfo di = DeviceStore.loadDeviceState(context, macAddress);
                                                if (di == null) {
                                                    total = 0;
                                                    avail = 0;
                                                } else {
                                                    total = di.getTfVolume();
                                                    avail = di.getTfFreeSpace();
                                                }
                                            }
                                            jsonObject.put("tf_volume", total);
                                            jsonObject.put("tf_free_space", avail);
                                            intents.putExtra("tf_volume", total);
                                            intents.putExtra("tf_free_space", avail);
                                        }
                                        // Saved before the required led_day_night, led_mode and
                                        // ap_nat_type are read. A message missing one of those
                                        // still updates DEVICE_INFO_ plus the udid, but sends no
                                        // broadcast.
                                        PrefsStore.putPrefString(context, "DEVICE_INFO_" + macAddress, jsonObject.toString());
                                        intents.putExtra("battery_level", jsonObject.getInt("battery_level"));
                                        intents.putExtra("udid", macAddress);
                                        intents.putExtra("led_day_night", jsonObject.getInt("led_day_night"));
                                        intents.putExtra("led_mode", jsonObject.getInt("led_mode"));
                                        intents.putExtra("ap_nat_type", jsonObject.getInt("ap_nat_type"));
                                        if (jsonObject.has("mcu_powerup_time")) {
                                            intents.putExtra("mcu_powerup_time", jsonObject.getString("mcu_powerup_time"));
                                        }

                                        if (jsonObject.has("network_status")) {
                                            intents.putExtra("network_status", jsonObject.getString("network_status"));
                                        }

                                        if (jsonObject.has("wakeup_type")) {
                                            intents.putExtra("wakeup_type", jsonObject.getString("wakeup_type"));
                                        }

                                        if (jsonObject.has("stream_speed")) {
                                            intents.putExtra("stream_speed", jsonObject.getString("stream_speed"));
                                        }

                                        //授权的账号列表
                                        try {
                                            // Builds a comma-separated list from the part of each
                                            // entry before its first @. For example, entries "a@b"
                                            // and "c" give "a,c". Any failure here, such as a
                                            // non-string entry, is swallowed: the broadcast still
                                            // goes out, just without userNames.
                                            if (jsonObject.has("username")) {
                                                if (jsonObject.getJSONArray("username") != null) {
                                                    JSONArray array = jsonObject.getJSONArray("username");
                                                    if (array.length() > 0) {
                                                        String userNames = "";
                                                        for (int jj = 0; jj < array.length(); jj++) {
                                                            String userName = (String) array.get(jj);
                                                            if (userName.contains("@")) {
                                                                userName = userName.split("@")[0];
                                                            }
                                                            userNames += userName;
                                                            if (jj < array.length() - 1) {
                                                                userNames += ",";
                                                            }

                                                        }
                                                        intents.putExtra("userNames", userNames);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        if (jsonObject.has("wakeup_count")) {
                                            intents.putExtra("wakeupCount", jsonObject.getInt("wakeup_count"));
                                        }

                                        intents.setAction(DoorbellApplication.updateBatteryLevelAction);
                                        context.sendBroadcast(intents);
                                    }
                                    //device-info==end
                                } else
                                    //device-state device-heartbeat==begin
                                    if (json.has("cmd") && ("device-state".equals(json.getString("cmd")) || "device-heartbeat".equals(json.getString("cmd"))) && json.has("state")) {
                                        lastActiveTime = System.currentTimeMillis();
                                        String cmd = json.getString("cmd");
                                        List<Device> stateList = new ArrayList<>();
                                        Device deviceState = new Device();
                                        deviceState.setState(json.getInt("state"));
                                        deviceState.setUdid(json.getString("udid"));
                                        deviceState.setMode(json.getInt("mode"));
                                        stateList.add(deviceState);
                                        Intent intent = new Intent();
                                        intent.setAction(DoorbellApplication.deviceStateAction);
                                        intent.putExtra("cmd", cmd);
                                        intent.putParcelableArrayListExtra("devices", (ArrayList) stateList);
                                        context.sendBroadcast(intent);
                                        //device-state device-heartbeat==end
                                    } else
                                        //preview-start==begin//////
                                        if (json.has("cmd") && "preview-start".equals(json.getString("cmd"))) {
                                            lastActiveTime = System.currentTimeMillis();
                                            int errNo = 0;
                                            //带peer的转发命令
                                            if (json.has("peer")) {
                                                if (json.has("err_no")) {
                                                    errNo = json.getInt("err_no");
                                                }
                                                String peer = json.getString("peer");
                                                // With a negative err_no and a non-empty device
                                                // list, this opens a history screen for the device
                                                // whose getSn equals peer: the legacy-model screen
                                                // or the online one. It returns whether or not a
                                                // match was found. With no device list, a negative
                                                // err_no falls through to the live-view path and is
                                                // passed on in the err_no extra.
                                                if (errNo < 0 && DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
                                                    Iterator<Device> iterator = DoorbellApplication.devices.iterator();
                                                    while (iterator.hasNext()) {
                                                        Device deviceTemp = iterator.next();
                                                        if (!deviceTemp.getSn().equals(peer)) {
                                                            continue;
                                                        }
                                                        List<Device> list = new ArrayList<>();
                                                        list.add(deviceTemp);
                                                        Intent intent = new Intent();
                                                        intent.putParcelableArrayListExtra(DoorbellApplication.intentDevicesAction, (ArrayList) list);
                                                        if (DoorbellApplication.isLegacyModel(deviceTemp.getModel())) {
                                                            intent.setClass(context, HistoricalVideosSupportSDCardPro.class);
                                                        } else {
                                                            intent.setClass(context, HistoricalVideosForPlayOnline.class);
                                                        }
                                                        context.startActivity(intent);
                                                        break;
                                                    }
                                                    return;
                                                }

                                                // ip, area and the three ports are required; pk is
                                                // optional and defaults to empty. The wakeup_type
                                                // extra comes from
                                                // DoorbellApplication.lastPushToken, not from this
                                                // message.
                                                String ip = json.getString("ip");
                                                int videoPort = json.getInt("video_port");
                                                int audioPort = json.getInt("audio_port");
                                                int speakPort = json.getInt("speak_port");
                                                String wakeupType = DoorbellApplication.lastPushToken;
                                                String area = json.getString("area");
                                                String sn = "";
                                                if (json.has("pk")) {
                                                    sn = json.getString("pk");
                                                }
                                                // Without the RECORD_AUDIO permission, only a toast
                                                // is shown and no screen opens; the block still
                                                // returns below.
                                                if (PermissionUtils.helper.lacksPermission(context, Manifest.permission.RECORD_AUDIO)) {
                                                    Toast.makeText(context, R.string.preview_mic_previlege, Toast.LENGTH_LONG).show();
                                                } else {
                                                    //打开实时预览界面
                                                    if (DoorbellApplication.isNewerThanApp(DoorbellApplication.findDeviceBySn(peer), context)) {
                                                        context.sendBroadcast(new Intent().setAction("ACTION_NEW_UPGRADE_APP"));
                                                    } else {
                                                        Intent intent = new Intent();
                                                        if (DoorbellApplication.isAstonDeviceBySn(peer)) {
                                                            intent.setClass(context, LiveViewForAMBADevice.class);
                                                        } else if (DoorbellApplication.isFirmwareCompatibleBySn(peer)) {
                                                            intent.setClass(context, LiveViewForArgus.class);
                                                        } else {
                                                            intent.setClass(context, LiveView.class);
                                                        }
                                                        intent.putExtra("err_no", errNo);
                                                        intent.putExtra("sn", peer);
                                                        intent.putExtra("ip", ip);
                                                        intent.putExtra("video_port", videoPort);
                                                        intent.putExtra("audio_port", audioPort);
                                                        intent.putExtra("speak_port", speakPort);
                                                        intent.putExtra("wakeup_type", wakeupType);
                                                        intent.putExtra("area", area);
                                                        intent.putExtra("pk", sn);
                                                        context.startActivity(intent);
                                                    }
                                                }
                                                return;
                                            }
                                            //设备发来命令
                                            String udid = "";
                                            // For a device-side preview-start, udid, wakeup_type,
                                            // state and mode are required; err_no is optional and
                                            // defaults to 0. The state broadcast and
                                            // ACTION_DEVICE_STATE_PREVIEW_START go out for every
                                            // such message. The checks after them only decide
                                            // whether the user is also alerted.
                                            if (json.has("err_no")) {
                                                errNo = json.getInt("err_no");
                                            }
                                            udid = json.getString("udid");
                                            String wakeupType = json.getString("wakeup_type");
                                            int state = json.getInt("state");
                                            int mode = json.getInt("mode");

                                            List<Device> stateList = new ArrayList<>();
                                            Device deviceState = new Device();
                                            deviceState.setState(state);
                                            deviceState.setUdid(udid);
                                            deviceState.setMode(mode);
                                            stateList.add(deviceState);
                                            Intent intent = new Intent();
                                            intent.setAction(DoorbellApplication.deviceStateAction);
                                            intent.putParcelableArrayListExtra("devices", (ArrayList) stateList);
                                            context.sendBroadcast(intent);

                                            Intent intentPull = new Intent("ACTION_DEVICE_STATE_PREVIEW_START");
                                            intentPull.putExtra("sn", udid);
                                            context.sendBroadcast(intentPull);

                                            //如果在实时界面是否弹出提醒框==begin
                                            Activity liveActivity = AppActivityManager.getInstance().getTopActivity();
                                            // No alert is raised when a live-view screen is on top
                                            // and the udid is in DoorbellApplication.aliasList, or
                                            // when either SD-card history screen is on top.
                                            if (liveActivity != null && (liveActivity instanceof LiveView ||
                                                    liveActivity instanceof LiveViewForArgus || liveActivity instanceof LiveViewForAMBADevice) &&
                                                    DoorbellApplication.aliasList.contains(udid)) {
                                                return;
                                            }
                                            if (liveActivity != null && liveActivity instanceof HistoricalVideosSupportSDCardPlayback) {
                                                return;
                                            }
                                            if (liveActivity != null && liveActivity instanceof HistoricalVideosSupportSDCardPro) {
                                                return;
                                            }

                                            // Messages for a udid not found in
                                            // DoorbellApplication.devices stop here. The lookup
                                            // calls indexOf with a Device that holds only the
                                            // udid, so the match depends on how Device.equals
                                            // compares.
                                            Device device_ = new Device();
                                            device_.setUdid(udid);
                                            if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0 && DoorbellApplication.devices.indexOf(device_) >= 0) {
                                            } else {
                                                return;
                                            }
                                            //如果设备没布防
                                            if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0 && DoorbellApplication.devices.indexOf(device_) >= 0) {
                                                // Arm-mode filter, applied after lowercasing with
                                                // Locale.US: a pir wakeup is dropped for arm mode 0
                                                // or 1, and a ring wakeup for arm mode 0 or 2. With
                                                // arm mode 2, a PIR wakeup passes and a Ring wakeup
                                                // is dropped. An arm mode other than 0, 1 or 2 drops
                                                // neither.
                                                int deviceMode = (DoorbellApplication.devices.get(DoorbellApplication.devices.indexOf(device_)).getArmMode());
                                                if (("pir".equals(wakeupType.toLowerCase(Locale.US)) && (deviceMode == 0 || deviceMode == 1))) {
                                                    return;
                                                }
                                                if (("ring".equals(wakeupType.toLowerCase(Locale.US)) && (deviceMode == 0 || deviceMode == 2))) {
                                                    return;
                                                }
                                            }

                                            // No alert is raised when the activity manager's
                                            // resume count is not above its pause count, and none
                                            // is raised for a wifi wakeup.
                                            if (AppActivityManager.getInstance().getResumeCount() <= AppActivityManager.getInstance().getPauseCount()) {
                                                return;
                                            } else
                                                if ("wifi".equals(wakeupType.toLowerCase(Locale.US))) {
                                                    return;
                                                }

                                            if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
                                                Device device = new Device();
                                                device.setUdid(udid);
                                                int index = DoorbellApplication.devices.indexOf(device);
                                                if (index >= 0) {
                                                    String deviceName = DoorbellApplication.devices.get(index).getName();
                                                }
                                            }

                                            //实时界面弹出提醒框==begin
                                            if ((liveActivity != null && liveActivity instanceof LiveView) || liveActivity instanceof LiveViewForArgus || liveActivity instanceof LiveViewForAMBADevice) {
                                                if (errNo == -3) {
                                                    return;
                                                }
                                                Intent intenLive = new Intent("ACTION_NEW_EVENT_BD");
                                                intenLive.putExtra("sn", udid);
                                                intenLive.putExtra("wakeup_type", wakeupType);
                                                context.sendBroadcast(intenLive);
                                                //实时界面弹出提醒框==end
                                            } else {//实时界面没弹出过提醒框,弹出来电界面
                                                if (errNo == -3) {
                                                    return;
                                                }

                                                //如果是PIR,不启动界面,发出广播提醒
                                                if (!TextUtils.isEmpty(wakeupType) && "pir".equals(wakeupType.toLowerCase(Locale.US))) {
                                                    Intent intentPullAlert = new Intent("ACTION_NEW_EVENT_NO_PREVIEW_ALERT");
                                                    intentPullAlert.putExtra("sn", udid);
                                                    intentPullAlert.putExtra("wakeup_type", wakeupType);
                                                    context.sendBroadcast(intentPullAlert);
                                                } else {
                                                    Intent intentTelegram = new Intent(context, IncomingTelegram.class);
                                                    intentTelegram.putExtra("sn", udid);
                                                    //关闭上一次的detecting来电提醒框
                                                    context.sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
                                                    context.startActivity(intentTelegram);
                                                }
                                            }

                                        } else
                                            //fast-streaming==begin
                                            if (json.has("cmd") && "fast-streaming".equals(json.getString("cmd"))) {
                                                lastActiveTime = System.currentTimeMillis();
                                                Intent intents = new Intent();
                                                intents.putExtra("sn", json.getString("udid"));
                                                intents.setAction("ACTION_DEVICE_STATE_FAST_STREAMING");
                                                context.sendBroadcast(intents);
                                            } else
                                                //SDcard format==begin
                                                if (json.has("cmd") && "tf-format".equals(json.getString("cmd")) && json.has("err_no")) {
                                                    lastActiveTime = System.currentTimeMillis();
                                                    if (json.has("err_txt") || json.has("info")) {
                                                        Intent intent = new Intent();
                                                        intent.setAction(DoorbellApplication.formatSdcardAction);
                                                        intent.putExtra("result", json.toString());
                                                        context.sendBroadcast(intent);
                                                        if (json.getInt("err_no") == 0 && json.has("info")) {
                                                            JSONObject jsonObject = json.getJSONObject("info");
                                                            String udid = json.getString("udid");
                                                            DeviceStore.saveStorageInfo(context, udid, jsonObject.getInt("tf_volume"), jsonObject.getInt("tf_free_space"));
                                                        }
                                                    }
                                                } else
                                                    //set-property==begin
                                                    if (json.has("cmd") && "set-property".equals(json.getString("cmd")) && !json.has("msg_type")) {
                                                        lastActiveTime = System.currentTimeMillis();
                                                        Intent intent = new Intent();
                                                        intent.setAction(DoorbellApplication.setPropertyAction);
                                                        intent.putExtra("result", json.toString());
                                                        context.sendBroadcast(intent);
                                                    } else
                                                        //set-property==begin
                                                        if (json.has("cmd") && "set-property".equals(json.getString("cmd")) && json.has("msg_type") && "notification".equals(json.getString("msg_type"))) {
                                                            lastActiveTime = System.currentTimeMillis();
                                                            if (json.has("properties")) {
                                                                String udid = json.getString("udid");
                                                                JSONObject jsonObject = json.getJSONObject("properties");
                                                                // Once properties is present, properties.wifi is
                                                                // required; without it, getString throws and nothing
                                                                // is stored.
                                                                String wifi = jsonObject.getString("wifi");
                                                                DeviceStore.saveWifiName(context, udid, wifi);
                                                            }
                                                        } else
                                                            //save-property==begin
                                                            if (json.has("cmd") && "save-property".equals(json.getString("cmd")) && !json.has("msg_type")) {
                                                                lastActiveTime = System.currentTimeMillis();
                                                                Intent intent = new Intent();
                                                                intent.setAction(DoorbellApplication.savePropertyAction);
                                                                intent.putExtra("result", json.toString());
                                                                context.sendBroadcast(intent);
                                                                //OTA升级==begin
                                                            } else if (json.has("cmd") && "ota-download".equals(json.getString("cmd")) && json.has("mode")) {
                                                                lastActiveTime = System.currentTimeMillis();
                                                                Intent intent = new Intent();
                                                                intent.setAction(DoorbellApplication.upgradeStartAction);
                                                                intent.putExtra("udid", json.getString("udid"));
                                                                intent.putExtra("mode", json.getInt("mode"));
                                                                context.sendBroadcast(intent);
                                                            } else
                                                                //OTA升级==end
                                                                if (json.has("cmd") && "ota-state".equals(json.getString("cmd"))) {
                                                                    lastActiveTime = System.currentTimeMillis();
                                                                    List<Device> stateList = new ArrayList<>();
                                                                    Device deviceState = new Device();
                                                                    deviceState.setState(json.getInt("state"));
                                                                    deviceState.setUdid(json.getString("udid"));
                                                                    deviceState.setMode(json.getInt("mode"));
                                                                    stateList.add(deviceState);
                                                                    Intent intent = new Intent();
                                                                    intent.setAction(DoorbellApplication.deviceStateAction);
                                                                    intent.putExtra("cmd", "ota-state");
                                                                    intent.putExtra("udid", json.getString("udid"));
                                                                    intent.putExtra("mode", json.getInt("mode"));
                                                                    intent.putParcelableArrayListExtra("devices", (ArrayList) stateList);
                                                                    context.sendBroadcast(intent);

                                                                    Intent intentOta = new Intent();
                                                                    intentOta.setAction(DoorbellApplication.upgradeProgressAction);
                                                                    intentOta.putExtra("err_no", json.getInt("err_no"));
                                                                    if (json.has("content")) {
                                                                        JSONObject jsonObject = json.getJSONObject("content");
                                                                        int state = jsonObject.getInt("state");
                                                                        int progress = jsonObject.getInt("progress");
                                                                        intentOta.putExtra("state", state);
                                                                        intentOta.putExtra("progress", progress);
                                                                        intentOta.putExtra("udid", json.getString("udid"));
                                                                        if (state == 16 || state == 18) {
                                                                            if (context != null) {
                                                                                Intent intentUpgradeSuccess = new Intent(DoorbellApplication.upgradeSuccessAction);
                                                                                intentUpgradeSuccess.putExtra("udid", json.getString("udid"));
                                                                                context.sendBroadcast(intentUpgradeSuccess);
                                                                                ServerApi.reportEvent(context, deviceState, 0);
                                                                            }
                                                                        }
                                                                    }
                                                                    context.sendBroadcast(intentOta);
                                                                } else
                                                                    //device-speak-start==begin
                                                                    if (json.has("cmd") && "device-speak-start".equals(json.getString("cmd"))) {
                                                                        lastActiveTime = System.currentTimeMillis();
                                                                        // Device speak replies carry udid, app and
                                                                        // is_speaking, all required when err_no is present.
                                                                        // Without err_no, nothing is broadcast.
                                                                        if (json.has("err_no")) {
                                                                            int errNo = json.getInt("err_no");
                                                                            Intent intent = new Intent("ACTION_DEVICE_STATE_SPEAK_START");
                                                                            intent.putExtra("err_no", errNo);
                                                                            intent.putExtra("udid", json.getString("udid"));
                                                                            intent.putExtra("app", json.getString("app"));
                                                                            intent.putExtra("is_speaking", json.getInt("is_speaking"));
                                                                            context.sendBroadcast(intent);
                                                                        }
                                                                    } else
                                                                        //device-speak-stop==begin
                                                                        if (json.has("cmd") && "device-speak-stop".equals(json.getString("cmd"))) {
                                                                            // Same fields and rule as device-speak-start,
                                                                            // broadcast as ACTION_DEVICE_STATE_SPEAK_STOP.
                                                                            lastActiveTime = System.currentTimeMillis();
                                                                            if (json.has("err_no")) {
                                                                                int errNo = json.getInt("err_no");
                                                                                Intent intent = new Intent("ACTION_DEVICE_STATE_SPEAK_STOP");
                                                                                intent.putExtra("err_no", errNo);
                                                                                intent.putExtra("udid", json.getString("udid"));
                                                                                intent.putExtra("app", json.getString("app"));
                                                                                intent.putExtra("is_speaking", json.getInt("is_speaking"));
                                                                                context.sendBroadcast(intent);
                                                                            }
                                                                        } else
                                                                            //speak-start==begin
                                                                            if (json.has("cmd") && "speak-start".equals(json.getString("cmd"))) {
                                                                                // The speak-start and speak-finish replies only
                                                                                // forward err_no, and only when it is present.
                                                                                lastActiveTime = System.currentTimeMillis();
                                                                                if (json.has("err_no")) {
                                                                                    int errNo = json.getInt("err_no");
                                                                                    Intent intent = new Intent("ACTION_DEVICE_SPEAK_START");
                                                                                    intent.putExtra("err_no", errNo);
                                                                                    context.sendBroadcast(intent);
                                                                                }
                                                                            } else
                                                                                //speak-finish==begin
                                                                                if (json.has("cmd") && "speak-finish".equals(json.getString("cmd"))) {
                                                                                    lastActiveTime = System.currentTimeMillis();
                                                                                    if (json.has("err_no")) {
                                                                                        int errNo = json.getInt("err_no");
                                                                                        Intent intent = new Intent("ACTION_DEVICE_SPEAK_FINISH");
                                                                                        intent.putExtra("err_no", errNo);
                                                                                        context.sendBroadcast(intent);
                                                                                    }
                                                                                } else
                                                                                    //devices-state==begin
                                                                                    if (json.has("cmd") && "devices-state".equals(json.getString("cmd"))) {
                                                                                        // The list is tagged with cmd device-state, the same
                                                                                        // value a single device-state message carries. Each
                                                                                        // entry needs state, udid and mode, and one missing
                                                                                        // key drops the whole list. An empty array
                                                                                        // broadcasts nothing.
                                                                                        lastActiveTime = System.currentTimeMillis();
                                                                                        if (json.has("devices")) {
                                                                                            JSONArray jsonArrayDevices = json.getJSONArray("devices");
                                                                                            if (jsonArrayDevices != null && jsonArrayDevices.length() > 0) {
                                                                                                List<Device> stateList = new ArrayList<>();
                                                                                                for (int j = 0; j < jsonArrayDevices.length(); j++) {
                                                                                                    JSONObject jsonObject = jsonArrayDevices.getJSONObject(j);
                                                                                                    Device deviceState = new Device();
                                                                                                    deviceState.setState(jsonObject.getInt("state"));
                                                                                                    deviceState.setUdid(jsonObject.getString("udid"));
                                                                                                    deviceState.setMode(jsonObject.getInt("mode"));
                                                                                                    stateList.add(deviceState);
                                                                                                }
                                                                                                Intent intent = new Intent();
                                                                                                intent.setAction(DoorbellApplication.deviceStateAction);
                                                                                                intent.putExtra("cmd", "device-state");
                                                                                                intent.putParcelableArrayListExtra("devices", (ArrayList) stateList);
                                                                                                context.sendBroadcast(intent);
                                                                                            }
                                                                                        }
                                                                                        //devices-state==end
                                                                                    } else
                                                                                        //wakeup==begin
                                                                                        if (json.has("cmd") && "wakeup".equals(json.getString("cmd"))) {
                                                                                            // err_no defaults to 0. peer, ip, area and the three
                                                                                            // ports are required only in that case. The
                                                                                            // broadcast goes out in every case, carrying just
                                                                                            // err_no when it is not 0.
                                                                                            lastActiveTime = System.currentTimeMillis();
                                                                                            int errNo = 0;
                                                                                            if (json.has("err_no")) {
                                                                                                errNo = json.getInt("err_no");
                                                                                            }
                                                                                            Intent intent = new Intent("ACTION_DEVICE_STATE_WAKEUP");
                                                                                            intent.putExtra("err_no", errNo);
                                                                                            if (errNo == 0) {
                                                                                                String peer = json.getString("peer");
                                                                                                String ip = json.getString("ip");
                                                                                                String area = json.getString("area");
                                                                                                int videoPort = json.getInt("video_port");
                                                                                                int audioPort = json.getInt("audio_port");
                                                                                                int speakPort = json.getInt("speak_port");
                                                                                                String sn = "";
                                                                                                if (json.has("pk")) {
                                                                                                    sn = json.getString("pk");
                                                                                                }
                                                                                                intent.putExtra("peer", peer);
                                                                                                intent.putExtra("ip", ip);
                                                                                                intent.putExtra("area", area);
                                                                                                intent.putExtra("video_port", videoPort);
                                                                                                intent.putExtra("audio_port", audioPort);
                                                                                                intent.putExtra("speak_port", speakPort);
                                                                                                intent.putExtra("pk", sn);
                                                                                            }
                                                                                            context.sendBroadcast(intent);
                                                                                        } else
                                                                                            //preview-finish==begin
                                                                                            if (json.has("cmd") && "preview-finish".equals(json.getString("cmd"))) {
                                                                                                // Broadcasts ACTION_DEVICE_STATE_PREVIEW_FINISH with
                                                                                                // no extras.
                                                                                                lastActiveTime = System.currentTimeMillis();
                                                                                                Intent intent = new Intent("ACTION_DEVICE_STATE_PREVIEW_FINISH");
                                                                                                context.sendBroadcast(intent);
                                                                                            } else
                                                                                                //扫描添加设备==begin
                                                                                                if (json.has("cmd") && "web-register-device".equals(json.getString("cmd"))) {
                                                                                                    // The udid extra comes from the dev_id key, which is
                                                                                                    // required once err_no is present.
                                                                                                    lastActiveTime = System.currentTimeMillis();
                                                                                                    if (json.has("err_no")) {
                                                                                                        int errNo = json.getInt("err_no");
                                                                                                        String udid = json.getString("dev_id");
                                                                                                        Intent intent = new Intent();
                                                                                                        intent.setAction(DoorbellApplication.qrKeyToDoorbellAction);
                                                                                                        intent.putExtra("err_no", errNo);
                                                                                                        intent.putExtra("udid", udid);
                                                                                                        context.sendBroadcast(intent);
                                                                                                    }
                                                                                                } else
                                                                                                    //ping命令==begin
                                                                                                    if (json.has("cmd") && "ping".equals(json.getString("cmd"))) {
                                                                                                        // ping only refreshes lastActiveTime.
                                                                                                        lastActiveTime = System.currentTimeMillis();
                                                                                                        //有网络状态
                                                                                                    } else
                                                                                                        //logout==begin
                                                                                                        if (json.has("cmd") && "logout".equals(json.getString("cmd"))) {
                                                                                                            // Only loggedIn is cleared here. The socket, loop
                                                                                                            // and heartbeat keep running, and lastActiveTime is
                                                                                                            // not touched.
                                                                                                            loggedIn = false;
                                                                                                        } else
                                                                                                            //rdsession-no-device==begin
                                                                                                            if (json.has("cmd") && "rdsession-no-device".equals(json.getString("cmd"))) {
                                                                                                                lastActiveTime = System.currentTimeMillis();
                                                                                                                // Broadcasts only when udid is present.
                                                                                                                if (json.has("udid")) {
                                                                                                                    String udid = json.getString("udid");
                                                                                                                    Intent intent = new Intent("ACTION_DEVICE_RDSESSION_NO_DEVICE");
                                                                                                                    intent.putExtra("udid", udid);
                                                                                                                    context.sendBroadcast(intent);
                                                                                                                }
                                                                                                            } else
                                                                                                                //web-remove-device==begin
                                                                                                                if (json.has("cmd") && "web-remove-device".equals(json.getString("cmd"))) {
                                                                                                                    //设备删除成功
                                                                                                                    lastActiveTime = System.currentTimeMillis();
                                                                                                                    // Broadcasts the deleted device's udid only when the
                                                                                                                    // message carries one.
                                                                                                                    if (json.has("udid")) {
                                                                                                                        String udid = json.getString("udid");
                                                                                                                        Intent intent = new Intent("ACTION_DEVICE_HAS_BEEN_DELETED");
                                                                                                                        intent.putExtra("udid", udid);
                                                                                                                        context.sendBroadcast(intent);
                                                                                                                    }
                                                                                                                } else
                                                                                                                    //email-share-device==begin
                                                                                                                    if (json.has("cmd") && "web-email-share-device".equals(json.getString("cmd"))) {
                                                                                                                        // Broadcasts ACTION_DEVICE_SHARED_TO_YOU_BY_EMAIL
                                                                                                                        // with no extras.
                                                                                                                        lastActiveTime = System.currentTimeMillis();
                                                                                                                        Intent intent = new Intent("ACTION_DEVICE_SHARED_TO_YOU_BY_EMAIL");
                                                                                                                        context.sendBroadcast(intent);
                                                                                                                    } else
                                                                                                                        //list files
                                                                                                                        if (json.has("cmd") && "list-files".equals(json.getString("cmd"))) {
                                                                                                                            // The raw list-files reply goes out whole in the
                                                                                                                            // result extra.
                                                                                                                            lastActiveTime = System.currentTimeMillis();
                                                                                                                            Intent intent = new Intent(DoorbellApplication.listFilesAction);
                                                                                                                            intent.putExtra("result", json.toString());
                                                                                                                            context.sendBroadcast(intent);
                                                                                                                        } else
                                                                                                                            //cloudfile download
                                                                                                                            if (json.has("cmd") && "cloudFile-download".equals(json.getString("cmd"))) {
                                                                                                                                // The raw cloudFile-download reply goes out whole in
                                                                                                                                // the result extra.
                                                                                                                                lastActiveTime = System.currentTimeMillis();
                                                                                                                                Intent intent = new Intent(DoorbellApplication.cloudFileDownloadAction);
                                                                                                                                intent.putExtra("result", json.toString());
                                                                                                                                context.sendBroadcast(intent);
                                                                                                                            } else
                                                                                                                                //delete files
                                                                                                                                if (json.has("cmd") && "delete-files".equals(json.getString("cmd"))) {
                                                                                                                                    // err_no is required; without it, nothing is
                                                                                                                                    // broadcast.
                                                                                                                                    lastActiveTime = System.currentTimeMillis();
                                                                                                                                    Intent intent = new Intent(DoorbellApplication.deleteFileResultAction);
                                                                                                                                    intent.putExtra("err_no", json.getInt("err_no"));
                                                                                                                                    context.sendBroadcast(intent);
                                                                                                                                }
        } catch (Exception e) {
            // Any exception from the branches lands here, usually a JSONException for a missing
            // key. Broadcasts already sent for this message stay sent, and the rest of the branch
            // is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Messages arrive as JSON objects written back to back with no separator, and a read may end
     * inside one. The text is split on the literal }{, and each piece gets its lost braces back; a
     * piece that fails to parse is kept in pendingData. Example: {"cmd":"ping"}{"cmd":"lo becomes
     * {"cmd":"ping"}, which is dispatched, and {"cmd":"lo, which waits for the next read.
     */
    private void parseReceivedData(byte buffer[]) {
        // Decoded with the platform default charset, which is UTF-8 on Android.
        String received = new String(buffer);
        if (!TextUtils.isEmpty(pendingData)) {
            received = pendingData + received;
        }
        if (received.contains("}{")) {
            // The limit -1 keeps a trailing empty piece, so a chunk ending in }{ leaves just {
            // pending.
            String[] splits = received.split("\\}\\{", -1);
            if (splits == null || splits.length <= 0) {
                return;
            }
            for (int i = 0; i < splits.length; i++) {
                String data = null;
                // The split removes the first piece's closing brace, the last piece's opening
                // brace, and both braces from each middle piece.
                if (i == 0) {
                    data = splits[i] + "}";
                } else
                    if (i == splits.length - 1) {
                        data = "{" + splits[i];
                    } else {
                        data = "{" + splits[i] + "}";
                    }
                try {
                    JSONObject result = new JSONObject(data);
                    dispatchMessage(result);
                    pendingData = null;
                } catch (JSONException e) {
                    // pendingData ends up holding the last piece that failed to parse. A later
                    // piece that parses clears it, so a failed middle piece is dropped.
                    pendingData = data;
                    AppLog.logWarning(">>>:TAG_Communication", "parserReceiverDataToJson: unProcessStr=" + pendingData + "__ex=" + e.getMessage());
                    continue;
                }
            }

        } else {
            try {
                JSONObject result = new JSONObject(received);
                pendingData = null;
                dispatchMessage(result);
            } catch (JSONException e) {
                // Without }{, the whole text is retried next time with the following chunk
                // appended, so pendingData grows until the combined text parses.
                pendingData = received;
            }
        }
    }

    /**
     * 新建socket-->发送登录-->循环收发命令
     */
    public class CommunicationThread extends Thread {
        /**
         * Runs one connection from start to end: reset the retry count, replace the socket, call
         * DeviceApi.login if a session_id is stored, then loop until the socket is null or closed
         * or running is false. Leaving through a null or closed socket stops the heartbeat.
         * Returning because running is false skips that step, and nothing here reconnects.
         */
        @Override
        public void run() {
            ReentrantLock mutex = new ReentrantLock();
            mutex.lock();//锁住
            // Each run starts with 15 login retries, whatever the previous connection used.
            loginRetriesLeft = 15;
            // A socket from an earlier run is closed before a new one is made.
            if (socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                    socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 重连socket请求连接
            socket = connectSocket(serverIp, serverPort);//创建socket连接
            mutex.unlock();
            heartbeatCount = 0;//socket命令心跳次数
            // With no context, the login call is skipped but the loop still runs. With an empty
            // session_id, the run returns before the loop, so nothing is read or written on the
            // new socket.
            if (context != null) {
                //错误处理，处理session为null的情况
                String currentKey = PrefsStore.getPrefString(context, "session_id", "");
                if (TextUtils.isEmpty(currentKey)) {
                    return;
                }
                String username = PrefsStore.getPrefString(context, "login_username", "");
                String token = PrefsStore.getPrefString(context, "PUSH_TOKEN", "");
                String language = AppUtils.getLanguageCode();
                DeviceApi.login(username, token, language, null); //发送登录指令
                ServerApi.uploadPushToken(context, null);
            }
            // Each pass sends at most one queued command, polls for input once and sleeps 10 ms,
            // so no more than about 100 commands go out per second.
            while (true) {
                if (!running) {
                    return;
                }
                if (socket == null || socket.isClosed()) {
                    break;
                }
                //cmd socket connected
                heartbeatPending = false;
                // heartbeatPending was cleared just above, so the timer task may send. The session
                // check is broadcast only on the first pass after restart, because restarting is
                // cleared right after it.
                if (restarting) {
                    Intent receiverIntent = new Intent("TO_CHECK_SESSION_ACTION");
                    context.sendBroadcast(receiverIntent);
                }
                restarting = false;
                if (!requestQueue.isEmpty()) { //发送命令
                    try {
                        CommandRequest commandRequest = requestQueue.take();
                        // Kept in a field so the IOException handler below can record it as
                        // failedRequest.
                        sentRequest = commandRequest;
                        // A new writer wraps the socket's stream for each command. The content is
                        // written as is, with no separator added, and flush pushes it out at once.
                        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                        String sendCommand = sentRequest.getContent();
                        AppLog.logWarning(">>>:TAG_Communication", "发送的数据,ip=" + serverIp + "__port=" + serverPort + "___" + sendCommand);
                        writer.write(sendCommand);
                        writer.flush();
                        // Only requests with a callback wait for a reply, and only after the write
                        // succeeded, so a failed write never sits in awaitingReply.
                        if (sentRequest.getCallback() != null) {
                            awaitingReply.add(sentRequest);
                        }
                    } catch (IOException e) {
                        // The loop carries on after a failed write; the request is resent only
                        // after the next successful login reply.
                        failedRequest = sentRequest; //发送失败,记录下来,登录成功后重发
                        e.printStackTrace();
                    } catch (InterruptedException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                //每10ms判断一次是否有返回网络数据
                readData();

                try {
                    // The 10 ms pause also sets how often readData polls for input.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //socket断了，取消heartbeat
            stopHeartbeat(); //关闭心跳10s发送一次
            // Reached only by the break on a null or closed socket. Setting heartbeatPending holds
            // back heartbeats until a new loop clears it, and clearing restarting lets restart run
            // again.
            AppLog.logWarning(">>>:TAG_Communication", "cmdSocket已经断了,取消heartbeat定时发送");
            heartbeatPending = true;
            restarting = false;
        }

        /**
         * 读取socket数据
         */
        private void readData() {
            // available() is checked first so the read does not block the loop, and one pass reads
            // at most 4096 bytes. With 5000 bytes waiting, 4096 are parsed now and the other 904
            // on the next pass; an object cut at the boundary is rejoined through pendingData.
            // Only the bytes actually read are passed on.
            try {
                inputStream = socket.getInputStream();
                //是否有网络数据
                if (inputStream.available() > 0) {
                    byte bytes[] = new byte[4096];
                    int readCount = inputStream.read(bytes);
                    if (readCount == -1) {
                        return;
                    }
                    parseReceivedData(java.util.Arrays.copyOf(bytes, readCount));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A login request goes to the head of the queue, ahead of everything already queued, which
     * keeps its own order. With A and B waiting, a login makes the queue login, A, B. Any other
     * request goes to the tail. The method is synchronized on the instance, so two enqueue calls
     * do not interleave.
     */
    public synchronized void enqueueRequest(final CommandRequest request) {
        if (requestQueue == null) {
            requestQueue = new LinkedBlockingQueue<>();
        }
        try {
            if ("login".equals(request.getCmd())) {
                // before what was queued while the socket (re)connected: the server takes no command ahead of the login
                List<CommandRequest> waiting = new ArrayList<>();
                requestQueue.drainTo(waiting);
                requestQueue.put(request);
                requestQueue.addAll(waiting);
                return;
            }
            requestQueue.put(request);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retries up to 10000 times, each with a 3000 ms connect timeout and a 1 s sleep after a
     * failure, and stops early when running goes false. Returns a connected socket with keep-alive
     * set, or null for an empty address or when every attempt failed; the caller stores the
     * result.
     */
    public Socket connectSocket(String address, int port) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }

        Socket socket = null;
        int count = 10000;
        while (count > 0 && running) {
            try {
                InetSocketAddress socketAddress = new InetSocketAddress(address, port);
                String addressPort = "address=" + address + "___port=" + port;
                AppLog.logWarning(">>>:TAG_Communication", addressPort);
                socket = new Socket();
                socket.connect(socketAddress, 3000);
                socket.setKeepAlive(true);
                // Setting the count to zero ends the loop after a successful connect.
                count = 0;
            } catch (Exception ex) {
                count--;
                // The socket from a failed attempt is closed before the next try.
                AppUtils.closeQuietly(socket);
                socket = null;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the current 1 s wait short; the retry loop goes on.
                    AppLog.logDebug(">>>:TAG_Communication", "getSocketInstance InterruptedException");
                }
                AppLog.logDebug(">>>:TAG_Communication", "getSocketInstance Exception");
            }
        }
        if (socket == null) {
            AppLog.logWarning(">>>:TAG_Communication", "网络链接失败");
        }
        return socket;
    }

    /**
     * With a context set, nothing starts unless a session_id is stored; with no context, the
     * thread starts anyway. Each call starts a new CommunicationThread and returns at once, and
     * str is only logged.
     */
    public void startCommunication(String str) {
        if (context != null) {
            String currentKey = PrefsStore.getPrefString(context, "session_id", "");
            if (TextUtils.isEmpty(currentKey)) {
                return;
            }
        }
        ReentrantLock mutex = new ReentrantLock();
        mutex.lock();
        //开始发送登录请求
        new CommunicationThread().start();
        AppLog.logInfo("====", "___{\"cmd\":\"login\" 开启命令收发线程=" + str);
        mutex.unlock();
    }

    /**
     * Ends this client: drops queued requests and partial input, stops the heartbeat, clears
     * loggedIn and closes the socket. It then sets running false, which ends the loop, the connect
     * retries and heartbeat sends, and nulls the singleton so the next getInstance builds a new
     * client.
     */
    public void disconnect() {
        pendingData = null;
        stopHeartbeat();//socket断开,取消heartbeat
        if (requestQueue != null) {
            requestQueue.clear();
        }
        loggedIn = false;//退出登录
        if (socket != null) {
            try {
                socket.close();
                AppLog.logInfo(">>>:TAG_Communication", "cmdSocket.close()");
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        running = false;
        restarting = false;
        instance = null;
    }

    /**
     * Returns at once while a restart is in progress. Otherwise it broadcasts
     * ACTION_CMD_SOCKET_CONNECT_FAIL, drops queued requests and partial input, stops the
     * heartbeat, closes the socket and starts a new thread. running is left as is, and
     * failedRequest is kept for the next login.
     */
    public void restart() {
        AppLog.logInfo(">>>@@@", "1_isBegainRestart=" + restarting);
        if (restarting) return;
        if (context != null) {
            context.sendBroadcast(new Intent("ACTION_CMD_SOCKET_CONNECT_FAIL"));
        }
        restarting = true;
        pendingData = null;
        stopHeartbeat(); //取消循环发送
        if (requestQueue != null) {
            requestQueue.clear();
        }

        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AppLog.logInfo(">>>@@@", "2_isBegainRestart=" + restarting);
        // The new thread clears restarting on its first loop pass.
        startCommunication("CMD 1020");
    }

    /**
     * Writes the static field, so the context is shared by every instance, including one created
     * after disconnect.
     */
    public void setContext(Context context) {
        CommandSocketClient.context = context;
    }

    /**
     * Timer runs the task on its own background thread: first after 1 s, then every 10 s with
     * fixed delay. The task sends only while running is true and a loop has cleared
     * heartbeatPending.
     */
    public void startHeartbeat() {
        heartbeatTimer = new Timer();
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                if (running && !heartbeatPending) {
                    DeviceApi.sendHeartbeat();
                }
            }
        };
        heartbeatTimer.schedule(heartbeatTask, 1000, 10000);
        AppLog.logWarning(">>>:TAG_Communication", "startTaskForHeartbeat");
    }

    /**
     * Cancelling the Timer discards its scheduled task, and both fields are then nulled. A second
     * call, as can happen from the loop's exit, disconnect and restart, only logs.
     */
    public void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        AppLog.logWarning(">>>:TAG_Communication", "stopTaskForHeartbeat");
    }

}
