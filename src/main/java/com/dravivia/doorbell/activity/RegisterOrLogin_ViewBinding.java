/*
 * Connects the login and register screen's fields to its layout, and hooks nine clickable views to
 * that screen's handler methods through debounced listeners. The constructor looks up each id in
 * the inflated view, casts it to the declared type and assigns it to the target. Views that are
 * also click targets are fetched once and used for both roles. unbind removes the nine listeners
 * and nulls their holders, using goFindPswView as the sign that binding is still active, so a
 * second call throws.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class RegisterOrLogin_ViewBinding implements Unbinder {
    /**
     * One holder per clickable view; each exists only so unbind can detach its listener.
     */
    private View goFindPswView;
    private View switchRegisterView;
    private View switchLoginView;
    private View pswSwView;
    private View userAgreementView;
    private View goHelpCenterView;
    private View deleteUserNameView;
    private View submitLoginView;
    private View submitRegisterView;

    /**
     * Every lookup here is required, so an id missing from the layout, or bound to another view
     * type, stops binding with an error that names the field.
     */
    public RegisterOrLogin_ViewBinding(final RegisterOrLogin target, View source) {
        // rl_register is bound as a ScrollView and rl_login as a RelativeLayout, so the layout
        // must keep those types for the cast check to pass.
        target.RlRegister = Utils.findRequiredViewAsType(source, R.id.rl_register, "field 'RlRegister'", ScrollView.class);
        target.RlLogin = Utils.findRequiredViewAsType(source, R.id.rl_login, "field 'RlLogin'", RelativeLayout.class);
        View view;
        // The find-password text is both a field and the click target for goFindPsw.
        view = Utils.findRequiredView(source, R.id.go_find_password, "field 'btnGoFindPsw' and method 'goFindPsw'");
        target.btnGoFindPsw = Utils.castView(view, R.id.go_find_password, "field 'btnGoFindPsw'", TextView.class);
        goFindPswView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goFindPsw();
            }
        });
        target.mEmail = Utils.findRequiredViewAsType(source, R.id.id_et_email, "field 'mEmail'", EditText.class);
        target.mPassword = Utils.findRequiredViewAsType(source, R.id.id_et_password_f, "field 'mPassword'", EditText.class);
        target.mPasswordC = Utils.findRequiredViewAsType(source, R.id.id_et_password_c, "field 'mPasswordC'", EditText.class);
        target.mEmailForLogin = Utils.findRequiredViewAsType(source, R.id.id_et_email_login, "field 'mEmailForLogin'", EditText.class);
        target.mPasswordForLogin = Utils.findRequiredViewAsType(source, R.id.id_login_password, "field 'mPasswordForLogin'", EditText.class);
        target.mLoginPasswordRL = Utils.findRequiredViewAsType(source, R.id.login_psw_rl, "field 'mLoginPasswordRL'", RelativeLayout.class);
        target.mLoginUserNameRL = Utils.findRequiredViewAsType(source, R.id.id_rl_login, "field 'mLoginUserNameRL'", RelativeLayout.class);
        target.mRegisterIDRL = Utils.findRequiredViewAsType(source, R.id.id_rl, "field 'mRegisterIDRL'", RelativeLayout.class);
        target.mRegisterIDHintTV = Utils.findRequiredViewAsType(source, R.id.id_et_email_register_hint, "field 'mRegisterIDHintTV'", TextView.class);
        target.mRegisterIDConfirmRL = Utils.findRequiredViewAsType(source, R.id.code_rl, "field 'mRegisterIDConfirmRL'", RelativeLayout.class);
        target.mRegisterIDConfirmHintTV = Utils.findRequiredViewAsType(source, R.id.id_et_password_register_hint, "field 'mRegisterIDConfirmHintTV'", TextView.class);
        target.mRegisterPasswordRL = Utils.findRequiredViewAsType(source, R.id.num_rl, "field 'mRegisterPasswordRL'", RelativeLayout.class);
        target.mRegisterPasswordHintTV = Utils.findRequiredViewAsType(source, R.id.id_et_password_f_hint, "field 'mRegisterPasswordHintTV'", TextView.class);
        // The two switch links only call switchRegister and switchLogin; which form is shown is
        // decided in those methods, not here.
        view = Utils.findRequiredView(source, R.id.go_login_register_tv, "field 'mSwitchRegister' and method 'switchRegister'");
        target.mSwitchRegister = Utils.castView(view, R.id.go_login_register_tv, "field 'mSwitchRegister'", TextView.class);
        switchRegisterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchRegister();
            }
        });
        view = Utils.findRequiredView(source, R.id.go_login_tv, "field 'mSwitchLogin' and method 'switchLogin'");
        target.mSwitchLogin = Utils.castView(view, R.id.go_login_tv, "field 'mSwitchLogin'", TextView.class);
        switchLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchLogin();
            }
        });
        target.mLoginPasswordHintTV = Utils.findRequiredViewAsType(source, R.id.id_login_password_hint, "field 'mLoginPasswordHintTV'", TextView.class);
        target.mLoginUserNameHintTV = Utils.findRequiredViewAsType(source, R.id.id_et_email_login_hint, "field 'mLoginUserNameHintTV'", TextView.class);
        // The password toggle is an ImageButton whose click calls setPswLookable.
        view = Utils.findRequiredView(source, R.id.id_login_password_sw, "field 'mPswSW' and method 'setPswLookable'");
        target.mPswSW = Utils.castView(view, R.id.id_login_password_sw, "field 'mPswSW'", ImageButton.class);
        pswSwView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setPswLookable();
            }
        });
        target.mBigBG = Utils.findRequiredViewAsType(source, R.id.big_bg, "field 'mBigBG'", ImageView.class);
        // The agreement checkbox gets no listener here; only the agreement text is clickable, and
        // it calls goLookUserAgreement.
        target.mUserAgreementCB = Utils.findRequiredViewAsType(source, R.id.user_agreement_cb, "field 'mUserAgreementCB'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.user_agreement, "field 'mUserAgreementTV' and method 'goLookUserAgreement'");
        target.mUserAgreementTV = Utils.castView(view, R.id.user_agreement, "field 'mUserAgreementTV'", TextView.class);
        userAgreementView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goLookUserAgreement();
            }
        });
        target.mUserLoginAgreementTV = Utils.findRequiredViewAsType(source, R.id.user_login_agreement, "field 'mUserLoginAgreementTV'", TextView.class);
        target.mUserAgreementViews = Utils.findRequiredViewAsType(source, R.id.user_agreement_view, "field 'mUserAgreementViews'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.support_tv, "field 'mGoHelpCenter' and method 'goHelpCenter'");
        target.mGoHelpCenter = Utils.castView(view, R.id.support_tv, "field 'mGoHelpCenter'", TextView.class);
        goHelpCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goHelpCenter();
            }
        });
        // The remember-me checkbox has no click binding in this class.
        target.mRememberMeCK = Utils.findRequiredViewAsType(source, R.id.remember_me_ck, "field 'mRememberMeCK'", CheckBox.class);
        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTVTitle'", TextView.class);
        target.mImgTitle = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'mImgTitle'", ImageView.class);
        // The last three click targets, delete-username and the two submit buttons, have no field
        // on the target; they exist here only through their listeners.
        view = Utils.findRequiredView(source, R.id.id_login_username_del, "method 'deleteUserNameInput'");
        deleteUserNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteUserNameInput();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_submit_login, "method 'submitLogin'");
        submitLoginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submitLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_submit_register, "method 'submitRegister'");
        submitRegisterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submitRegister();
            }
        });
    }

    @Override
    public void unbind() {
        // goFindPswView is the first holder set in the constructor, so a null value shows the
        // bindings were already cleared.
        if (goFindPswView == null) throw new IllegalStateException("Bindings already cleared.");

        // Listeners are removed in constructor order and each holder is nulled; the target's own
        // view fields are left in place.
        goFindPswView.setOnClickListener(null);
        goFindPswView = null;
        switchRegisterView.setOnClickListener(null);
        switchRegisterView = null;
        switchLoginView.setOnClickListener(null);
        switchLoginView = null;
        pswSwView.setOnClickListener(null);
        pswSwView = null;
        userAgreementView.setOnClickListener(null);
        userAgreementView = null;
        goHelpCenterView.setOnClickListener(null);
        goHelpCenterView = null;
        deleteUserNameView.setOnClickListener(null);
        deleteUserNameView = null;
        submitLoginView.setOnClickListener(null);
        submitLoginView = null;
        submitRegisterView.setOnClickListener(null);
        submitRegisterView = null;
    }
}
