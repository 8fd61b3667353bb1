/*
 * Binds ChangeDeviceNetworkByRemote's views in ButterKnife's generated style. Each required view
 * is found in source, cast to the field's type and assigned to the target. Four of these views
 * also get debounced click listeners that call back(), next(), setInputType() and rightBtn().
 * Those clickable views are kept in fields so that unbind() can detach their listeners and release
 * the references.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class ChangeDeviceNetworkByRemote_ViewBinding implements Unbinder {
    /**
     * Kept only so that unbind() can reach these views again.
     */
    private View leftButtonView;
    private View nextView;
    private View rightButtonView;
    private View pswToggleView;

    public ChangeDeviceNetworkByRemote_ViewBinding(final ChangeDeviceNetworkByRemote target, View source) {
        View view;
        // If the layout lacks the id, this fails with an exception whose message names the field
        // and the method bound to it.
        view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        leftButtonView = view;
        // DebouncingOnClickListener collapses rapid repeat clicks, so a quick double tap produces
        // one call on the target.
        leftButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
        target.mWiFiNameTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_tv, "field 'mWiFiNameTV'", TextView.class);
        target.mWiFiPswTV = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_tv, "field 'mWiFiPswTV'", TextView.class);
        target.mWiFiNameEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_name_et, "field 'mWiFiNameEt'", EditText.class);
        target.mWiFiPswEt = Utils.findRequiredViewAsType(source, R.id.input_wifi_w_psw_et, "field 'mWiFiPswEt'", EditText.class);
        view = Utils.findRequiredView(source, R.id.input_wifi_next, "field 'mNext' and method 'next'");
        target.mNext = Utils.castView(view, R.id.input_wifi_next, "field 'mNext'", TextView.class);
        nextView = view;
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.next();
            }
        });
        target.mSettingViews = Utils.findRequiredViewAsType(source, R.id.setting_views, "field 'mSettingViews'", LinearLayout.class);
        target.mWiFiTitle = Utils.findRequiredViewAsType(source, R.id.wifi_list_title, "field 'mWiFiTitle'", TextView.class);
        target.mTimeTV = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'mTimeTV'", TextView.class);
        view = Utils.findRequiredView(source, R.id.input_wifi_w_psw_btn, "field 'mPswSW' and method 'setInputType'");
        target.mPswSW = Utils.castView(view, R.id.input_wifi_w_psw_btn, "field 'mPswSW'", ImageButton.class);
        pswToggleView = view;
        pswToggleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setInputType();
            }
        });
        // btn_right is bound only as a click target here; no target field is assigned for it.
        view = Utils.findRequiredView(source, R.id.btn_right, "method 'rightBtn'");
        rightButtonView = view;
        rightButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.rightBtn();
            }
        });
    }

    @Override
    public void unbind() {
        // Only the listeners and this binding's own references are cleared; the target's view
        // fields keep their values.
        leftButtonView.setOnClickListener(null);
        leftButtonView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        rightButtonView.setOnClickListener(null);
        rightButtonView = null;
        pswToggleView.setOnClickListener(null);
        pswToggleView = null;
    }
}
