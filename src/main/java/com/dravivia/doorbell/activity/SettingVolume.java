/*
 * Shows one device's ring volume on a seek bar and lets users who may edit send a new value to the
 * device. onCreate reads the device id and edit flag from the intent, registers the result
 * receiver, then fills the views from the locally stored device info. A save sends the bar's value
 * through DeviceApi only when it differs from the last confirmed value. The result then arrives as
 * a broadcast, and VolumeResultReceiver closes the progress dialog and updates the confirmed
 * value. savedVolume and pendingVolume carry state from the save click to that receiver.
 */
package com.dravivia.doorbell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.model.DeviceInfo;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceStore;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingVolume extends BaseActivity {

    @BindView(R.id.activity_title) TextView title;
    @BindView(R.id.btn_right) Button mBtnRight;
    /**
     * Device id from UUID_EXTRA; getStringExtra yields null when the extra is absent. It keys both
     * the DeviceStore lookup and the setProperty call.
     */
    String uuid;
    @BindView(R.id.volume_value) TextView mVolumeValue;
    @BindView(R.id.volume_sb)
    SeekBar mSB;
    @BindView(R.id.setting_tips) TextView mTips;

    /**
     * Last volume known to be on the device. It starts at 0 and stays 0 when no DeviceInfo is
     * stored, and changes only after a reply with err_no 0.
     */
    int savedVolume = 0;
    /**
     * Value sent by the latest save; the receiver reads it when the reply arrives, so a second
     * save before then replaces it.
     */
    int pendingVolume;
    /**
     * From ROLE_EXTRA, defaulting to false, so the screen is read-only unless the caller passes
     * true.
     */
    boolean canEdit;
    VolumeResultReceiver volumeReceiver = new VolumeResultReceiver();

    /**
     * The receiver handles every broadcast with savePropertyAction, whatever property it concerns.
     */
    void registerVolumeReceiver() {
        IntentFilter ift = new IntentFilter();
        ift.addAction(DoorbellApplication.savePropertyAction);
        registerReceiver(volumeReceiver, ift);
    }

    @OnClick(R.id.btn_left) void back() {
        this.finish();
    }

    private void setupViews() {
        title.setText("音量设置");
        mBtnRight.setText("保存");
        // If no DeviceInfo is stored for uuid, savedVolume keeps its initial 0, so both the label
        // and the bar start at 0.
        DeviceInfo deviceInfo = DeviceStore.getDeviceInfo(this, uuid);
        if (deviceInfo != null) {
            savedVolume = deviceInfo.getRingVolume();
        }
        mVolumeValue.setText(savedVolume+"");
        // The progress is set before the listener is attached, so no callback fires for the
        // initial value; the label was set explicitly just above.
        mSB.setProgress(savedVolume);
        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Keeps the label in step with every progress change, including during a drag and
                // changes not made by the user.
                mVolumeValue.setText(i+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Read-only mode still shows the current value but hides save, freezes the bar and shows
        // the tip text.
        if (!canEdit) {
            mBtnRight.setVisibility(View.GONE);
            mSB.setEnabled(false);
            mTips.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏文字变黑
        setContentView(R.layout.activity_volume_setting);
        ButterKnife.bind(this);

        uuid = getIntent().getStringExtra("UUID_EXTRA");
        canEdit = getIntent().getBooleanExtra("ROLE_EXTRA", false);

        // Registered here and unregistered in onDestroy; the two must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerVolumeReceiver();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(volumeReceiver);
    }

    /**
     * Example: savedVolume 5 and bar at 5 gives only the toast, with no request; bar at 8 sets
     * pendingVolume to 8, shows the progress dialog and sends ring_volume 8. The dialog is closed
     * by the receiver.
     */
    @OnClick(R.id.btn_right) void saveProperty() {
        pendingVolume = mSB.getProgress();
        if (savedVolume != pendingVolume) {
            ProgressDialogManager.showProgress(SettingVolume.this, R.string.loading);
            DeviceApi.setProperty(uuid, "ring_volume", pendingVolume);
        } else {
            Toast.makeText(this, "无需保存", Toast.LENGTH_LONG).show();
        }

    }

    class VolumeResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or empty result still closes the dialog, but shows no toast and changes no
            // state.
            String result = intent.getStringExtra("result");
            ProgressDialogManager.dismissDialog();
            if (!android.text.TextUtils.isEmpty(result)) {
                // Stays -1 when the result is not JSON or lacks err_no (getInt throws), which
                // leads to the failure toast.
                int errNo = -1;
                try {
                    JSONObject resultObj = new JSONObject(result);
                    errNo = resultObj.getInt("err_no");
                    if (errNo == 0) {
                        //remember the saved volume
                        savedVolume = pendingVolume;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (errNo == 0) {
                    // Persists the confirmed volume locally for this uuid. Because savedVolume now
                    // equals it, saving the same value again only shows the no-change toast.
                    DeviceStore.saveHttpProperties(SettingVolume.this, uuid, -1, pendingVolume);
                    Toast.makeText(SettingVolume.this, "设置成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SettingVolume.this, "设置失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
