/*
 * Lets the user set a doorbell's night fill light to off, auto or one of four brightness steps,
 * and sends the choice to the device. The level is coded as 0 for off, 1 for auto and 25, 50, 75
 * or 100 for the steps. onCreate restores the last confirmed level from DeviceStore, marks it and
 * sets the switch. Row taps and the switch change only pendingLevel and save sends it. On an
 * err_no of 0, FillLightResultReceiver copies it into ledLevel and the store.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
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

public class SettingFillLight extends BaseActivity {
    @BindView(R.id.btn_right)
    Button mRigthBtn;
    @BindView(R.id.led_mode_switch)
    Switch mSwitch;
    @BindView(R.id.activity_title)
    TextView mTitle;
    @BindView(R.id.led_mode_level_1_img)
    ImageView mLEDModeImg1;
    @BindView(R.id.led_mode_level_2_img)
    ImageView mLEDModeImg2;
    @BindView(R.id.led_mode_level_3_img)
    ImageView mLEDModeImg3;
    @BindView(R.id.led_mode_level_4_img)
    ImageView mLEDModeImg4;
    @BindView(R.id.led_mode_level_auto_img)
    ImageView mLEDModeImgAuto;
    @BindView(R.id.led_mode_level_views)
    LinearLayout mLevelViews;

    /**
     * The last level the device confirmed; it is loaded in onCreate and changed only by a success
     * reply.
     */
    int ledLevel = 0;
    /**
     * Starts at 0 (off), matching ledLevel, until a stored state, a level tap or the switch
     * replaces it. save sends whatever value it holds.
     */
    int pendingLevel = 0;
    /**
     * The level saved when the switch went off, so switching on again restores it. It starts at 0,
     * so turning the switch on from an off start leaves pendingLevel at 0 until a row is tapped.
     */
    int levelBeforeOff = 0;
    String uuid;

    FillLightResultReceiver receiver8 = new FillLightResultReceiver();

    @OnClick(R.id.btn_left)
    void back(){
        finish();
    }
    @OnClick(R.id.btn_right)
    void save(){
        DeviceApi.setFillLightLevel(uuid,pendingLevel);
    }
    @OnClick(R.id.led_mode_level_1)
    void setLEDModeLevel1(){
        // Each row stores its code and moves the mark; nothing is sent until save.
        pendingLevel = 25;
        showLedLevel(R.id.led_mode_level_1);
    }
    @OnClick(R.id.led_mode_level_2)
    void setLEDModeLevel2(){
        pendingLevel = 50;
        showLedLevel(R.id.led_mode_level_2);
    }
    @OnClick(R.id.led_mode_level_3)
    void setLEDModeLevel3(){
        pendingLevel = 75;
        showLedLevel(R.id.led_mode_level_3);
    }
    @OnClick(R.id.led_mode_level_4)
    void setLEDModeLevel4(){
        pendingLevel = 100;
        showLedLevel(R.id.led_mode_level_4);
    }
    @OnClick(R.id.led_mode_level_auto)
    void setLEDModeAuto(){
        pendingLevel = 1;
        showLedLevel(R.id.led_mode_level_auto);
    }
    /**
     * All five marks are hidden first so that at most one shows; an id that matches no case leaves
     * all of them hidden.
     */
    void showLedLevel(int id){
        mLEDModeImgAuto.setVisibility(View.GONE);
        mLEDModeImg1.setVisibility(View.GONE);
        mLEDModeImg2.setVisibility(View.GONE);
        mLEDModeImg3.setVisibility(View.GONE);
        mLEDModeImg4.setVisibility(View.GONE);
        switch (id){
            case R.id.led_mode_level_1:
                mLEDModeImg1.setVisibility(View.VISIBLE);
                break;
            case R.id.led_mode_level_2:
                mLEDModeImg2.setVisibility(View.VISIBLE);
                break;
            case R.id.led_mode_level_3:
                mLEDModeImg3.setVisibility(View.VISIBLE);
                break;
            case R.id.led_mode_level_4:
                mLEDModeImg4.setVisibility(View.VISIBLE);
                break;
            case R.id.led_mode_level_auto:
                mLEDModeImgAuto.setVisibility(View.VISIBLE);
                break;
        }
    }
    void registerResultReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.setPropertyAction);

        registerReceiver(receiver8,filter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_fill_light_setting);
        ButterKnife.bind(this);
        registerResultReceiver();
        uuid = getIntent().getStringExtra("UUID_EXTRA");

        mTitle.setText(R.string.led_night_title);
        // The listener is attached before the stored state is applied, so the setChecked calls
        // below run it whenever they change the state. With the values set there, it leaves
        // pendingLevel as it is.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    mLevelViews.setVisibility(View.VISIBLE);
                    // Example: stored level 50. Switching off makes levelBeforeOff 50 and
                    // pendingLevel 0, so save would send 0. Switching on again finds pendingLevel
                    // 0 and restores 50.
                    if(pendingLevel == 0) pendingLevel = levelBeforeOff;
                }
                else{
                    mLevelViews.setVisibility(View.GONE);
                    // Switching off means level 0. Switching back on restores the level that
                    // is still marked.
                    levelBeforeOff = pendingLevel;
                    pendingLevel = 0;
                }

            }
        });
        DeviceInfo deviceInfo = DeviceStore.loadDeviceState(this, uuid);
        if (deviceInfo != null) {
            // Without stored state, ledLevel stays 0, so the screen shows off and pendingLevel
            // stays 0 to match.
            pendingLevel = ledLevel = deviceInfo.getLedLevel();
        }
        // Only the six known codes are handled; any other stored value matches no case and leaves
        // the switch and views as the layout set them.
        switch (ledLevel){
            case 0:
                mLevelViews.setVisibility(View.GONE);
                mSwitch.setChecked(false);
                break;
            case 1:
                mLevelViews.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                mLEDModeImgAuto.setVisibility(View.VISIBLE);
                break;
            case 25:
                mLevelViews.setVisibility(View.VISIBLE);
                mLEDModeImg1.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                break;
            case 50:
                mLevelViews.setVisibility(View.VISIBLE);
                mLEDModeImg2.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                break;
            case 75:
                mLevelViews.setVisibility(View.VISIBLE);
                mLEDModeImg3.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                break;
            case 100:
                mLevelViews.setVisibility(View.VISIBLE);
                mLEDModeImg4.setVisibility(View.VISIBLE);
                mSwitch.setChecked(true);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver8);
    }

    /**
     * The filter sets no condition beyond the action, so any setPropertyAction broadcast reaches
     * this receiver while the screen lives.
     */
    class FillLightResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String json = intent.getStringExtra("result");
            ProgressDialogManager.dismissDialog();
            // An empty result only dismisses the dialog. A failed parse leaves errno at -1, so the
            // failure toast shows.
            if(TextUtils.isEmpty(json)) return;
            int errno = -1;
            try{
                JSONObject jsonStatus = new JSONObject(json);
                errno = jsonStatus.getInt("err_no");
                if(errno == 0)ledLevel = pendingLevel;
            }
            catch (JSONException e){
                e.printStackTrace();
            }
            if(errno == 0){
                // After a success, ledLevel already equals pendingLevel, so the stored value is
                // the confirmed one.
                DeviceStore.saveLedMode(SettingFillLight.this, uuid, pendingLevel);
                Toast.makeText(SettingFillLight.this,R.string.device_set_success,Toast.LENGTH_LONG).show();

            }
            else{
                Toast.makeText(SettingFillLight.this,R.string.device_set_failed,Toast.LENGTH_LONG).show();
            }
        }
    }
}
