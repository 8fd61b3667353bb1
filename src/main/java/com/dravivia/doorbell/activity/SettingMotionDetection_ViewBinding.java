/*
 * Binds the views of SettingMotionDetection by id into its fields, then routes btn_right to
 * saveProperty and btn_left to back. The views are a switch, a seek bar, value and tip texts, and
 * three image and text pairs for the levels. Every lookup is required, so a layout that lacks an
 * id or holds a different view type throws, naming the field in the message. unbind removes the
 * two click listeners and releases the button references held here.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class SettingMotionDetection_ViewBinding implements Unbinder {
  private View btnRightView;

  private View btnLeftView;

  public SettingMotionDetection_ViewBinding(final SettingMotionDetection target,
      View source) {
    View view;
    // The Save button view is kept both in the mBtnRight field and in btnRightView so unbind can
    // clear its listener.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    btnRightView = view;
    // Debounced so a burst of taps does not call saveProperty repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveProperty();
      }
    });
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.detection_switch, "field 'mSwitch'", Switch.class);
    target.mDetectionValueTV = Utils.findRequiredViewAsType(source, R.id.detection_value_tv, "field 'mDetectionValueTV'", TextView.class);
    // mSB must be a SeekBar and mTipViews a LinearLayout; any other type fails the cast with an
    // exception.
    target.mSB = Utils.findRequiredViewAsType(source, R.id.detection_value_sb, "field 'mSB'", SeekBar.class);
    target.mSetViews = Utils.findRequiredViewAsType(source, R.id.detection_set_views, "field 'mSetViews'", RelativeLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.setting_tips, "field 'mTips'", TextView.class);
    target.mTipViews = Utils.findRequiredViewAsType(source, R.id.detection_set_tips, "field 'mTipViews'", LinearLayout.class);
    target.mImgLevel1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_img, "field 'mImgLevel1'", ImageView.class);
    target.mImgLevel2 = Utils.findRequiredViewAsType(source, R.id.detect_level_2_img, "field 'mImgLevel2'", ImageView.class);
    target.mImgLevel3 = Utils.findRequiredViewAsType(source, R.id.detect_level_3_img, "field 'mImgLevel3'", ImageView.class);
    target.mTVDes1 = Utils.findRequiredViewAsType(source, R.id.detect_level_1_tv, "field 'mTVDes1'", TextView.class);
    target.mTVDes2 = Utils.findRequiredViewAsType(source, R.id.detect_level_2_tv, "field 'mTVDes2'", TextView.class);
    target.mTVDes3 = Utils.findRequiredViewAsType(source, R.id.detect_level_3_tv, "field 'mTVDes3'", TextView.class);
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
