/*
 * Binds AddDeviceOpenWiFi's fields to its layout views and routes clicks on the back and Next
 * buttons to back and next. Every lookup is required, so the layout must contain all these ids
 * whatever type is shown, including the four battery-camera groups and the red dot.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class AddDeviceOpenWiFi_ViewBinding implements Unbinder {
    private View backView;
    private View nextView;

    public AddDeviceOpenWiFi_ViewBinding(AddDeviceOpenWiFi target, View source) {
        // The back button is both a field and a click target, so the found view is cast for the
        // field and reused for its debounced listener.
        View view1 = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view1, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        backView = view1;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.back();
            }
        });

        target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
        target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);

        // Next calls next, which starts AddDeviceLEDBlinking; debouncing keeps a quick double tap
        // from starting it twice.
        View view2 = Utils.findRequiredView(source, R.id.open_wifi_next, "field 'mNext' and method 'next'");
        target.mNext = Utils.castView(view2, R.id.open_wifi_next, "field 'mNext'", Button.class);
        nextView = view2;
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.next();
            }
        });

        // A view found with a type other than the one named fails here, with the field name in the
        // message.
        target.mDeviceImg = Utils.findRequiredViewAsType(source, R.id.open_wifi_tip, "field 'mDeviceImg'",
                ImageView.class);
        target.mBatteryCamViews =
                Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_battery_cam_views, "field 'mBatteryCamViews'"
                        , RelativeLayout.class);
        target.mBatteryCamViews2 =
                Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_battery_cam_views_2,
                        "field 'mBatteryCamViews2'", RelativeLayout.class);
        target.mBatteryCamViews3 =
                Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_battery_cam_views_3,
                        "field 'mBatteryCamViews3'",
                        RelativeLayout.class);
        target.mBatteryCamViews4 =
                Utils.findRequiredViewAsType(source, R.id.open_wifi_tip_battery_cam_views_4,
                        "field 'mBatteryCamViews4'",
                        RelativeLayout.class);
        target.mRedDot =
                Utils.findRequiredViewAsType(source, R.id.red_dot, "field 'mRedDot'", TextView.class);
    }

    /**
     * Does nothing; the fields and listeners remain set.
     */
    public void unbind() {
    }
}
