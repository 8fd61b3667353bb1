/*
 * Wires DeviceNetInfo to its layout. The constructor fills mTitle and gives four views debounced
 * click listeners that call back, changeNetWork, testSpeed and check on the activity. unbind,
 * allowed once, clears the title field, strips the listeners and drops the target. The Wi-Fi name
 * row is not bound here; the activity attaches its own listener to it.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class DeviceNetInfo_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeat call is detected.
   */
  private DeviceNetInfo target;

  private View backView;

  private View changeNetworkView;

  private View testSpeedView;

  private View checkView;

  public DeviceNetInfo_ViewBinding(final DeviceNetInfo target, View source) {
    this.target = target;

    View view;
    // Throws if activity_title is missing from source or is not a TextView.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // The description string names the handler, so a missing row is reported against
    // changeNetWork.
    view = Utils.findRequiredView(source, R.id.net_info_wifi_change_views, "method 'changeNetWork'");
    changeNetworkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeNetWork();
      }
    });
    view = Utils.findRequiredView(source, R.id.net_info_wifi_speed_views, "method 'testSpeed'");
    testSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testSpeed();
      }
    });
    view = Utils.findRequiredView(source, R.id.net_info_wifi_check_views, "method 'check'");
    checkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.check();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceNetInfo target = this.target;
    // A second unbind throws instead of dereferencing the cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;

    backView.setOnClickListener(null);
    backView = null;
    // Detaching the listeners drops the views' references to the activity held through the
    // anonymous listeners.
    changeNetworkView.setOnClickListener(null);
    changeNetworkView = null;
    testSpeedView.setOnClickListener(null);
    testSpeedView = null;
    checkView.setOnClickListener(null);
    checkView = null;
  }
}
