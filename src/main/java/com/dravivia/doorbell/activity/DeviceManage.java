/*
 * Shows the management menu for one device, which arrives as a parcelable under "DEVICE_EXTRA" and
 * is read once in onCreate. Row taps open the transfer, volume, rename and share screens.
 * Transfer, rename and share go ahead only when the held device reports it belongs to this user as
 * owner; otherwise a toast explains the refusal. A receiver is registered in onCreate and
 * unregistered in onDestroy. A transfer broadcast clears the owner flag on the held device. A
 * deletion broadcast for this device's uuid closes the screen, with a dialog first when this
 * screen is on top.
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
import java.util.ArrayList;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.ShareEmail;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.BaseActivity;
import com.ren68.rexing.R;

public class DeviceManage extends BaseActivity {

    /**
     * Filled by DeviceManage_ViewBinding when ButterKnife.bind runs in onCreate; it is null before
     * that and after unbind.
     */
    @BindView(R.id.activity_title)
    TextView title;

    /**
     * Shared by the click handlers and the receiver; the receiver may flip its owner flag, which
     * changes what later taps allow.
     */
    Device device;
    /**
     * Created with the activity so the same instance is registered in onCreate and unregistered in
     * onDestroy; unregistering an instance that was never registered would throw.
     */
    DeviceDeletedReceiver deletedReceiver=new DeviceDeletedReceiver();
    /**
     * Listens for both the transfer action and the deletion action; registering in onCreate keeps
     * it active while the screen is paused or stopped, until onDestroy.
     */
    public void registerDeletionReceiver() {
        IntentFilter intentFilter=new  IntentFilter();
        intentFilter.addAction(DoorbellApplication.transferDeviceAction);
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        registerReceiver(deletedReceiver,intentFilter);
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_device_manage);
        // Must follow setContentView, since binding looks up the title and the click rows inside
        // the inflated layout and fails if any is missing.
        ButterKnife.bind(this);

        device = getIntent().getParcelableExtra("DEVICE_EXTRA");

        title.setText(R.string.device_manager);

        registerDeletionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the single registration made in onCreate.
        unregisterReceiver(deletedReceiver);
    }

    @OnClick(R.id.device_manage_transfer_views)
    void openTransfer() {
        // After a transfer broadcast this check fails for the rest of the screen's life, since the
        // receiver clears the flag on this same object.
        if (device.isOwner()) {
            Intent intent = new Intent(DeviceManage.this, TransferDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", device);
            // The transfer screen gets an empty share-email list under its own key, alongside the
            // device.
            intent.putExtra("EXTRA_SHARE_EMAIL_LIST", new ArrayList<ShareEmail>());
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.param_no_transfer, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.device_manage_volume_views)
    void openVolume() {
        Intent intent = new Intent(DeviceManage.this, SettingVolume.class);
        // Only the uuid and the owner flag travel, so the volume screen gets the role as a boolean
        // instead of the whole device; unlike the other rows, this one has no owner gate.
        intent.putExtra("UUID_EXTRA", device.getUuid());
        intent.putExtra("ROLE_EXTRA", device.isOwner());
        startActivity(intent);
    }

    @OnClick(R.id.pro_edit_name_views)
    void renameDevice() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, RenameDevice.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            // A duration of 1 is the value of Toast.LENGTH_LONG.
            Toast.makeText(this, R.string.param_no_operator, 1).show();
        }
    }

    @OnClick(R.id.device_manage_share_views)
    void selectWayToShare() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, ShareDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.device_share_authority, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Inner, non-static class so it can read and change device and call finish on the enclosing
     * activity.
     */
    private class DeviceDeletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DoorbellApplication.transferDeviceAction.equals(intent.getAction())){
                // Only the held device's flag changes, so the owner-gated rows start showing their
                // refusal toasts.
                device.setOwner(false);
            }else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())){
                String deleteUdid=intent.getStringExtra("udid");
                // Broadcasts for other devices are ignored; a missing "udid" extra compares as
                // unequal.
                if (device.getUuid().equals(deleteUdid)){
                    Activity topActivity=AppActivityManager.getInstance().getTopActivity();
                    // Only show the dialog while this screen is in front; otherwise just close it
                    if (topActivity!=null&&topActivity instanceof DeviceManage){
                        final AlertDialog dialog = new AlertDialog.Builder(DeviceManage.this).create();
                        String deviceName="";
                        // The name comes from the shared device list. A probe Device carrying only
                        // the deleted uuid is looked up with indexOf, so a hit depends on
                        // Device.equals. If the list is null or empty, or indexOf returns -1,
                        // deviceName keeps its initial value and the title shows the prefix alone.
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
                                DeviceManage.this.finish();
                            }
                        });
                        // An outside touch does not dismiss the dialog, leaving OK as the button
                        // that closes both it and the screen.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }else {
                        // When another screen is in front, this one closes without a prompt, so
                        // the user never comes back to a deleted device.
                        DeviceManage.this.finish();
                    }
                }
            }
        }
    }
}
