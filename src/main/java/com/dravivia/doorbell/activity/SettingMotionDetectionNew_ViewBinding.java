/*
 * Binds the views of SettingMotionDetectionNew by id into its fields and wires the Save and back
 * buttons to saveProperty and back. Every lookup is required: a missing id or a view of the wrong
 * type throws, and the message names the field from the description string. Clicks go through
 * DebouncingOnClickListener, which suppresses rapid repeat taps. unbind detaches both click
 * listeners and releases the button references held here.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneView;
import com.dravivia.doorbell.widget.VerticalScaleView;
import com.ren68.rexing.R;

public class SettingMotionDetectionNew_ViewBinding implements Unbinder {
  private View btnRightView;

  private View btnLeftView;

  public SettingMotionDetectionNew_ViewBinding(final SettingMotionDetectionNew target,
      View source) {
    View view;
    // btn_right is both a field and a click target, so it is looked up once and then cast to
    // Button.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    btnRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveProperty();
      }
    });
    // The remaining fields are looked up and cast in one step; mZoneView and mScaleView must be
    // instances of the custom widget classes.
    target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
    target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detect_level_title, "field 'mDetectLevelTitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.setting_tips, "field 'mTips'", TextView.class);
    target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mZoneView = Utils.findRequiredViewAsType(source, R.id.zone_view, "field 'mZoneView'", MotionDetectionZoneView.class);
    target.mScaleView = Utils.findRequiredViewAsType(source, R.id.scale_view, "field 'mScaleView'", VerticalScaleView.class);
    target.mScaleViewStartTips = Utils.findRequiredViewAsType(source, R.id.scale_view_start_tips, "field 'mScaleViewStartTips'", TextView.class);
    target.mScaleViewEndTips = Utils.findRequiredViewAsType(source, R.id.scale_view_end_tips, "field 'mScaleViewEndTips'", TextView.class);
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
    target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.main_notify_motion, "field 'mSwitchMotion'", Switch.class);
    target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.motion_setting_views, "field 'mMotionSettingViews'", RelativeLayout.class);
    target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.main_notify_motion_divider, "field 'notifyMotionDivider'", TextView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
    // btn_left has no field, only a click target, so just the view reference is kept for unbind.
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
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
  }
}
