/*
 * Sends new Wi-Fi credentials to a device remotely, then waits for the device to report the
 * outcome. next() checks the input, and sendWifiConfig issues the command under a fresh random
 * code. A setProperty broadcast with err_no 0 then starts a 180-second countdown and, 10 s later,
 * polling of a result URL keyed by that code. Poll outcomes reach the handler as message codes: 17
 * for a tick, 18 for success, 19 to retry in 5 s, and 20 for failure. All view work runs on that
 * handler. onDestroy clears the handler's queue and unregisters the receiver.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDeviceNetworkByRemote extends BaseActivity implements View.OnFocusChangeListener {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.input_wifi_w_name_tv)
    TextView mWiFiNameTV;
    @BindView(R.id.input_wifi_w_psw_tv)
    TextView mWiFiPswTV;
    @BindView(R.id.input_wifi_w_name_et)
    EditText mWiFiNameEt;
    @BindView(R.id.input_wifi_w_psw_et)
    EditText mWiFiPswEt;
    @BindView(R.id.input_wifi_next)
    TextView mNext;
    @BindView(R.id.setting_views)
    LinearLayout mSettingViews;
    @BindView(R.id.wifi_list_title)
    TextView mWiFiTitle;
    @BindView(R.id.time_tv)
    TextView mTimeTV;
    @BindView(R.id.input_wifi_w_psw_btn)
    ImageButton mPswSW;

    private String uuid;
    private String ssid;
    WifiManager wifiManager;

    /**
     * Seconds remaining. Each message 17 takes one off, and the Continue button of the timeout
     * dialog resets it to 180.
     */
    int countdown = 180;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressLint("StringFormatInvalid")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // countdown tick
                case 17:
                    // Each tick schedules the next one a second later until the count reaches 0.
                    // Starting from 180, that is 180 ticks before the timeout dialog appears.
                    // Polling is scheduled separately and keeps running while the dialog is shown.
                    countdown--;
                    mTimeTV.setText(countdown + "s");
                    if (countdown > 0)
                        handler.sendEmptyMessageDelayed(17, 1000);
                    else showTimeoutDialog();
                    break;
                // network changed
                case 18:
                    Toast.makeText(ChangeDeviceNetworkByRemote.this, R.string.modify_success, Toast.LENGTH_LONG).show();
                    // The shared device list is searched using Device.equals against a probe that
                    // holds only the uuid. The first match gets the phone's current time zone id,
                    // and the change is broadcast with timezone and sn extras.
                    if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
                        Device device = new Device();
                        device.setUuid(uuid);
                        for (int i=0; i<DoorbellApplication.devices.size(); i++){
                            Device item = DoorbellApplication.devices.get(i);
                            if (item.equals(device)){
                                DoorbellApplication.devices.get(i).setTimeZone(AppUtils.getTimeZoneId());
                                Intent intent=new Intent(DoorbellApplication.changeTimeZoneAction);
                                intent.putExtra("timezone", AppUtils.getTimeZoneId());
                                intent.putExtra("sn",device.getUuid());
                                sendBroadcast(intent);
                                break;
                            }
                        }
                    }
                    // The activity finishes after success whether or not a matching device was
                    // found in the list.
                    finish();
                    break;
                // no result yet, query again
                case 19:
                    // Not final yet: poll again after 5 s. The chain ends only on message 18, on
                    // message 20, or when onDestroy clears the handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryQrCodeResult();
                        }
                    }, 5000);
                    break;
                // change failed with an error code
                case 20:
                    // obj holds the boxed resultCode. Codes -5 to -9 get fixed English messages,
                    // and any other code, for example 3, falls back to the device_set_failed
                    // string.
                    int err = (int) msg.obj;
                    String text = getResources().getString(R.string.device_set_failed);
                    if (err == -5) {
                        text = "Connection failed";
                    } else if (err == -6) {
                        text = "AP not found";

                    } else if (err == -7) {
                        text = "Authentication failed";
                    } else if (err == -8) {
                        text = "Wrong password";
                    } else if (err == -9) {
                        text = "Get IP timeout";
                    }
                    Toast.makeText(ChangeDeviceNetworkByRemote.this, text, Toast.LENGTH_LONG).show();
                    // Pending ticks and delayed polls are dropped before finishing, so none of
                    // them fires after the failure toast.
                    handler.removeCallbacksAndMessages(null);
                    finish();
                    break;
            }
        }
    };

    private void sendWifiConfig() {
        // A new code for every attempt. Later it keys the result query, so a poll only sees the
        // outcome of this attempt.
        qrCode = AppUtils.randomId16();
        // The progress dialog stays up until WifiConfigResultReceiver gets its first setProperty
        // broadcast.
        ProgressDialogManager.showProgress(this, R.string.loading);
        DeviceApi.setDeviceWifi(uuid, wifiName, wifiPassword, qrCode);
    }

    AlertDialog timeoutDialog;

    private void queryQrCodeResult() {
        // The query carries the attempt's code and the phone's current time zone id; Locale.US
        // keeps the formatting independent of the user's locale.
        String url = String.format(Locale.US, ApiClient.QR_CODE_RESULT_URL + "?rcode=%s&timezone=%s", qrCode, AppUtils.getTimeZoneId());
        AppLog.logInfo("getQrCodeToShareDevice", url);
        Request request = ApiClient.requestBuilder().url(url).get().build();
        ApiClient.getClient(this).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is handled like a pending result: another poll is scheduled in
                // 5 s.
                handler.sendEmptyMessage(19);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs on an OkHttp background thread, which is why results are sent to
                // the handler instead of touching views here.
                String result = response.body().string();
                try {
                    final JSONObject json = new JSONObject(result);
                    AppLog.logInfo("查询结果", json.toString());
                    // A body without resultCode, or one that fails to parse as JSON, posts no
                    // message, so no further poll is scheduled from this response.
                    if (json.has("resultCode")) {
                        final int resultCode = json.getInt("resultCode");
                        // resultCode 0 means success, 99 means no result yet, and any other value
                        // is passed on as a failure code in message 20.
                        if (resultCode == 0) {
                            handler.sendEmptyMessage(18);
                        } else if (resultCode == 99) {
                            handler.sendEmptyMessage(19);
                        } else {
                            Message message = new Message();
                            message.what = 20;
                            message.obj = resultCode;
                            handler.sendMessage(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.setPropertyAction);
        registerReceiver(resultReceiver, filter);
    }

    String wifiName;
    String wifiPassword;
    String qrCode = "";
    /**
     * Set by the first err_no 0 broadcast and kept for the life of the activity, so later
     * broadcasts cannot start a second countdown or a second poll chain.
     */
    boolean waitingForResult = false;

    WifiConfigResultReceiver resultReceiver = new WifiConfigResultReceiver();
    class WifiConfigResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            // The progress dialog is dismissed on every broadcast, including ones with an empty
            // result or a nonzero err_no.
            ProgressDialogManager.dismissDialog();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    int errNo = json.getInt("err_no");
                    // Only the first err_no 0 starts the 1-second tick and the first poll 10 s
                    // later. A nonzero err_no leaves the form idle, so the user can press Next
                    // again.
                    if (errNo == 0 && !waitingForResult) {
                        waitingForResult = true;
                        mTimeTV.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(17, 1000);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryQrCodeResult();
                            }
                        }, 10000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void showTimeoutDialog() {
        // Returns early if a timeout dialog is already showing, so repeated timeouts do not stack
        // dialogs.
        if (timeoutDialog != null && timeoutDialog.isShowing())
            return;

        timeoutDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_change_wifi_timeout)
                .setPositiveButton(R.string.add_device_input_time_out_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continue restarts the full 180-second countdown. The poll chain is not
                        // touched; it kept running the whole time.
                        countdown = 180;
                        mTimeTV.setText(countdown + "s");
                        handler.sendEmptyMessageDelayed(17, 1000);
                    }
                })
                .setNegativeButton(R.string.add_device_input_time_out_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .create();
        timeoutDialog.show();
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.input_wifi_next)
    void next() {
        wifiName = mWiFiNameEt.getText().toString();
        wifiPassword = mWiFiPswEt.getText().toString();

        if (TextUtils.isEmpty(wifiPassword)) {
            wifiPassword = "";
        }

        // The Wi-Fi name is required; an empty password is allowed and sent as an empty string.
        if(!TextUtils.isEmpty(wifiName)) {
            // Clearing focus fires onFocusChange, which turns both labels back to gray before the
            // progress dialog appears.
            mWiFiNameEt.clearFocus();
            mWiFiPswEt.clearFocus();
            sendWifiConfig();
        } else {
            Toast.makeText(this, R.string.add_wifi_name_empty, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_change_device_network_by_remote);
        ButterKnife.bind(this);
        title.setText(R.string.param_change_net);
        // The activity itself is the focus listener for both fields; onFocusChange tells them
        // apart by view id.
        mWiFiNameEt.setOnFocusChangeListener(this);
        mWiFiPswEt.setOnFocusChangeListener(this);

        Intent intent = getIntent();
        intent.getStringExtra(DoorbellApplication.apModeFromTypeKey);
        intent.getStringExtra(DoorbellApplication.apLatKey);
        intent.getStringExtra(DoorbellApplication.apLngKey);
        // uuid identifies the device for setDeviceWifi and for the device-list lookup after
        // success.
        uuid = intent.getStringExtra("UUID_EXTRA");

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Pre-fills the name field with the SSID the phone is connected to.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String connectedSsid = wifiInfo.getSSID();

            if (!TextUtils.isEmpty(connectedSsid)) {
                // An angle-bracketed placeholder becomes empty, and a quoted name has its quotes
                // removed: "\"Home\"" becomes Home. A value that is neither leaves ssid null,
                // which sends it to the fallback below.
                if (connectedSsid.startsWith("<") && connectedSsid.endsWith(">")) {
                    ssid = "";
                } else if (connectedSsid.startsWith("\"") && connectedSsid.endsWith("\"")){
                    ssid = TextUtils.substring(connectedSsid, 1, connectedSsid.length() - 1);
                }
                // Any name containing "doorbell" in any letter case is discarded, so for example
                // "Doorbell-AP" is not offered as the pre-filled name.
                if (!TextUtils.isEmpty(ssid) && ssid.toLowerCase(Locale.US).contains("doorbell")) {
                    ssid = "";
                }
            }

            // Fallback: the configured network whose networkId matches the current connection
            // supplies the name. If several match, the last one wins. A null configuration list is
            // skipped.
            if (TextUtils.isEmpty(ssid)) {
                // fall back to the configured network with the current network id
                int networkId = wifiInfo.getNetworkId();
                List<WifiConfiguration> configurationList = wifiManager.getConfiguredNetworks();
                if (configurationList != null) {
                    for (WifiConfiguration configuration : configurationList) {
                        if (configuration.networkId == networkId) {
                            ssid = configuration.SSID;
                        }
                    }
                }
                if (ssid != null) {
                    // Removes every double quote in the name, not only the outer pair; ssid can
                    // still be null here if no configuration matched.
                    ssid = ssid.replace("\"","");
                }
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo connectivityManagerNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (connectivityManagerNetworkInfo.isConnected() && connectivityManagerNetworkInfo.getExtraInfo() != null){
                String wifiSSID = connectivityManagerNetworkInfo.getExtraInfo().replace("\"","");
                System.out.println("wifiSSID="+wifiSSID);
            }
        }
        // A null ssid leaves the name field empty.
        mWiFiNameEt.setText(ssid);

        String language = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(language)) {
            if (language.toLowerCase(Locale.US).equals("zh")
                    ||
                    language.toLowerCase(Locale.US).equals("de")
                    ||
                    language.toLowerCase(Locale.US).equals("da")
                    ||
                    language.toLowerCase(Locale.US).equals("nl")
                    ||
                    language.toLowerCase(Locale.US).equals("fr")
                    ||
                    language.toLowerCase(Locale.US).equals("ja")
                    ||
                    language.toLowerCase(Locale.US).equals("ko")
                    ||
                    language.toLowerCase(Locale.US).equals("pt")
                    ||
                    language.toLowerCase(Locale.US).equals("ru")
                    ||
                    language.toLowerCase(Locale.US).equals("es")
                    ||
                    language.toLowerCase(Locale.US).equals("tr")
                    ||
                    language.toLowerCase(Locale.US).equals("it")) {

            }
        }
        // Registered last in onCreate; onDestroy unregisters the same instance.
        registerReceivers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks and delayed polls, so no handler message touches views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(resultReceiver);
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The label of the focused field turns blue, and it turns back to gray when the field
        // loses focus.
        switch (v.getId()) {
            case R.id.input_wifi_w_name_et:
                if (hasFocus) {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mWiFiNameTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
            case R.id.input_wifi_w_psw_et:
                if (hasFocus) {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_blu));
                } else {
                    mWiFiPswTV.setTextColor(getResources().getColor(R.color.input_wifi_info_gray));
                }
                break;
        }
    }

    @OnClick(R.id.btn_right)
    void rightBtn() {
        finish();
    }

    @OnClick(R.id.input_wifi_w_psw_btn)
    void setInputType() {
        // The check compares against the exact visible-password value. The hidden state sets
        // TYPE_CLASS_TEXT together with VARIATION_PASSWORD, which never equals that value, so each
        // tap switches between the two states.
        if (mWiFiPswEt.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mWiFiPswEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPswSW.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPswEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            mPswSW.setImageResource(R.mipmap.psw_off);
        }
        // Keeps the cursor at the end of the existing text after the input type changes.
        String content = mWiFiPswEt.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            mWiFiPswEt.setSelection(content.length());
        }
    }
}
