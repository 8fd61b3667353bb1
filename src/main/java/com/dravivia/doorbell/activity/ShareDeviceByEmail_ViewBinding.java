/*
 * Attaches the view fields of ShareDeviceByEmail to views found under a layout root and routes the
 * back button and the share button to back() and startShare(). Both clicks go through
 * DebouncingOnClickListener, so rapid repeat taps call the handler once. All lookups are required
 * and throw when an id is missing. unbind clears the fields and both listeners and may run only
 * once.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class ShareDeviceByEmail_ViewBinding implements Unbinder {
  private ShareDeviceByEmail target;

  private View backView;

  private View shareView;

  public ShareDeviceByEmail_ViewBinding(final ShareDeviceByEmail target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    // btn_left is both the btnLeft field and the back trigger, so one lookup is cast for the field
    // and kept in backView for unbind.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.mEDEmail = Utils.findRequiredViewAsType(source, R.id.share_email_et, "field 'mEDEmail'", EditText.class);
    target.mEmailRL = Utils.findRequiredViewAsType(source, R.id.email_list, "field 'mEmailRL'", RecyclerView.class);
    // btnRight is only stored; no click handling is attached to it.
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    // share_email_btn has no field in the activity and is bound only for its click, so shareView
    // is the only reference used to detach it.
    view = Utils.findRequiredView(source, R.id.share_email_btn, "method 'startShare'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startShare();
      }
    });
  }

  @Override
  public void unbind() {
    ShareDeviceByEmail target = this.target;
    // Nulling target first makes a second unbind throw instead of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.btnLeft = null;
    target.mEDEmail = null;
    target.mEmailRL = null;
    target.btnRight = null;

    backView.setOnClickListener(null);
    backView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
