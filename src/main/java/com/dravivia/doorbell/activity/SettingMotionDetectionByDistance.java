/*
 * Edits a device's motion detection distance and its ring and motion notification switches.
 * setupViews sizes the zone view from the screen width, applies read-only mode and maps the
 * device's notification mode onto two switches; refreshState derives the distance from the motion
 * sensitivity, lets a stored preference override it, and sets the detection switch, scale and
 * description. The scale reports an index that applyScaleLevel turns into a distance; the save
 * button sends it as the "PIR" property shifted left by 8, resends once after 5 s, and
 * EventReceiver commits it when a set-property result has err_no 0. Notification switch changes
 * take a separate path: saveMode waits 1 s, calls DoorbellApi.setPir, and the callback either
 * broadcasts the new mode or reverts the switches. The initialized flag turns true 300 ms after
 * setup and gates the offline checks.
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
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewForDistance;
import com.dravivia.doorbell.widget.VerticalScaleViewNew;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMotionDetectionByDistance extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.btnRight)
    Button mBtnRight;
    @BindView(R.id.tvDes1)
    TextView mTVDes1;

    @BindView(R.id.sensitivityDetect)
    Switch mSwitchDetection;

    @BindView(R.id.detectLevelTitle)
    TextView mDetectLevelTitle;

    @BindView(R.id.mPIRView)
    MotionDetectionZoneViewForDistance mZoneView;

    @BindView(R.id.occBarView)
    VerticalScaleViewNew mScaleView;
    @BindView(R.id.setViews)
    RelativeLayout mSetViews;
    @BindView(R.id.pirTips)
    TextView mTips;

    @BindView(R.id.switch_ring)
    Switch mSwitchRing;

    @BindView(R.id.switch_motion)
    Switch mSwitchMotion;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;


    @BindView(R.id.notify_motion_divider)
    TextView notifyMotionDivider;

    @BindView(R.id.motion_setting_views)
    RelativeLayout mMotionSettingViews;

    @BindView(R.id.notify_views)
    RelativeLayout mNotifyViews;

    /**
     * Holds only the 5000 ms resend from saveProperty; EventReceiver and onDestroy clear it.
     */
    private Handler handler = new Handler();

    Device device;
    /**
     * Distance confirmed by the device and kept in prefs: 0 means off, otherwise 1, 5, 10 or 15,
     * clamped to 0..15.
     */
    int savedDistance = 0;
    int selectedDistance = 0;
    /**
     * Stays false for 300 ms after setupViews. During that window the offline checks are skipped,
     * so the programmatic setChecked and setValue calls during setup are not refused.
     */
    private boolean initialized = false;
    private Handler delayHandler = new Handler();


    /**
     * For an offline device after initialization, the switch is put back and nothing changes.
     * Otherwise on means distance 15 (scale touchable only if settings are editable) and off means
     * 0 with the scale locked; the zone view follows either way.
     */
    CompoundButton.OnCheckedChangeListener detectionSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (device.getStatus() == 0) {
                if (initialized) {
                    mSwitchDetection.setChecked(!isChecked);
                    Toast.makeText(SettingMotionDetectionByDistance.this, R.string.device_offline, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (isChecked) {
                selectedDistance = 15;
                if (device.canEditSettings()) {
                    mScaleView.setTouchable(true);
                }
            } else {
                selectedDistance = 0;
                mScaleView.setTouchable(false);
            }
            mScaleView.setValue(selectedDistance);

            mZoneView.setPIRDistanceValue(selectedDistance);

        }
    };

    EventReceiver eventReceiver = new EventReceiver();

    /**
     * 1:铃声
     * 2:推送
     * 3:铃声推送
     */
    int notifyMode = 0;
    /**
     * Mode before the last switch change; revertSwitches restores it when a set fails.
     */
    int previousMode = 0;
    /**
     * Set by revertSwitches so that the listener call caused by its own setChecked is swallowed
     * instead of saving again.
     */
    boolean ignoreChange = false;

    private void setupViews() {
        title.setText(R.string.device_motion_title);
        mBtnRight.setText(R.string.save);

        Intent intent = getIntent();
        device = intent.getParcelableExtra("DEVICE_EXTRA");

        int[] size = ScreenUtils.getScreenSize(this);

        // Both sides come from size[0]: the width is 45% of it and the height 90%, so 1080 gives a
        // 486 × 972 view.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mZoneView.getLayoutParams();
        layoutParams.width = (int) (size[0] * 0.45);
        layoutParams.height = (int) (size[0] * 0.9);
        mZoneView.setLayoutParams(layoutParams);

        // Read-only devices keep their values visible but can't move the scale, toggle detection
        // or save.
        if (!device.canEditSettings()) {
            mScaleView.setTouchable(false);
            mTips.setVisibility(View.VISIBLE);
            mSwitchDetection.setEnabled(false);
            mBtnRight.setVisibility(View.GONE);
        }

        mScaleView.setSetValueCallBack(currentValue -> applyScaleLevel(currentValue));

        //设置界面处理
        if (!device.hasMotionSetting()) {
            mMotionSettingViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        if (!device.hasNotifySetting()) {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
        }

        notifyMode = device.getNotificationMode();
        // Modes 3 and 255 both turn both switches on; 1 is ring only, 2 is motion only.
        if (notifyMode == 1 || notifyMode == 3 || notifyMode == 255) {
            mSwitchRing.setChecked(true);
        } else {
            mSwitchRing.setChecked(false);
        }

        if (notifyMode == 2 || notifyMode == 3 || notifyMode == 255) {
            mSwitchMotion.setChecked(true);
        } else {
            mSwitchMotion.setChecked(false);
        }

        // The listeners are attached after the initial setChecked calls, so loading the mode does
        // not trigger a save.
        mSwitchRing.setOnCheckedChangeListener((compoundButton, b) -> onRingChanged(compoundButton, b));
        mSwitchMotion.setOnCheckedChangeListener((compoundButton, b) -> onMotionChanged(compoundButton, b));


        // initialized is raised only after refreshState and the 300 ms delay, so the setup-time
        // switch changes pass the offline check.
        refreshState();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initialized = true;
            }
        }, 300);

    }

    /**
     * Clamps the scale index to 0..3 and maps 0→1, 1→5, 2→10, 3→15. For example, index 2 gives
     * distance 10 and the medium text. It only updates the selection and views; sending waits for
     * the save button.
     */
    private void applyScaleLevel(int currentValue) {
        if (device.getStatus() == 0) {
            if (initialized) {
                Toast.makeText(SettingMotionDetectionByDistance.this, R.string.device_offline, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        int index = currentValue;
        if (index < 0) {
            index = 0;
        }
        if (index > 3) {
            index = 3;
        }
        if (index == 0) {
            selectedDistance = 1;
        } else if (index == 1) {
            selectedDistance = 5;
        } else if (index == 2) {
            selectedDistance = 10;
        } else if (index == 3) {
            selectedDistance = 15;
        } else if (index == 4) {
            selectedDistance = 0;
        }
        mZoneView.setPIRDistanceValue(selectedDistance);
        updateDescription(selectedDistance);
    }

    /**
     * Treats the mode as ring = 1 and motion = 2, with 3 for both and 255 read as both. Turning
     * ring on from 2 gives 3; turning it off from 3 gives 2. Every accepted change is saved at
     * once.
     */
    private void onRingChanged(CompoundButton compoundButton, boolean b) {
        if (ignoreChange) {
            ignoreChange = false;
            return;
        }
        previousMode = notifyMode;
        if (b) {
            if (notifyMode == 0) {
                notifyMode = 1;
            } else if (notifyMode == 1) {
                //保持不变
            } else if (notifyMode == 2) {
                notifyMode = 3;
            } else if (notifyMode == 3 || notifyMode == 255) {
                notifyMode = 3;
            }

        } else {
            if (notifyMode == 0) {
                notifyMode = 0;
            } else if (notifyMode == 1) {
                notifyMode = 0;
            } else if (notifyMode == 2) {
                notifyMode = 2;
            } else if (notifyMode == 3 || notifyMode == 255) {
                notifyMode = 2;
            }

        }
        saveMode(notifyMode);
    }

    /**
     * Mirror of onRingChanged for the motion bit: turning motion on from 1 gives 3, and turning it
     * off from 3 or 255 gives 1.
     */
    private void onMotionChanged(CompoundButton compoundButton, boolean b) {
        if (ignoreChange) {
            ignoreChange = false;
            return;
        }
        previousMode = notifyMode;
        if (b) {
            if (notifyMode == 0) {
                notifyMode = 2;
            } else if (notifyMode == 1) {
                notifyMode = 3;
            } else if (notifyMode == 2) {
                notifyMode = 2;
            } else if (notifyMode == 3 || notifyMode == 255) {
                notifyMode = 3;
            }

        } else {
            if (notifyMode == 0) {
                notifyMode = 0;
            } else if (notifyMode == 1) {
                notifyMode = 1;
            } else if (notifyMode == 2) {
                notifyMode = 0;
            } else if (notifyMode == 3 || notifyMode == 255) {
                notifyMode = 1;
            }

        }
        saveMode(notifyMode);
    }

    /**
     * A result of 0 broadcasts ACTION_SET_NOTIFICATION with the sn and the new mode; any other
     * code restores previousMode through revertSwitches.
     */
    private void onSetResult(int result) {
        ProgressDialogManager.dismissDialog();
        if (result == 0) {
            Intent intent = new Intent("ACTION_SET_NOTIFICATION");
            intent.putExtra("sn", device.getSn());
            intent.putExtra("notification", notifyMode);
            sendBroadcast(intent);
            Toast.makeText(this, R.string.device_set_success, Toast.LENGTH_LONG).show();
        } else {
            revertSwitches();
        }
    }

    /**
     * Hands the result to onSetResult through runOnUiThread so the dialog, switches and toasts are
     * touched on the UI thread.
     */
    private void onSetCallback(int result, Object o) {
        runOnUiThread(() -> onSetResult(result));

    }

    /**
     * Sends the given value for this sn through setPir; the callback's first argument is the
     * result code, where 0 means success.
     */
    private void sendPirValue(int distance) {
        DoorbellApi.Companion.getInstance().setPir(this, device.getSn(), distance, (s, o) -> onSetCallback(s, o));
    }

    /**
     * The request is posted on delayHandler 1000 ms after the dialog appears. onDestroy clears
     * delayHandler, which drops a request still pending.
     */
    private void saveMode(int distance) {
        ProgressDialogManager.showProgress(this, R.string.loading);
        delayHandler.postDelayed(() -> sendPirValue(distance), 1000);
    }

    /**
     * Sensitivity 4→1, 3→5, 2→10, 1→15, anything else 0. That distance shifted left by 8 is the
     * default for the pref, and the pref's upper bits are the distance: sensitivity 2 gives 10,
     * default 2560, and 2560 >> 8 = 10. Runs from setupViews, onResume and device-info broadcasts.
     */
    private void refreshState() {
        int distance = 0;
        int motionSensityLevel = device.getMotionSensitivity();
        if (motionSensityLevel == 4) {
            distance = 1;
        } else if (motionSensityLevel == 3) {
            distance = 5;
        } else if (motionSensityLevel == 2) {
            distance = 10;
        } else if (motionSensityLevel == 1) {
            distance = 15;
        }

        int saved = PrefsStore.getPrefInt(this, "DEVICE_PIR_" + device.getSn(), (distance << 8));
        savedDistance = saved >> 8;
        if (savedDistance > 15) {
            savedDistance = 15;
        }
        if (savedDistance < 0) {
            savedDistance = 0;
        }
        selectedDistance = savedDistance;

        mZoneView.setPIRDistanceValue(selectedDistance);
        mScaleView.setMin(0);
        mScaleView.setMax(3);
        // A stored distance of 0 unchecks detection and locks the scale; otherwise the scale keeps
        // whatever touchability setup gave it.
        if (savedDistance == 0) {
            mSwitchDetection.setChecked(false);
            mScaleView.setTouchable(false);
        } else {
            mSwitchDetection.setChecked(true);
        }
        mScaleView.setValue(savedDistance);
        mSwitchDetection.setOnCheckedChangeListener(detectionSwitchListener);

        updateDescription(selectedDistance);
    }

    /**
     * 0 is closed, 1 is high, 5 or 10 is medium, and every other value (15) is low.
     */
    private void updateDescription(int value) {
        if (value == 0) {
            mTVDes1.setText(R.string.param_pir_close);
        } else if (value == 1) {
            mTVDes1.setText(R.string.param_pir_high_new);
        } else if (value == 5 || value == 10) {
            mTVDes1.setText(R.string.param_pir_medium_new);
        } else {
            mTVDes1.setText(R.string.param_pir_low_new);
        }
    }

    /**
     * Listens for both result actions plus device-info updates; EventReceiver tells them apart by
     * action and by the "cmd" field.
     */
    void registerEventReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.savePropertyAction);
        filter.addAction(DoorbellApplication.setPropertyAction);
        filter.addAction(DoorbellApplication.updateDeviceInfoAction);
        registerReceiver(eventReceiver, filter);
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_motion_detection_setting_by_distance);
        ButterKnife.bind(this);
        // The device is read here and read again at the start of setupViews.
        device = getIntent().getParcelableExtra("DEVICE_EXTRA");

        setupViews();
        registerEventReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending 5 s resend, a pending 1 s setPir and the initialized toggle before
        // unregistering the receiver.
        handler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(eventReceiver);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate on first start, so the state is applied twice on launch.
        refreshState();
    }

    /**
     * Last PIR value sent, as distance << 8 (distance 10 is 2560); on success it is what gets
     * written to prefs.
     */
    int pendingValue = 0;

    @OnClick(R.id.btnRight)
    void saveProperty() {
        // Only a changed distance is sent: once now, and again after 5000 ms unless EventReceiver
        // cancels the resend when a result arrives.
        if (savedDistance != selectedDistance) {
            pendingValue = selectedDistance << 8;
            ProgressDialogManager.showProgress(this, R.string.loading);
            DeviceApi.setProperty(device.getSn(), "PIR", pendingValue);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DeviceApi.setProperty(device.getSn(), "PIR", pendingValue);
                }
            }, 5000);
        }
    }

    class EventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A device-info update only re-reads the state, and only when its sn matches this
            // device; the dialog is left alone.
            if (intent.getAction().equals(DoorbellApplication.updateDeviceInfoAction)) {
                String sn = intent.getStringExtra("sn");
                if (!TextUtils.isEmpty(sn) && device.getSn().equals(sn)) {
                    refreshState();
                }
                return;
            }
            String result = intent.getStringExtra("result");
            ProgressDialogManager.dismissDialog();

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int error = jsonObject.getInt("err_no");
                    // set-property results commit the distance and show a toast. save-property
                    // results trigger saveProperty with pendingValue and no toast. A missing
                    // err_no throws, is caught, and leaves the state unchanged.
                    if (jsonObject.has("cmd")) {
                        if (jsonObject.get("cmd").equals("set-property")) {
                            ProgressDialogManager.dismissDialog();
                            if (error == 0) {
                                savedDistance = selectedDistance;
                                PrefsStore.putPrefInt(SettingMotionDetectionByDistance.this, "DEVICE_PIR_" + device.getSn(), pendingValue);

                                Toast.makeText(SettingMotionDetectionByDistance.this, R.string.device_set_success, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SettingMotionDetectionByDistance.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
                            }
                        } else if (jsonObject.get("cmd").equals("save-property")) {
                            DeviceApi.saveProperty(device.getSn(), "PIR", pendingValue);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any non-empty result cancels the pending 5000 ms resend.
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Restores notifyMode from previousMode and sets both switches to match. ignoreChange makes
     * the next listener call skip saving, then a failure toast is shown.
     */
    void revertSwitches() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogManager.dismissDialog();
                ignoreChange = true;
                notifyMode = previousMode;
                if (notifyMode == 1 || notifyMode == 3 || notifyMode == 255) {
                    mSwitchRing.setChecked(true);
                } else {
                    mSwitchRing.setChecked(false);
                }

                if (previousMode == 2 || previousMode == 3 || previousMode == 255) {
                    mSwitchMotion.setChecked(true);
                } else {
                    mSwitchMotion.setChecked(false);
                }

                Toast.makeText(SettingMotionDetectionByDistance.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
            }
        });

    }
}
