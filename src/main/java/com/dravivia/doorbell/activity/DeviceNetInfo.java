/*
 * Shows network details for one device received under "DEVICE_EXTRA" and lets the owner change how
 * it connects. The change-Wi-Fi row opens AddDeviceOpenWiFi and the Wi-Fi name row opens
 * SettingNetwork; anyone else gets a refusal toast. A receiver registered in onCreate and
 * unregistered in onDestroy watches only for deletion broadcasts. When the deleted uuid matches,
 * the screen closes, with a confirmation dialog first if it is the top activity. No transfer
 * broadcast is handled here, so the owner flag keeps the value it arrived with.
 */
package com.dravivia.doorbell.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.BaseActivity;
import com.ren68.rexing.R;

public class DeviceNetInfo extends BaseActivity {

    @BindView(R.id.activity_title)
    TextView mTitle;

    /**
     * Read once in onCreate and used by the click handlers and the receiver for the owner check
     * and the uuid match.
     */
    Device device;
    /**
     * The same instance is registered and later unregistered, which unregisterReceiver requires.
     */
    DeviceDeletedReceiver deletedReceiver=new DeviceDeletedReceiver();

    public void registerDeletionReceiver() {
        IntentFilter intentFilter=new  IntentFilter();
        // Only the deletion action is registered; broadcasts stay deliverable while the screen is
        // paused, until onDestroy.
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        registerReceiver(deletedReceiver,intentFilter);
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.net_info_wifi_change_views)
    void changeNetWork() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
            // Tags this launch with the change-Wi-Fi value under the AP-mode origin key and passes
            // the uuid, not the whole device.
            intent.putExtra(DoorbellApplication.apModeFromTypeKey, DoorbellApplication.apModeFromChangeWifiKey);
            intent.putExtra("UUID_EXTRA",device.getUuid());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.param_no_modify, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.net_info_wifi_speed_views)
    void testSpeed() {
    }

    @OnClick(R.id.net_info_wifi_check_views)
    void check() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_device_net_info);
        // Must follow setContentView so the bound views exist; the Wi-Fi name row below is looked
        // up afterwards with findViewById for the same reason.
        ButterKnife.bind(this);

        mTitle.setText(R.string.device_net);
        // Set before the receiver is registered, so device is in place before onReceive can run.
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");

        registerDeletionReceiver();
        // the Wi-Fi row: the name and password the device joins, set through the cloud
        findViewById(R.id.net_info_wifi_name_value).setOnClickListener(v -> {
            // Same owner gate and toast as changeNetWork, but attached here through a lambda
            // instead of the binding class.
            if (device.isOwner()) {
                startActivity(new Intent(this, SettingNetwork.class).putExtra("UUID_EXTRA", device.getUuid()));
            } else {
                Toast.makeText(this, R.string.param_no_modify, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(deletedReceiver);
    }


    private class DeviceDeletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())){
                String deleteUdid=intent.getStringExtra("udid");
                // Broadcasts for other devices are ignored; a missing "udid" extra compares as
                // unequal.
                if (device.getUuid().equals(deleteUdid)){
                    Activity topActivity=AppActivityManager.getInstance().getTopActivity();
                    // Only show the dialog while this screen is in front; otherwise just close it
                    if (topActivity!=null&&topActivity instanceof DeviceNetInfo){
                        final AlertDialog dialog = new AlertDialog.Builder(DeviceNetInfo.this).create();
                        String deviceName="";
                        // The name comes from a probe Device holding only the deleted uuid, found
                        // with indexOf and thus through Device.equals. A null or empty list, or a
                        // miss, leaves the title as the prefix alone.
                        if (DoorbellApplication.devices!=null&&DoorbellApplication.devices.size()>0){
                            Device d=new Device();
                            d.setUuid(deleteUdid);
                            int index=DoorbellApplication.devices.indexOf(d);
                            if (index>=0){
                                deviceName=DoorbellApplication.devices.get(index).getName();
                            }
                        }

                        dialog.setTitle(getResources().getString(R.string.dev_manager_remove)+deviceName);
                        dialog.setButton(dialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog1, int which) {
                                dialog.dismiss();
                                DeviceNetInfo.this.finish();
                            }
                        });
                        // An outside touch does not dismiss it; OK both dismisses it and closes
                        // the screen.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }else {
                        // Not on top, so the screen closes quietly instead of showing a dialog
                        // over another screen.
                        DeviceNetInfo.this.finish();
                    }
                }
            }
        }
    }
}
