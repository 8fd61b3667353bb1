/*
 * Attaches SettingVolume's view fields and its two click handlers to views found under a layout
 * root, and removes them again in unbind. Each id is looked up with ButterKnife's required
 * lookups, which throw when the view is missing or has the wrong type. Clicks go through
 * DebouncingOnClickListener, so rapid repeat taps call the handler once. unbind clears the fields
 * and listeners and may run only once.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class SettingVolume_ViewBinding implements Unbinder {
  private SettingVolume target;

  private View saveView;

  private View backView;

  public SettingVolume_ViewBinding(final SettingVolume target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    // btn_right is both the mBtnRight field and the save trigger, so one lookup serves both, and
    // the view is kept in saveView so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveProperty();
      }
    });
    target.mVolumeValue = Utils.findRequiredViewAsType(source, R.id.volume_value, "field 'mVolumeValue'", TextView.class);
    target.mSB = Utils.findRequiredViewAsType(source, R.id.volume_sb, "field 'mSB'", SeekBar.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.setting_tips, "field 'mTips'", TextView.class);
    // btn_left is bound only for its click; SettingVolume keeps no field for it.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    SettingVolume target = this.target;
    // target is nulled before clearing, so a second unbind throws instead of touching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.mBtnRight = null;
    target.mVolumeValue = null;
    target.mSB = null;
    target.mTips = null;

    saveView.setOnClickListener(null);
    saveView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
