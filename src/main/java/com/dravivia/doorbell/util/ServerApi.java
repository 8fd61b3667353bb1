/*
 * Calls the doorbell server through OkHttp. Each method reads the session_id saved in PrefsStore,
 * builds a URL or form from ApiClient's endpoints and enqueues the request, so it returns at once
 * and the reply is handled on OkHttp's thread. A JSON reply with resultCode 0 and a content key
 * counts as success. In refreshDevice, updateSettings and uploadPushToken, code 10006 broadcasts
 * TO_RELOGIN_ACTION. After a successful refresh or settings change, DeviceApi is told the serial
 * of any device that uses the detail URL.
 */
package com.dravivia.doorbell.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.model.Device;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.request.ResetCallback;

/**
 * Every callback here runs on OkHttp's background thread, not the main thread. resultCode 0 means
 * success and -1 means failure. resObj is null except in fetchContent and getUpgradeInfo, where
 * it is the raw response body.
 */
public class ServerApi {

    public interface ResultCallback {
        void onResult(int resultCode, Object resObj);
    }

    /**
     * Asks the server to refresh one device. If usesDeviceDetailUrl() is true, the URL is
     * deviceDetailUrl + session + "/" + deviceId. Otherwise it is deviceRefreshUrl + session + "/"
     * + deviceId + "/" + the app UUID, so session s1, device 7 and UUID u give …/s1/7/u.
     */
    public static void refreshDevice(final Context context, final Device device,
                                     final ResultCallback callback) {
        String session_id = PrefsStore.getPrefString(context, "session_id", "");
        String deleteDeviceUrl;
        if (device.usesDeviceDetailUrl()) {
            deleteDeviceUrl = ApiClient.deviceDetailUrl + session_id + "/" + device.getDeviceId();
        } else {
            deleteDeviceUrl = ApiClient.deviceRefreshUrl + session_id + "/" + device.getDeviceId() + "/" + DoorbellApplication.getUuid();
        }
        Request request = ApiClient.requestBuilder().url(deleteDeviceUrl).get().build();
        ApiClient.okHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and can be called only once, so the text is kept
                // in resStr for parsing.
                String resStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(resStr);
                    if (jsonObject.has("resultCode")) {
                        // Both conditions are needed: a reply of {resultCode:0} with no content
                        // falls through to the final else and reports -1.
                        if (jsonObject.getInt("resultCode") == 0 && jsonObject.has("content")) {
                            // The callback runs before the deleteDeviceAction broadcast and the
                            // DeviceApi notice are sent, so whatever it does happens first.
                            callback.onResult(0, null);
                            Intent intent = new Intent();
                            intent.setAction(DoorbellApplication.deleteDeviceAction);
                            context.sendBroadcast(intent);
                            if (device.usesDeviceDetailUrl()) {
                                DeviceApi.notifyDeviceChanged(device.getDeviceSn());
                            }
                        } else if (jsonObject.getInt("resultCode") == 10006) {
                            callback.onResult(-1, null);
                            Intent intent = new Intent();
                            context.sendBroadcast(intent.setAction("TO_RELOGIN_ACTION"));
                        } else {
                            callback.onResult(-1, null);
                        }
                    } else {
                        callback.onResult(-1, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    e.printStackTrace();
                    callback.onResult(-1, null);
                }
            }
        });
    }

    /**
     * Posts one setting change as a form, with key_type in the content field, options as given, os
     * fixed to "2" and the app's version name. Replies are handled as in refreshDevice, except
     * that no deleteDeviceAction broadcast is sent.
     */
    public static void updateSettings(final Context context, final Device device, String key_type,
                                      String options, final ResultCallback callback) {
        String session_id = PrefsStore.getPrefString(context, "session_id", "");
        String url = ApiClient.settingsUrl;
        FormBody body = new FormBody.Builder()
                .add("session_id", session_id)
                .add("device_sn", device.getDeviceSn())
                .add("content", key_type)
                .add("options", options)
                .add("os", "2")
                .add("version", DoorbellApplication.appVersionName)
                .build();
        Request request = ApiClient.requestBuilder().url(url).post(body).build();
        ApiClient.okHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(resStr);
                    if (jsonObject.has("resultCode")) {
                        if (jsonObject.getInt("resultCode") == 0 && jsonObject.has("content")) {
                            callback.onResult(0, null);
                            if (device.usesDeviceDetailUrl()) {
                                DeviceApi.notifyDeviceChanged(device.getDeviceSn());
                            }
                        } else if (jsonObject.getInt("resultCode") == 10006) {
                            callback.onResult(-1, null);
                            Intent intent = new Intent();
                            context.sendBroadcast(intent.setAction("TO_RELOGIN_ACTION"));
                        } else {
                            callback.onResult(-1, null);
                        }
                    } else {
                        callback.onResult(-1, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    e.printStackTrace();
                    callback.onResult(-1, null);
                }
            }
        });
    }

    /**
     * Reports an event of the given type for the device by GET. Callers get no outcome: a network
     * failure is ignored, and the reply changes no state.
     */
    public static void reportEvent(final Context context, final Device device, int type) {
        String session_id = PrefsStore.getPrefString(context, "session_id", "");
        String url = ApiClient.eventReportUrl + session_id + "/" + device.getDeviceSn() + "/" + type;
        Request request = ApiClient.requestBuilder().url(url).get().build();
        ApiClient.okHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(resStr);
                    if (jsonObject.has("resultCode")) {
                        int resultCode = jsonObject.getInt("resultCode");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the server content named by appContent. Any reply, whatever its HTTP status, goes to
     * the callback with code 0, and a network failure never calls the callback.
     */
    public static void fetchContent(Context context, String appContent, final ResultCallback callback) {
        String session_id = PrefsStore.getPrefString(context, "session_id", "");
        String url = ApiClient.contentUrl + session_id + "/" + appContent;
        Request request = ApiClient.requestBuilder().url(url).get().build();
        ApiClient.okHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resStr = response.body().string();
                callback.onResult(0, resStr);
            }
        });
    }

    /**
     * Registers this install's push token with the server. No request is made when no session_id
     * is saved or no PUSH_TOKEN is stored. Otherwise the token is sent with the app UUID, the app
     * prefix and the current language code.
     */
    public static void uploadPushToken(final Context context, final ResultCallback callback) {
        String session_id = PrefsStore.getPrefString(context, "session_id", "");
        if (TextUtils.isEmpty(session_id)) {
            return;
        }
        String pushToken = PrefsStore.getPrefString(context, "PUSH_TOKEN", "");
        // The session id and token appear as *** in this log line; only the UUID and app prefix
        // are written out.
        AppLog.logInfo("数据>>>!!!", "session_id=***___app_sn=" + DoorbellApplication.getUuid() + "___pushToken=***___app_name=" + DoorbellApplication.appPrefix);

        if (TextUtils.isEmpty(pushToken)) {
            return;
        }
        FormBody body = new FormBody.Builder()
                .add("session_id", session_id)
                .add("app_sn", DoorbellApplication.getUuid())
                .add("push_token", pushToken)
                .add("app_name", DoorbellApplication.appPrefix)
                .add("lang", AppUtils.getLanguageCode())
                .build();
        String url = ApiClient.pushTokenUrl;
        Request request = ApiClient.requestBuilder().url(url).post(body).build();
        ApiClient.okHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLog.logInfo("数据>>>!!!", "IOException: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resStr = response.body().string();
                try {
                    JSONObject jsonObj = new JSONObject(resStr);
                    AppLog.logInfo("数据>>>!!!", "onResponse: " + jsonObj.toString());
                    if (jsonObj.has("resultCode")) {
                        int resultCode = jsonObj.getInt("resultCode");
                        // Only 10006 triggers the relogin broadcast; success and every other code
                        // are only logged by the line above.
                        if (resultCode != 0 && resultCode == 10006) {
                            Intent intent = new Intent();
                            context.sendBroadcast(intent.setAction("TO_RELOGIN_ACTION"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The firmware the server still has pending for the device: the body is passed on unparsed with
     * code 0, {resultCode, content{mcu_ver, firmware_ver, download_url}}, and content has no
     * firmware_ver once the upgrade is done. On network failure the callback is never invoked.
     */
    public static void getUpgradeInfo(Context context, String udid, final ResultCallback callback) {
        String session_id = PrefsStore.getPrefString(context, "session_id", "");
        // For example, session s1 and udid d9 give BASE_URL + api/device/upgrade/s1/d9.
        String url = ApiClient.BASE_URL + "api/device/upgrade/" + session_id + "/" + udid;
        Request request = ApiClient.requestBuilder().url(url).get().build();
        ApiClient.okHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callback.onResult(0, response.body().string());
            }
        });
    }

    /**
     * Fire-and-forget report of the upgrade's state (1 downloading, 0 stopped); once the server
     * has it, the pending upgrade info kept in DoorbellApplication.lastSsid is dropped.
     */
    public static void reportUpgradeState(Context context, Device device, int state) {
        String session_id = PrefsStore.getPrefString(context, "session_id", "");
        // The state is the last path segment, e.g. …/upgrade-report/s1/SN1/1 while downloading.
        // ResetCallback handles the reply.
        String url = ApiClient.BASE_URL + "api/device/upgrade-report/" + session_id + "/" + device.getDeviceSn() + "/" + state;
        Request request = ApiClient.requestBuilder().url(url).get().build();
        ApiClient.okHttpClient(context).newCall(request).enqueue(new ResetCallback());
    }

    /**
     * Uploads a file as multipart form data with session_id, the app UUID and the app version
     * code. The callback gets 0 only for resultCode 0 with content. Any other reply, a parse error
     * or a network failure gives -1 and keeps the file.
     */
    public static void uploadFile(final Context context, final File file, final ResultCallback callback) {
        String session_id = PrefsStore.getPrefString(context, "session_id", "");
        String url = ApiClient.uploadUrl;
        // No media type is set. OkHttp reads the file from disk when it writes the request body,
        // so the file must still exist at that point.
        RequestBody fileBody = RequestBody.create(null, file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("session_id", session_id)
                .addFormDataPart("app_id", DoorbellApplication.getUuid())
                .addFormDataPart("version", "" + AppUtils.getVersionCode(context))
                .build();
        Request request = ApiClient.requestBuilder().url(url).post(requestBody).build();
        ApiClient.okHttpClient(context).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(-1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(resStr);
                    if (jsonObject.has("resultCode")) {
                        if (jsonObject.getInt("resultCode") == 0 && jsonObject.has("content")) {
                            // The callback runs before the delete below, so the file is still on
                            // disk while it runs.
                            callback.onResult(0, null);
                        } else {
                            callback.onResult(-1, null);
                            return;
                        }
                    } else {
                        callback.onResult(-1, null);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onResult(-1, null);
                    return;
                }

                // the uploaded file is removed only after a successful upload
                try {
                    // The boolean from delete() is not checked, so a file that cannot be removed
                    // stays without any error being reported.
                    file.delete();
                } catch (Exception e) {
                }
            }
        });
    }


}
