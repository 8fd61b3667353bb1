/*
 * Changes the Wi-Fi network of the device whose UUID arrives in UUID_EXTRA. The user types a
 * network name and password, and Save sends them as the "wifi" property through DeviceApi; the
 * outcome arrives as a setPropertyAction broadcast. WifiResultReceiver reads err_no from the
 * result JSON. On 0 it stores the network name for the device through DeviceStore and closes the
 * screen; otherwise it shows a failure toast. The receiver is registered in onCreate and
 * unregistered in onDestroy, and the eye icon switches the password field between hidden and
 * shown.
 */
package com.dravivia.doorbell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceStore;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingNetwork extends BaseActivity {
    /**
     * Set when Save is pressed and read by the receiver on success; it holds the untrimmed text,
     * while the request carries the trimmed name.
     */
    String wifiName;
    String deviceUuid;

    @BindView(R.id.btn_right)
    Button mRigthBtn;

    @BindView(R.id.activity_title)
    TextView mTitle;

    @BindView(R.id.input_wifi_w_name_et)
    EditText mWiFiName;

    @BindView(R.id.input_wifi_w_psw_et)
    EditText mWiFiPSW;

    @BindView(R.id.input_wifi_w_psw_btn)
    ImageView mChangeInputType;

    SettingNetwork.WifiResultReceiver resultReceiver = new SettingNetwork.WifiResultReceiver();

    void registerReceiver2() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.setPropertyAction);
        registerReceiver(resultReceiver, filter);
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.input_wifi_w_psw_btn)
    void changeInputType() {

        // Compared against the visible-password variation alone, as the first branch sets it; any
        // other type, including the initial one, counts as hidden.
        if (mWiFiPSW.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            mWiFiPSW.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mChangeInputType.setImageResource(R.mipmap.psw_on);
        } else {
            mWiFiPSW.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mChangeInputType.setImageResource(R.mipmap.psw_off);
        }
        // Puts the cursor back at the end of the text after the input type change.
        String temp = mWiFiPSW.getText().toString();
        if (!TextUtils.isEmpty(temp)) {
            mWiFiPSW.setSelection((temp.length()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_network_change);
        ButterKnife.bind(this);
        // Read once here and used both for the request and for the stored name.
        deviceUuid = (getIntent().getStringExtra("UUID_EXTRA"));
        mRigthBtn.setText("保存");
        mTitle.setText("更改网络");
        registerReceiver2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultReceiver);
    }

    @OnClick(R.id.btn_right)
    void save() {
        wifiName = mWiFiName.getText().toString();
        String psw = mWiFiPSW.getText().toString();
        // A blank or whitespace-only name sends nothing and shows no message; the password is sent
        // as typed, and an empty one is allowed.
        if (!TextUtils.isEmpty(wifiName.trim())) {
            ProgressDialogManager.showProgress(this, R.string.loading);
            DeviceApi.setWifiProperty(deviceUuid, "wifi", wifiName.trim(), psw);
        }
    }

    class WifiResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            // Every setPropertyAction broadcast closes the dialog, even one with an empty result.
            ProgressDialogManager.dismissDialog();
            if (!TextUtils.isEmpty(result)) {
                // Starts at -1 so a result that fails to parse or lacks err_no is reported as a
                // failure.
                int code = -1;
                try {
                    code = new JSONObject(result).getInt("err_no");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 0) {
                    // The screen closes only after a success; a failure leaves the inputs in place
                    // for another try.
                    DeviceStore.saveWifiName(SettingNetwork.this, deviceUuid, wifiName);
                    Toast.makeText(SettingNetwork.this, "设置成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(SettingNetwork.this, "设置失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
