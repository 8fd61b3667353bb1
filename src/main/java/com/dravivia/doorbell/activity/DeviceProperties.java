/*
 * Shows one doorbell device's details and lets its owner change settings from a single screen.
 * initViews copies the Device carried by the launching intent into fields. Each onResume asks the
 * device API for fresh properties, saves them through DeviceStore, and redraws the storage,
 * battery and version rows from that stored state. The ring and motion switches are folded into
 * one notifyState code that is sent to the server and rolled back if the request fails. A
 * DeviceReceiver registered in onCreate and unregistered in onDestroy keeps the shown device in
 * step with broadcasts about formatting, status, upgrades, renames, volume, time zone and
 * deletion.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.device.request.DoorbellApi;
import app.device.request.EventSink;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceInfo;
import com.dravivia.doorbell.pay.inapp.BillingInAppActivity;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceStore;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.util.ServerApi;
import com.dravivia.doorbell.widget.BackExitProgressDialog;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.github.ybq.android.spinkit.SpinKitView;
import com.ren68.rexing.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields below are filled by ButterKnife.bind in onCreate, so no method may touch them
 * before that call.
 */
public class DeviceProperties extends BaseActivity {

    @BindView(R.id.device_properties_mac_value)
    TextView mMacAddressValue;

    @BindView(R.id.device_properties_wifi_name_value)
    TextView mWiFiNameValue;
    @BindView(R.id.device_properties_wifi_singal_value)
    TextView mWiFiStatusValue;
    @BindView(R.id.device_properties_wifi_singal_status)
    ImageView mWifiSingleStatus;
    @BindView(R.id.device_properties_device_name)
    TextView deviceName;
    @BindView(R.id.device_properties_UUID_num)
    TextView mUUIDNum;
    @BindView(R.id.device_properties_mcu_tips)
    TextView mMCUVerTips;

    @BindView(R.id.device_properties_mcu_version)
    TextView mMCUVersion;
    @BindView(R.id.device_properties_firmware_tips)
    TextView mFirmwareVerTips;
    @BindView(R.id.device_properties_firmware_version)
    TextView mFirmwareVersion;
    @BindView(R.id.device_properties_battery_img)
    ImageView mBatteryLevelImg;
    @BindView(R.id.device_properties_battery_progress)
    ProgressBar mBatteryProgressbar;
    @BindView(R.id.device_properties_status_progress)
    SpinKitView mStatusProgressbar;
    @BindView(R.id.device_properties_battery_value)
    TextView mBatteryLevel;
    @BindView(R.id.device_properties_SDCard_total)
    TextView mSDCardTotal;
    @BindView(R.id.device_properties_SDCard_remain)
    TextView mSDCardRemain;
    @BindView(R.id.device_properties_mcu_views)
    RelativeLayout mMCUVerViews;
    @BindView(R.id.device_properties_firmware_views)
    RelativeLayout mFirmwareVerViews;
    @BindView(R.id.device_properties_format_SDCard_views)
    RelativeLayout mFormatSDCardViews;
    @BindView(R.id.device_properties_remain_SDCard_views)
    RelativeLayout mSDCardRemainViews;
    @BindView(R.id.device_properties_upgrade_btn)
    Button mUpgradeBtn;
    @BindView(R.id.device_properties_cover)
    ImageView mCover;
    @BindView(R.id.device_properties_del_btn)
    ImageButton mDelete;
    @BindView(R.id.device_properties_switch)
    Switch mSwitchBtn;
    @BindView(R.id.device_properties_app_version)
    TextView mAPPVersion;
    @BindView(R.id.device_properties_switch_btn)
    LinearLayout mSwitchViews;
    @BindView(R.id.device_properties_top_ad_go)
    ImageButton mTopADGo;
    @BindView(R.id.device_properties_top_ad_btn)
    RelativeLayout mTopADViews;
    @BindView(R.id.device_properties_timezone_tv)
    TextView mTimezoneTV;
    @BindView(R.id.device_properties_timezone_views)
    RelativeLayout mTimezoneViews;
    @BindView(R.id.device_properties_cloud_storage_label)
    RelativeLayout mCloudStorageLabel;
    @BindView(R.id.device_properties_type_image)
    ImageView mDeviceTypeImg;
    @BindView(R.id.device_properties_title)
    TextView mTitle;
    @BindView(R.id.device_properties_ring_volume_tv)
    TextView mRingVolumeValue;
    @BindView(R.id.device_properties_ring_volume_views)
    RelativeLayout mRingVolumeViews;
    @BindView(R.id.device_properties_switch_motion)
    Switch mSwitchMotion;
    @BindView(R.id.device_properties_cloud_storage_value)
    TextView mCloudStorageServiceValue;
    @BindView(R.id.device_properties_notify_views)
    RelativeLayout mNotifyViews;
    @BindView(R.id.device_properties_switch_motion_tip)
    TextView mTVMotionTip;
    @BindView(R.id.device_properties_switch_notify_divider)
    TextView notifyMotionDivider;
    @BindView(R.id.device_properties_switch_ring)
    Switch mSwitchRing;
    @BindView(R.id.device_properties_motion_detection_views)
    RelativeLayout mMotionSettingViews;
    @BindView(R.id.device_properties_status)
    TextView mStatusTV;
    @BindView(R.id.device_properties_status_views)
    RelativeLayout mStatusViews;


