/*
 * Puts UserAccountLogoutActivity's layout views into its fields and sends clicks to its annotated
 * methods, using ButterKnife lookups that throw when an id is missing or has the wrong type. Five
 * views get click listeners: the back button, the second panel and the three submit buttons. Each
 * is kept in a field of this class so unbind can detach it.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class UserAccountLogoutActivity_ViewBinding implements Unbinder {
  /**
   * These five fields exist only so unbind can reach the views that received click listeners.
   */
  private View viewBtnLeft;

  private View viewLogoutLayout2;

  private View viewSubmit1;

  private View viewSubmit2;

  private View viewSubmit3;

  public UserAccountLogoutActivity_ViewBinding(final UserAccountLogoutActivity target,
      View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    viewBtnLeft = view;
    // Debouncing drops a second tap in the same frame, so one quick double tap cannot step back
    // two panels.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.accountLogoutLayout1 = Utils.findRequiredViewAsType(source, R.id.account_logout_layout1, "field 'accountLogoutLayout1'", RelativeLayout.class);
    // The second panel is both a field and a click target. Tapping its background runs
    // hideSoftInput to close the keyboard.
    view = Utils.findRequiredView(source, R.id.account_logout_layout2, "field 'accountLogoutLayout2' and method 'hideSoftInput'");
    target.accountLogoutLayout2 = Utils.castView(view, R.id.account_logout_layout2, "field 'accountLogoutLayout2'", RelativeLayout.class);
    viewLogoutLayout2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hideSoftInput();
      }
    });
    target.accountLogoutLayout3 = Utils.findRequiredViewAsType(source, R.id.account_logout_layout3, "field 'accountLogoutLayout3'", RelativeLayout.class);
    target.accountUsernameTxt = Utils.findRequiredViewAsType(source, R.id.account_username_txt, "field 'accountUsernameTxt'", TextView.class);
    target.accountUsernameEdt = Utils.findRequiredViewAsType(source, R.id.account_username_et, "field 'accountUsernameEdt'", EditText.class);
    target.accountLogoutTxt = Utils.findRequiredViewAsType(source, R.id.account_logout_txt3, "field 'accountLogoutTxt'", TextView.class);
    target.activityTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'activityTitle'", TextView.class);
    // The submit buttons are bound for clicks only and get no activity field. The description
    // string names just the method, for the error raised if the id is absent.
    view = Utils.findRequiredView(source, R.id.btn_submit1, "method 'changePageView1'");
    viewSubmit1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePageView1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit2, "method 'changePageView2'");
    viewSubmit2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePageView2();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit3, "method 'changePageView3'");
    viewSubmit3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePageView3();
      }
    });
  }

  @Override
  public void unbind() {
    // Removes all five listeners and nulls the views. Because of that, this must run at most once,
    // after the constructor.
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewLogoutLayout2.setOnClickListener(null);
    viewLogoutLayout2 = null;
    viewSubmit1.setOnClickListener(null);
    viewSubmit1 = null;
    viewSubmit2.setOnClickListener(null);
    viewSubmit2 = null;
    viewSubmit3.setOnClickListener(null);
    viewSubmit3 = null;
  }
}
