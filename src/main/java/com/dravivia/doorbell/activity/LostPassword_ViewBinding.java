/*
 * Connects LostPassword's annotated fields and click methods to the views in its layout. The
 * constructor looks up each id in source, stores the view in the target field, and attaches
 * debounced click listeners that call back, getMailCode and submit. unbind undoes this by clearing
 * the fields and removing the three listeners, and works only once.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class LostPassword_ViewBinding implements Unbinder {
  private LostPassword target;

  private View btnLeftView;
  private View mailCodeView;
  private View submitView;

  public LostPassword_ViewBinding(LostPassword target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description when the id is missing from the layout, so a
    // layout mismatch shows up at bind time. The view is also kept in btnLeftView so unbind can
    // detach its listener.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mEmailET = Utils.findRequiredViewAsType(source, R.id.id_et, "field 'mEmailET'", EditText.class);
    target.mMailCodeET = Utils.findRequiredViewAsType(source, R.id.code_et, "field 'mMailCodeET'", EditText.class);
    target.mPSWET = Utils.findRequiredViewAsType(source, R.id.psw_et, "field 'mPSWET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.code_get_btn, "field 'mGetCodeBtn' and method 'getMailCode'");
    target.mGetCodeBtn = Utils.castView(view, R.id.code_get_btn, "field 'mGetCodeBtn'", TextView.class);
    mailCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getMailCode();
      }
    });
    target.mBigBG = Utils.findRequiredViewAsType(source, R.id.big_bg, "field 'mBigBG'", ImageView.class);
    target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'mImgTitle'", ImageView.class);
    // The submit button has no field on LostPassword, so this class holds the only reference to
    // its view, used by unbind.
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
    LostPassword target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLeft = null;
    target.mEmailET = null;
    target.mMailCodeET = null;
    target.mPSWET = null;
    target.mGetCodeBtn = null;
    target.mBigBG = null;
    target.mImgTitle = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    mailCodeView.setOnClickListener(null);
    mailCodeView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