    /**
     * Formats sizes with one decimal place. For example, 30720 MB / 1024.0 = 30.0 gives "30.0",
     * while a value under one prints without a leading zero, so 0.5 gives ".5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#.0");
    /**
     * mcuVersion, firmwareVersion and downloadUrl are filled only when the launching intent
     * carries them, and openOtaUpgrade passes them on. A non-empty firmwareVersion is what lets
     * the upgrade button show.
     */
    String mcuVersion;
    String firmwareVersion;
    String downloadUrl;
    AlertDialog sdCardErrorDialog;
    boolean isOwner;
    Device device;
    String deviceSn;
    Dialog batteryTipsDialog;
    /**
     * Becomes true for device type 6, or when the server reports upgrade state 1. When true, an
     * upgrade click opens the OTA screen without the confirmation dialog.
     */
    boolean upgradeAvailable = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * this activity exists.
     */
    DeviceReceiver deviceReceiver = new DeviceReceiver();
    /**
     * Message 1 asks DeviceApi to poll the device status and then schedules itself again 3000 ms
     * later. The loop starts 1500 ms after a format request and runs until removeMessages(1) is
     * called, either on a format result or in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Reads the saved login user name on each tick, so polling uses whichever account
                // is stored at that moment.
                DeviceApi.pollStatus(PrefsStore.getPrefString(DeviceProperties.this, "login_username", ""), device.getSn());
                handler.sendEmptyMessageDelayed(1, 3000L);
            }
        }
    };

    /**
     * Packed notification mode: 0 is none, 1 is ring, 2 is motion, 3 is both. 255 is shown and
     * toggled as if it were 3.
     */
    int notifyState = 0;

    @OnClick(R.id.device_properties_back)
    void back() {
        finish();
    }

