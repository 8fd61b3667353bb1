/*
 * Binds SettingNetwork's views by id and routes three clicks: btn_right to save, the password eye
 * icon to changeInputType, and btn_left to back. Required lookups throw with the quoted field
 * description if an id is missing or of the wrong type. unbind clears the three listeners and
 * drops the references held here.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class SettingNetwork_ViewBinding implements Unbinder {
  private View btnRightView;

  private View pswButtonView;

  private View btnLeftView;

  public SettingNetwork_ViewBinding(final SettingNetwork target, View source) {
    View view;
    // btn_right is both the mRigthBtn field and the save target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRigthBtn' and method 'save'");
    target.mRigthBtn = Utils.castView(view, R.id.btn_right, "field 'mRigthBtn'", Button.class);
    btnRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mWiFiName = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_et, "field 'mWiFiName'", EditText.class);
    target.mWiFiPSW = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_et, "field 'mWiFiPSW'", EditText.class);
    // The eye icon is both the mChangeInputType field and a click target, so it is looked up once
    // and cast to ImageView.
    view = Utils.findRequiredView(source, R.id.input_wifi_w_psw_btn, "field 'mChangeInputType' and method 'changeInputType'");
    target.mChangeInputType = Utils.castView(view, R.id.input_wifi_w_psw_btn, "field 'mChangeInputType'", ImageView.class);
    pswButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeInputType();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    btnRightView.setOnClickListener(null);
    btnRightView = null;
    pswButtonView.setOnClickListener(null);
    pswButtonView = null;
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
  }
}
