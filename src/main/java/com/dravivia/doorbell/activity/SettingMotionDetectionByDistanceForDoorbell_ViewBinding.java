/*
 * Wires SettingMotionDetectionByDistanceForDoorbell's views and click handlers when
 * ButterKnife.bind(this) runs in its onCreate. The constructor finds each id in the source view,
 * casts it and writes the activity's field, then attaches click listeners that call saveProperty
 * for btn_right and back for btn_left. unbind reverses this once, clearing the fields and
 * detaching both listeners; a second call throws.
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

import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell;
import com.dravivia.doorbell.widget.VerticalScaleViewByDistanceForDoorbell;
import com.ren68.rexing.R;

public class SettingMotionDetectionByDistanceForDoorbell_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private SettingMotionDetectionByDistanceForDoorbell target;

  /**
   * The two buttons are kept only so unbind can detach their listeners; btn_left has no field in
   * the activity.
   */
  private View btnRightView;

  private View btnLeftView;

  public SettingMotionDetectionByDistanceForDoorbell_ViewBinding(final SettingMotionDetectionByDistanceForDoorbell target,
      View source) {
    this.target = target;

    View view;
    // The description names the field and method in the error raised when the layout lacks this
    // view.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    btnRightView = view;
    // Rapid repeated clicks are dropped before they reach saveProperty, so a double tap does not
    // start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveProperty();
      }
    });
    target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
    target.mDetectLevelTitle = Utils.findRequiredViewAsType(source, R.id.detect_level_title, "field 'mDetectLevelTitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.setting_tips, "field 'mTips'", TextView.class);
    target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    // Zone and scale are cast to the doorbell widget types the activity declares, so the layout
    // must use those classes.
    target.mZoneView = Utils.findRequiredViewAsType(source, R.id.zone_view, "field 'mZoneView'", MotionDetectionZoneViewByDistanceForDoorbell.class);
    target.mScaleView = Utils.findRequiredViewAsType(source, R.id.scale_view, "field 'mScaleView'", VerticalScaleViewByDistanceForDoorbell.class);
    target.mSwitchDetection = Utils.findRequiredViewAsType(source, R.id.detection_switch, "field 'mSwitchDetection'", Switch.class);
    target.mSwitchRing = Utils.findRequiredViewAsType(source, R.id.main_notify, "field 'mSwitchRing'", Switch.class);
    target.mSwitchMotion = Utils.findRequiredViewAsType(source, R.id.main_notify_motion, "field 'mSwitchMotion'", Switch.class);
    target.mMotionSettingViews = Utils.findRequiredViewAsType(source, R.id.motion_setting_views, "field 'mMotionSettingViews'", RelativeLayout.class);
    target.notifyMotionDivider = Utils.findRequiredViewAsType(source, R.id.main_notify_motion_divider, "field 'notifyMotionDivider'", TextView.class);
    target.mNotifyViews = Utils.findRequiredViewAsType(source, R.id.main_notify_views, "field 'mNotifyViews'", RelativeLayout.class);
    // Found but not stored in the activity; its click only calls back, which finishes the screen.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    SettingMotionDetectionByDistanceForDoorbell target = this.target;
    // A second unbind fails here instead of clearing fields of an activity that may be bound
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnRight = null;
    target.mSetViews = null;
    target.mDetectLevelTitle = null;
    target.title = null;
    target.mTips = null;
    target.mTVDes1 = null;
    target.mActionViews = null;
    target.mZoneView = null;
    target.mScaleView = null;
    target.mSwitchDetection = null;
    target.mSwitchRing = null;
    target.mSwitchMotion = null;
    target.mMotionSettingViews = null;
    target.notifyMotionDivider = null;
    target.mNotifyViews = null;

    // Detaching the listeners drops their reference to the activity.
    btnRightView.setOnClickListener(null);
    btnRightView = null;
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
  }
}
