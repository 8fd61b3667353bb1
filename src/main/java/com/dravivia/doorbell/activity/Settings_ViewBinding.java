/*
 * Fills the three view fields of Settings from a layout root and routes btn_left clicks to back()
 * through a debounced listener. unbind reverses this and refuses a second call. Each lookup is
 * required, so a layout lacking any of these ids fails at bind time.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class Settings_ViewBinding implements Unbinder {
  private Settings target;

  private View backView;

  public Settings_ViewBinding(final Settings target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    // btnRight is only stored; no click handling is attached to it.
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", ImageButton.class);
    // btn_left is both a field and the click target, so a single lookup is cast for the field and
    // kept in backView for unbind.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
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
    Settings target = this.target;
    // Nulling target first makes any later unbind throw rather than clear views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnRight = null;
    target.btnLeft = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
