/*
 * Shows and edits a device's motion sensitivity as one stored level: 0 for off, or 1 to 3 for the
 * low, medium and high bands. onCreate binds the views, reads the device from the intent, then
 * loadState copies the level saved in DeviceStore onto the switch and seek bar. setSensitivity is
 * the one place that maps a 0–100 progress to a band and redraws the labels. The save button turns
 * the switch and progress into selectedLevel and sends it only when it differs from savedLevel.
 * The answer comes back as a broadcast to SetResultReceiver, which commits the level on err_no 0;
 * the receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceInfo;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceStore;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMotionDetection extends BaseActivity {
    @BindView(R.id.btnRight)
    Button mBtnRight;
    @BindView(R.id.imgLevel1)
    ImageView mImgLevel1;
    @BindView(R.id.imgLevel2)
    ImageView mImgLevel2;
    @BindView(R.id.imgLevel3)
    ImageView mImgLevel3;
    @BindView(R.id.tvDes1)
    TextView mTVDes1;
    @BindView(R.id.tvDes2)
    TextView mTVDes2;
    @BindView(R.id.tvDes3)
    TextView mTVDes3;
    @BindView(R.id.sb)
    SeekBar mSB;
    @BindView(R.id.dectionValue)
    TextView mDetectionValueTV;
    @BindView(R.id.tipViews)
    LinearLayout mTipViews;
    @BindView(R.id.switchBtn)
    Switch mSwitch;
    @BindView(R.id.setViews)
    RelativeLayout mSetViews;
    @BindView(R.id.pirTips)
    TextView mTips;
    @BindView(R.id.title)
    TextView title;

    /**
     * Read from the "DEVICE_EXTRA" intent extra in onCreate before loadState runs, since loadState
     * and the receiver both dereference it.
     */
    Device device;
    /**
     * Last level the device confirmed: 0 off, 1 low, 2 medium, 3 high. saveProperty compares
     * against it to skip needless requests.
     */
    int savedLevel = 0;
    /**
     * Set by saveProperty and copied into savedLevel only when the result broadcast reports err_no
     * 0.
     */
    int selectedLevel = 0;

    SetResultReceiver resultReceiver = new SetResultReceiver();

    /**
     * Needs the ButterKnife bindings and device in place. If DeviceStore has nothing for the sn,
     * the views keep their layout defaults and savedLevel stays 0.
     */
    private void loadState() {
        title.setText(R.string.device_motion_title);
        //获取当前sn的感应等级
        DeviceInfo deviceInfo = DeviceStore.loadDeviceState(this, device.getSn());
        if (deviceInfo != null) {
            savedLevel = deviceInfo.getPirLevel();
            // Any stored value other than 0, 1 or 2 falls to the last branch and shows as high,
            // with progress 100.
            if (savedLevel == 0) {
                //显示关闭
                mSwitch.setChecked(false);
                mDetectionValueTV.setVisibility(View.GONE);
                mSetViews.setVisibility(View.GONE);
                mTipViews.setVisibility(View.GONE);
            } else {
                //显示打开和等级
                mSwitch.setChecked(true);
                if (savedLevel == 1) {
                    setSensitivity(0, true);
                } else if (savedLevel == 2) {
                    setSensitivity(50, true);
                } else {
                    setSensitivity(100, true);
                }
            }
        }

        mBtnRight.setText(R.string.save);

        // While dragging, only the labels follow the thumb (changeProgress false). On release the
        // bar snaps to its band's value, so releasing at 40 lands on 50 (medium).
        mSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                setSensitivity(progress, false);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int progress = seekBar.getProgress();
                setSensitivity(progress, true);

            }
        });

        // Only toggles the detail views; the level is not recomputed until save, where the switch
        // state decides between 0 and a band.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                if (isChecked) {
                    mDetectionValueTV.setVisibility(View.VISIBLE);
                    mSetViews.setVisibility(View.VISIBLE);
                    mTipViews.setVisibility(View.VISIBLE);
                } else {
                    mDetectionValueTV.setVisibility(View.GONE);
                    mSetViews.setVisibility(View.GONE);
                    mTipViews.setVisibility(View.GONE);
                }
            }
        });

        // Read-only devices keep the loaded values visible but lose the save button and input, and
        // get the tip text instead.
        if (!device.canEditSettings()) {
            mBtnRight.setVisibility(View.GONE);
            mSB.setEnabled(false);
            mSwitch.setEnabled(false);
            mTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bands are ≤33 low, 34–65 medium, ≥66 high. For example, 66 is high and snaps to 100 when
     * changeProgress is true. saveProperty repeats these same thresholds, so the snapped values 0,
     * 50 and 100 give levels 1, 2 and 3.
     */
    private void setSensitivity(int sensitivityValue, boolean changeProgress) {
        if (sensitivityValue <= 33) {
            mDetectionValueTV.setText(R.string.param_sensitive_low);
            mImgLevel1.setVisibility(View.VISIBLE);
            mImgLevel2.setVisibility(View.GONE);
            mImgLevel3.setVisibility(View.GONE);
            mTVDes1.setTextColor(getResources().getColor(R.color.black_color));
            mTVDes2.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes3.setTextColor(getResources().getColor(R.color.main_top_text));

            if (changeProgress) {
                mSB.setProgress(0);
            }
        } else if ((sensitivityValue > 33) && (sensitivityValue < 66)) {
            mDetectionValueTV.setText(R.string.param_sensitive_medium);
            mImgLevel1.setVisibility(View.GONE);
            mImgLevel2.setVisibility(View.VISIBLE);
            mImgLevel3.setVisibility(View.GONE);
            mTVDes1.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes2.setTextColor(getResources().getColor(R.color.black_color));
            mTVDes3.setTextColor(getResources().getColor(R.color.main_top_text));

            if (changeProgress) {
                mSB.setProgress(50);
            }
        } else {
            mDetectionValueTV.setText(R.string.param_sensitive_good);
            mImgLevel1.setVisibility(View.GONE);
            mImgLevel2.setVisibility(View.GONE);
            mImgLevel3.setVisibility(View.VISIBLE);
            mTVDes1.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes2.setTextColor(getResources().getColor(R.color.main_top_text));
            mTVDes3.setTextColor(getResources().getColor(R.color.black_color));

            if (changeProgress) {
                mSB.setProgress(100);
            }
        }
    }


    /**
     * The receiver only listens for savePropertyAction and expects a JSON string in the "result"
     * extra.
     */
    void registerResultReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.savePropertyAction);
        registerReceiver(resultReceiver, filter);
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

        setContentView(R.layout.activity_motion_detection_setting);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        device = intent.getParcelableExtra("DEVICE_EXTRA");
        loadState();
        registerResultReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; it runs on every destroy, so registration must
        // stay unconditional.
        unregisterReceiver(resultReceiver);
    }

    @OnClick(R.id.btnRight)
    void saveProperty() {
        if (!mSwitch.isChecked()) {
            selectedLevel = 0;
        } else {
            int progress = mSB.getProgress();
            if (progress <= 33) {
                selectedLevel = 1;
            } else if (progress > 33 && progress < 66) {
                selectedLevel = 2;
            } else {
                selectedLevel = 3;

            }
        }

        // When the level is unchanged, no dialog is shown and nothing is sent.
        if (savedLevel != selectedLevel) {
            ProgressDialogManager.showProgress(this, R.string.loading);
            //设置PIR等级
            DeviceApi.setProperty(device.getSn(), "PIR", selectedLevel);
        }
    }

    class SetResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            ProgressDialogManager.dismissDialog();

            // An empty result only closes the progress dialog: no toast, nothing stored.
            if (!TextUtils.isEmpty(result)) {
                // Starts at -1 so that a parse error or a missing err_no key is reported as a
                // failure.
                int error = -1;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    error = jsonObject.getInt("err_no");
                    if (error == 0) {
                        savedLevel = selectedLevel;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On success the level is written locally under the device sn first, then pushed
                // to the device with saveProperty.
                if (error == 0) {
                    //保存PIR设置到本地
                    DeviceStore.savePirSetting(SettingMotionDetection.this, device.getSn(), savedLevel);
                    DeviceApi.saveProperty(device.getSn(), "PIR", selectedLevel);
                    Toast.makeText(SettingMotionDetection.this, R.string.device_set_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SettingMotionDetection.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
