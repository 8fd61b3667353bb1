/*
 * Asks the user to join the device's Wi-Fi and, on Next, checks the current network before moving
 * on. onCreate reads the device id, name, key and type from the intent, and openInputWifiInfo
 * passes the same four values unchanged to AddDeviceInputWiFiInfo. isConnectedToDoorbellWifi
 * resolves the current SSID, falling back to the saved network configurations, and decides whether
 * the phone is on the device's network. The static DoorbellApplication.debugEnabled flag is on for
 * as long as this screen exists.
 */
package com.dravivia.doorbell.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.BaseActivity;
import com.ren68.rexing.R;

import java.util.List;
import java.util.Locale;

public class AddDeviceConnectWiFi extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.open_wifi_tip)
    ImageView mDeviceImg;
    @BindView(R.id.activity_title)
    TextView title;

    private String deviceName;
    private String deviceId;
    private String deviceKey;
    private int deviceType;

    public AddDeviceConnectWiFi() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };
    }

    WifiManager wifiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_connect_wifi);
        ButterKnife.bind(this);

        title.setText(R.string.add_connect_wifi);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

        Intent intent = getIntent();
        // Set here and cleared in onDestroy. Because the flag is static, every reader sees it on
        // while this screen is alive.
        DoorbellApplication.debugEnabled = true;

        deviceId = intent.getStringExtra(DoorbellApplication.apModeFromTypeKey);//获取关键字
        deviceName = intent.getStringExtra(DoorbellApplication.apLatKey);
        deviceKey = intent.getStringExtra(DoorbellApplication.apLngKey);
        deviceType = intent.getIntExtra(DoorbellApplication.addDeviceTypeKey, 0);//默认状态为未0
        // Type 0, also the default when the extra is missing, keeps the layout's tip image; any
        // other type swaps in the alternative image.
        if (deviceType != 0)
            mDeviceImg.setImageResource(R.mipmap.add_device_connect_wifi_tip_b);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DoorbellApplication.debugEnabled = false;
    }

    private void openInputWifiInfo() {
        Intent intent = new Intent(this, AddDeviceInputWiFiInfo.class);
        intent.putExtra(DoorbellApplication.apModeFromTypeKey, deviceId);
        intent.putExtra(DoorbellApplication.apLatKey, deviceName);
        intent.putExtra(DoorbellApplication.apLngKey, deviceKey);
        intent.putExtra(DoorbellApplication.addDeviceTypeKey, deviceType);
        startActivity(intent);
    }

    /**
     * Returns true when no SSID can be resolved at all. Otherwise it returns whether the SSID
     * contains "doorbell" or "batterycam", ignoring case.
     */
    private boolean isConnectedToDoorbellWifi() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = "";
        if (null != wifiInfo) {
            ssid = wifiInfo.getSSID();//获取名称

            // Only a quoted SSID survives this step, with its quotes stripped. The <unknown ssid>
            // placeholder, an unquoted name and any name containing "doorbell" are all cleared,
            // which sends them to the lookup below.
            if (!android.text.TextUtils.isEmpty(ssid)) {
                // 这里需要处理下<unknown ssid> 返回一个UnKnown的SSID
                if (ssid.startsWith("<") && ssid.endsWith(">"))
                ssid = "";
                else if (ssid.startsWith("\"") && ssid.endsWith("\""))
                    ssid = android.text.TextUtils.substring(ssid,1,ssid.length() - 1);
                else
                    ssid = "";

                if (!android.text.TextUtils.isEmpty(ssid) && ssid.toLowerCase(Locale.US).contains("doorbell"))
                    ssid = "";
            } else {
                ssid = "";
            }
            // Fallback: finds the saved configuration whose networkId matches the connection,
            // keeping the last match if several do, and strips the quotes stored around its SSID.
            // Example: a connection reported as "Doorbell_01" in quotes is cleared above, found
            // here still quoted, becomes Doorbell_01, and passes the check.
            if (android.text.TextUtils.isEmpty(ssid)) {
                int networkId = wifiInfo.getNetworkId();
                List<WifiConfiguration> configurations = wifiManager
                        .getConfiguredNetworks();
                // getConfiguredNetworks can return null, for example while Wi-Fi is off. The empty
                // list lets the loop run with no match, leaving the SSID empty.
                if (configurations == null)
                    configurations = java.util.Collections.emptyList();
                for (WifiConfiguration configuration : configurations) {
                    if (configuration.networkId == networkId) {
                        ssid = configuration.SSID;
                    }
                }
                ssid = ssid.replace("\"", "");
            }
        }
        if (android.text.TextUtils.isEmpty(ssid))
            return true;
        // Example: HomeNet gives false and the user sees the connect-to-doorbell toast;
        // BatteryCam-7 gives true.
        return ssid.toLowerCase(Locale.US).contains("doorbell") || ssid.toLowerCase(Locale.US).contains("batterycam");
    }


    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    /**
     * Moves on only when the network check passes; otherwise the screen stays open and shows a
     * toast.
     */
    @OnClick(R.id.connect_wifi_next)
    void next() {
        if (isConnectedToDoorbellWifi()) {
            openInputWifiInfo();
        } else
            Toast.makeText(this, R.string.add_connect_doorbell, Toast.LENGTH_LONG).show();
    }
}
