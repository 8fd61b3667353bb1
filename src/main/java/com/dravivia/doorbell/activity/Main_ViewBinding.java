/*
 * Binds the views of Main's layout to its fields and click methods. The constructor finds each id
 * in source, casts the view to the declared widget type and stores it on target. Seven views also
 * get a debounced click listener that calls a method on Main, and their view references are kept
 * in this class's fields. unbind clears target's fields and removes those seven listeners, then
 * throws on any further call because target is null. Views that are only bound, such as the
 * switches and version labels, get no listener here.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class Main_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is null after unbind, which is how a repeated unbind is detected.
   */
  private Main target;

  /**
   * Views that carry click listeners, kept so unbind can remove each listener. Some of them, like
   * the fill-light row, have no matching field on Main.
   */
  private View btnLeftView;
  private View sdCardInfoView;
  private View deviceNameView;
  private View deviceNetView;
  private View deleteView;
  private View formatSdCardView;
  private View fillLightView;

  public Main_ViewBinding(Main target, View source) {
    this.target = target;

    View view;
    // Each lookup passes a description naming the field and, where present, the method.
    // ButterKnife's Utils uses it in the exception thrown when the id is absent or the view has a
    // different type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    // DebouncingOnClickListener ignores a click that follows too soon after one it already passed
    // on, so a quick double tap calls back only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // main_sd_card_value is both a TextView field and a click target for onClickSDCardInfo. It is
    // looked up once, then castView checks its type.
    view = Utils.findRequiredView(source, R.id.main_sd_card_value, "field 'mSDCardRemainOld' and method 'onClickSDCardInfo'");
    target.mSDCardRemainOld = Utils.castView(view, R.id.main_sd_card_value, "field 'mSDCardRemainOld'", TextView.class);
    sdCardInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSDCardInfo();
      }
    });
    target.mBatteryLevelImg = Utils.findRequiredViewAsType(source, R.id.main_battery_img, "field 'mBatteryLevelImg'", ImageView.class);
    target.mBatteryLevelTV = Utils.findRequiredViewAsType(source, R.id.main_battery_tv, "field 'mBatteryLevelTV'", TextView.class);
    target.mWiFiSingle = Utils.findRequiredViewAsType(source, R.id.main_wifi_status_value, "field 'mWiFiSingle'", ImageView.class);
    // The switches are bound as fields only; any change listeners on them must be set by Main
    // itself.
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
    target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.main_notify_motion, "field 'mSwitchMotion'", Switch.class);
    target.mTVMotionTip = Utils.findRequiredViewAsType(source, R.id.main_notify_motion_tip, "field 'mTVMotionTip'", TextView.class);
    // The device name and network labels each call their own method on click: changeDeviceName and
    // changeDeviceNet.
    view = Utils.findRequiredView(source, R.id.device_name, "field 'mDeviceName' and method 'changeDeviceName'");
    target.mDeviceName = Utils.castView(view, R.id.device_name, "field 'mDeviceName'", TextView.class);
    deviceNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDeviceName();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_net, "field 'mDeviceNet' and method 'changeDeviceNet'");
    target.mDeviceNet = Utils.castView(view, R.id.device_net, "field 'mDeviceNet'", TextView.class);
    deviceNetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeDeviceNet();
      }
    });
    target.mCover = Utils.findRequiredViewAsType(source, R.id.main_device_img, "field 'mCover'", ImageView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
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
    target.mSwitchBtn = Utils.findRequiredViewAsType(source, R.id.pro_record_value, "field 'mSwitchBtn'", Switch.class);
    target.mBatteryLevel = Utils.findRequiredViewAsType(source, R.id.pro_battery_level_value, "field 'mBatteryLevel'", TextView.class);
    // The view with id btn_right is stored as mDelete and calls delete on click.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mDelete' and method 'delete'");
    target.mDelete = Utils.castView(view, R.id.btn_right, "field 'mDelete'", ImageButton.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.delete();
      }
    });
    // The click listener sits on the whole format row layout, not only on its text, and calls
    // formatSDCard.
    view = Utils.findRequiredView(source, R.id.pro_format_sdcard_views, "field 'mFormatSDCardViews' and method 'formatSDCard'");
    target.mFormatSDCardViews = Utils.castView(view, R.id.pro_format_sdcard_views, "field 'mFormatSDCardViews'", RelativeLayout.class);
    formatSdCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.formatSDCard();
      }
    });
    target.mSDCardTotalViews = Utils.findRequiredViewAsType(source, R.id.sd_card_total_views, "field 'mSDCardTotalViews'", RelativeLayout.class);
    target.mSDCardRemainViews = Utils.findRequiredViewAsType(source, R.id.sd_card_remain_views, "field 'mSDCardRemainViews'", RelativeLayout.class);
    target.mWiFiNameValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_name_value, "field 'mWiFiNameValue'", TextView.class);
    target.mWiFiStatusValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_status_value, "field 'mWiFiStatusValue'", TextView.class);
    target.mMacAddressValue = Utils.findRequiredViewAsType(source, R.id.net_info_wifi_address_value, "field 'mMacAddressValue'", TextView.class);
    // pro_night_lam_views is looked up only for its click handler. No field receives it, so
    // fillLightView is the only reference to it.
    view = Utils.findRequiredView(source, R.id.pro_night_lam_views, "method 'openFillLight'");
    fillLightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openFillLight();
      }
    });
  }

  @Override
  public void unbind() {
    // Copies target into a local first, so its fields can still be cleared after this.target is
    // set to null.
    Main target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field on Main, so after this all of Main's bound view fields are null.
    target.mTitle = null;
    target.btnLeft = null;
    target.mSDCardRemainOld = null;
    target.mBatteryLevelImg = null;
    target.mBatteryLevelTV = null;
    target.mWiFiSingle = null;
    target.mSwitchRing = null;
    target.mSwitchMotion = null;
    target.mTVMotionTip = null;
    target.mDeviceName = null;
    target.mDeviceNet = null;
    target.mCover = null;
    target.mNotifyViews = null;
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
    target.mBatteryLevel = null;
    target.mDelete = null;
    target.mFormatSDCardViews = null;
    target.mSDCardTotalViews = null;
    target.mSDCardRemainViews = null;
    target.mWiFiNameValue = null;
    target.mWiFiStatusValue = null;
    target.mMacAddressValue = null;

    // Removing each listener drops the reference from the view back to this binding, and through
    // it to target.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    sdCardInfoView.setOnClickListener(null);
    sdCardInfoView = null;
    deviceNameView.setOnClickListener(null);
    deviceNameView = null;
    deviceNetView.setOnClickListener(null);
    deviceNetView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    formatSdCardView.setOnClickListener(null);
    formatSdCardView = null;
    fillLightView.setOnClickListener(null);
    fillLightView = null;
  }
}
