/*
 * Binds ModifyPassword's fields and its back and submit click handlers to the layout's views.
 * Binding fails at once if any id is missing or has a different type. Each click goes through a
 * debounced listener. unbind clears the six fields and both listeners, and throws if called again.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class ModifyPassword_ViewBinding implements Unbinder {
  private ModifyPassword target;

  private View btnLeftView;
  private View submitView;

  public ModifyPassword_ViewBinding(ModifyPassword target, View source) {
    this.target = target;

    View view;
    // btn_left is both the btnLeft field and the target for the back click, so the same view is
    // cast, stored on target and kept here for unbind.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.id_et, "field 'mEmail'", EditText.class);
    target.mOldPSW = Utils.findRequiredViewAsType(source, R.id.email_psw_et, "field 'mOldPSW'", EditText.class);
    target.mNewPSW1 = Utils.findRequiredViewAsType(source, R.id.new_psw_1, "field 'mNewPSW1'", EditText.class);
    target.mNewPSW2 = Utils.findRequiredViewAsType(source, R.id.new_psw_2, "field 'mNewPSW2'", EditText.class);
    target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'mImgTitle'", ImageView.class);
    // btn_submit only carries the submit handler and has no field on ModifyPassword, so this class
    // holds the only reference to it.
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'submit'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyPassword target = this.target;
    // target is cleared on the first unbind, so this check makes a second call fail instead of
    // touching the listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.mEmail = null;
    target.mOldPSW = null;
    target.mNewPSW1 = null;
    target.mNewPSW2 = null;
    target.mImgTitle = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
