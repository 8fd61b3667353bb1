/*
 * Lets the user pick a PIR detection level on a vertical scale and toggle ring and motion
 * notifications for the device passed in the DEVICE_EXTRA intent extra. Scale changes go through
 * setLevel, which redraws the sector in the zone view and updates the level text. Save sends the
 * level shifted left by 8 as the "PIR" property through DeviceApi, and sends it again after 5 s
 * unless a non-empty result broadcast arrives first. Switch changes update the notification mode
 * and send it through DoorbellApi after a 1 s delay; a failed send rolls the switches back. PIR
 * results arrive as broadcasts to MotionResultReceiver, and the stored level is reloaded from
 * preferences on every resume and on each device-info update for this serial.
 */
package com.dravivia.doorbell.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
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
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneView;
import com.dravivia.doorbell.widget.SectorZoneView.SectorZoneBuilder;
import com.dravivia.doorbell.widget.VerticalScaleView;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMotionDetectionNew extends BaseActivity {
    /**
     * Device whose settings are shown, read from the intent in onCreate and again in initViews;
     * both reads dereference it at once, so the extra must be present.
     */
    Device device;
    /**
     * Main-thread handler that carries the delayed notification sends and the PIR repeat;
     * onDestroy clears everything queued on it.
     */
    private Handler handler = new Handler();

    @BindView(R.id.btn_right)
    Button mBtnRight;

    @BindView(R.id.detection_set_views)
    RelativeLayout mSetViews;

    @BindView(R.id.detect_level_title)
    TextView mDetectLevelTitle;

    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.setting_tips)
    TextView mTips;
    @BindView(R.id.detect_level_1_tv)
    TextView mTVDes1;

    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.zone_view)
    MotionDetectionZoneView mZoneView;
    @BindView(R.id.scale_view)
    VerticalScaleView mScaleView;
    @BindView(R.id.scale_view_start_tips)
    TextView mScaleViewStartTips;
    @BindView(R.id.scale_view_end_tips)
    TextView mScaleViewEndTips;
    /**
     * Level last loaded from preferences or confirmed by a successful set-property result; Save
     * sends only when selectedLevel differs from it.
     */
    int currentLevel = 0;
    /**
     * Level chosen on the scale, clamped to 1..maxLevel by setLevel; Save turns maxLevel into 0
     * before sending.
     */
    int selectedLevel = 0;
    int maxLevel = 26;
    /**
     * Notification mode as this class reads it: 1 and 3 turn mSwitchRing on, 2 and 3 turn
     * mSwitchMotion on, 255 turns both on and 0 neither.
     */
    int mode = 0;

    @BindView(R.id.main_notify)
    Switch mSwitchRing;

    @BindView(R.id.main_notify_motion)
    Switch mSwitchMotion;

    @BindView(R.id.motion_setting_views)
    RelativeLayout mMotionSettingViews;

    @BindView(R.id.main_notify_motion_divider)
    TextView notifyMotionDivider;

    @BindView(R.id.main_notify_views)
    RelativeLayout mNotifyViews;

    /**
     * Mode before the latest toggle, restored by showSetFailure when the send fails.
     */
    int previousMode = 0;
    /**
     * Raised before the rollback calls setChecked so the next listener call is swallowed instead
     * of scheduling another send; the listener that consumes it clears it.
     */
    boolean ignoreSwitchEvents = false;
    /**
     * Sectors indexed by level - 1; they are built once for maxLevel in initViews, before setLevel
     * or loadSavedLevel index into them.
     */
    SectorZoneBuilder.Sector[] sectors;

    private void initViews() {
        title.setText(R.string.device_motion_title);
        mBtnRight.setText(R.string.save);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        if (DoorbellApplication.isArgusAstroOrBoston(device.getDeviceType())) {
            maxLevel = 26;
        }
        // The scale's end labels show 1 and maxLevel through the param_approx format.
        mScaleViewStartTips.setText(String.format(getResources().getString(R.string.param_approx), "1"));
        mScaleViewEndTips.setText(String.format(getResources().getString(R.string.param_approx), "" + (maxLevel)));
        sectors = new SectorZoneBuilder().buildSectors(maxLevel);
        int[] screen = ScreenUtils.getScreenSize(this);

        // The zone view is sized from screen[0] alone, width 45 % and height 90 % of it; for
        // example, 1080 gives 486 by 972.
        RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) mZoneView.getLayoutParams());
        lp.width = (int) (0.45 * screen[0]);
        lp.height = (int) (screen[0] * 0.9); //use width for height
        mZoneView.setLayoutParams(lp);

        // Each unsupported section is hidden together with the divider between the two sections.
        if (!device.supportsMotionSettings()) {
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        if (!device.supportsNotifySettings()) {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        // Without PIR support the scale cannot be dragged and a tip is shown; otherwise a status
        // of 0 puts the scale in its offline state.
        if (!device.supportsPirSetting()) {
            mScaleView.setTouchable(false);
            mTips.setVisibility(View.VISIBLE);
        } else //offline device
        {
            if (device.getStatus() == 0) {
                mScaleView.setDeviceOffline(true);
            }
        }

        // Every value the scale reports goes through setLevel, which clamps it and redraws the
        // zone.
        mScaleView.setSetValueCallBack(value -> setLevel(value));

        // The switch states come from the device's stored mode, and the listeners are attached
        // only after setChecked, so this setup schedules no sends.
        mode = device.getNotification();

        if (mode == 1 || mode == 3 || mode == 255) {
            mSwitchRing.setChecked(true);
        } else {
            mSwitchRing.setChecked(false);
        }

        if (mode == 2 || mode == 3 || mode == 255) {
            mSwitchMotion.setChecked(true);
        } else {
            mSwitchMotion.setChecked(false);
        }

        mSwitchRing.setOnCheckedChangeListener((buttonView, isChecked) -> onRingToggled(buttonView, isChecked));
        mSwitchMotion.setOnCheckedChangeListener((buttonView, isChecked) -> onMotionToggled(buttonView, isChecked));
    }

    /**
     * Clamps the level to 1..maxLevel so the sector index stays in range; for example, 0 selects
     * sectors[0], and 30 with maxLevel 26 selects sectors[25]. It then records the level and
     * refreshes the text. Nothing is sent until Save.
     */
    private void setLevel(int level) {

        if (level < 1) {
            level = 1;
        }
        if (level > maxLevel) {
            level = maxLevel;
        }
        mZoneView.setZone(sectors[level - 1].start, sectors[level - 1].end);
        selectedLevel = level;
        updateLevelText(level);
    }

    /**
     * Turning ring on adds it to the mode (0 to 1, 2 to 3, 3 or 255 to 3), and turning it off
     * removes it (1 to 0, 3 or 255 to 2). Other values pass through unchanged and are still sent.
     * The old mode is kept for rollback.
     */
    private void onRingToggled(CompoundButton buttonView, boolean isChecked) {
        if (ignoreSwitchEvents) {
            ignoreSwitchEvents = false;
            return;
        }
        previousMode = mode;
        if (isChecked) {
            if (mode == 0) {
                mode = 1;
            } else if (mode == 1) {

            } else if (mode == 2) {
                mode = 3;
            } else if (mode == 255 || mode == 3) {
                mode = 3;
            }
        } else {
            if (mode == 0) {
                mode = 0;
            } else if (mode == 1) {
                mode = 0;
            } else if (mode == 2) {
                mode = 2;
            } else if (mode == 255 || mode == 3) {
                mode = 2;
            }
        }

        scheduleSend(mode);
    }

    /**
     * Same pattern for motion. On gives 0 to 2, 1 to 3, and 3 or 255 to 3. Off gives 2 to 0, and 3
     * or 255 to 1.
     */
    private void onMotionToggled(CompoundButton buttonView, boolean isChecked) {
        if (ignoreSwitchEvents) {
            ignoreSwitchEvents = false;
            return;
        }
        previousMode = mode;
        if (isChecked) {
            if (mode == 0) {
                mode = 2;
            } else if (mode == 1) {
                mode = 3;
            } else if (mode == 2) {
                mode = 2;
            } else if (mode == 255 || mode == 3) {
                mode = 3;
            }
        } else {
            if (mode == 0) {
                mode = 0;
            } else if (mode == 1) {
                mode = 1;
            } else if (mode == 2) {
                mode = 0;
            } else if (mode == 255 || mode == 3) {
                mode = 1;
            }
        }

        scheduleSend(mode);
    }

    /**
     * Runs on the UI thread. Code 0 broadcasts ACTION_SET_NOTIFICATION with the serial and the
     * current mode field; any other code rolls the switches back through showSetFailure.
     */
    private void onSetPropertyResult(int code) {
        ProgressDialogManager.dismissDialog();
        if (code == 0) {
            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
            intent.putExtra("sn", device.getSn());
            intent.putExtra("notification", mode);
            sendBroadcast(intent);
            Toast.makeText(this, R.string.device_set_success, Toast.LENGTH_LONG).show();
        } else {
            showSetFailure();
        }
    }

    /**
     * Moves the DoorbellApi callback result onto the UI thread; data is not used.
     */
    private void postSetPropertyResult(int code, Object data) {

        runOnUiThread(() -> onSetPropertyResult(code));

    }

    private void sendPropertyRequest(int mode) {
        // Sends the mode captured when scheduleSend ran, not the field's value at send time.
        DoorbellApi.Companion.getInstance().setNotification(this, device.getSn(), mode, (code, data) -> {
            postSetPropertyResult(code, data);
        });
    }

    /**
     * Shows the progress dialog at once and sends one second later; each toggle queues its own
     * send, and the result handler dismisses the dialog.
     */
    private void scheduleSend(int mode) {
        ProgressDialogManager.showProgress(this, R.string.loading);
        handler.postDelayed(() -> {
            sendPropertyRequest(mode);
        }, 1000L);
    }


    private void loadSavedLevel() {
        // When no preference is stored, the default is the device's PIR level shifted left by 8,
        // the same layout Save writes.
        int saved = PrefsStore.getPrefInt(this, "DEVICE_PIR_" + device.getSn(), device.getPirLevel() << 8);
        // Stored values 1, 2 and 3 map to a third, two thirds and all of maxLevel, which with 26
        // is 8, 17 and 26. Any other value holds the level in bits 8 and up; for example, 2560
        // gives 10.
        if (saved == 1) {
            currentLevel = maxLevel / 3;
        } else if (saved == 2) {
            currentLevel = maxLevel * 2 / 3;
        } else if (saved == 3) {
            currentLevel = maxLevel;
        } else {
            currentLevel = saved >> 8;
        }

        // selectedLevel takes the decoded value before the clamping below.
        selectedLevel = currentLevel;

        if (currentLevel > maxLevel) {
            currentLevel = maxLevel;
        }

        if (currentLevel < 0) {
            currentLevel = 0;
        }

        int new_index = currentLevel - 1;
        if (new_index < 0) {
            new_index = 0;
        }
        // Level 0 is drawn at the top of the scale with the last sector, matching the close text
        // that updateLevelText shows for both 0 and maxLevel.
        if (currentLevel == 0) {
            currentLevel = maxLevel;
            new_index = maxLevel - 1;
        }

        mZoneView.setZone(sectors[new_index].start, sectors[new_index].end);
        mScaleView.setMin(0);
        mScaleView.setMax(maxLevel);
        mScaleView.setValue(currentLevel);
        mScaleView.setInterval(5);
        mScaleView.setTextOffset(20);
        updateLevelText(selectedLevel);
    }

    /**
     * Bands: 0 or at least maxLevel shows the close text with an empty title, 1 to 8 high, 9 to 15
     * medium, and 16 up to maxLevel - 1 low. The title gets the sensitivity word followed by " -
     * ".
     */
    private void updateLevelText(int level) {
        if (level >= maxLevel || level == 0) {
            mTVDes1.setText(R.string.param_pir_close);
            mDetectLevelTitle.setText("");
            return;
        }

        if (level <= 8) {
            mTVDes1.setText(R.string.param_pir_high_new);
            mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_good) + " - ");
        } else if (level <= 15) {
            mTVDes1.setText(R.string.param_pir_medium_new);
            mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_medium) + " - ");
        } else {
            mTVDes1.setText(R.string.param_pir_low_new);
            mDetectLevelTitle.setText(getResources().getString(R.string.param_sensitive_low) + " - ");
        }
    }

    /**
     * Last PIR value sent, the level shifted left by 8. The repeat and the save-property reply
     * reuse it, and the receiver stores it on success.
     */
    int pendingValue = 0;

    /**
     * The delayed second "PIR" send posted by saveProperty, if any.
     */
    private Runnable pirRepeat;

    @OnClick(R.id.btn_right)
    void saveProperty() {
        // The top level is sent as 0, the value that loadSavedLevel and updateLevelText treat as
        // closed.
        if (selectedLevel == maxLevel) {
            selectedLevel = 0;
        }

        // An unchanged level sends nothing. Otherwise the value goes out immediately and again
        // after 5 s; for example, level 12 sends 12 << 8 = 3072.
        if (currentLevel != selectedLevel) {
            ProgressDialogManager.showProgress(this, R.string.loading);
            pendingValue = ((selectedLevel << 8));
            DeviceApi.setProperty(device.getSn(), "PIR", pendingValue);

            pirRepeat = new Runnable() {
                @Override
                public void run() {
                    DeviceApi.setProperty(device.getSn(), "PIR", pendingValue);
                }
            };
            handler.postDelayed(pirRepeat, 5 * 1000);
        }
    }

    MotionResultReceiver resultReceiver = new MotionResultReceiver();

    /**
     * Handles three actions. A device-info update for this serial reloads the stored level, and
     * set-property or save-property results carry a JSON string with err_no and cmd in the result
     * extra.
     */
    class MotionResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(DoorbellApplication.updateDeviceInfoAction)) {

                String sn = intent.getStringExtra("sn");
                // Updates for other serials, or without a serial, are ignored.
                if (!TextUtils.isEmpty(sn) && device.getSn().equals(sn)) {

                    loadSavedLevel();
                }
                return;
            }

            String result = intent.getStringExtra("result");
            // The dialog is dismissed for every result broadcast, even one without a result
            // string.
            ProgressDialogManager.dismissDialog();
            if (!TextUtils.isEmpty(result)) {

                try {
                    JSONObject object = new JSONObject(result);
                    // getInt throws when err_no is missing or not numeric; the catch only logs,
                    // and the repeat is still cancelled below.
                    int code = object.getInt("err_no");
                    if (object.has("cmd")) {
                        // A successful set-property makes the selection the new baseline and
                        // stores pendingValue under DEVICE_PIR_ plus the serial, where
                        // loadSavedLevel reads it back.
                        if (object.get("cmd").equals("set-property")) {
                            ProgressDialogManager.dismissDialog();
                            if (code == 0) {
                                currentLevel = selectedLevel;
                                PrefsStore.putPrefInt(SettingMotionDetectionNew.this, "DEVICE_PIR_" + device.getSn(), pendingValue);
                                Toast.makeText(SettingMotionDetectionNew.this, R.string.device_set_success, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SettingMotionDetectionNew.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
                            }
                        } else if (object.get("cmd").equals("save-property")) {
                            // A save-property reply triggers DeviceApi.saveProperty with the same
                            // PIR value.
                            DeviceApi.saveProperty(device.getSn(), "PIR", pendingValue);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clears the pending 5 s repeat once a non-empty result arrives.
                if (pirRepeat != null) {
                    handler.removeCallbacks(pirRepeat);
                }
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so results are received even while the
     * screen is paused.
     */
    void registerReceivers6() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.savePropertyAction);
        filter.addAction(DoorbellApplication.setPropertyAction);
        filter.addAction(DoorbellApplication.updateDeviceInfoAction);
        registerReceiver(resultReceiver, filter);
    }

    /**
     * Restores mode and both switches from previousMode with the same mapping as initViews.
     * ignoreSwitchEvents is raised first so the setChecked calls don't schedule a new send.
     */
    void showSetFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogManager.dismissDialog();
                ignoreSwitchEvents = true;
                mode = previousMode;
                if (previousMode == 1 || previousMode == 3 || previousMode == 255) {
                    mSwitchRing.setChecked(true);
                } else {
                    mSwitchRing.setChecked(false);
                }

                if (previousMode == 2 || previousMode == 3 || previousMode == 255) {
                    mSwitchMotion.setChecked(true);
                } else {
                    mSwitchMotion.setChecked(false);
                }
                Toast.makeText(SettingMotionDetectionNew.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    /**
     * setContentView must precede ButterKnife.bind, and binding must precede initViews, which uses
     * the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.activity_motion_detection_setting_new);
        ButterKnife.bind(this);

        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        if (DoorbellApplication.isArgusAstroOrBoston(device.getDeviceType())) {
            maxLevel = 26;
        }

        initViews();
        registerReceivers6();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending notification sends and the PIR repeat so none runs after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(resultReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored level each time the screen comes to the front.
        loadSavedLevel();
    }
}
