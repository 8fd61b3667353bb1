/*
 * Wires DeviceManage to its layout. The constructor stores the target, fills its title field and
 * attaches a debounced click listener to five views, each calling one handler on the activity.
 * Each clicked view is kept in a field so unbind can remove the listeners, null the title and drop
 * the target. unbind may run only once.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class DeviceManage_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here marks the bindings as already cleared.
   */
  private DeviceManage target;

  private View backView;

  private View volumeView;

  private View transferView;

  private View shareView;

  private View renameView;

  public DeviceManage_ViewBinding(final DeviceManage target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from source or the view is not a TextView; the quoted text names
    // the field in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    backView = view;
    // DebouncingOnClickListener suppresses rapid repeated taps, so a quick double tap is less
    // likely to open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_manage_volume_views, "method 'openVolume'");
    volumeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openVolume();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_manage_transfer_views, "method 'openTransfer'");
    transferView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openTransfer();
      }
    });
    view = Utils.findRequiredView(source, R.id.device_manage_share_views, "method 'selectWayToShare'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectWayToShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.pro_edit_name_views, "method 'renameDevice'");
    renameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.renameDevice();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceManage target = this.target;
    // A second call throws rather than failing on the already nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;

    // Removing the listeners stops the views from holding the anonymous listeners, each of which
    // references the activity.
    backView.setOnClickListener(null);
    backView = null;
    volumeView.setOnClickListener(null);
    volumeView = null;
    transferView.setOnClickListener(null);
    transferView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    renameView.setOnClickListener(null);
    renameView = null;
  }
}
