/*
 * Connects the ActivateAccount screen to its layout. It fills the back button, mail-code input,
 * title, get-code button and background image fields, and wires clicks to back, getMailCode and
 * activateAccount. The three clickable views are held so unbind can clear their listeners and
 * references.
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

public class ActivateAccount_ViewBinding implements Unbinder {
    private View viewBtnLeft;
    private View viewCodeGetBtn;
    private View viewBtnSubmit;

    public ActivateAccount_ViewBinding(final ActivateAccount target, View view) {
        View view1 = Utils.findRequiredView(view, R.id.btn_left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view1, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        this.viewBtnLeft = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
        // Plain lookups with a type check. These views get no listener, so the binding keeps
        // nothing for them.
        target.mMailCode = Utils.findRequiredViewAsType(view, R.id.id_et, "field 'mMailCode'", EditText.class);
        target.mTitleTV = Utils.findRequiredViewAsType(view, R.id.activity_title, "field 'mTitleTV'", TextView.class);
        View view2 = Utils.findRequiredView(view, R.id.code_get_btn, "field 'mGetCodeBtn' and method 'getMailCode'");
        // The get-code view is cast to TextView, so the layout element must be a TextView or one
        // of its subclasses, such as Button.
        target.mGetCodeBtn = Utils.castView(view2, R.id.code_get_btn, "field 'mGetCodeBtn'", TextView.class);
        this.viewCodeGetBtn = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.getMailCode();
            }
        });

        target.mBigBG = Utils.findRequiredViewAsType(view, R.id.big_bg, "field 'mBigBG'", ImageView.class);
        // The submit button is bound only for its click; the screen keeps no field for it.
        View view4 = Utils.findRequiredView(view, R.id.btn_submit, "method 'activateAccount'");
        this.viewBtnSubmit = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.activateAccount();
            }
        });
    }

    @Override
    public void unbind() {
        // Each listener is cleared before its reference is dropped, so views that outlive the
        // screen no longer call into it.
        viewBtnLeft.setOnClickListener(null);
        viewBtnLeft = null;
        viewCodeGetBtn.setOnClickListener(null);
        viewCodeGetBtn = null;
        viewBtnSubmit.setOnClickListener(null);
        viewBtnSubmit = null;
    }
}
