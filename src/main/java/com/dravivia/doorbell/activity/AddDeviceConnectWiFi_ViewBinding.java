/*
 * Connects the Wi-Fi connection screen to its layout. It fills the back button, title and tip
 * image fields and sends clicks on the back and next views to back and next through debouncing
 * listeners. Both clickable views are kept so unbind can detach their listeners and drop the
 * references.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class AddDeviceConnectWiFi_ViewBinding implements Unbinder {
    private View viewBtnLeft;
    private View viewConnectWifiNext;
    public AddDeviceConnectWiFi_ViewBinding(final AddDeviceConnectWiFi target, View view) {
        View view1 = Utils.findRequiredView(view, R.id.btn_left, "field 'btnLeft' and method 'back'");
        target.btnLeft = Utils.castView(view1, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        this.viewBtnLeft = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
        target.title = Utils.findRequiredViewAsType(view, R.id.activity_title, "field 'title'", TextView.class);
        // onCreate swaps this image for non-zero device types, so the open_wifi_tip view must be
        // an ImageView.
        target.mDeviceImg = Utils.findRequiredViewAsType(view, R.id.open_wifi_tip, "field 'mDeviceImg'", ImageView.class);
        // The next view has no field in the screen; the binding keeps it only so unbind can clear
        // its listener.
        View view2 = Utils.findRequiredView(view, R.id.connect_wifi_next, "method 'next'");
        this.viewConnectWifiNext = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.next();
            }
        });
    }

    @Override
    public void unbind() {
        viewBtnLeft.setOnClickListener(null);
        viewBtnLeft = null;
        viewConnectWifiNext.setOnClickListener(null);
        viewConnectWifiNext = null;
    }
}
