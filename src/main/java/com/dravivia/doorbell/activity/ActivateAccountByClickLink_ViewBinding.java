/*
 * Connects the activation-link screen to its layout. Each required view is looked up by id and
 * stored in the screen's fields. The back, resend and go-to-login views get click listeners that
 * call back, activateAccount and goLogin. The three clickable views are kept so unbind can detach
 * their listeners and drop the references. The tips text gets no listener here because its click
 * handler is set in onCreate.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class ActivateAccountByClickLink_ViewBinding implements Unbinder {
    private View viewBtnLeft;
    private View viewBtnResend;
    private View viewBtnGoLogin;
    public ActivateAccountByClickLink_ViewBinding(final ActivateAccountByClickLink target, View view) {
        // findRequiredView fails with the given description if the layout lacks the id, so a
        // renamed view shows up as soon as the screen is bound.
        View view1 = Utils.findRequiredView(view, R.id.btn_left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view1, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        this.viewBtnLeft = view1;
        // DebouncingOnClickListener drops a second click that arrives before the first has been
        // handled, so a quick double tap calls back only once.
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
        target.mTitleTV = Utils.findRequiredViewAsType(view, R.id.activity_title, "field 'mTitleTV'", TextView.class);
        target.mTps = Utils.findRequiredViewAsType(view, R.id.tips_2, "field 'mTps'", TextView.class);

        target.mBigBG = Utils.findRequiredViewAsType(view, R.id.big_bg, "field 'mBigBG'", ImageView.class);
        View view3 = Utils.findRequiredView(view, R.id.btn_resend, "field 'mResend' and method 'activateAccount'");
        target.mResend = Utils.castView(view3, R.id.btn_resend, "field 'mResend'", Button.class);
        this.viewBtnResend = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.activateAccount();
            }
        });
        // The go-to-login view has no field in the screen, so only this binding refers to it, for
        // unbinding.
        View view4 = Utils.findRequiredView(view, R.id.btn_go_login, "method 'goLogin'");
        this.viewBtnGoLogin = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.goLogin();
            }
        });
    }

    @Override
    public void unbind() {
        viewBtnLeft.setOnClickListener(null);
        viewBtnLeft = null;
        viewBtnResend.setOnClickListener(null);
        viewBtnResend = null;
        viewBtnGoLogin.setOnClickListener(null);
        viewBtnGoLogin = null;
    }
}
