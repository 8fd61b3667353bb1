/*
 * Shows why adding a device can fail. Back closes only this screen. Try-again also asks
 * AppActivityManager to finish the Wi-Fi connection, open-Wi-Fi and Wi-Fi-input screens before
 * finishing itself.
 */
package com.dravivia.doorbell.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.BaseActivity;
import com.ren68.rexing.R;

public class AddDeviceFailReason extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.activity_title)
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_fail_reason);
        ButterKnife.bind(this);

        title.setText(R.string.add_device_fail_reason);
    }

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @OnClick(R.id.input_wifi_next)
    void tryAgain() {
        // The three classes are finished one after another, then this screen closes itself last.
        AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceConnectWiFi.class);
        AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceOpenWiFi.class);
        AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceInputWiFiInfo.class);
        finish();
    }
}
