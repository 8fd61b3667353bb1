/*
 * Connects the fill light screen to its layout with ButterKnife. The switch, title, five selection
 * marks and level container are looked up by id, cast and stored on the target. Seven clickable
 * views are wired to the screen's methods: the right button to save, the left to back and the five
 * level rows to their setters. A missing id makes the lookup throw with its description string in
 * the message, so the layout must hold every id. unbind detaches all seven listeners and drops the
 * held views, while the target's fields keep their references.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class SettingFillLight_ViewBinding implements Unbinder {
  private View rightButtonView;

  private View leftButtonView;

  /**
   * The five row fields hold the tappable rows, not the mark images, because only the rows carry
   * listeners that unbind must remove.
   */
  private View autoLevelView;

  private View level1View;

  private View level2View;

  private View level3View;

  private View level4View;

  public SettingFillLight_ViewBinding(final SettingFillLight target, View source) {
    View view;
    // A failed lookup stops the constructor, so the first missing id in this order is the one
    // reported.
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.led_mode_switch, "field 'mSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRigthBtn' and method 'save'");
    target.mRigthBtn = Utils.castView(view, R.id.btn_right, "field 'mRigthBtn'", Button.class);
    rightButtonView = view;
    // Taps are debounced: one that arrives before the previous debounced tap has been handled on
    // the main thread is ignored, so a quick double tap on save sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mLEDModeImg1 = Utils.findRequiredViewAsType(source, R.id.led_mode_level_1_img, "field 'mLEDModeImg1'", ImageView.class);
    target.mLEDModeImg2 = Utils.findRequiredViewAsType(source, R.id.led_mode_level_2_img, "field 'mLEDModeImg2'", ImageView.class);
    target.mLEDModeImg3 = Utils.findRequiredViewAsType(source, R.id.led_mode_level_3_img, "field 'mLEDModeImg3'", ImageView.class);
    target.mLEDModeImg4 = Utils.findRequiredViewAsType(source, R.id.led_mode_level_4_img, "field 'mLEDModeImg4'", ImageView.class);
    target.mLEDModeImgAuto = Utils.findRequiredViewAsType(source, R.id.led_mode_level_auto_img, "field 'mLEDModeImgAuto'", ImageView.class);
    target.mLevelViews = Utils.findRequiredViewAsType(source, R.id.led_mode_level_views, "field 'mLevelViews'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    leftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // Each level row calls a setter that changes only pendingLevel and the visible mark; nothing
    // reaches the device until save.
    view = Utils.findRequiredView(source, R.id.led_mode_level_auto, "method 'setLEDModeAuto'");
    autoLevelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setLEDModeAuto();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_mode_level_1, "method 'setLEDModeLevel1'");
    level1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setLEDModeLevel1();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_mode_level_2, "method 'setLEDModeLevel2'");
    level2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setLEDModeLevel2();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_mode_level_3, "method 'setLEDModeLevel3'");
    level3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setLEDModeLevel3();
      }
    });
    view = Utils.findRequiredView(source, R.id.led_mode_level_4, "method 'setLEDModeLevel4'");
    level4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setLEDModeLevel4();
      }
    });
  }

  @Override
  public void unbind() {
    // Needs a completed constructor; clearing the listeners stops the views from holding the
    // target after the screen is gone.
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
    autoLevelView.setOnClickListener(null);
    autoLevelView = null;
    level1View.setOnClickListener(null);
    level1View = null;
    level2View.setOnClickListener(null);
    level2View = null;
    level3View.setOnClickListener(null);
    level3View = null;
    level4View.setOnClickListener(null);
    level4View = null;
  }
}
