/*
 * Builds each command as one JSON object with a "cmd" field and queues it on the shared
 * CommandSocketClient instance. Every public method ends in send, and many are aliases that
 * forward to another method, so several names produce the same command. The static currentUser,
 * set by login or setCurrentUser, is copied into the wakeup, preview-start, push-token and
 * device-info commands. Only login and logout pass a callback. Every other method queues its
 * command with none.
 */
package com.dravivia.doorbell.command;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.request.JsonObjectHandler;
import app.device.request.ResponseCallback;

/**
 * The commands the app sends to the command server, and through it to the doorbells. Each is one
 * JSON object with "cmd", queued on CommandSocketClient; the answers come back as the broadcasts
 * CommandSocketClient sends for the reply of the same "cmd" (a few go to a callback as well).
 */
public class DeviceApi {

    /**
     * Starts as an empty string, so any command sent before login or setCurrentUser carries "" as
     * its username.
     */
    private static String currentUser = "";
    /**
     * Defaults to 0. Nothing in this class increments it, so each heartbeat sends whatever
     * updateHeartbeatCount last stored.
     */
    private static int heartbeatCount;

    /**
     * Fields are alternating key and value pairs, and each key must be a String. For example,
     * send(null, "tf-format", "udid", "A1") queues {"cmd":"tf-format","udid":"A1"}.
     */
    private static void send(ResponseCallback callback, String cmd, Object... fields) {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", cmd);
            // The i + 1 < length test drops an unpaired trailing element. With three fields, only
            // the first pair is added.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // When building the JSON fails, nothing is queued and the caller is not told.
            return;
        }
        CommandSocketClient.getInstance().enqueueRequest(new CommandRequest(json, callback));
    }

    private static String session() {
        // Without a context there is nothing to read preferences from, so the session id is sent
        // as "".
        return CommandSocketClient.context == null ? ""
                : PrefsStore.getPrefString(CommandSocketClient.context, "session_id", "");
    }

    /**
     * Builds the "properties" object with one entry, or two when key2 is not null. For example,
     * properties("ring_volume", 3, null, null) gives {"ring_volume":3}.
     */
    private static JSONObject properties(String key, Object value, String key2, Object value2) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
            if (key2 != null) {
                json.put(key2, value2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // ---- session ----

    public static void login(String username, String pushToken, String language, ResponseCallback callback) {
        // The user is recorded before the command is queued and whatever its reply, so later
        // commands carry this name even if the login fails.
        currentUser = username;
        send(callback, "login", "username", username, "session_id", session(),
                "app_sn", DoorbellApplication.getUuid(), "push_token", pushToken, "lang", language,
                "app_name", DoorbellApplication.appPrefix);
    }

    public static void logout(final ServerCallback callback) {
        send(new JsonObjectHandler((code, data) -> {
            // The caller hears only of a reply with code 0, and the reply's data is cast to
            // JSONObject before it is passed on.
            if (code == 0 && callback != null) {
                callback.onResult((JSONObject) data);
            }
        }), "logout", "session_id", session());
    }

    public static void setCurrentUser(String username) {
        // Null becomes "", because org.json drops a key whose value is null, and the username
        // field would then be missing from later commands.
        currentUser = username == null ? "" : username;
    }

    public static void sendHeartbeat() {
        send(null, "heartbeat", "count", heartbeatCount);
    }

    public static void updateHeartbeatCount(int count) {
        heartbeatCount = count;
    }

    public static void sendPushToken(String token) {
        send(null, "push-token", "username", currentUser, "app_sn", DoorbellApplication.getUuid(),
                "push_token", token, "lang", AppUtils.getLanguageCode());
    }

    public static void notifyDeviceChanged(String sn) {
        send(null, "device-changed", "udid", sn);
    }

    // ---- device state ----

    private static void queryInfo(String username, String sn) {
        // Every device-info query goes through here. The alias methods without a username send
        // currentUser instead.
        send(null, "device-info", "udid", sn, "username", username);
    }

    public static void queryDevice(String sn) {
        queryInfo(currentUser, sn);
    }

    public static void refreshSdCardInfo(String sn) {
        queryInfo(currentUser, sn);
    }

    public static void onFormatFinished(String sn) {
        queryInfo(currentUser, sn);
    }

    public static void pollStatus(String username, String sn) {
        queryInfo(username, sn);
    }

    public static void queryDeviceStatus(String username, String sn) {
        queryInfo(username, sn);
    }

    public static void sendHeartbeat(String username, String sn) {
        queryInfo(username, sn);
    }

    public static void keepAlive(String username, String sn) {
        queryInfo(username, sn);
    }

    // ---- properties: a set-property is answered by set-property and then save-property ----

    public static void setProperty(String sn, String key, int value) {
        // A set-property command carries a "properties" object with a single key and value.
        send(null, "set-property", "udid", sn, "properties", properties(key, value, null, null));
    }

    public static void requestSetProperty(String sn, String key, int value) {
        setProperty(sn, key, value);
    }

    public static void queryPirStatus(String sn, String key, int value) {
        setProperty(sn, key, value);
    }

    public static void sendPirConfig(String sn, String key, int value, String key2, int value2) {
        send(null, "set-property", "udid", sn, "properties", properties(key, value, key2, value2));
    }

    public static void setLedLevel(String sn, int level) {
        // setLedLevel and setFillLightLevel both write the same "led_mode" key.
        setProperty(sn, "led_mode", level);
    }

    public static void setFillLightLevel(String sn, int level) {
        setProperty(sn, "led_mode", level);
    }

    public static void setRingVolume(String sn, int volume) {
        setProperty(sn, "ring_volume", volume);
    }

    public static void setWifiProperty(String sn, String key, String ssid, String password) {
        // The SSID is stored under the given key, and the password always goes under "password".
        send(null, "set-property", "udid", sn, "properties", properties(key, ssid, "password", password));
    }

    public static void saveProperty(String sn, String key, int value) {
        // Uses the same payload shape as setProperty but with the "save-property" command.
        send(null, "save-property", "udid", sn, "properties", properties(key, value, null, null));
    }

    public static void applyProperty(String sn, String key, int value) {
        saveProperty(sn, key, value);
    }

    public static void updateLocalProperty(String sn, String key, int value) {
        saveProperty(sn, key, value);
    }

    public static void savePirConfig(String sn, String key, int value, String key2, int value2) {
        send(null, "save-property", "udid", sn, "properties", properties(key, value, key2, value2));
    }

    public static void setDeviceWifi(String sn, String ssid, String password, String rcode) {
        send(null, "set-wifi", "udid", sn, "ap_ssid", ssid, "ap_pwd", password, "rcode", rcode);
    }

    public static void formatSdCard(String sn) {
        send(null, "tf-format", "udid", sn);
    }

    public static void sendFormatSdCard(String sn) {
        formatSdCard(sn);
    }

    // ---- live view ----

    public static void requestWakeup(String sn) {
        // wakeup names the current user and this app's id. wakeDevice, notifyDevice and
        // prepareReconnect send exactly this command.
        send(null, "wakeup", "udid", sn, "username", currentUser, "app_sn", DoorbellApplication.getUuid());
    }

    public static void wakeDevice(String sn) {
        requestWakeup(sn);
    }

    public static void notifyDevice(String sn) {
        requestWakeup(sn);
    }

    public static void prepareReconnect(String sn) {
        requestWakeup(sn);
    }

    public static void startPreview(String sn) {
        // The "wakeup_type" field is filled with DoorbellApplication.lastPushToken as it stands
        // when the command is built.
        send(null, "preview-start", "udid", sn, "username", currentUser,
                "app_sn", DoorbellApplication.getUuid(), "wakeup_type", DoorbellApplication.lastPushToken);
    }

    public static void stopPreview(String sn) {
        send(null, "preview-stop", "udid", sn);
    }

    public static void startSpeak(String sn) {
        send(null, "speak-start", "udid", sn);
    }

    public static void stopSpeak(String sn) {
        send(null, "speak-finish", "udid", sn);
    }

    // ---- SD card ----

    public static void getSdFileList(String sn, int page, int count, int type, String date) {
        send(null, "list-files", "udid", sn, "page", page, "count", count, "type", type, "date", date);
    }

    public static void requestFileList(String sn, int page, int count, int type, String date) {
        getSdFileList(sn, page, count, type, date);
    }

    public static void deleteSdFiles(String sn, JSONArray names) {
        send(null, "delete-files", "udid", sn, "files", names);
    }

    public static void deleteFiles(String sn, JSONArray names) {
        deleteSdFiles(sn, names);
    }

    public static void startSdDownload(String sn, String name, String region, String token, String downloadName) {
        // Both this method and saveOssConfig send "cloudFile-download", but with different fields:
        // region and token here, endpoint, bucket and time there.
        send(null, "cloudFile-download", "udid", sn, "name", name, "region", region, "token", token,
                "download_name", downloadName);
    }

    public static void saveOssConfig(String sn, String name, String endpoint, String bucket, String time) {
        send(null, "cloudFile-download", "udid", sn, "name", name, "endpoint", endpoint,
                "bucket", bucket, "time", time);
    }

    public static void cancelSdDownload(String downloadName) {
        // A cancel names only the download, with no device id.
        send(null, "cloudFile-cancel", "download_name", downloadName);
    }

    public static void closeSdSession(String sn) {
        // closeDeviceSession, cancelFileList and disconnect all send this same close-session
        // command.
        send(null, "close-session", "udid", sn);
    }

    public static void closeDeviceSession(String sn) {
        closeSdSession(sn);
    }

    public static void cancelFileList(String sn) {
        closeSdSession(sn);
    }

    public static void disconnect(String sn) {
        closeSdSession(sn);
    }

    // ---- firmware ----

    public static void sendUpgradeCommand(String sn, String type, String version, String url,
                                          String sessionId, String mcuVersion, String firmwareVersion) {
        // The version strings and the URL are passed through as given, and reportFirmwareUpgrade
        // sends this identical command.
        send(null, "ota-upgrade", "udid", sn, "type", type, "version", version, "url", url,
                "session_id", sessionId, "mcu_ver", mcuVersion, "firmware_ver", firmwareVersion);
    }

    public static void reportFirmwareUpgrade(String sn, String type, String version, String url,
                                             String sessionId, String mcuVersion, String firmwareVersion) {
        sendUpgradeCommand(sn, type, version, url, sessionId, mcuVersion, firmwareVersion);
    }

    public static void queryUpgradeProgress(String sn) {
        // Asks for the upgrade state. The answer comes back as the reply to "ota-state".
        send(null, "ota-state", "udid", sn);
    }
}