    /**
     * Fetches cloud storage service data for this device. It acts only on event type 0 with
     * resultCode 0 and a content object holding all four fields, and otherwise leaves the row as
     * it was.
     */
    private void loadCloudStorageService() {
        DoorbellApi.Companion.getInstance().getCloudStorage(this, deviceSn, new EventSink() {
            @Override
            public void onEvent(int type, @NotNull Object event) {
                if (type == 0) {
                    try {
                        JSONObject object = (JSONObject) event;
                        AppLog.logInfo(">>>getCloudStorageServerTime", object.toString());
                        if (object.has("resultCode") && object.has("content")) {
                            int resultCode = object.getInt("resultCode");
                            if (resultCode == 0) {
                                JSONObject contentObject = object.getJSONObject("content");
                                if (contentObject != null && contentObject.has("cycle_days") && contentObject.has("service_days") && contentObject.has("exp_date") && contentObject.has("left_days")) {
                                    device.setCycleDays(contentObject.getInt("cycle_days"));
                                    device.setServiceDays(contentObject.getInt("service_days"));
                                    device.setExpDate(contentObject.getString("exp_date"));
                                    device.setLeftDays(contentObject.getInt("left_days"));
                                    // Mirrors the values into the app-wide device list so other
                                    // screens see them. The entry is found with indexOf, which
                                    // matches through Device.equals.
                                    if (DoorbellApplication.devices != null && DoorbellApplication.devices.contains(device)) {
                                        DoorbellApplication.devices.get(DoorbellApplication.devices.indexOf(device)).setCycleDays(contentObject.getInt("cycle_days"));
                                        DoorbellApplication.devices.get(DoorbellApplication.devices.indexOf(device)).setServiceDays(contentObject.getInt("service_days"));
                                        DoorbellApplication.devices.get(DoorbellApplication.devices.indexOf(device)).setExpDate(contentObject.getString("exp_date"));
                                        DoorbellApplication.devices.get(DoorbellApplication.devices.indexOf(device)).setLeftDays(contentObject.getInt("left_days"));
                                    }
                                    // The callback may not run on the main thread, so the text
                                    // refresh is posted there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshCloudStorageText();
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    /**
     * Only the owner may rename. Anyone else gets a toast.
     */
    @OnClick(R.id.device_properties_device_name_views)
    void changeDeviceName() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, RenameDevice.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.param_no_operator, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing for connect type 0. For an owner, status 1 counts as busy and shows a toast;
     * any other status opens the network change screen with the device attached.
     */
    void changeDeviceNet() {
        if (device.getConnectType() == 0) {
            return;
        }
        if (device.isOwner()) {
            if (device.getStatus() == 1) {
                Toast.makeText(DeviceProperties.this, R.string.device_busy, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, ChangeDeviceNetwork.class);
                intent.putExtra("DEVICE_EXTRA", device);
                startActivity(intent);
            }

        } else {
            Toast.makeText(DeviceProperties.this, R.string.param_no_modify, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for confirmation before copying the serial number. Cancel just dismisses the dialog.
     */
    @OnClick(R.id.device_properties_copy_UUID)
    void copyDeviceSN() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.device_pro_copy_sn_dia_title));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialog1, which) -> copySnToClipboard(dialog, dialog1, which));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog1, which) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Puts the device serial on the system clipboard as plain text, then closes the confirmation
     * dialog.
     */
    private void copySnToClipboard(AlertDialog dialog, DialogInterface dialogInterface, int i) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("text/plain", device.getSn());
        cm.setPrimaryClip(mClipData);
        dialog.dismiss();
    }

    /**
     * Owners go to the delete screen. Other users instead get the ignore dialog, which removes the
     * device through deleteDevice.
     */
    @OnClick(R.id.device_properties_del_btn)
    void delete() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, DeleteDeviceActivity.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            showIgnoreDialog();
        }
    }

    /**
     * Hides the button when no firmware version is known or the login role is not the default one.
     * Otherwise it shows the button with the "updating" label, not the version text.
     */
    private void refreshUpgradeButton() {
        if (TextUtils.isEmpty(firmwareVersion) || DoorbellApplication.loginUserRole != DoorbellApplication.userRoleDefault) {
            mUpgradeBtn.setVisibility(View.GONE);
        } else {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            mUpgradeBtn.setText(R.string.param_ota_updating);
        }
    }

    /**
     * With 1 to 7 days left, the row shows the days-left text. With, say, 30 days left and an
     * expiry string such as "A B", it shows the expiry label, a newline and "A". With zero or
     * fewer days, the row is not touched.
     */
    private void refreshCloudStorageText() {
        if (device.getDaysLeft() > 0) {
            String leftDays = String.format(getString(R.string.purchase_days_left), device.getDaysLeft());
            if (device.getDaysLeft() > 7) {
                String daysLeftText = getString(R.string.purchase_expire_date) + ":\n";
                String expireDate = device.getExpireDate();
                // If the expiry has no space to split on, the days-left text is kept even past
                // seven days.
                if (expireDate != null && expireDate.length() > 1) {
                    String[] temp = expireDate.split(" ");
                    if (temp != null && temp.length > 1) {
                        daysLeftText += temp[0];
                        leftDays = daysLeftText;
                    }
                }
            }
            mCloudStorageServiceValue.setText(leftDays);
        }
    }

    /**
     * Redraws the rows from the state last saved by DeviceStore, which fetchDeviceProperties
     * writes. If nothing is stored, only the upgrade button logic below still runs.
     */
    private void refreshDeviceStatus() {
        String free = "";
        String total = "";
        DeviceInfo deviceState = DeviceStore.loadDeviceState(this, deviceSn);
        if (deviceState != null) {
            // SD card sizes are shown only for legacy models.
            if (DoorbellApplication.isLegacyModel(device.getModel())) {
                int freeSpace = 0;
                int totalSpace = 0;
                totalSpace = deviceState.getTotalMb();
                freeSpace = deviceState.getRemainMb();
                // Both sizes at zero or below means no card: the total row says so, the remaining
                // row is blanked, and the format row stops taking clicks.
                if (totalSpace <= 0 && freeSpace <= 0) {
                    mSDCardTotal.setText(R.string.device_no_sdCard);
                    mSDCardRemain.setText("");
                    mFormatSDCardViews.setClickable(false);
                } else if (freeSpace > totalSpace) {
                    if (device.isOwner()) {
                        showSdCardErrorDialog();
                    }
                } else {
                    total = "0GB";
                    free = "0GB";
                    try {
                        // Example: total 30720 MB gives "30.0GB". Free 2048 MB gives "2.0GB", and
                        // free 512 MB stays "512MB" because it is under 1024.
                        total = decimalFormat.format(totalSpace / 1024.0) + "GB";
                        if (freeSpace >= 1024) {
                            free = decimalFormat.format((double) freeSpace / 1024) + "GB";
                        } else {
                            free = freeSpace + "MB";
                        }
                    } catch (Exception e) {
                    }
                    mSDCardTotal.setText("/" + total);
                    mSDCardRemain.setText(free);
                }
            }

            // A stored switch state of 0 shows the switch as on; any other value shows it off.
            if (deviceState.getSwitchState() == 0) {
                mSwitchBtn.setChecked(true);
            } else {
                mSwitchBtn.setChecked(false);
            }
            // The raw value is compared to the app's defaultTemperature sentinel, which means "no
            // reading" and prints "-".
            int batteryLevel = deviceState.getBatteryRaw();
            int batteryIcon = AppUtils.getBatteryDeviceProIcon(batteryLevel);
            mBatteryLevelImg.setImageResource(batteryIcon);
            if (batteryLevel == DoorbellApplication.defaultTemperature) {
                mBatteryLevel.setText("-");
            } else {
                int batteryNum;
                // When the high byte is zero, the low byte is the percentage. For example, 0x0045
                // gives 69%. Below 20% this also raises the low-battery dialog. A non-zero high
                // byte takes the percentage from AppUtils.getValidByte instead.
                int byteInt = (batteryLevel >> 8) & 0xFF;
                if (byteInt == 0) {
                    int chargingState = batteryLevel & 0xFF;
                    if (chargingState < 0) {
                        chargingState = 0;
                    }
                    if (chargingState > 100) {
                        chargingState = 100;
                    }
                    mBatteryLevel.setText(chargingState + "%");
                    if (chargingState < 20) {
                        showBatteryLowDialog(20);
                    }
                    batteryNum = chargingState;
                } else {
                    batteryNum = AppUtils.getValidByte(batteryLevel);
                    if (batteryNum < 0) {
                        batteryNum = 0;
                    }
                    if (batteryNum > 100) {
                        batteryNum = 100;
                    }
                    mBatteryLevel.setText(batteryNum + "%");
                }
                // The clamped 0..100 value also drives the progress bar. The "no reading" case
                // leaves the bar as it was.
                mBatteryProgressbar.setProgress(batteryNum);
            }
        }
        if (deviceState != null && !TextUtils.isEmpty(deviceState.getMcuVersion())) {
            mMCUVersion.setText(deviceState.getMcuVersion());
        }
        // The same role and firmware check as refreshUpgradeButton. Type 6 gets the "updating"
        // label, while other types show the software label followed by the new version.
        if (!TextUtils.isEmpty(firmwareVersion) && DoorbellApplication.loginUserRole == DoorbellApplication.userRoleDefault) {
            mUpgradeBtn.setVisibility(View.VISIBLE);
            if (device.getDeviceType() == 6) {
                upgradeAvailable = true;
                refreshUpgradeButton();
            } else {
                mUpgradeBtn.setText(getResources().getString(R.string.param_ota_software) + " " + firmwareVersion);
            }
        }
        if (deviceState != null && !TextUtils.isEmpty(deviceState.getFirmwareVersion())) {
            mFirmwareVersion.setText(deviceState.getFirmwareVersion());
        }
    }

    /**
     * Waits 1000 ms before sending a GET of setNotifyUrl/session/sn/state. The OkHttp callbacks
     * run off the main thread, so every UI change goes through runOnUiThread. A network failure, a
     * missing resultCode, a non-zero resultCode or unparsable JSON all call restoreSwitchState,
     * which rewinds the switches.
     */
    private void setNotifyMode(final int notifyState) {
        ProgressDialogManager.showProgress(DeviceProperties.this, R.string.loading);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String session_id = PrefsStore.getPrefString(DeviceProperties.this, "session_id", "");
                String url = ApiClient.setNotifyUrl + session_id + "/" + device.getSn() + "/" + notifyState;
                Request request = ApiClient.newRequestBuilder()
                        .url(url)
                        .get()
                        .build();
                ApiClient.getClient(DeviceProperties.this).newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        restoreSwitchState();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Reads the whole response body as a string before parsing.
                        String string = response.body().string();
                        try {
                            JSONObject resultObject = new JSONObject(string);
                            if (resultObject.has("resultCode")) {
                                int resultCode = resultObject.getInt("resultCode");
                                if (resultCode == 0) {
                                    runOnUiThread(() -> ProgressDialogManager.dismissDialog());
                                    Intent intent = new Intent("ACTION_SET_NOTIFICATION");
                                    intent.putExtra("sn", device.getSn());
                                    // On success, other listeners are told the new mode for this
                                    // serial through the ACTION_SET_NOTIFICATION broadcast.
                                    intent.putExtra("notification", DeviceProperties.this.notifyState);
                                    sendBroadcast(intent);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(DeviceProperties.this, R.string.device_set_success, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else {
                                    restoreSwitchState();
                                }
                            } else {
                                restoreSwitchState();
                            }
                        } catch (JSONException e) {
                            restoreSwitchState();
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * Returns early while the dialog is showing, so repeated status refreshes do not stack
     * dialogs. The dialog cannot be cancelled with back and is sized 280 × 320 dp, converted to
     * pixels for this screen. Its button only dismisses it.
     */
    private void showBatteryLowDialog(int chargingState) {
        if (batteryTipsDialog != null && batteryTipsDialog.isShowing()) {
            return;
        }
        batteryTipsDialog = new Dialog(this, R.style.MyProgressDialogDimEnabled);
        batteryTipsDialog.setCancelable(false);
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_battery_tips, null);
        batteryTipsDialog.setContentView(rl);
        Window dialogWindow = batteryTipsDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dpToPx(this, 280.0F);
        lp.height = ScreenUtils.dpToPx(this, 320.0F);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        View go = rl.findViewById(R.id.dialog_battery_tips_go);
        go.setOnClickListener(v -> dismissBatteryTips(v));
        TextView tips = rl.findViewById(R.id.dialog_battery_tips_tv);
        tips.setText(R.string.battery_low_yellow);
        batteryTipsDialog.show();
    }

    private void dismissBatteryTips(View v) {
        batteryTipsDialog.dismiss();
    }

    /**
     * Shown at most once at a time. OK starts the same format flow as formatSdCard, without its
     * status check: a progress dialog, a format command, then status polling 1500 ms later. The
     * result comes back through the formatSdcardAction broadcast.
     */
    private void showSdCardErrorDialog() {
        if (sdCardErrorDialog != null && sdCardErrorDialog.isShowing()) {
            return;
        }
        sdCardErrorDialog = new AlertDialog.Builder(this).create();
        sdCardErrorDialog.setMessage(getResources().getString(R.string.device_sdcard_error));
        sdCardErrorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BackExitProgressDialog.showBackExitProgress(DeviceProperties.this, R.string.loading);
                DeviceApi.sendFormatSdCard(device.getSn());
                handler.sendEmptyMessageDelayed(1, 1500);
            }
        });
        sdCardErrorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> dismissSdCardError(dialog, which));
        sdCardErrorDialog.setCanceledOnTouchOutside(false);
        sdCardErrorDialog.show();
    }

    /**
     * Type 6 always shows the status button with the blue background. Otherwise status 1 is blue,
     * status 2 is green, -1 and 3 show the spinner, and anything else is gray.
     */
    private void refreshStatusView() {
        if (device.getDeviceType() == 6) {
            mStatusTV.setBackgroundResource(R.drawable.btn_blue_bg);
            mStatusTV.setVisibility(View.VISIBLE);
            mStatusViews.setVisibility(View.VISIBLE);
        } else {
            switch (device.getStatus()) {
                case 1:
                    mStatusProgressbar.setVisibility(View.GONE);
                    mStatusTV.setBackgroundResource(R.drawable.btn_blue_bg);
                    mStatusTV.setVisibility(View.VISIBLE);
                    mStatusViews.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mStatusProgressbar.setVisibility(View.GONE);
                    mStatusTV.setBackgroundResource(R.drawable.btn_green_bg);
                    mStatusTV.setVisibility(View.VISIBLE);
                    mStatusViews.setVisibility(View.VISIBLE);
                    break;
                case -1:
                case 3:
                    // For -1 and 3, the text is made INVISIBLE rather than GONE, so the row keeps
                    // its layout space while the spinner shows. The checks skip redundant
                    // visibility calls on repeated refreshes.
                    if (mStatusProgressbar.getVisibility() != View.VISIBLE) {
                        mStatusProgressbar.setVisibility(View.VISIBLE);
                    }
                    if (mStatusTV.getVisibility() != View.INVISIBLE) {
                        mStatusViews.setVisibility(View.VISIBLE);
                        mStatusTV.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    mStatusProgressbar.setVisibility(View.GONE);
                    mStatusTV.setBackgroundResource(R.drawable.btn_gray_big_bg);
                    mStatusTV.setVisibility(View.VISIBLE);
                    mStatusViews.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Opens in-app purchase for this device.
     */
    @OnClick(R.id.device_properties_cloud_storage_value)
    void goCloudStorageService() {
        Intent intent = new Intent(this, BillingInAppActivity.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    /**
     * Order matters: ButterKnife.bind must fill the views before initViews uses them. The upgrade
     * check is made only for the default login role.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_device_properties);
        ButterKnife.bind(this);
        initViews();
        registerReceivers();
        if (DoorbellApplication.loginUserRole == DoorbellApplication.userRoleDefault) {
            checkUpgradeState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the status polling loop so the handler does not keep sending commands after the
        // screen is gone.
        handler.removeMessages(1);
        unregisterReceiver(deviceReceiver);
    }

    /**
     * Every action listed here must have a matching branch in DeviceReceiver.onReceive. An action
     * left out here is never delivered, even if a branch exists.
     */
    void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DoorbellApplication.formatSdcardAction);
        intentFilter.addAction(DoorbellApplication.setRecordModeAction);
        intentFilter.addAction(DoorbellApplication.deviceStateAction);
        intentFilter.addAction(DoorbellApplication.upgradeSuccessAction);
        intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        intentFilter.addAction("ACTION_DEVICE_UPDATE_ERROR");
        intentFilter.addAction(DoorbellApplication.renameDeviceAction);
        intentFilter.addAction(DoorbellApplication.changeRingVolumeAction);
        intentFilter.addAction(DoorbellApplication.changeTimeZoneAction);
        intentFilter.addAction("DEVICE_PROPERTIES_FINISH");
        registerReceiver(deviceReceiver, intentFilter);
    }

    /**
     * Requires the launching intent to carry DEVICE_EXTRA, because getSn is called on it right
     * away. Also records the serial as the app-wide current one.
     */
    void initViews() {
        mTitle.setText(R.string.device_info);
        Intent intent = getIntent();

        device = intent.getParcelableExtra("DEVICE_EXTRA");
        DoorbellApplication.currentSn = device.getSn();
        deviceSn = device.getSn();
        isOwner = device.isOwner();

        deviceName.setText(device.getName());
        if (device.getCloudStorageStatus() == 1) {
            mCloudStorageLabel.setVisibility(View.VISIBLE);
        }
        if (device.getTopAdFlag() == 1 && device.getDeviceType() != 6) {
            mTopADViews.setVisibility(View.VISIBLE);
        }
        refreshCloudStorageText();
        if (!TextUtils.isEmpty(device.getTimezone())) {
            mTimezoneViews.setVisibility(View.VISIBLE);
            mTimezoneTV.setText(device.getTimezone());
        }

        // Devices without a notify switch lose the notify row, its divider and the ring volume
        // row.
        if (device.hasNotifySwitch()) {
            mRingVolumeValue.setText(device.getRingVolume() + "%");
        } else {
            mNotifyViews.setVisibility(View.GONE);
            notifyMotionDivider.setVisibility(View.GONE);
            mRingVolumeViews.setVisibility(View.GONE);
        }

        if (!device.hasMotionSetting()) {
            mMotionSettingViews.setVisibility(View.GONE);
        }

        // Version extras are copied only when a download URL came with them. Otherwise the fields
        // stay null and no upgrade button is offered.
        if (intent.hasExtra("MCU_VER_EXTRA") || intent.hasExtra("FIRMWARE_VER_EXTRA")) {
            if (intent.hasExtra("DOWNLOAD_URL_EXTRA")) {
                mcuVersion = intent.getStringExtra("MCU_VER_EXTRA");
                firmwareVersion = intent.getStringExtra("FIRMWARE_VER_EXTRA");
                downloadUrl = intent.getStringExtra("DOWNLOAD_URL_EXTRA");
            }
        }

        mUUIDNum.setText(deviceSn);
        mDelete.setImageResource(R.mipmap.device_delete);

        mAPPVersion.setText(DoorbellApplication.appVersionName);

        mSwitchBtn.setOnCheckedChangeListener((buttonView, isChecked) -> {
        });

        if (device.getDeviceType() == 6) {
            upgradeAvailable = true;
            refreshUpgradeButton();
        }

        // Both SD card rows follow the same hasSdCard flag.
        mFormatSDCardViews.setVisibility(device.hasSdCard() ? View.VISIBLE : View.GONE);
        mSDCardRemainViews.setVisibility(device.hasSdCard() ? View.VISIBLE : View.GONE);

        notifyState = device.getNotifyMode();
        // The switches are set from notifyState before their listeners are attached below, so this
        // initial setChecked does not send a request. Example: mode 2 gives ring off and motion
        // on.
        if (notifyState == 1 || notifyState == 3 || notifyState == 255) {//响铃
            mSwitchRing.setChecked(true);
        } else {
            mSwitchRing.setChecked(false);
        }
        if (notifyState == 2 || notifyState == 3 || notifyState == 255) {//消息
            mSwitchMotion.setChecked(true);
        } else {
            mSwitchMotion.setChecked(false);
        }
        mSwitchRing.setOnCheckedChangeListener((buttonView, isChecked) -> onRingSwitchChanged(buttonView, isChecked));
        mSwitchMotion.setOnCheckedChangeListener((buttonView, isChecked) -> onMotionSwitchChanged(buttonView, isChecked));
        String model = device.getModel();
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options.placeholder(DoorbellApplication.getDeviceIconRes(model, false));
        options.error(DoorbellApplication.getDeviceIconRes(model, false));
        // The model's default icon is used both while the cover loads and when it fails.
        Glide.with(this).load(device.getCoverUrl()).apply(options).into(mCover);

        refreshStatusView();
        BaseRequestOptions<RequestOptions> iconOptions = new RequestOptions();
        // Both ternaries pick device_item_icon_m for the models the check matches and
        // device_item_icon_d for the rest, so the placeholder and the error image always agree.
        iconOptions.placeholder(DoorbellApplication.isArgusAstroOrBoston(device.getModel()) ? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
        iconOptions.error(!DoorbellApplication.isArgusAstroOrBoston(device.getModel()) ? R.mipmap.device_item_icon_d : R.mipmap.device_item_icon_m);
        Glide.with(this).load(device.getIconUrl()).apply(iconOptions).into(mDeviceTypeImg);
    }

    /**
     * Owners open the fill-light screen with the serial passed as UUID_EXTRA. Others get a toast.
     */
    @OnClick(R.id.device_properties_type_image)
    void openFillLight() {
        if (isOwner) {
            Intent intent = new Intent(this, SettingFillLight.class);
            intent.putExtra("UUID_EXTRA", deviceSn);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.param_no_change_net, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The notify mode before the user's last toggle. restoreSwitchState rewinds to it when the
     * request fails.
     */
    int previousNotifyState = 0;

    /**
     * Turning ring on sets the ring part of the mode: 0→1, 2→3, 3 or 255→3. Turning it off clears
     * it: 1→0, 3 or 255→2. Any other value is left unchanged but is still sent.
     */
    private void onRingSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // the change was made by restoreSwitchState, not by the user
        if (ignoreSwitchChange) {
            ignoreSwitchChange = false;
            return;
        }
        previousNotifyState = notifyState;
        if (isChecked) {
            if (notifyState == 0) {
                notifyState = 1;
            } else if (notifyState == 1) {
                notifyState = 1;
            } else if (notifyState == 2) {
                notifyState = 3;
            } else if (notifyState == 255 || notifyState == 3) {
                notifyState = 3;
            }
        } else {
            if (notifyState == 0) {
                notifyState = 0;
            } else if (notifyState == 1) {
                notifyState = 0;
            } else if (notifyState == 2) {
                notifyState = 2;
            } else if (notifyState == 255 || notifyState == 3) {
                notifyState = 2;
            }
        }
        setNotifyMode(notifyState);
    }

    /**
     * Turning motion on sets the motion part: 0→2, 1→3, 3 or 255→3. Turning it off clears it: 2→0,
     * 3 or 255→1. Any other value is left unchanged but is still sent.
     */
    private void onMotionSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // the change was made by restoreSwitchState, not by the user
        if (ignoreSwitchChange) {
            ignoreSwitchChange = false;
            return;
        }
        previousNotifyState = notifyState;
        if (isChecked) {
            if (notifyState == 0) {
                notifyState = 2;
            } else if (notifyState == 1) {
                notifyState = 3;
            } else if (notifyState == 2) {
                notifyState = 2;
            } else if (notifyState == 255 || notifyState == 3) {
                notifyState = 3;
            }
        } else {
            if (notifyState == 0) {
                notifyState = 0;
            } else if (notifyState == 1) {
                notifyState = 1;
            } else if (notifyState == 2) {
                notifyState = 0;
            } else if (notifyState == 255 || notifyState == 3) {
                notifyState = 1;
            }
        }
        setNotifyMode(notifyState);
    }

    /**
     * Set just before restoreSwitchState rewinds the switches, so the listener call caused by that
     * rewind sends no request. The first listener call that sees it clears it again.
     */
    boolean ignoreSwitchChange = false;

    /**
     * Called from network callbacks, so all work is posted to the main thread. It closes the
     * progress dialog, restores previousNotifyState, re-checks the switches with the same mapping
     * used in initViews, and shows a failure toast.
     */
    void restoreSwitchState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogManager.dismissDialog();
                ignoreSwitchChange = true;
                notifyState = previousNotifyState;
                if (notifyState == 1 || notifyState == 3 || notifyState == 255) {//响铃
                    mSwitchRing.setChecked(true);
                } else {
                    mSwitchRing.setChecked(false);
                }
                if (notifyState == 2 || notifyState == 3 || notifyState == 255) {//消息
                    mSwitchMotion.setChecked(true);
                } else {
                    mSwitchMotion.setChecked(false);
                }
                Toast.makeText(DeviceProperties.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Shown to non-owners instead of the delete screen. OK calls deleteDevice, and Cancel only
     * dismisses.
     */
    void showIgnoreDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getResources().getString(R.string.ignore_device));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialog1, which) -> deleteDevice(dialog1, which));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog1, which) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Confirmation before formatting. OK goes to formatSdCard, which still checks device status.
     */
    void showFormatDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getResources().getString(R.string.device_format_sdcard));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialog1, which) -> formatSdCard(dialog1, which));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog1, which) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Shows a progress dialog that back can dismiss, then calls ServerApi.refreshDevice. Result
     * code 0 shows a success toast and closes the screen. Any other code shows a network error
     * toast and keeps the screen open.
     */
    private void deleteDevice(DialogInterface dialog, int which) {
        BackExitProgressDialog.showBackExitProgress(DeviceProperties.this, R.string.loading);
        ServerApi.refreshDevice(DeviceProperties.this, device, new ServerApi.ResultCallback() {
            @Override
            public void onResult(final int code, Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BackExitProgressDialog.dismissDialog();
                        if (code == 0) {
                            Toast.makeText(DeviceProperties.this, R.string.device_delete_succ, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(DeviceProperties.this, R.string.net_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Type 6 devices are reported busy, non-owners get a toast, and only owners reach the
     * confirmation dialog.
     */
    @OnClick(R.id.device_properties_format_SDCard_views)
    void formatSDCard() {
        if (device.getDeviceType() == 6) {
            Toast.makeText(this, R.string.device_busy, Toast.LENGTH_LONG).show();
        } else {
            if (isOwner) {
                showFormatDialog();
            } else {
                Toast.makeText(this, R.string.param_no_change_net, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Formatting is sent only when device status is 2; any other status is reported busy. Polling
     * starts 1500 ms later and stops when the format result broadcast arrives.
     */
    private void formatSdCard(DialogInterface dialog, int which) {
        if (device.getStatus() == 2) {
            BackExitProgressDialog.showBackExitProgress(DeviceProperties.this, R.string.loading);
            DeviceApi.sendFormatSdCard(deviceSn);
            handler.sendEmptyMessageDelayed(1, 1500);
        } else {
            Toast.makeText(DeviceProperties.this, R.string.device_busy, Toast.LENGTH_LONG).show();
        }
    }

    private void dismissSdCardError(DialogInterface dialog, int which) {
        sdCardErrorDialog.dismiss();
    }

    /**
     * The status button leads to the network change flow.
     */
    @OnClick(R.id.device_properties_status)
    void seNetwork() {
        changeDeviceNet();
    }

    @OnClick(R.id.device_properties_timezone_views)
    void seTimeZone() {
        if (device.isOwner()) {
            Intent intent = new Intent(this, SettingDeviceTimeZone.class);
            intent.putExtra("DEVICE_EXTRA", device);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.param_no_operator, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any user may open the volume screen. The new value comes back through
     * changeRingVolumeAction.
     */
    @OnClick(R.id.device_properties_ring_volume_views)
    void setRingVol() {
        Intent intent = new Intent(this, SettingDeviceVolume.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    @OnClick(R.id.device_properties_cloud_storage_views)
    void toUpgradeCloudStorage() {
        Intent intent = new Intent(this, UpgradeSDCardToCloudStorage.class);
        intent.putExtra("DEVICE_EXTRA", device);
        startActivity(intent);
    }

    /**
     * The click handler delegates so the same flow can be started from code.
     */
    @OnClick(R.id.device_properties_upgrade_btn)
    void upgradeBtn() {
        onUpgradeClicked();
    }

    /**
     * Type 6 always counts as upgradable. In that case, or when the server reported an upgrade,
     * the OTA screen opens at once. Otherwise a confirmation dialog is shown first, and its OK
     * calls upgradeFirmware, which refuses offline devices.
     */
    void onUpgradeClicked() {
        if (device.getDeviceType() == 6) {
            upgradeAvailable = true;
        }
        if (upgradeAvailable) {
            openOtaUpgrade();
        } else {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(getResources().getString(R.string.param_ota_software));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), (dialog1, which) -> upgradeFirmware(dialog1, which));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog1, which) -> dialog.dismiss());
            dialog.show();
        }
    }

    private void upgradeFirmware(DialogInterface dialog, int which) {
        // Status 0 means offline. Any other status opens the OTA screen.
        if (device.getStatus() == 0) {
            Toast.makeText(DeviceProperties.this, R.string.device_offline, Toast.LENGTH_LONG).show();
        } else {
            openOtaUpgrade();
        }
    }

    /**
     * Runs on every return to this screen, so changes made on child screens are fetched again. The
     * properties request is asynchronous, so the Wi-Fi rows below use whatever state was saved
     * before it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchDeviceProperties(device);
        if (DoorbellApplication.loginUserRole == DoorbellApplication.userRoleDefault) {
            // Cloud storage data is loaded only for the default login role.
            loadCloudStorageService();
        }
        DeviceInfo deviceState = DeviceStore.loadDeviceState(this, device.getSn());
        if (deviceState != null) {
            mWiFiNameValue.setText(deviceState.getWifiName());
            mWiFiStatusValue.setText(AppUtils.getWifiSignalText(deviceState.getRssi(), this) + " (RSSI " + deviceState.getRssi() + ")");
            mMacAddressValue.setText(deviceState.getMacAddress());
            // An RSSI above -60 counts as good. For example, -55 shows the good icon, while -60
            // and -72 show the bad one.
            mWifiSingleStatus.setImageResource(deviceState.getRssi() > -60 ? R.mipmap.device_info_wifi_good : R.mipmap.device_info_wifi_bad);
        } else {
            mMacAddressValue.setText(device.getMacAddress());
        }
    }

    /**
     * Any event, including a failure, dismisses the progress dialog. When the reply holds a
     * properties object, it is saved for this serial and an updateDeviceInfoAction broadcast tells
     * other screens. The status rows are then redrawn from stored state either way.
     */
    private void fetchDeviceProperties(Device device) {
        DoorbellApi.Companion.getInstance().getDeviceProperties(this, device.getSn(), new EventSink() {
            @Override
            public void onEvent(int type, @Nullable Object event) {
                runOnUiThread(() -> BackExitProgressDialog.dismissDialog());
                JSONObject deviceProperties = null;
                try {
                    deviceProperties = (JSONObject) event;
                    if (deviceProperties != null) {
                        if (deviceProperties.has("properties") && deviceProperties.getJSONObject("properties") != null) {
                            deviceProperties = deviceProperties.getJSONObject("properties");
                            DeviceStore.saveDeviceReport(DeviceProperties.this, DeviceProperties.this.device.getSn(), deviceProperties);
                            Intent intent = new Intent(DoorbellApplication.updateDeviceInfoAction);
                            intent.putExtra("sn", DeviceProperties.this.device.getSn());
                            sendBroadcast(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                runOnUiThread(() -> refreshStatus());
            }

            private void refreshStatus() {
                refreshDeviceStatus();
            }
        });
    }

    /**
     * Asks the server for this device's upgrade state. A network failure is ignored. A content
     * state of 1 marks an upgrade as available and redraws the button on the main thread. A
     * missing state field throws a JSONException that is caught, leaving the flag unchanged.
     */
    private void checkUpgradeState() {
        Request request = ApiClient.newRequestBuilder()
                .url(ApiClient.deviceStateUrl + device.getSn())
                .get()
                .build();
        ApiClient.getClient(this).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                runOnUiThread(() -> BackExitProgressDialog.dismissDialog());
                try {
                    JSONObject resultObject = new JSONObject(string);
                    if (resultObject.has("resultCode")) {
                        int resultCode = resultObject.getInt("resultCode");
                        if (resultCode == 0) {
                            if (resultObject.has("content")) {
                                JSONObject contentObject = resultObject.getJSONObject("content");
                                if (contentObject.getInt("state") == 1) {
                                    upgradeAvailable = true;
                                    runOnUiThread(() -> refreshButton());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            private void refreshButton() {
                refreshUpgradeButton();
            }
        });
    }

    /**
     * Forwards the device, the version strings, the download URL and the upgradeAvailable flag to
     * the OTA screen. Null strings are passed as they are.
     */
    private void openOtaUpgrade() {
        Intent intent = new Intent(this, OTAUpgrade.class);
        intent.putExtra("DEVICE_EXTRA", device);
        intent.putExtra("MCU_VER_EXTRA", mcuVersion);
        intent.putExtra("FIRMWARE_VER_EXTRA", firmwareVersion);
        intent.putExtra("DOWNLOAD_URL_EXTRA", downloadUrl);
        intent.putExtra("extra_upgrade_state", upgradeAvailable);
        startActivity(intent);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and may update views
     * directly. Each branch handles one action from registerReceivers.
     */
    class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only owners act on format results. The result extra must be JSON whose udid matches
            // this device. err_no 0 means success (or "no card" when tf_volume is 0), -3 maps to
            // the playback-in-use message, and anything else maps to a network error.
            if (DoorbellApplication.formatSdcardAction.equals(intent.getAction())) {
                if (device.isOwner()) {
                    try {
                        JSONObject object = new JSONObject(intent.getStringExtra("result"));
                        if (object.has("udid")) {
                            String udid = object.getString("udid");
                            if (device.getSn().equals(udid)) {
                                int message = R.string.param_format_success;
                                if (object.getInt("err_no") == 0) {
                                    // After a successful format, the remaining row is set to the
                                    // text of the total row.
                                    mSDCardRemain.setText(mSDCardTotal.getText().toString());
                                    JSONObject info = object.getJSONObject("info");
                                    int volume = info.getInt("tf_volume");
                                    if (volume == 0) {
                                        message = R.string.device_no_sdCard;
                                    }
                                } else {
                                    if (object.getInt("err_no") == -3) {
                                        message = R.string.param_preview_playback;
                                    } else {
                                        message = R.string.net_error;
                                    }
                                }
                                // A matching format result stops the polling loop and tells
                                // DeviceApi that formatting has finished.
                                handler.removeMessages(1);
                                DeviceApi.onFormatFinished(device.getSn());
                                Toast.makeText(DeviceProperties.this, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {

                    }
                    // The progress dialog is closed for owners even when the udid does not match
                    // or parsing fails.
                    BackExitProgressDialog.dismissDialog();
                }
            } else if (DoorbellApplication.setRecordModeAction.equals(intent.getAction())) {

            } else if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                // Copies status and type from the first device in the broadcast list with the same
                // serial, then redraws the status view.
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        Device deviceTemp = devices.get(i);
                        if (deviceTemp.getSn().equals(device.getSn())) {
                            device.setStatus(deviceTemp.getStatus());
                            device.setDeviceType(deviceTemp.getDeviceType());
                            if (device.getDeviceType() == 6) {
                                refreshUpgradeButton();
                            } else {
                                // For types other than 6, state 1 or 2 clears the upgrade flag,
                                // hides the button and reports event 0 for this device.
                                if (device.getState() == 2 || device.getState() == 1) {
                                    upgradeAvailable = false;
                                    mUpgradeBtn.setVisibility(View.GONE);
                                    ServerApi.reportEvent(DeviceProperties.this, device, 0);
                                }
                            }
                            refreshStatusView();
                            break;
                        }
                    }
                }
            } else if (intent.getAction().equals(DoorbellApplication.upgradeSuccessAction)) {
                // Shows the new version if one was passed in, then clears firmwareVersion so the
                // button checks elsewhere keep it hidden.
                if (!TextUtils.isEmpty(firmwareVersion)) mFirmwareVersion.setText(firmwareVersion);
                firmwareVersion = "";

                // The MCU version is shown the same way, but mcuVersion is kept.
                if (!TextUtils.isEmpty(mcuVersion)) mMCUVersion.setText(mcuVersion);
                mUpgradeBtn.setVisibility(View.GONE);
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String udid = intent.getStringExtra("udid");
                if (device.getSn().equals(udid)) {
                    if (!isOwner) {
                        Activity activity = AppActivityManager.getInstance().getTopActivity();
                        if (activity != null && activity instanceof DeviceProperties) {
                            AlertDialog alertDialog = new AlertDialog.Builder(DeviceProperties.this).create();
                            String device_name = "";
                            if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
                                // Looks up the name by building a Device holding only the serial
                                // and calling indexOf on the shared list. If no entry matches, the
                                // title shows no name.
                                Device deviceTemp = new Device();
                                deviceTemp.setSn(udid);
                                int index = DoorbellApplication.devices.indexOf(deviceTemp);
                                if (index >= 0) {
                                    device_name = DoorbellApplication.devices.get(index).getName();
                                }
                            }
                            alertDialog.setTitle(getResources().getString(R.string.dev_manager_remove) + device_name);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                    finish();
                                }
                            });
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            } else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {
                // After a failed update, the button comes back with the software label and the
                // pending version, again only for the default role.
                if (!TextUtils.isEmpty(firmwareVersion) && DoorbellApplication.loginUserRole == DoorbellApplication.userRoleDefault) {
                    mUpgradeBtn.setText(getResources().getString(R.string.param_ota_software) + firmwareVersion);
                    mUpgradeBtn.setVisibility(View.VISIBLE);
                }
            } else if (DoorbellApplication.renameDeviceAction.equals(intent.getAction())) {
                String name = intent.getStringExtra("name");
                // An empty or missing name is ignored, so the current name stays.
                if (!TextUtils.isEmpty(name)) {
                    device.setName(name);
                    deviceName.setText(name);
                }
            } else if (DoorbellApplication.changeRingVolumeAction.equals(intent.getAction())) {
                // A missing volume extra falls back to 100, which then shows as "100%".
                device.setRingVolume(intent.getIntExtra("ringVolume", 100));
                mRingVolumeValue.setText(device.getRingVolume() + "%");
            } else if (DoorbellApplication.changeTimeZoneAction.equals(intent.getAction())) {
                // The time zone is taken as it arrives, even if null, and shown at once.
                device.setTimezone(intent.getStringExtra("timezone"));
                mTimezoneTV.setText(device.getTimezone());
            } else if ("DEVICE_PROPERTIES_FINISH".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
