/*
 * Lets the user set a doorbell's motion (PIR) distance level and its ring and motion notification
 * mode. onCreate binds the views, reads the Device from the intent and calls initViews, which lays
 * out the zone view and wires the scale and switches. refreshPirState loads the level from
 * preferences, falling back to the device's own PIR level, and runs again on each resume and on a
 * device-info broadcast for the same serial. Save sends the level through DeviceApi and
 * SettingReceiver applies the broadcast result, while each notification switch change is sent
 * through DoorbellApi and rolled back if it fails.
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
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.dravivia.doorbell.widget.VerticalScaleViewByDistanceForDoorbell;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMotionDetectionByDistanceForDoorbell extends BaseActivity {
    Device device;
    /**
     * Holds the 5 s PIR resend posted by saveProperty; SettingReceiver and onDestroy clear it.
     */
    private Handler delayHandler = new Handler();
    /**
     * Holds the delayed notify-mode send from sendNotifyMode; onDestroy clears it so no request
     * goes out after the screen closes.
     */
    private Handler notifyHandler = new Handler();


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
    MotionDetectionZoneViewByDistanceForDoorbell mZoneView;
    @BindView(R.id.scale_view)
    VerticalScaleViewByDistanceForDoorbell mScaleView;
    @BindView(R.id.detection_switch)
    Switch mSwitchDetection;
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
     * savedLevel is the level last loaded or confirmed by the device (0 to 15) and pirLevel is the
     * one shown now; saveProperty sends only when they differ.
     */
    int savedLevel = 0;
    int pirLevel = 0;
    /**
     * Stays false for the first 300 ms after initViews, so switch and scale changes made during
     * setup skip the offline check and its toast.
     */
    private boolean ready = false;
    private Handler initHandler = new Handler();
    /**
     * Turning detection on sets level 15 and turning it off sets 0, updating scale, zone and label
     * together; the scale only becomes touchable again on devices that support PIR.
     */
    CompoundButton.OnCheckedChangeListener detectionSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Status 0 is treated as offline: the switch is flipped back, a toast shows, and
            // pirLevel keeps its old value.
            if (device.getStatus() == 0 && ready) {
                mSwitchDetection.setChecked(!isChecked);
                Toast.makeText(SettingMotionDetectionByDistanceForDoorbell.this, R.string.device_offline, Toast.LENGTH_SHORT).show();
                return;
            }
            if (isChecked) {
                pirLevel = 15;
                if (device.isPirSupported()) {
                    mScaleView.setTouchable(true);
                }

            } else {
                pirLevel = 0;
                mScaleView.setTouchable(false);
            }

            mScaleView.setValue(pirLevel);
            mZoneView.setPIRDistanceValue(pirLevel);
            updateDescription(pirLevel);


        }
    };
    /**
     * The level shifted left by 8 bits, both as sent and as stored under DEVICE_PIR_<sn>; level 5
     * gives 1280.
     */
    int pendingValue = 0;

    SettingReceiver settingReceiver = new SettingReceiver();

    /**
     * 0 means no notifications, 1 ring, 2 motion and 3 both; 0xff is read as both when the
     * switches are set.
     */
    int notifyMode = 0;
    int previousNotifyMode = 0;
    /**
     * Set by restoreSwitchStates so that the first switch callback its setChecked calls cause is
     * swallowed rather than sent to the device.
     */
    boolean suppressCallback = false;

    /**
     * The layout, feature checks and listeners below all read device, so it is loaded first.
     */
    private void initViews() {
        mBtnRight.setText(R.string.save);
        title.setText(R.string.device_motion_title);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        int screenSize[] = ScreenUtils.getScreenSize(this);


        // Width is 40% and height 80% of the first value ScreenUtils.getScreenSize returns; with
        // 1080 that gives 432 by 864 px.
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        mLayoutParams.width = (int) (screenSize[0] * 0.4);
        mLayoutParams.height = (int) (screenSize[0] * 0.8);
        mZoneView.setLayoutParams(mLayoutParams);

        // A device without PIR support gets a read-only scale, a visible tip and a disabled
        // detection switch.
        if (!device.isPirSupported()) {
            mScaleView.setTouchable(false);
            mTips.setVisibility(View.VISIBLE);
            mSwitchDetection.setEnabled(false);
        }


        // Scale drags go to onScaleValueChanged, which turns the scale position into a PIR level.
        mScaleView.setSetValueCallBack((value) -> {
            onScaleValueChanged(value);

        });
        if (!device.isMotionSettingSupported()) {
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }
        // Either unsupported feature also hides the divider the two rows share.
        if (!device.isNotifySupported()) {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }
        // The switches are set here, before their listeners are attached below, so loading them
        // sends nothing to the device.
        notifyMode = device.getNotifyMode();
        if (notifyMode == 1 || notifyMode == 3 || notifyMode == 0xff) {
            mSwitchRing.setChecked(true);
        } else {
            mSwitchRing.setChecked(false);
        }

        if (notifyMode == 2 || notifyMode == 3 || notifyMode == 0xff) {
            mSwitchMotion.setChecked(true);
        } else {
            mSwitchMotion.setChecked(false);
        }
        mSwitchRing.setOnCheckedChangeListener((button, b) -> {
            onRingChanged(button, b);
        });
        mSwitchMotion.setOnCheckedChangeListener((button, b) -> {
            onMotionChanged(button, b);
        });

        refreshPirState();
        // After this delay every switch or scale change is checked against the device's online
        // status.
        initHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
            }
        }, 300);
    }

    /**
     * Clamps the position to 0..3 and maps 0 to level 1, 1 to 5, 2 to 15 and 3 to 0; position 1
     * thus gives level 5 and the medium label. Only pirLevel and the views change; nothing is sent
     * until save.
     */
    private void onScaleValueChanged(int value) {
        if (device.getStatus() == 0 && ready) {
            Toast.makeText(this, R.string.device_offline, Toast.LENGTH_SHORT).show();
            return;
        }
        if (value < 0) value = 0;
        if (value > 3) value = 3;
        if (value == 0) {
            pirLevel = 1;
        } else if (value == 1) {
            pirLevel = 5;
        } else if (value == 2) {
            pirLevel = 15;
        } else if (value == 3) {
            pirLevel = 0;
        }
        mZoneView.setPIRDistanceValue(pirLevel);
        updateDescription(pirLevel);
    }

    /**
     * Sets or clears the ring part (1) of notifyMode and keeps the motion part; on with mode 2
     * gives 3, off with 3 or 0xff gives 2. A mode outside these cases is sent unchanged.
     */
    private void onRingChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressCallback) {
            suppressCallback = false;
            return;
        }
        // Kept so restoreSwitchStates can put both switches back if the request fails.
        previousNotifyMode = notifyMode;
        if (isChecked) {
            switch (notifyMode) {
                case 0:
                    notifyMode = 1;
                    break;
                case 1:
                    notifyMode = 1;
                    break;
                case 2:
                    notifyMode = 3;
                    break;
                case 3:
                case 0xff:
                    notifyMode = 3;
                    break;
            }
        } else {
            switch (notifyMode) {
                case 0:
                    notifyMode = 0;
                    break;
                case 1:
                    notifyMode = 0;
                    break;
                case 2:
                    notifyMode = 2;
                    break;
                case 3:
                case 0xff:
                    notifyMode = 2;
                    break;
            }

        }
        sendNotifyMode(notifyMode);
    }

    /**
     * Same scheme for the motion part (2): on with mode 1 gives 3, off with 3 or 0xff gives 1.
     */
    private void onMotionChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressCallback) {
            suppressCallback = false;
            return;
        }
        previousNotifyMode = notifyMode;
        if (isChecked) {
            switch (notifyMode) {
                case 0:
                    notifyMode = 2;
                    break;
                case 1:
                    notifyMode = 3;
                    break;
                case 2:
                    notifyMode = 2;
                    break;
                case 3:
                case 0xff:
                    notifyMode = 3;
                    break;
            }
        } else {
            switch (notifyMode) {
                case 0:
                    notifyMode = 0;
                    break;
                case 1:
                    notifyMode = 1;
                    break;
                case 2:
                    notifyMode = 0;
                    break;
                case 3:
                case 0xff:
                    notifyMode = 1;
                    break;
            }

        }
        sendNotifyMode(notifyMode);
    }


    /**
     * On success, broadcasts ACTION_SET_NOTIFICATION with the serial and new mode and shows a
     * toast; any nonzero errNo rolls both switches back to previousNotifyMode.
     */
    private void handleSetResult(int errNo) {
        ProgressDialogManager.dismissDialog();
        if (errNo == 0) {
            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
            intent.putExtra("sn", device.getSn());
            intent.putExtra("notification", notifyMode);
            sendBroadcast(intent);
            Toast.makeText(this, R.string.device_set_success, Toast.LENGTH_LONG).show();
        } else {
            restoreSwitchStates();
        }
    }

    /**
     * Moves the result onto the UI thread before it touches the dialog, toasts and switches.
     */
    private void onSetPropertyCallback(final int errNo, final Object result) {
        runOnUiThread(() -> {
            handleSetResult(errNo);
        });
    }


    /**
     * Sends value for this device's serial through DoorbellApi; on this screen it carries the
     * notify mode, and the reply goes to onSetPropertyCallback.
     */
    private void sendPirProperty(int value) {
        DoorbellApi.Companion.getInstance().setProperty(this, device.getSn(), value, (errNo, result) -> {
            onSetPropertyCallback(errNo, result);
        });
    }

    /**
     * Progress shows at once but the request goes out 1 s later. onDestroy drops a send still
     * waiting.
     */
    private void sendNotifyMode(int value) {
        ProgressDialogManager.showProgress(this, R.string.loading);
        notifyHandler.postDelayed(() -> {
            sendPirProperty(value);
        }, 1000);
    }


    /**
     * The device's own level maps 3 to 1, 2 to 5, 1 to 15 and anything else to 0, and only serves
     * as the default when nothing is stored under DEVICE_PIR_<sn>.
     */
    private void refreshPirState() {
        int v;
        if (device.getPirLevel() == 3) {
            v = 1;
        } else if (device.getPirLevel() == 2) {
            v = 5;
        } else if (device.getPirLevel() == 1) {
            v = 15;
        } else {
            v = 0;
        }
        // Stored values keep the level above the low 8 bits, so the default is shifted up and the
        // result shifted down; device level 2 gives default 1280, which reads back as 5.
        savedLevel = PrefsStore.getPrefInt(this, "DEVICE_PIR_" + device.getSn(), v << 8);
        PrefsStore.getPrefInt(this, "DEVICE_PIR_DURATION_" + device.getSn(), 0);

        savedLevel = savedLevel >> 8;
        // Clamped to 0..15, the highest level this screen uses.
        if (savedLevel > 15) {
            savedLevel = 15;
        }
        if (savedLevel < 0) {
            savedLevel = 0;
        }
        pirLevel = savedLevel;
        mZoneView.setPIRDistanceValue(pirLevel);

        mScaleView.setMin(0);
        mScaleView.setMax(3);

        // On calls after the first, the listener is already attached. A switch change here then
        // runs detectionSwitchListener, which resets pirLevel to 15 or 0, so pirLevel and the zone
        // are taken from savedLevel again before setValue below.
        if (savedLevel == 0) {
            mSwitchDetection.setChecked(false);
            mScaleView.setTouchable(false);
        } else {
            mSwitchDetection.setChecked(true);
        }
        pirLevel = savedLevel;
        mZoneView.setPIRDistanceValue(pirLevel);
        mScaleView.setValue(pirLevel);

        // Attached last so that on the first run the setChecked calls above don't reach the
        // listener.
        mSwitchDetection.setOnCheckedChangeListener(detectionSwitchListener);
        updateDescription(pirLevel);
        return;
    }

    /**
     * 0 shows off, 1 high, 5 or 10 medium, and any other value, such as 15, low.
     */
    private void updateDescription(int pirLevel) {
        if (pirLevel == 0) {
            mTVDes1.setText(R.string.param_pir_close);
        } else if (pirLevel == 1) {
            mTVDes1.setText(R.string.param_pir_high_new);
        } else if (pirLevel == 5 || pirLevel == 10) {
            mTVDes1.setText(R.string.param_pir_medium_new);
        } else {
            mTVDes1.setText(R.string.param_pir_low_new);
        }
    }


    /**
     * All three actions go to settingReceiver, registered in onCreate and unregistered in
     * onDestroy.
     */
    void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.savePropertyAction);
        filter.addAction(DoorbellApplication.setPropertyAction);
        filter.addAction(DoorbellApplication.updateDeviceInfoAction);
        registerReceiver(settingReceiver, filter);
    }

    /**
     * notifyMode returns to previousNotifyMode and both switches are set from it by the same rule
     * initViews uses.
     */
    void restoreSwitchStates() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogManager.dismissDialog();
                // Only the switch the user toggled differs from previousNotifyMode, and setChecked
                // calls the listener only when the state changes, so one suppressed callback
                // covers the rollback.
                suppressCallback = true;
                notifyMode = previousNotifyMode;
                if (notifyMode == 1 || notifyMode == 3 || notifyMode == 0xff) {
                    mSwitchRing.setChecked(true);
                } else {
                    mSwitchRing.setChecked(false);
                }

                if (previousNotifyMode == 2 || previousNotifyMode == 3 || previousNotifyMode == 0xff) {
                    mSwitchMotion.setChecked(true);
                } else {
                    mSwitchMotion.setChecked(false);
                }
                Toast.makeText(SettingMotionDetectionByDistanceForDoorbell.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Wired to btn_left by the binding class.
     */
    @OnClick
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_motion_detection_setting_by_distance_d);
        // Must run before initViews, which uses every bound view.
        ButterKnife.bind(this);
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");
        initViews();
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the pending callbacks keeps a PIR resend or notify send from running after the
        // activity is gone.
        delayHandler.removeCallbacksAndMessages(null);
        notifyHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(settingReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate, and each return to the screen resets pirLevel to
        // savedLevel, dropping an unsaved level.
        refreshPirState();
    }

    /**
     * Wired to btn_right by the binding class; the progress dialog stays until SettingReceiver
     * gets a result.
     */
    @OnClick
    void saveProperty() {
        if (savedLevel != pirLevel) {
            // Level 15 gives 3840.
            pendingValue = pirLevel << 8;
            ProgressDialogManager.showProgress(this, R.string.loading);
            DeviceApi.setProperty(device.getSn(), "PIR", pendingValue);
            // The same request goes out again after 5 s unless SettingReceiver clears delayHandler
            // first.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceApi.setProperty(device.getSn(), "PIR", pendingValue);
                }
            }, 5000);

        }
    }

    class SettingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the level only for this device's serial; missing or other serials are
            // ignored.
            if (intent.getAction().equals(DoorbellApplication.updateDeviceInfoAction)) {
                String sn = intent.getStringExtra("sn");
                if (!TextUtils.isEmpty(sn) && device.getSn().equals(sn)) {
                    refreshPirState();
                }
                return;
            }

            // Any non-empty result, even one that fails to parse, cancels the 5 s retry.
            String result = intent.getStringExtra("result");
            // Either of the other two actions dismisses the progress, even without a result.
            ProgressDialogManager.dismissDialog();
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsObj = new JSONObject(result);
                    int err_no = jsObj.getInt("err_no");
                    if (jsObj.has("cmd")) {
                        if (jsObj.get("cmd").equals("set-property")) {
                            ProgressDialogManager.dismissDialog();
                            if (err_no == 0) {
                                // Stores pendingValue so refreshPirState reads this level back; a
                                // failure only shows a toast and leaves pirLevel unlike
                                // savedLevel, so another save resends it.
                                savedLevel = pirLevel;
                                PrefsStore.putPrefInt(SettingMotionDetectionByDistanceForDoorbell.this, "DEVICE_PIR_" + device.getSn(), pendingValue);
                                Toast.makeText(SettingMotionDetectionByDistanceForDoorbell.this, R.string.device_set_success, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SettingMotionDetectionByDistanceForDoorbell.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
                            }
                        } else if (jsObj.get("cmd").equals("save-property")) {
                            // A save-property result triggers a save request with the same
                            // pendingValue.
                            DeviceApi.saveProperty(device.getSn(), "PIR", pendingValue);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                delayHandler.removeCallbacksAndMessages(null);
            }
        }
    }
}
