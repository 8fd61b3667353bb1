/*
 * Binds UserAccountSecurityActivity's back button, title and username text, and sends four
 * clickable views to back, userLogout, logout and modifyPassword. Each clickable view is stored so
 * unbind can remove its listener. Call unbind once, because it nulls these references.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class UserAccountSecurityActivity_ViewBinding implements Unbinder {
  private View viewBtnLeft;

  private View viewUserAccountLogout;

  private View viewDrawerLogout;

  private View viewModifyPassword;

  public UserAccountSecurityActivity_ViewBinding(final UserAccountSecurityActivity target,
      View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    viewBtnLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.activityTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'activityTitle'", TextView.class);
    target.mUserName = Utils.findRequiredViewAsType(source, R.id.drawer_logo_username, "field 'mUserName'", TextView.class);
    // Bound for clicks only, with no field in the activity. Tapping it opens
    // UserAccountLogoutActivity.
    view = Utils.findRequiredView(source, R.id.user_account_logout, "method 'userLogout'");
    viewUserAccountLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.userLogout();
      }
    });
    // Sends the tap to logout(), which only opens the confirmation dialog. Nothing is signed out
    // until the user confirms.
    view = Utils.findRequiredView(source, R.id.drawer_im_logout, "method 'logout'");
    viewDrawerLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.modify_password, "method 'modifyPassword'");
    viewModifyPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.modifyPassword();
      }
    });
  }

  @Override
  public void unbind() {
    // Detaches and nulls all four stored views. Calling this again would dereference null.
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewUserAccountLogout.setOnClickListener(null);
    viewUserAccountLogout = null;
    viewDrawerLogout.setOnClickListener(null);
    viewDrawerLogout = null;
    viewModifyPassword.setOnClickListener(null);
    viewModifyPassword = null;
  }
}
