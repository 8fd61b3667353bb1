/*
 * Wires DeviceProperties to its layout. The constructor fills 44 view fields on the activity and
 * attaches debounced click listeners to twelve views, each calling one handler. Seven of those
 * clicked views are also stored in typed fields; five serve only as click targets. Every lookup is
 * required, so the constructor throws on the first id that is absent from source or has the wrong
 * type. unbind, allowed once, nulls all 44 fields, removes the twelve listeners and releases the
 * target, after which those fields read null in the activity.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.ybq.android.spinkit.SpinKitView;
import com.ren68.rexing.R;

public class DeviceProperties_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; the check at the start of unbind relies on it.
   */
  private DeviceProperties target;

  /**
   * Each of these twelve fields keeps a clicked view only so unbind can detach its listener; they
   * are plain View because unbind needs nothing more.
   */
  private View upgradeView;

  private View deleteView;

  private View formatSDCardView;

  private View ringVolumeView;

  private View timezoneView;

  private View cloudStorageView;

  private View topADGoView;

  private View backView;

  private View networkView;

  private View changeDeviceNameView;

  private View fillLightView;

  private View deviceSNView;

  public DeviceProperties_ViewBinding(final DeviceProperties target, View source) {
    this.target = target;

    View view;
    // Each field lookup searches source for the id and casts the view; the quoted text names the
    // field in the exception thrown when the view is missing or has another type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mSDCardTotal = Utils.findRequiredViewAsType(source, R.id.pro_sd_card_total_value, "field 'mSDCardTotal'", TextView.class);
    target.mSDCardRemain = Utils.findRequiredViewAsType(source, R.id.pro_sd_card_remain_value, "field 'mSDCardRemain'", TextView.class);
    target.mFirmwareVersion = Utils.findRequiredViewAsType(source, R.id.pro_firmware_value, "field 'mFirmwareVersion'", TextView.class);
    target.mMCUVersion = Utils.findRequiredViewAsType(source, R.id.pro_mcu_value, "field 'mMCUVersion'", TextView.class);
    target.mAPPVersion = Utils.findRequiredViewAsType(source, R.id.pro_app_value, "field 'mAPPVersion'", TextView.class);
    target.mUUIDNum = Utils.findRequiredViewAsType(source, R.id.pro_device_num_value, "field 'mUUIDNum'", TextView.class);
    target.mFirmwareVerViews = Utils.findRequiredViewAsType(source, R.id.pro_firmware_ver_views, "field 'mFirmwareVerViews'", RelativeLayout.class);
    target.mMCUVerViews = Utils.findRequiredViewAsType(source, R.id.pro_mcu_ver_views, "field 'mMCUVerViews'", RelativeLayout.class);
    target.mFirmwareVerTips = Utils.findRequiredViewAsType(source, R.id.pro_firmware_ver_tips, "field 'mFirmwareVerTips'", TextView.class);
    target.mMCUVerTips = Utils.findRequiredViewAsType(source, R.id.pro_mcu_ver_tips, "field 'mMCUVerTips'", TextView.class);
    // pro_record_value is bound as a Switch, so the layout must supply a Switch there or
    // construction fails.
    target.mSwitchBtn = Utils.findRequiredViewAsType(source, R.id.pro_record_value, "field 'mSwitchBtn'", Switch.class);
    // The three battery views (icon, value text and progress bar) are separate required lookups,
    // each with its own type.
    target.mBatteryLevelImg = Utils.findRequiredViewAsType(source, R.id.top_views_battery, "field 'mBatteryLevelImg'", ImageView.class);
    target.mBatteryLevel = Utils.findRequiredViewAsType(source, R.id.top_views_battery_value, "field 'mBatteryLevel'", TextView.class);
    target.mBatteryProgressbar = Utils.findRequiredViewAsType(source, R.id.top_views_battery_pro, "field 'mBatteryProgressbar'", ProgressBar.class);
    target.mRingVolumeValue = Utils.findRequiredViewAsType(source, R.id.pro_ring_vol_value, "field 'mRingVolumeValue'", TextView.class);
    // For views that are both fields and click targets, the view is found once, cast into the
    // typed field, kept untyped for unbind and given the listener. The description names both the
    // field and the method for the error message.
    view = Utils.findRequiredView(source, R.id.upgrade_btn, "field 'mUpgradeBtn' and method 'upgradeBtn'");
    // castView throws if upgrade_btn is not a Button, before any listener is attached.
    target.mUpgradeBtn = Utils.castView(view, R.id.upgrade_btn, "field 'mUpgradeBtn'", Button.class);
    upgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.upgradeBtn();
      }
    });
    // The btn_right view becomes the ImageButton mDelete and routes taps to delete.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mDelete' and method 'delete'");
    target.mDelete = Utils.castView(view, R.id.btn_right, "field 'mDelete'", ImageButton.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.delete();
      }
    });
    view = Utils.findRequiredView(source, R.id.pro_format_sdcard_views, "field 'mFormatSDCardViews' and method 'formatSDCard'");
    target.mFormatSDCardViews = Utils.castView(view, R.id.pro_format_sdcard_views, "field 'mFormatSDCardViews'", RelativeLayout.class);
    formatSDCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.formatSDCard();
      }
    });
    // Field-only lookups resume here between the click bindings; each lookup is independent, so
    // their order only decides which missing id is reported first.
    target.mSDCardRemainViews = Utils.findRequiredViewAsType(source, R.id.sd_card_remain_views, "field 'mSDCardRemainViews'", RelativeLayout.class);
    // These three Wi-Fi ids share names with the ones DeviceNetInfo uses, but the lookup searches
    // only this screen's source view.
    target.mWiFiNameValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_value, "field 'mWiFiNameValue'", TextView.class);
    target.mWiFiStatusValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_status_value, "field 'mWiFiStatusValue'", TextView.class);
    target.mMacAddressValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_address_value, "field 'mMacAddressValue'", TextView.class);
    // ring_vol_views serves as both the RelativeLayout field mRingVolumeViews and the target of
    // setRingVol.
    view = Utils.findRequiredView(source, R.id.ring_vol_views, "field 'mRingVolumeViews' and method 'setRingVol'");
    target.mRingVolumeViews = Utils.castView(view, R.id.ring_vol_views, "field 'mRingVolumeViews'", RelativeLayout.class);
    ringVolumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setRingVol();
      }
    });
    // The two notification switches are plain fields; no listener is bound to them here.
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
    target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.main_notify_motion, "field 'mSwitchMotion'", Switch.class);
    target.mTVMotionTip = Utils.findRequiredViewAsType(source, R.id.main_notify_motion_tip, "field 'mTVMotionTip'", TextView.class);
    target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.motion_setting_views, "field 'mMotionSettingViews'", RelativeLayout.class);
    target.mCover = Utils.findRequiredViewAsType(source, R.id.main_device_img, "field 'mCover'", ImageView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
    // The handler name seTimeZone is used as spelled; renaming it in DeviceProperties requires
    // changing this call too.
    view = Utils.findRequiredView(source, R.id.timezone_rl, "field 'mTimezoneViews' and method 'seTimeZone'");
    target.mTimezoneViews = Utils.castView(view, R.id.timezone_rl, "field 'mTimezoneViews'", RelativeLayout.class);
    timezoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seTimeZone();
      }
    });
    target.mTimezoneTV = Utils.findRequiredViewAsType(source, R.id.pro_timezone_value, "field 'mTimezoneTV'", TextView.class);
    target.mCloudStorageServiceValue = Utils.findRequiredViewAsType(source, R.id.cloud_storage_service_value, "field 'mCloudStorageServiceValue'", TextView.class);
    // The cloud storage row is stored as mCloudStorageLabel, typed RelativeLayout, while its value
    // text is the separate mCloudStorageServiceValue.
    view = Utils.findRequiredView(source, R.id.cloud_storage_service_views, "field 'mCloudStorageLabel' and method 'goCloudStorageService'");
    target.mCloudStorageLabel = Utils.castView(view, R.id.cloud_storage_service_views, "field 'mCloudStorageLabel'", RelativeLayout.class);
    cloudStorageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goCloudStorageService();
      }
    });
    target.mTopADViews = Utils.findRequiredViewAsType(source, R.id.top_ad_views, "field 'mTopADViews'", RelativeLayout.class);
    // The top_ad_go ImageButton calls toUpgradeCloudStorage; mTopADViews, bound just above, gets
    // no listener.
    view = Utils.findRequiredView(source, R.id.top_ad_go, "field 'mTopADGo' and method 'toUpgradeCloudStorage'");
    target.mTopADGo = Utils.castView(view, R.id.top_ad_go, "field 'mTopADGo'", ImageButton.class);
    topADGoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toUpgradeCloudStorage();
      }
    });
    // deviceName here is a TextView field, not a String; it receives top_device_name.
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.top_device_name, "field 'deviceName'", TextView.class);
    target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.main_notify_motion_divider, "field 'notifyMotionDivider'", TextView.class);
    target.mWifiSingleStatus = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_img, "field 'mWifiSingleStatus'", ImageView.class);
    target.mSwitchViews = Utils.findRequiredViewAsType(source, R.id.switch_views, "field 'mSwitchViews'", LinearLayout.class);
    // mStatusTV, mStatusViews and mStatusProgressbar come from the ids status, status_view and
    // progress_bar, typed TextView, RelativeLayout and SpinKitView respectively.
    target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusTV'", TextView.class);
    target.mDeviceTypeImg = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceTypeImg'", ImageView.class);
    target.mStatusViews = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'mStatusViews'", RelativeLayout.class);
    // SpinKitView comes from the spinkit library, so the layout's progress_bar must be that view
    // type.
    target.mStatusProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mStatusProgressbar'", SpinKitView.class);
    // From here on the clicked views have no field on the activity; they are kept only for unbind.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // The handler name seNetwork is used as spelled; as with seTimeZone, any rename must match
    // here.
    view = Utils.findRequiredView(source, R.id.network_rl, "method 'seNetwork'");
    networkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seNetwork();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_device_name, "method 'changeDeviceName'");
    changeDeviceNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDeviceName();
      }
    });
    view = Utils.findRequiredView(source, R.id.pro_night_lam_views, "method 'openFillLight'");
    fillLightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openFillLight();
      }
    });
    // Last of the twelve click bindings; adding another needs a field here and a matching removal
    // in unbind.
    view = Utils.findRequiredView(source, R.id.pro_device_sn_views, "method 'copyDeviceSN'");
    deviceSNView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.copyDeviceSN();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceProperties target = this.target;
    // A second unbind throws IllegalStateException instead of reaching the already nulled listener
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so even a failure partway through leaves the binding marked as
    // cleared.
    this.target = null;

    // Nulling every field lets the views be collected while the activity lives on; code in
    // DeviceProperties that runs after unbind reads null from these.
    target.mTitle = null;
    target.mSDCardTotal = null;
    target.mSDCardRemain = null;
    target.mFirmwareVersion = null;
    target.mMCUVersion = null;
    target.mAPPVersion = null;
    target.mUUIDNum = null;
    target.mFirmwareVerViews = null;
    target.mMCUVerViews = null;
    target.mFirmwareVerTips = null;
    target.mMCUVerTips = null;
    target.mSwitchBtn = null;
    target.mBatteryLevelImg = null;
    target.mBatteryLevel = null;
    target.mBatteryProgressbar = null;
    target.mRingVolumeValue = null;
    target.mUpgradeBtn = null;
    target.mDelete = null;
    target.mFormatSDCardViews = null;
    target.mSDCardRemainViews = null;
    target.mWiFiNameValue = null;
    target.mWiFiStatusValue = null;
    target.mMacAddressValue = null;
    target.mRingVolumeViews = null;
    target.mSwitchRing = null;
    target.mSwitchMotion = null;
    target.mTVMotionTip = null;
    target.mMotionSettingViews = null;
    target.mCover = null;
    target.mNotifyViews = null;
    target.mTimezoneViews = null;
    target.mTimezoneTV = null;
    target.mCloudStorageServiceValue = null;
    target.mCloudStorageLabel = null;
    target.mTopADViews = null;
    target.mTopADGo = null;
    target.deviceName = null;
    target.notifyMotionDivider = null;
    target.mWifiSingleStatus = null;
    target.mSwitchViews = null;
    target.mStatusTV = null;
    target.mDeviceTypeImg = null;
    target.mStatusViews = null;
    target.mStatusProgressbar = null;

    // Each listener is an anonymous class holding the target, so detaching it stops the view tree
    // from reaching the activity.
    upgradeView.setOnClickListener(null);
    upgradeView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    formatSDCardView.setOnClickListener(null);
    formatSDCardView = null;
    ringVolumeView.setOnClickListener(null);
    ringVolumeView = null;
    timezoneView.setOnClickListener(null);
    timezoneView = null;
    cloudStorageView.setOnClickListener(null);
    cloudStorageView = null;
    topADGoView.setOnClickListener(null);
    topADGoView = null;
    backView.setOnClickListener(null);
    backView = null;
    networkView.setOnClickListener(null);
    networkView = null;
    changeDeviceNameView.setOnClickListener(null);
    changeDeviceNameView = null;
    fillLightView.setOnClickListener(null);
    fillLightView = null;
    deviceSNView.setOnClickListener(null);
    deviceSNView = null;
  }
}
