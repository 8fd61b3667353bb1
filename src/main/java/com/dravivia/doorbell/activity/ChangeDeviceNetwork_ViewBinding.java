/*
 * Binds ChangeDeviceNetwork's views in ButterKnife's generated style. Each required view is found
 * in source, cast and assigned to the target. Three views also get debounced click listeners that
 * call back(), changeNetworkByAPMode() and changeNetworkByRemoteMode(). Those three clickable
 * views are kept in fields so unbind() can detach their listeners.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class ChangeDeviceNetwork_ViewBinding implements Unbinder {
    private View leftButtonView;
    private View apViewsView;
    private View remoteViewsView;

    public ChangeDeviceNetwork_ViewBinding(final ChangeDeviceNetwork target, View source) {
        // Fails with an exception naming the field if the layout lacks activity_title.
        target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        leftButtonView = view;
        leftButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
        // The AP container is both stored as mChangeByAPViews, so onCreate can hide it in network
        // mode 1, and wired to its click handler.
        view = Utils.findRequiredView(source, R.id.change_by_ap_views, "field 'mChangeByAPViews' and method 'changeNetworkByAPMode'");
        target.mChangeByAPViews = Utils.castView(view, R.id.change_by_ap_views, "field 'mChangeByAPViews'", RelativeLayout.class);
        apViewsView = view;
        // The listener stays attached while the view is hidden. A view with GONE visibility
        // receives no touches, so the handler cannot fire in that state.
        apViewsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeNetworkByAPMode();
            }
        });
        target.mChangeByAPTips = Utils.findRequiredViewAsType(source, R.id.change_by_ap_views_tips, "field 'mChangeByAPTips'", TextView.class);
        // The remote option is bound only as a click target; no target field is assigned for it.
        view = Utils.findRequiredView(source, R.id.change_by_remote_views, "method 'changeNetworkByRemoteMode'");
        remoteViewsView = view;
        remoteViewsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.changeNetworkByRemoteMode();
            }
        });
    }

    @Override
    public void unbind() {
        // Detaches the three click listeners and releases this binding's references to the views;
        // the target's own fields are left as they are.
        leftButtonView.setOnClickListener(null);
        leftButtonView = null;
        apViewsView.setOnClickListener(null);
        apViewsView = null;
        remoteViewsView.setOnClickListener(null);
        remoteViewsView = null;
    }
}
