/*
 * Lets the user pick a doorbell's ring volume on a seek bar, sends it to the device and applies it
 * locally once the device confirms. onCreate takes the Device from the intent, seeds volume and
 * pendingVolume from it, binds views and registers VolumeResultReceiver. Dragging moves
 * pendingVolume and saveProperty sends it. On an err_no of 0 the receiver promotes it to volume
 * and passes the new value to the store, the shared device list and other screens. The receiver is
 * registered in onCreate and unregistered in onDestroy.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.device.request.DoorbellApi;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceStore;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingDeviceVolume extends BaseActivity {
    @BindView(R.id.btn_right)
    Button mBtnRight;
    @BindView(R.id.param_ring_volume_value)
    TextView mVolumeValue;
    @BindView(R.id.detection_value_sb)
    SeekBar mSB;
    @BindView(R.id.detection_set_views)
    RelativeLayout mSetViews;
    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.setting_tips)
    TextView mTips;
    /**
     * The last volume the device confirmed, while pendingVolume is what the seek bar holds.
     * Example: start at 5 and drag to 8, then save sends 8 and a success reply makes volume 8, so
     * a second save sends nothing; a failure keeps volume at 5, so save can retry.
     */
    int volume = 0;
    int pendingVolume = 0;
    VolumeResultReceiver receiver7 = new VolumeResultReceiver();
    Device device;

    @OnClick(R.id.btn_left)
    void back(){
        finish();
    }
    private void initViews(){
        title.setText(R.string.device_set_volume);
        mBtnRight.setText(R.string.save);

        mSB.setProgress(volume);
        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mVolumeValue.setText("" + i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // pendingVolume changes only when a drag ends; onProgressChanged only updates the
            // label.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                mVolumeValue.setText("" + progress);
                pendingVolume = progress;
            }
        });

        // For devices whose settings can't be edited, the tip shows and the slider is disabled;
        // INVISIBLE hides save but keeps its layout space.
        if(!device.canEditSettings()){
            mTips.setVisibility(View.VISIBLE);
            mBtnRight.setVisibility(View.INVISIBLE);
            mSB.setEnabled(false);
        }

    }

    void registerReceivers(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.setPropertyAction);

        registerReceiver(receiver7,filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_setting_volume);
        ButterKnife.bind(this);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        volume = device.getRingVolume();
        pendingVolume = volume;

        mVolumeValue.setText("" + volume);

        initViews();
        registerReceivers();
    }
    /**
     * The filter sets no condition beyond the action, so every setPropertyAction broadcast reaches
     * this while the screen lives and is treated as the reply to the volume request.
     */
    class VolumeResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String json = intent.getStringExtra("result");
            ProgressDialogManager.dismissDialog();
            // An empty result still dismisses the dialog but shows no toast. Unparsable JSON or a
            // missing err_no leaves errno at -1 and ends in the failure toast.
            if(TextUtils.isEmpty(json)) return;
            int errno = -1;
            try{
                JSONObject jsonStatus = new JSONObject(json);
                errno = jsonStatus.getInt("err_no");
                if(errno == 0) volume = pendingVolume;
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            if(errno == 0){
                // The success work runs only if the device is found in the shared list by equals.
                // When the list is null or empty, or the device isn't in it, nothing is saved and
                // no toast appears.
                if((DoorbellApplication.devices == null) ||(DoorbellApplication.devices.size() <= 0)) return;
                for(int i = 0; i < DoorbellApplication.devices.size();i++){
                    if(DoorbellApplication.devices.get(i).equals(device)){
                        DeviceStore.saveRingVolume(SettingDeviceVolume.this,device.getUuid(),volume);
                        Toast.makeText(SettingDeviceVolume.this,R.string.device_set_success,Toast.LENGTH_LONG).show();
                        DoorbellApi.Companion.getInstance().setRingVolume(SettingDeviceVolume.this,device.getUuid(),""+pendingVolume);
                        DoorbellApplication.devices.get(i).setRingVolume(volume);

                        Intent intent1 = new Intent(DoorbellApplication.changeRingVolumeAction);
                        intent1.putExtra("ringVolume",volume);
                        sendBroadcast(intent1);
                        return;
                    }
                }

            }
            else{
                Toast.makeText(SettingDeviceVolume.this,R.string.device_set_failed,Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver7);
    }
    @OnClick(R.id.btn_right)
    void saveProperty(){
        // Sends only when the slider differs from the last confirmed volume.
        if(volume != pendingVolume){
            DeviceApi.setRingVolume(device.getUuid(),pendingVolume);
        }
    }
}
