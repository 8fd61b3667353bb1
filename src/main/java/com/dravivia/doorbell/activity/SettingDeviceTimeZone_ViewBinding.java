/*
 * Connects the time zone settings screen to its layout with ButterKnife. Each view is looked up by
 * id in the inflated source, cast to the type the screen's field expects and stored on the target.
 * Three buttons get click listeners that call saveProperty, goSearch and back on the screen. A
 * missing id makes the lookup throw with the description string in its message, so the layout must
 * hold every id. unbind undoes only the listener wiring, so the constructor must have completed
 * first.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class SettingDeviceTimeZone_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can detach the listener; the three view fields are set once, in the
   * constructor.
   */
  private View rightButtonView;

  private View searchButtonView;

  private View leftButtonView;

  public SettingDeviceTimeZone_ViewBinding(final SettingDeviceTimeZone target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mBtnRight' and method 'saveProperty'");
    target.mBtnRight = Utils.castView(view, R.id.btn_right, "field 'mBtnRight'", Button.class);
    rightButtonView = view;
    // A tap that arrives before the previous debounced tap has been handled on the main thread is
    // ignored, so a quick double tap calls saveProperty once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveProperty();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn, "field 'mButton' and method 'goSearch'");
    target.mButton = Utils.castView(view, R.id.btn, "field 'mButton'", Button.class);
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goSearch();
      }
    });
    target.mWiFiListRV = Utils.findRequiredViewAsType(source, R.id.time_zone_list, "field 'mWiFiListRV'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    leftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
  }
}
