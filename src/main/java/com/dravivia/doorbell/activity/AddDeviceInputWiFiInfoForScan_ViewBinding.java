/*
 * Binds the device-name, Wi-Fi name and password views of an AddDeviceInputWiFiInfoForScan to its
 * fields by id, and routes four clickable views to its back, next, setInputType and rightBtn
 * methods through ButterKnife. The constructor does every lookup against the given root view, so
 * that view must already hold the inflated layout. unbind later removes the four listeners and
 * drops this object's references to those views.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.widget.WordWrapView;
import com.ren68.rexing.R;

public class AddDeviceInputWiFiInfoForScan_ViewBinding implements Unbinder {
  /**
   * Each clickable view is kept here only so unbind can detach its listener; the target's typed
   * fields are set separately, and btn_right has none.
   */
  private View nextButton;

  private View pswToggleButton;

  private View leftButton;

  private View rightButton;

  public AddDeviceInputWiFiInfoForScan_ViewBinding(final AddDeviceInputWiFiInfoForScan target,
      View source) {
    View nextView;
    // findRequiredView throws IllegalStateException naming the quoted field and method if the id
    // is absent, so a layout without btn_left fails at bind time rather than on click.
    nextView = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    // castView fails the same way if the view is not an ImageButton; the one View object is both
    // stored in the target and given the listener.
    target.btnLeft = Utils.castView(nextView, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    this.leftButton = nextView;
    // DebouncingOnClickListener drops further clicks, on this or any other debounced view, until
    // the main thread runs its posted re-enable, so a quick double tap reaches back() once.
    this.leftButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.back();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mDeviceNameTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_d_name_tv, "field 'mDeviceNameTV'", TextView.class);
    target.mWiFiNameTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_tv, "field 'mWiFiNameTV'", TextView.class);
    target.mWiFiPswTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_tv, "field 'mWiFiPswTV'", TextView.class);
    target.mDeviceNameEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_d_name_et, "field 'mDeviceNameEt'", EditText.class);
    target.mWiFiNameEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_et, "field 'mWiFiNameEt'", EditText.class);
    target.mWiFiPswEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_et, "field 'mWiFiPswEt'", EditText.class);
    nextView = Utils.findRequiredView(source, R.id.input_wifi_next, "field 'mNext' and method 'next'");
    target.mNext = Utils.castView(nextView, R.id.input_wifi_next, "field 'mNext'", TextView.class);
    this.nextButton = nextView;
    this.nextButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.next();
      }
    });
    target.mSettingViews = Utils.findRequiredViewAsType(source, R.id.setting_views, "field 'mSettingViews'", LinearLayout.class);
    target.mWiFiTitle = Utils.findRequiredViewAsType(source, R.id.wifi_list_title, "field 'mWiFiTitle'", TextView.class);
    target.mWiFiTips = Utils.findRequiredViewAsType(source, R.id.not_support_wifi_tips, "field 'mWiFiTips'", TextView.class);
    target.mWordWrapView = Utils.findRequiredViewAsType(source, R.id.input_wifi_select_name, "field 'mWordWrapView'", WordWrapView.class);
    nextView = Utils.findRequiredView(source, R.id.input_wifi_w_psw_btn, "field 'mPswSW' and method 'setInputType'");
    target.mPswSW = Utils.castView(nextView, R.id.input_wifi_w_psw_btn, "field 'mPswSW'", ImageButton.class);
    this.pswToggleButton = nextView;
    this.pswToggleButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.setInputType();
      }
    });
    // btn_right is looked up only to attach rightBtn; the target gets no field for it.
    nextView = Utils.findRequiredView(source, R.id.btn_right, "method 'rightBtn'");
    this.rightButton = nextView;
    this.rightButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.rightBtn();
      }
    });
  }

  /**
   * Call at most once: each field is nulled after its listener is cleared, so a second call throws
   * NullPointerException.
   */
  @Override
  public void unbind() {
    this.nextButton.setOnClickListener(null);
    this.nextButton = null;
    this.pswToggleButton.setOnClickListener(null);
    this.pswToggleButton = null;
    this.leftButton.setOnClickListener(null);
    this.leftButton = null;
    this.rightButton.setOnClickListener(null);
    this.rightButton = null;
  }
}
