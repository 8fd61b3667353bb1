/*
 * Shows and edits the settings of one doorbell device that arrives as a parcel in the launching
 * intent: name, Wi-Fi, battery, SD card, versions and the ring and motion notification switches.
 * Values come from three sources: the DeviceInfo saved through DeviceStore, an HTTP properties
 * fetch on every resume, and broadcasts handled by two receivers that are registered in onCreate
 * and unregistered in onDestroy. Both notification switches edit one shared notifyState code. That
 * code is sent to the server one second later, and if the request fails the old code and switch
 * positions are restored while the listeners are muted. Leaving goes through finishWithLiveView,
 * which reopens a live view when this screen was opened from one.
 */
package com.dravivia.doorbell.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceInfo;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceStore;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.util.ServerApi;
import com.dravivia.doorbell.widget.BackExitProgressDialog;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends BaseActivity {
	/**
	 * When setPermissions finds any one of these missing, it requests this whole array, not just
	 * the missing entry.
	 */
	final static String[] PERMISSIONS = new String[] {
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CAMERA
	};
	/**
	 * ButterKnife fills these view fields during the bind call in onCreate, so they are null
	 * before it runs.
	 */
	@BindView(R.id.settings_title)
	TextView mTitle;
	@BindView(R.id.device_cover)
	ImageView mCover;
	@BindView(R.id.txv_battery_level)
	TextView mBatteryLevel;
	@BindView(R.id.txv_wifi_name_value)
	TextView mWiFiNameValue;
	@BindView(R.id.txv_wifi_status)
	TextView mWiFiStatusValue;
	@BindView(R.id.txv_mac_address_value)
	TextView mMacAddressValue;
	@BindView(R.id.sd_card_total)
	TextView mSDCardTotal;
	@BindView(R.id.sd_card_remain)
	TextView mSDCardRemain;
	@BindView(R.id.sd_card_remain_old)
	TextView mSDCardRemainOld;
	@BindView(R.id.format_sdcard_views)
	RelativeLayout mFormatSDCardViews;
	@BindView(R.id.sd_card_total_views)
	RelativeLayout mSDCardTotalViews;
	@BindView(R.id.sd_card_remain_views)
	RelativeLayout mSDCardRemainViews;
	@BindView(R.id.mcu_ver_views)
	RelativeLayout mMCUVerViews;
	@BindView(R.id.firmware_ver_views)
	RelativeLayout mFirmwareVerViews;
	@BindView(R.id.mcu_ver)
	TextView mMCUVersion;
	@BindView(R.id.firmware_ver)
	TextView mFirmwareVersion;
	@BindView(R.id.wifi_single_icon)
	ImageView mWiFiSingle;
	@BindView(R.id.battery_level_icon)
	ImageView mBatteryLevelImg;
	@BindView(R.id.txv_battery_level1)
	TextView mBatteryLevelTV;
	@BindView(R.id.txv_device_name)
	TextView mDeviceName;
	@BindView(R.id.txv_device_A_net)
	TextView mDeviceNet;
	@BindView(R.id.app_version)
	TextView mAPPVersion;
	@BindView(R.id.txv_UUID_NUM)
	TextView mUUIDNum;
	@BindView(R.id.txv_firmware_tip)
	TextView mFirmwareVerTips;
	@BindView(R.id.txv_mcu_tip)
	TextView mMCUVerTips;
	@BindView(R.id.device_delete)
	ImageButton mDelete;
	@BindView(R.id.settings_back)
	ImageButton btnLeft;
	@BindView(R.id.switch_params_on)
	Switch mSwitchBtn;
	@BindView(R.id.switch_notify_on)
	Switch mSwitchRing;
	@BindView(R.id.switch_motion_notify_on)
	Switch mSwitchMotion;
	@BindView(R.id.txv_device_motion_tip)
	TextView mTVMotionTip;
	@BindView(R.id.notify_preview)
	RelativeLayout mNotifyViews;

	/**
	 * Copied from device in initViews; the format and fill-light actions and updateSdCardInfo read
	 * it.
	 */
	String deviceUuid; // device.sn
	/**
	 * Set in initViews only when a version extra arrives together with DOWNLOAD_URL_EXTRA;
	 * otherwise they stay null.
	 */
	String mcuVersion;
	String firmwareVersion;

	Device device;
	/**
	 * Snapshot of device.isOwner() taken in initViews; formatSDCard, openFillLight and the
	 * deleted-device branch read it, while rename, Wi-Fi and delete ask device directly.
	 */
	boolean hasOwnership;
	/**
	 * Low byte of the raw battery value as decoded by checkBatteryLevel, or 0 when the raw value
	 * is -2; showLowBatteryAlert hands it to the dialog.
	 */
	int batteryLevel;
	boolean sdCardRawUnit = false; // whether to use raw unit
	/**
	 * Kept so showLowBatteryDialog can skip building a second dialog while one is on screen;
	 * sdCardErrorDialog is used the same way.
	 */
	AlertDialog lowBatteryDialog;
	AlertDialog sdCardErrorDialog;
	/**
	 * Created during activity construction on the main thread, so the delayed notification request
	 * and low battery alert are posted there.
	 */
	Handler handler = new Handler();
	/**
	 * Replaced in onCreate by the ACTION_FROM_WHERE extra, which may be null; finishWithLiveView
	 * calls equals on the constant, so null simply finishes.
	 */
	private String fromWhere = "ACTION_FROM_DEVICES_LIST";
	/**
	 * The pattern always prints two decimals and drops a leading zero: 30 GB prints 30.00 and 0.5
	 * GB prints .50.
	 */
	DecimalFormat sizeFormat = new DecimalFormat("#.00");
	boolean batteryRecharging = false;
	/**
	 * Bit 1 means ring notifications on and bit 2 motion; 3 is both, and 0xff is also read as
	 * both.
	 */
	int notifyState = 0; // DEFAULT
	/**
	 * Code held before the last switch change; onSetNotificationFailed restores it when the server
	 * request fails.
	 */
	int previousNotifyState = 0; // DEFAULT
	/**
	 * While true, the next change callback from either notification switch clears it and returns
	 * without sending anything.
	 */
	boolean suppressSwitchEvent = false;

	/**
	 * Created and registered in initViews, while statusReceiver exists from construction and is
	 * registered at the end of onCreate; onDestroy unregisters both.
	 */
	DeviceStatusReceiver deviceReceiver;
	SettingStatusReceiver statusReceiver = new SettingStatusReceiver();
	@OnClick
	void back() {
		finishWithLiveView();

	}

	@OnClick
	void changeDeviceName() {
		// Only the owner may rename; RenameDevice receives the whole Device parcel.
		if (device.isOwner()) {
			Intent intent = new Intent(this, RenameDevice.class);
			intent.putExtra("DEVICE_EXTRA", device);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.param_no_operator, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * change wifi of the device
	 */
	@OnClick
	void changeDeviceNet() {
		if (device.isOwner()) {
			Intent intent = new Intent(this, AddDeviceOpenWiFi.class);
			intent.putExtra(DoorbellApplication.apModeFromTypeKey, DoorbellApplication.apModeFromChangeWifiKey);
			intent.putExtra("UUID_EXTRA", device.getSn());
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.param_no_modify, Toast.LENGTH_LONG).show();
		}
	}

	@OnClick
	void delete() {
		// Owners go to DeleteDeviceActivity; non-owners get a confirm dialog whose OK calls
		// deleteDevice.
		if (device.isOwner()) {
			Intent intent = new Intent(this, DeleteDeviceActivity.class);
			intent.putExtra("DEVICE_EXTRA", device);
			startActivity(intent);
		} else {
			showDeleteDialog();
		}
	}

	/**
	 * Called from OkHttp callback threads, hence the switch to the UI thread before dialogs and
	 * switches are touched.
	 */
	void onSetNotificationFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ProgressDialogManager.dismissDialog();

				// Set before the setChecked calls so the listener skips the rollback. Example:
				// state 1 with motion switched on sends 3; on failure notifyState returns to 1,
				// ring stays checked and motion is unchecked.
				suppressSwitchEvent = true;
				// roll back now
				notifyState = previousNotifyState;
				if (notifyState == 1 || notifyState == 3
						|| notifyState == 0xff) {
					mSwitchRing.setChecked(true);
				} else {
					mSwitchRing.setChecked(false);
				}
				if (notifyState == 2 || notifyState == 3
						|| notifyState == 0xff) {
					mSwitchMotion.setChecked(true);
				} else {
					mSwitchMotion.setChecked(false);
				}

				Toast.makeText(Main.this, R.string.device_set_failed, Toast.LENGTH_LONG).show();
			}
		});

	}

	@OnClick
	void formatSDCard() {
		// Uses the ownership snapshot from initViews rather than asking device again.
		if (hasOwnership) {
			showFormatDialog();
		} else {
			Toast.makeText(this, R.string.param_no_change_net, Toast.LENGTH_LONG).show();
		}
	}

	void showDeleteDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getResources().getString(R.string.ignore_device));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
				(dlg, which) -> deleteDevice(dlg, which));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.cancel), (dlg, which) -> dialog.dismiss());
		dialog.show();
	}

	void showFormatDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getResources().getString(R.string.device_format_sdcard));
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
				(dlg, which) -> formatSdCard(dlg, which));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.cancel), (dlg, which) -> dialog.dismiss());
		dialog.show();
	}

	private void deleteDevice(DialogInterface dialog, int which) {
		// The progress dialog is dismissed on the UI thread when ServerApi answers; result code 0
		// counts as success and closes this screen, while any other code only shows a network
		// error toast.
		BackExitProgressDialog.showBackExitProgress(this, R.string.loading);
		ServerApi.refreshDevice(this, device, new ServerApi.ResultCallback() {
			@Override
			public void onResult(final int resultCode, Object result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BackExitProgressDialog.dismissDialog();
						if (resultCode == 0) {
							Toast.makeText(Main.this, R.string.device_delete_succ, Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(Main.this, R.string.net_error,
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
	}

	private void formatSdCard(DialogInterface dialog, int which) {
		// The format command is sent only when the device status is 2, and any other status shows
		// the busy toast. The progress dialog stays up until SettingStatusReceiver gets
		// formatSdcardAction, and it is dismissed there only for owners.
		if (device.getStatus() == 2) {
			BackExitProgressDialog.showBackExitProgress(this, R.string.loading);
			DeviceApi.formatSdCard(deviceUuid);
		} else {
			Toast.makeText(this, R.string.device_busy, Toast.LENGTH_LONG).show();
		}
	}

	@OnClick
	void openFillLight() {
		if (hasOwnership) {
			Intent intent = new Intent(this, SettingFillLight.class);
			intent.putExtra("UUID_EXTRA", deviceUuid);
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.param_no_change_net, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finishWithLiveView still runs after super, so a live view is reopened when this screen
		// came from one.
		finishWithLiveView();
	}

	@OnClick
	void onClickSDCardInfo() {
		// Reads the last stored DeviceInfo; nothing happens when none is saved for this serial.
		DeviceInfo info = DeviceStore.loadDeviceState(this, device.getSn());
		if (info != null) {
			updateSdCardInfoLegacy(info);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A light status bar makes the system draws dark status icons.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		setContentView(R.layout.activity_main);

		// The DEVICE_EXTRA parcel is required: getSn is called on it at once, and every handler
		// below reads this field.
		device = getIntent().getParcelableExtra("DEVICE_EXTRA");
		DoorbellApplication.currentDeviceSn = device.getSn();
		fromWhere = getIntent().getStringExtra("ACTION_FROM_WHERE");

		// Must run before the listeners and initViews, which use the bound view fields.
		ButterKnife.bind(this);
		// the Wi-Fi row of the network info opens the device's network screen
		View.OnClickListener openNetInfo = v -> startActivity(new Intent(this, DeviceNetInfo.class).putExtra("DEVICE_EXTRA", device));
		mWiFiNameValue.setOnClickListener(openNetInfo);
		((View) mWiFiNameValue.getParent()).setOnClickListener(openNetInfo);

		setPermissions();
		initViews();
		mDeviceName.setText(device.getName());

		registerStatusReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// unregisterReceiver throws for a receiver that was never registered, so this relies on
		// onCreate having reached both register calls.
		unregisterReceiver(deviceReceiver);
		unregisterReceiver(statusReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, including the first, so values changed on other screens are
		// reloaded; the HTTP result arrives later and only touches the battery views.
		fetchDeviceProperties(device.getSn());
		updateWifiInfo();

		// Stored state fills the Wi-Fi rows, e.g. the signal text followed by " RSSI -60"; with
		// nothing stored only the MAC from the Device parcel is shown.
		DeviceInfo info = DeviceStore.loadDeviceState(this, device.getSn());
		if (info != null) {
			mWiFiNameValue.setText(info.getWifiName());
			mWiFiStatusValue.setText(AppUtils.getWifiSignalText(info.getWifiRssi(), this) + " RSSI " + info.getWifiRssi());
			mMacAddressValue.setText(info.getMacAddress());
		} else {
			mMacAddressValue.setText(device.getMacAddress());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/********************************************************************************
	 *** Private methods
	 ********************************************************************************/
	private void fetchDeviceProperties(String sn) {
		// GET on baseUrl plus the serial. Failures are dropped, so the screen keeps what
		// DeviceStore held.
		String url = ApiClient.baseUrl + sn;
		Request tokenRequest = ApiClient.newRequestBuilder()
				.url(url)
				.get()
				.build();
		OkHttpClient client = ApiClient.getClient(this);
		Call httpCall = client.newCall(tokenRequest);
		httpCall.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// Runs on an OkHttp background thread, so any view change below must go through
				// runOnUiThread.
				String sessionResponse = response.body().string();

				try {
					JSONObject jsonObject = new JSONObject(sessionResponse);
					// Only resultCode 0 with content.properties is used; any other shape is
					// skipped, and malformed JSON just prints a stack trace.
					if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
						if (jsonObject.has("content")) {
							JSONObject devProperties = jsonObject.getJSONObject("content");
							if (devProperties != null) {
								if (devProperties.has("properties")) {
									JSONObject props = devProperties.getJSONObject("properties");
									if (props != null) {
										if (props.has("PIR")) {
											int pirValue = props.getInt("PIR");
											// PIR is cached per serial under the key DEVICE_PIR_
											// followed by the serial.
											PrefsStore.putPrefInt(Main.this, "DEVICE_PIR_" + device.getSn(), pirValue);
										}
										else {
											DoorbellApplication.isArgusAstroOrBoston(device.getModel());
										}
										String dps = props.toString();
										AppLog.logDebug(">>>:getPFromHttp_", dps);
										// The properties object is stored twice: as a raw string
										// per serial and through DeviceStore.saveDeviceReport.
										PrefsStore.putPrefString(Main.this, "DEVICE_PROPERTIES_FROM_HTTP_" + device.getSn(), dps);

										DeviceStore.saveDeviceReport(Main.this, device.getSn(), props);

										if (props.has("battery_level")) {
											// props is read again inside the runnable, so a JSON
											// error there skips the battery update and the low
											// battery check.
											Main.this.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
														device.setBatteryValid(true);
														// battery_level is the raw value, which
														// checkBatteryLevel splits into a level in the low
														// byte and a flag in the high byte.
														device.setBatteryLevel(props.getInt("battery_level"));
														mBatteryLevelImg.setImageResource(AppUtils.getBatteryIcon(device.getBatteryRaw()));
														mBatteryLevelTV.setText(AppUtils.getValidByte(device.getBatteryRaw()) + "%");

														checkBatteryLevel();

													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
										}
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/********************************************************************************
	 *** Other UI methods
	 ********************************************************************************/
	private void initViews() {
		mTitle.setText(device.getName());
		btnLeft.setVisibility(View.VISIBLE);

		deviceReceiver = new DeviceStatusReceiver();
		registerDeviceReceiver();

		// Switch states are set before their listeners are attached, so this initial setup sends
		// no request. Ring is on for 1, 3 or 0xff, and motion for 2, 3 or 0xff.
		notifyState = device.getNotifyState();
		if (notifyState == 1 || notifyState == 3 || notifyState == 0xff) {
			mSwitchRing.setChecked(true);
		} else {
			mSwitchRing.setChecked(false);
		}

		if (notifyState == 2 || notifyState == 3 || notifyState == 0xff) {
			mSwitchMotion.setChecked(true);
		} else {
			mSwitchMotion.setChecked(false);
		}

		mSwitchRing.setOnCheckedChangeListener((compoundButton, b) -> onRingSwitchChanged(compoundButton, b));
		mSwitchMotion.setOnCheckedChangeListener((compoundButton, b) -> onMotionSwitchChanged(compoundButton, b));

		String model = device.getModel();
		mCover.setImageResource(DoorbellApplication.getDeviceIconRes(model, false));

		// INVISIBLE hides the motion row but keeps its space in the layout.
		if (!device.isMotionSupported()) {
			mTVMotionTip.setVisibility(View.INVISIBLE);
			mSwitchMotion.setVisibility(View.INVISIBLE);
		}

		/** Hide notification settings for non-standard models */
		if (!DoorbellApplication.isStandardModel(model)) {
			mNotifyViews.setVisibility(View.GONE);
		}

		deviceUuid = device.getSn();
		hasOwnership = device.isOwner();
		Intent intent = getIntent();
		// Versions are read when either version extra comes with DOWNLOAD_URL_EXTRA; the absent
		// version of the two is read as null.
		if ((intent.hasExtra("MCU_VER_EXTRA") ||
				intent.hasExtra("FIRMWARE_VER_EXTRA")) &&
				intent.hasExtra("DOWNLOAD_URL_EXTRA")) {
			mcuVersion = intent.getStringExtra("MCU_VER_EXTRA");
			firmwareVersion = intent.getStringExtra("FIRMWARE_VER_EXTRA");
			String downloadUrl = intent.getStringExtra("DOWNLOAD_URL_EXTRA");
		}

		mUUIDNum.setText(deviceUuid);
		mDelete.setImageResource(R.mipmap.device_delete);

		mAPPVersion.setText(DoorbellApplication.appVersionName);

		// The listener here does nothing, so updateSdCardInfo can set this switch without side
		// effects.
		mSwitchBtn.setOnCheckedChangeListener((compoundButton, b) -> {
		});
		int connectMode = device.getConnectMode();
		// SD card rows show only for legacy models; updateSdCardInfo fills the size labels only
		// for those too.
		if (!DoorbellApplication.isLegacyModel(device.getModel())) {
			mFormatSDCardViews.setVisibility(View.GONE);
			mSDCardTotalViews.setVisibility(View.GONE);
			mSDCardRemainViews.setVisibility(View.GONE);
		} else {
			mFormatSDCardViews.setVisibility(View.VISIBLE);
			mSDCardTotalViews.setVisibility(View.VISIBLE);
			mSDCardRemainViews.setVisibility(View.VISIBLE);

		}
		updateSdCardInfo();
	}

	/**
	 * Maps the ring switch onto notifyState and keeps the motion bit. Example: state 2 turned on
	 * gives 3; state 3 or 0xff turned off gives 2. A code outside 0, 1, 2, 3 and 0xff matches no
	 * branch and is sent unchanged.
	 */
	private void onRingSwitchChanged(CompoundButton compoundButton, boolean b) {
		if (suppressSwitchEvent) {
			suppressSwitchEvent = false;
			return;
		}

		// Saved before the change so a failed request can roll back.
		previousNotifyState = notifyState;
		if (b) {
			if (notifyState == 0) {
				notifyState = 1;
			} else if (notifyState == 1) {
			} else if (notifyState == 2) {
				notifyState = 3;
			} else if (notifyState == 0xff || notifyState == 3) {
				notifyState = 3;
			}
		} else {
			if (notifyState == 0) {
				notifyState = 0;
			} else if (notifyState == 1) {
				notifyState = 0;
			} else if (notifyState == 2) {
				notifyState = 2;
			} else if (notifyState == 0xff || notifyState == 3) {
				notifyState = 2;
			}
		}

		setNotification(notifyState);
	}

	/**
	 * Motion counterpart that keeps the ring bit. Example: state 1 turned on gives 3, state 2
	 * turned off gives 0, and 0xff turned off gives 1.
	 */
	private void onMotionSwitchChanged(CompoundButton compoundButton, boolean b) {
		if (suppressSwitchEvent) {
			suppressSwitchEvent = false;
			return;
		}

		previousNotifyState = notifyState;
		if (b) {
			if (notifyState == 0) {
				notifyState = 2;
			} else if (notifyState == 1) {
				notifyState = 3;
			} else if (notifyState == 2) {
				notifyState = 2;
			} else if (notifyState == 0xff || notifyState == 3) {
				notifyState = 3;
			}
		}
		else {
			if (notifyState == 0) {
				notifyState = 0;
			} else if (notifyState == 1) {
				notifyState = 1;
			} else if (notifyState == 2) {
				notifyState = 0;
			} else if (notifyState == 0xff || notifyState == 3) {
				notifyState = 1;
			}
		}

		setNotification(notifyState);
	}

	/**
	 * Update wifi & net info
	 */
	private void updateWifiInfo() {
		// Reads only stored state; with none saved the views keep their current text.
		DeviceInfo info = DeviceStore.loadDeviceState(this, device.getSn());
		if (info != null) {
			mWiFiSingle.setImageResource(AppUtils.getWifiSingleIcon(info.getWifiRssi()));
			mBatteryLevelImg.setImageResource(AppUtils.getBatteryIcon(info.getBatteryRaw()));
			mBatteryLevelTV.setText(AppUtils.getValidByte(info.getBatteryRaw()) + "%");
			mDeviceNet.setText(info.getWifiName());
		}
	}

	private void updateSdCardInfo() {
		// Fallback strings, kept if formatting throws.
		String total = "0GB";
		String remain = "0GB";

		DeviceInfo info = DeviceStore.loadDeviceState(this, deviceUuid);
		if (info != null) {
			if (DoorbellApplication.isLegacyModel(device.getModel())) {
				// Sizes are handled as MB: a remaining value under 1024 prints in MB, and anything
				// else is divided by 1024. Example: total 30720 and remain 512 show 30.00GB and
				// 512MB, while remain 2048 shows 2.00GB.
				int totalVal = info.getSdTotal();
				int remainVal = info.getSdRemain();

				// Both zero means no card: both labels say so and the format row stops taking
				// clicks.
				if (totalVal == 0 && remainVal == 0) {
					mSDCardTotal.setText(R.string.device_no_sdCard);
					mSDCardRemain.setText(R.string.device_no_sdCard);
					mFormatSDCardViews.setClickable(false);
				} else if (remainVal > totalVal) {
					if (device.isOwner()) {
						showSdCardErrorDialog();
					}
				} else {
					try {
						total = sizeFormat.format(totalVal / 1024.0) + "GB";
						if (remainVal < 1024) {
							remain = remainVal + "MB";
						} else {
							remain = sizeFormat.format(remainVal / 1024.0) + "GB";
						}
					} catch (Exception ignore) {}

					mSDCardTotal.setText(total);
					mSDCardRemain.setText(remain);
				}
			}

			boolean checked = true;
			// mSwitchBtn is checked only when the stored motion state is 0.
			if (info.getMotionState() == 0) {
				checked = true;
			} else {
				checked = false;
			}
			mSwitchBtn.setChecked(checked);

			int batteryVal = info.getBatteryRaw();
			if (batteryVal == DoorbellApplication.defaultTemperature) {
				mBatteryLevel.setText("-");
			} else {
				// Example: 0x0050 has high byte 0 and shows 80%, while 0x0150 has high byte 1 and
				// shows the recharge text with the level from getValidByte.
				boolean isPluggedIn = ((batteryVal >> 8) & 0xFF) == 0;
				if (isPluggedIn) {
					int level = batteryVal & 0xFF;
					mBatteryLevel.setText(level + "%");
				} else {
					mBatteryLevel.setText(getResources().getString(R.string.param_battery_recharge) + "(" + AppUtils.getValidByte(batteryVal) + "%)");
				}
			}

			// Empty or null versions leave the current label text in place.
			if (!TextUtils.isEmpty(info.getMcuVersion())) {
				mMCUVersion.setText(info.getMcuVersion());
			}

			if (!TextUtils.isEmpty(info.getFirmwareVersion())) {
				mFirmwareVersion.setText(info.getFirmwareVersion());
			}
		}
	}

	private void setNotification(final int state) {
		// The progress dialog shows at once, but the request goes out 1000 ms later through
		// handler; it is dismissed on the success path or in onSetNotificationFailed.
		ProgressDialogManager.showProgress(this, R.string.loading);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String session = PrefsStore.getPrefString(Main.this, "session_id", "");

				// The path is commandUrl, then the session id from preferences, the serial and the
				// state code, e.g. ending in the serial and /3 for both notifications.
				String url = ApiClient.commandUrl + session + "/" + device.getSn() + "/" + state;
				Request tokenRequest = ApiClient.newRequestBuilder()
						.url(url)
						.get()
						.build();
				OkHttpClient client = ApiClient.getClient(Main.this);
				Call httpCall = client.newCall(tokenRequest);
				httpCall.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						onSetNotificationFailed();
					}

					@Override
					public void onResponse(Call call, Response response)
							throws IOException {
						String sessionResponse = response.body().string();

						try {
							JSONObject jsonObject = new JSONObject(sessionResponse);
							// Only resultCode 0 counts as success; other codes, unreadable JSON
							// and network failure all roll back through onSetNotificationFailed.
							if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
								runOnUiThread(() -> ProgressDialogManager.dismissDialog());

								Intent intent = new Intent("ACTION_SET_NOTIFICATION");
								intent.putExtra("sn", device.getSn());
								// Carries the notifyState field as read when the response arrives,
								// alongside the serial.
								intent.putExtra("notification", notifyState);
								sendBroadcast(intent);

								Main.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(Main.this, R.string.device_set_success, Toast.LENGTH_LONG).show();
									}
								});
							} else {
								onSetNotificationFailed();
							}
						} catch (JSONException e) {
							onSetNotificationFailed();
							e.printStackTrace();
						}
					}
				});
			}
		}, 1000);
	}

	private void showLowBatteryDialog(int level) {
		// Returns early while a dialog is showing, so repeated battery readings do not stack
		// dialogs.
		if (lowBatteryDialog != null && lowBatteryDialog.isShowing()) {
			return;
		}

		lowBatteryDialog = new AlertDialog.Builder(this).create();
		// Not cancelable, so only the OK button closes it.
		lowBatteryDialog.setCancelable(false);

		String reminder;
		String yellowAlertStr = getResources().getString(R.string.battery_low_yellow);

		// Levels at or below DoorbellApplication.minBrightness get the red text; the rest reached
		// here by being at or below maxBrightness in checkBatteryLevel and get the yellow text.
		if (level <= DoorbellApplication.minBrightness) { // low battery
			reminder = getResources().getString(R.string.battery_low_red);
		} else {
			reminder = yellowAlertStr;
		}

		lowBatteryDialog.setMessage(reminder);
		lowBatteryDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						lowBatteryDialog.dismiss();
					}
				});
		lowBatteryDialog.show();
	}

	private void showLowBatteryAlert() {
		showLowBatteryDialog(batteryLevel);
	}

	/**
	 * Show SD card error dialog offering to format the card
	 */
	private void showSdCardErrorDialog() {
		// Same single-instance guard as the low battery dialog.
		if (sdCardErrorDialog != null && sdCardErrorDialog.isShowing()) {
			return;
		}

		sdCardErrorDialog = new AlertDialog.Builder(this).create();
		sdCardErrorDialog.setMessage(getResources().getString(R.string.device_sdcard_error));
		sdCardErrorDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress dialog is dismissed by SettingStatusReceiver when the format result
				// broadcast arrives.
				BackExitProgressDialog.showBackExitProgress(Main.this, R.string.loading);
				DeviceApi.formatSdCard(device.getSn()); // format SD card
			}
		});
		sdCardErrorDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sdCardErrorDialog.dismiss();
			}
		});
		sdCardErrorDialog.setCanceledOnTouchOutside(false);
		sdCardErrorDialog.show();
	}

	private void checkBatteryLevel() {
		// Devices without a battery never update batteryLevel or alert.
		if (!device.hasBattery()) {
			return;
		}

		int batteryVal = device.getBatteryRaw();
		// -2 resets the level to 0 and skips both the recharge flag and the alert.
		if (batteryVal == -2) { // illegal data
			batteryLevel = 0;
			return;
		} else {
			boolean isPluggedIn = ((batteryVal >> 8) & 0xFF) == 0;
			if (isPluggedIn) {
				batteryLevel = batteryVal & 0xFF;
				batteryRecharging = false;
			} else {
				// A nonzero high byte sets batteryRecharging, which holds back the alert until a
				// later reading has a zero high byte.
				batteryLevel = batteryVal & 0xFF;
				batteryRecharging = true;
			}

			// Example: raw 0x0014 gives level 20 with no recharge, so the alert is posted 500 ms
			// later if 20 is at or below maxBrightness.
			if (batteryLevel <= DoorbellApplication.maxBrightness && !batteryRecharging) {
				handler.postDelayed(() -> showLowBatteryAlert(), 500);
			}
		}
	}

	private void setPermissions() {
		// Runtime permissions apply above API 22. Each missing permission requests the whole list
		// with its own code from 1 to 4, so one pass can issue several requests.
		if (Build.VERSION.SDK_INT > 22) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, PERMISSIONS, 2);
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, PERMISSIONS, 3);
			}

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, PERMISSIONS, 4);
			}
		}
	}

	/**
	 * For example, remain 5 MB formats as ".00", the same as 0 does, and shows "0GB", while 3072
	 * shows "3.00GB". sdCardRawUnit starts false and is not changed in this class, so the GB
	 * branch applies.
	 */
	void updateSdCardInfoLegacy(DeviceInfo info) {

		int total = info.getSdTotal();
		int remain = info.getSdRemain();

		// A total of zero or less means no card, whatever remain holds.
		if (total <= 0) {
			mSDCardRemainOld.setText(R.string.device_no_sdCard);
		} else {
			if (sdCardRawUnit) {
				mSDCardRemainOld.setText("" + remain); // MB
			} else { // GB
				// Comparing formatted strings also covers small negatives: remain -5 gives the
				// absolute value 0.0049, which formats as .00, so 0GB is shown.
				if (sizeFormat.format(Math.abs(remain / 1024.0)).equals(sizeFormat.format(0))) {
					mSDCardRemainOld.setText("0GB");
				} else {
					mSDCardRemainOld.setText(sizeFormat.format(remain / 1024.0) + "GB");
				}
			}
		}
	}

	void finishWithLiveView() {
		// Only a launch from the live view reopens one. The class is picked by device kind: Aston
		// devices first, then firmware-supported devices split on device type 1, then the plain
		// LiveView. finish runs in every case.
		if ("ACTION_FROM_LIVE_VIEW".equals(fromWhere)) {
			Intent intent = new Intent();
			if (DoorbellApplication.isAstonDevice(device)) {
				intent.setClass(this, LiveViewForAMBADevice.class);
			} else if (DoorbellApplication.isFirmwareSupported(device)) {
				if (device.getDeviceType() == 1) {
					intent.setClass(this, LiveViewForTwoWayIntercom.class);
				} else {
					intent.setClass(this, LiveViewForArgus.class);
				}
			} else {
				intent.setClass(this, LiveView.class);
			}
			intent.putExtra("DEVICE_EXTRA", device);
			startActivity(intent);
		}

		finish();
	}

	/********************************************************************************
	 *** DeviceReceiver
	 ********************************************************************************/
	private class DeviceStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// deviceStateAction also reaches SettingStatusReceiver, which matches on serial; here
			// the match uses Device.equals, and only status and connect mode are copied.
			if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
				ArrayList<Device> updateDevices = intent.getParcelableArrayListExtra("devices");
				if (updateDevices != null && updateDevices.size() > 0) {
					for (int i = 0; i < updateDevices.size(); i++) {
						Device updateDevice = updateDevices.get(i);
						if (updateDevice.equals(device)) {
							device.setStatus(updateDevice.getStatus());
							device.setConnectMode(updateDevice.getConnectMode());
							break;
						}
					}
				}

				if (intent.hasExtra("cmd")) {
					String cmd = intent.getStringExtra("cmd");
					// A device-heartbeat cmd dismisses the ProgressDialogManager dialog, which is
					// the one setNotification shows.
					if ("device-heartbeat".equals(cmd)) {
						ProgressDialogManager.dismissDialog();
					}
				}
			} else if (DoorbellApplication.deleteDeviceAction.equals(intent.getAction())) {
				// Any deleteDeviceAction closes this screen without checking which device it
				// names.
				finish();
			} else if (DoorbellApplication.transferDeviceAction.equals(intent.getAction())) {
				device.setNeedRefresh(false);
			} else if (DoorbellApplication.renameDeviceAction.equals(intent.getAction())) {
				// The title updates at once; mDeviceName is set only in onCreate.
				String name = intent.getStringExtra("name");
				device.setName(name);
				mTitle.setText(device.getName());
			} else if (intent.getAction().equals(DoorbellApplication.updateDevicePropertyAction)) {
				String sn = intent.getStringExtra("udid");
				// Only property updates for this serial reload the Wi-Fi and battery views from
				// storage.
				if (device.getSn().equals(sn)) {
					updateWifiInfo();
				}
			} else if (intent.getAction().equals(DoorbellApplication.upgradeSuccessAction)) { // upgrade success
				// After an upgrade of this device, the Wi-Fi password, MAC and IP are cleared and
				// the SD card status is set to 0.
				if (intent.hasExtra("udid") && intent.getStringExtra("udid").equals(device.getSn())) {
					if (!TextUtils.isEmpty(device.getSsid())) device.setSsid(device.getSsid());
					if (!TextUtils.isEmpty(device.getPassword())) device.setPassword(device.getPassword());
					device.setWifiPassword("");
					device.setMacAddress("");
					device.setIpAddress("");
					device.setSdCardStatus(0);
				}
			} else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
				String sn = intent.getStringExtra("udid");
				if (device.getSn().equals(sn)) {
					// A removal dialog is shown only when this activity is on top; otherwise it
					// just finishes.
					Activity topActivity = AppActivityManager.getInstance().getTopActivity();
					if (topActivity != null && topActivity instanceof Main) {
						final AlertDialog dialog = new AlertDialog.Builder(Main.this).create();
						String name = "";
						if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
							// This local Device shadows the field and holds only the serial, so
							// indexOf finds the list entry through Device.equals.
							Device device = new Device();
							device.setSn(sn);
							int index = DoorbellApplication.devices.indexOf(device);
							if (index >= 0) {
								name = DoorbellApplication.devices.get(index).getName();
							}
						}
						dialog.setTitle(getResources().getString(R.string.dev_manager_remove) + name);
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlg, int which) {
								dialog.dismiss();
								Main.this.finish();
							}
						});
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} else {
						Main.this.finish();
					}
				}
			}
		}
	}

	public void registerDeviceReceiver() {
		// Actions added here are dispatched in DeviceStatusReceiver; several also appear in
		// registerStatusReceiver, so both receivers get those broadcasts.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DoorbellApplication.deviceStateAction);
		intentFilter.addAction(DoorbellApplication.deleteDeviceAction);
		intentFilter.addAction(DoorbellApplication.transferDeviceAction);
		intentFilter.addAction(DoorbellApplication.renameDeviceAction);
		intentFilter.addAction(DoorbellApplication.upgradeSuccessAction);
		intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
		intentFilter.addAction("ACTION_DEVICE_UPDATE_ERROR");
		intentFilter.addAction(DoorbellApplication.updateDevicePropertyAction);
		registerReceiver(deviceReceiver, intentFilter);
	}

	void registerStatusReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DoorbellApplication.formatSdcardAction);
		intentFilter.addAction(DoorbellApplication.setRecordModeAction);
		intentFilter.addAction(DoorbellApplication.deviceStateAction);
		intentFilter.addAction(DoorbellApplication.upgradeSuccessAction);
		intentFilter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
		intentFilter.addAction("ACTION_DEVICE_UPDATE_ERROR");
		registerReceiver(statusReceiver, intentFilter);
	}

	class SettingStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only owners handle the format reply. The message starts as the network error and
			// changes only when the result JSON parses with err_no 0, and any exception keeps the
			// current message. The toast, progress dismissal and SD refresh request follow in
			// every owner case.
			if (DoorbellApplication.formatSdcardAction.equals(intent.getAction())) {
				if (device.isOwner()) {
					int idStr = R.string.net_error;
					try {
						JSONObject jsonObject = new JSONObject(intent.getStringExtra("result"));
						int resultCode = jsonObject.getInt("err_no");
						if (resultCode == 0) {
							// On success the remaining label takes the total label's text, so the
							// card shows as empty.
							mSDCardRemain.setText(mSDCardTotal.getText().toString());

							//Check to see if the SD card exists
							JSONObject info = jsonObject.getJSONObject("info");
							int totalVolume = info.getInt("tf_volume");
							// tf_volume 0 after formatting means no card is present.
							if (totalVolume == 0) {
								idStr = R.string.device_no_sdCard;
							} else {
								idStr = R.string.param_format_success;
							}
						}
					} catch (Exception ignore) {}

					Toast.makeText(Main.this, idStr, Toast.LENGTH_LONG).show();
					BackExitProgressDialog.dismissDialog();
					DeviceApi.refreshSdCardInfo(device.getSn());
				}
			} else if (!DoorbellApplication.setRecordModeAction.equals(intent.getAction())) {
				if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) { // update device status
					ArrayList<Device> updateDevices = intent.getParcelableArrayListExtra("devices");
					if (updateDevices != null && updateDevices.size() > 0) {
						for (int i = 0; i < updateDevices.size(); i++) {
							Device updateDevice = updateDevices.get(i);
							if (updateDevice.getSn().equals(device.getSn())) {
								device.setStatus(updateDevice.getStatus());
								device.setConnectMode(updateDevice.getConnectMode());
								// Connect mode 6 returns before any event is reported; otherwise
								// device state 1 or 2 reports event 0 to the server.
								if (device.getConnectMode() == 6) return;
								if (device.getState() == 2 || device.getState() == 1) {
									ServerApi.reportEvent(Main.this, device, 0);
								}
								break;
							}
						}
					}
				} else if (intent.getAction().equals(DoorbellApplication.upgradeSuccessAction)) {
					// These come from the intent extras read in initViews; the labels keep their
					// text if those were absent.
					if (!TextUtils.isEmpty(firmwareVersion)) mFirmwareVersion.setText(firmwareVersion);
					if (!TextUtils.isEmpty(mcuVersion)) mMCUVersion.setText(mcuVersion);
				} else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
					String sn = intent.getStringExtra("udid");
					if (device.getSn().equals(sn)) {
						// Owners finish at once; non-owners get the removal dialog when this
						// activity is on top, and otherwise finish.
						if (!hasOwnership) {
							Activity topActivity = AppActivityManager.getInstance().getTopActivity();
							if (topActivity != null && topActivity instanceof Main) {
								final AlertDialog dialog = new AlertDialog.Builder(Main.this).create();
								String name = "";
								if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
									Device device = new Device();
									device.setSn(sn);
									int index = DoorbellApplication.devices.indexOf(device);
									if (index >= 0) {
										name = DoorbellApplication.devices.get(index).getName();
									}
								}
								dialog.setTitle(getResources().getString(R.string.dev_manager_remove) + name);
								dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dlg, int which) {
										dialog.dismiss();
										finish();
									}
								});
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
							} else {
								finish();
							}
						} else {
							finish();
						}
					}
				}
			}
		}
	}
}
