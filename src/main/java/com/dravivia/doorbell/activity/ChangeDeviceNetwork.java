/*
 * Offers two ways to move a doorbell device onto another Wi-Fi network: an AP-mode setup screen
 * and a remote-change screen. The Device arrives as a parcelable extra in onCreate. A receiver
 * registered there and removed in onDestroy keeps its status and work status current from
 * device-state broadcasts, so the click handlers check fresh values. Each handler either starts
 * the next screen with the device uuid, device type and a change-Wi-Fi origin flag, or shows a
 * toast.
 */
package com.dravivia.doorbell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;
import com.ren68.rexing.R;

import java.util.ArrayList;

public class ChangeDeviceNetwork extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_right)
    Button btnRight;
    Device device;

    @BindView(R.id.change_by_ap_views_tips)
    TextView mChangeByAPTips;
    @BindView(R.id.change_by_ap_views)
    RelativeLayout mChangeByAPViews;

    /**
     * Created with the activity so that the same instance registered in onCreate can be passed to
     * unregisterReceiver in onDestroy.
     */
    DeviceListReceiver deviceReceiver = new DeviceListReceiver();
    void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.deviceStateAction);
        registerReceiver(deviceReceiver, filter);
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.change_by_ap_views)
    void changeNetworkByAPMode() {
        // A work status of 6 blocks the AP path and shows the firmware-update tip instead of
        // opening the setup screen.
        if (device.getWorkStatus() != 6) {
            Intent intent2 = new Intent(ChangeDeviceNetwork.this, AddDeviceOpenWiFi.class);
            intent2.putExtra(DoorbellApplication.apModeFromTypeKey, DoorbellApplication.apModeFromChangeWifiKey);
            intent2.putExtra("UUID_EXTRA", device.getUuid());
            intent2.putExtra(DoorbellApplication.addDeviceTypeKey, device.getDeviceType());
            startActivity(intent2);
        } else {
            Toast.makeText(ChangeDeviceNetwork.this, R.string.firmware_update_tips, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.change_by_remote_views)
    void changeNetworkByRemoteMode() {
        // The remote path needs both conditions: work status other than 6 and status equal to 2.
        // Any other combination, for example status 1 with work status 0, shows the busy toast.
        if (device.getWorkStatus() != 6 && device.getStatus() == 2) {
            Intent intent3 = new Intent(ChangeDeviceNetwork.this, ChangeDeviceNetworkByRemote.class);
            intent3.putExtra(DoorbellApplication.apModeFromTypeKey, DoorbellApplication.apModeFromChangeWifiKey);
            intent3.putExtra("UUID_EXTRA", device.getUuid());
            intent3.putExtra(DoorbellApplication.addDeviceTypeKey, device.getDeviceType());
            startActivity(intent3);
        } else {
            Toast.makeText(ChangeDeviceNetwork.this, R.string.device_busy, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_change_device_network);
        ButterKnife.bind(this);

        // The click handlers and the receiver dereference device without a null check, so the
        // launching intent is expected to carry DEVICE_EXTRA.
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        title.setText(R.string.change_network_title);
        btnRight.setVisibility(View.INVISIBLE);
        registerReceivers();

        // Network mode 1 hides both the AP option and its tip, which leaves only the remote option
        // on screen.
        if (device.getNetworkMode() == 1) {
            mChangeByAPViews.setVisibility(View.GONE);
            mChangeByAPTips.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceivers in onCreate; the receiver is registered exactly once per
        // activity instance.
        unregisterReceiver(deviceReceiver);
    }

    class DeviceListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                ArrayList<Device> devices;
                // A missing or empty list leaves the held device unchanged.
                if ((devices = intent.getParcelableArrayListExtra("devices")) != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        Device newDevice = devices.get(i);
                        // The device is matched by uuid, and only its status and work status are
                        // copied, so the other fields keep their values from launch; the loop
                        // stops at the first match.
                        if (newDevice.getUuid().equals(device.getUuid())) {
                            device.setStatus(newDevice.getStatus());
                            device.setWorkStatus(newDevice.getWorkStatus());
                            break;
                        }
                    }
                }
            }
        }
    }
}
