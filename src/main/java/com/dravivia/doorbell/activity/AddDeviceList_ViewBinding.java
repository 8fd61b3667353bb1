/*
 * Wires AddDeviceList to its layout. ButterKnife.bind finds this class for the activity and calls
 * the constructor with the activity's content view. The constructor looks up every annotated view
 * by id, stores it in the matching field, and attaches click listeners that call the activity's
 * handlers. The view members kept here only hold the views that received listeners; unbind does
 * nothing with them.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class AddDeviceList_ViewBinding implements Unbinder {

    private View leftButtonView;
    private View doorbellAddView;
    private View batteryCam1AddView;
    private View batteryCam2AddView;
    private View batteryCam3AddView;
    private View batteryCam4AddView;
    private View scanView;

    public AddDeviceList_ViewBinding(AddDeviceList target, View source) {
        // findRequiredView throws if the id is missing from the layout; the description string
        // only feeds that error message.
        View view1 = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'rightBtn'");
        // btn_left is both a field and a click target, so it is cast once for the field and the
        // same view gets the listener.
        target.btnLeft = Utils.castView(view1, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
        leftButtonView = view1;
        // Calls rightBtn, which finishes the activity; the debouncing listener drops further
        // clicks until the main thread has processed the first.
        leftButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.rightBtn();
            }
        });
        // findRequiredViewAsType combines the lookup and the cast, failing with the field name if
        // the view has another type.
        target.btnRight =
                Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
        target.title =
                Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);

        target.batteryCam1Name =
                Utils.findRequiredViewAsType(source, R.id.battery_cam_1_name, "field 'batteryCam1Name'", TextView.class);
        target.batteryCam2Name =
                Utils.findRequiredViewAsType(source, R.id.battery_cam_2_name, "field 'batteryCam2Name'", TextView.class);
        target.batteryCam3Name =
                Utils.findRequiredViewAsType(source, R.id.battery_cam_3_name, "field 'batteryCam3Name'", TextView.class);
        target.batteryCam4Name =
                Utils.findRequiredViewAsType(source, R.id.battery_cam_4_name, "field 'batteryCam4Name'", TextView.class);

        // The tiles and the scan button have no fields, since only their listeners are needed;
        // each view is kept in its own member.
        View view = Utils.findRequiredView(source, R.id.add_device_doorbell_1, "method 'openOpenWiFiFromV7'");
        doorbellAddView = view;
        // Because of the debouncing, a quick double tap on a tile starts AddDeviceOpenWiFi once
        // rather than twice.
        doorbellAddView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.openOpenWiFiFromV7();
            }
        });

        view = Utils.findRequiredView(source, R.id.add_battery_cam_1, "method 'openOpenWiFiFromBatteryCam1'");
        batteryCam1AddView = view;
        batteryCam1AddView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.openOpenWiFiFromBatteryCam1();
            }
        });

        view = Utils.findRequiredView(source, R.id.add_battery_cam_2, "method 'openOpenWiFiFromBatteryCam2'");
        batteryCam2AddView = view;
        batteryCam2AddView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.openOpenWiFiFromBatteryCam2();
            }
        });

        view = Utils.findRequiredView(source, R.id.add_battery_cam_3, "method 'openOpenWiFiFromBatteryCam3'");
        batteryCam3AddView = view;
        batteryCam3AddView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.openOpenWiFiFromBatteryCam3();
            }
        });

        view = Utils.findRequiredView(source, R.id.add_battery_cam_4, "method 'openOpenWiFiFromBatteryCam4'");
        batteryCam4AddView = view;
        batteryCam4AddView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.openOpenWiFiFromBatteryCam4();
            }
        });

        // The scan tile leads to devicesAddShareByScan, which checks camera permission before
        // opening the scanner.
        view = Utils.findRequiredView(source, R.id.devices_add_v_scan, "method 'devicesAddShareByScan'");
        scanView = view;
        scanView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.devicesAddShareByScan();
            }
        });
    }

    /**
     * Leaves the fields and listeners in place; nothing here clears them.
     */
    public void unbind() {
    }
}
