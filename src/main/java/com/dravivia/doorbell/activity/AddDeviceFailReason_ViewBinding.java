/*
 * Connects the add-device failure screen to its layout. It fills the back button and title fields
 * and forwards clicks on the back and input_wifi_next views to back and tryAgain through
 * debouncing listeners. Both clickable views are kept so unbind can clear their listeners and drop
 * the references.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class AddDeviceFailReason_ViewBinding implements Unbinder {
    private View viewBtnLeft;
    private View viewInputWifiNext;
    public AddDeviceFailReason_ViewBinding(final AddDeviceFailReason target, View view) {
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
        // This view uses the input_wifi_next id but calls tryAgain, and it has no field in the
        // screen.
        View view2 = Utils.findRequiredView(view, R.id.input_wifi_next, "method 'tryAgain'");
        this.viewInputWifiNext = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.tryAgain();
            }
        });
    }

    @Override
    public void unbind() {
        // Listeners are cleared so the views no longer reach the screen once the binding is
        // released.
        viewBtnLeft.setOnClickListener(null);
        viewBtnLeft = null;
        viewInputWifiNext.setOnClickListener(null);
        viewInputWifiNext = null;
    }
}
