/*
 * Binds an AddDeviceInputWiFiInfo screen by id: the device-name, Wi-Fi name and password labels
 * and inputs, the settings and waiting panels, a RecyclerView of networks and some status views.
 * It also routes five clickable views to back, next, clickWiFiListDownOrUP, setInputType and
 * rightBtn. All lookups happen in the constructor, which throws on the first missing or wrongly
 * typed view, so a construction that completes has set every field. unbind detaches the five
 * listeners in its own order, which does not change the result.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class AddDeviceInputWiFiInfo_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can clear their listeners; btn_right is the one clickable view with no
   * matching field on the target.
   */
  private View nextButton;

  private View pswToggleButton;

  private View leftButton;

  private View wifiListToggleButton;

  private View rightButton;

  public AddDeviceInputWiFiInfo_ViewBinding(final AddDeviceInputWiFiInfo target, View source) {
    // nextView is reused for btn_left, input_wifi_next and btn_right, while the list and password
    // buttons get their own locals; each listener captures target, not the local, so the reuse
    // changes nothing.
    View nextView;
    View wifiListView;
    View pswView;
    // A missing btn_left raises IllegalStateException here naming 'btnLeft' and 'back', before any
    // other field is assigned.
    nextView = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(nextView, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    this.leftButton = nextView;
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
    target.mWaitViews = Utils.findRequiredViewAsType(source, R.id.wait_views, "field 'mWaitViews'", RelativeLayout.class);
    target.mWaitTV = Utils.findRequiredViewAsType(source, R.id.wait_text, "field 'mWaitTV'", TextView.class);
    // Typed as RecyclerView; a view of another class under this id makes findRequiredViewAsType
    // throw.
    target.mWiFiListRV = Utils.findRequiredViewAsType(source, R.id.wifi_list, "field 'mWiFiListRV'", RecyclerView.class);
    wifiListView = Utils.findRequiredView(source, R.id.input_wifi_list_btn, "field 'mListWiFiBtn' and method 'clickWiFiListDownOrUP'");
    target.mListWiFiBtn = Utils.castView(wifiListView, R.id.input_wifi_list_btn, "field 'mListWiFiBtn'", ImageView.class);
    this.wifiListToggleButton = wifiListView;
    // Clicks go through the debouncing listener, so a fast double tap on the list toggle calls
    // clickWiFiListDownOrUP once rather than twice.
    this.wifiListToggleButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickWiFiListDownOrUP();
      }
    });
    target.mWaitImg = Utils.findRequiredViewAsType(source, R.id.wait_img, "field 'mWaitImg'", ImageView.class);
    target.mTimeTV = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'mTimeTV'", TextView.class);
    pswView = Utils.findRequiredView(source, R.id.input_wifi_w_psw_btn, "field 'mPswSW' and method 'setInputType'");
    target.mPswSW = Utils.castView(pswView, R.id.input_wifi_w_psw_btn, "field 'mPswSW'", ImageButton.class);
    this.pswToggleButton = pswView;
    this.pswToggleButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.setInputType();
      }
    });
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
   * Call once only: fields are nulled after their listeners are removed, so a second call throws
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
    this.wifiListToggleButton.setOnClickListener(null);
    this.wifiListToggleButton = null;
    this.rightButton.setOnClickListener(null);
    this.rightButton = null;
  }
}
