/*
 * Shows the About screen with the app version from `DoorbellApplication.appVersionName`, a title
 * and a visible back button that closes the activity.
 */
package com.dravivia.doorbell.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.BaseActivity;
import com.ren68.rexing.R;

public class About extends BaseActivity {
    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    @BindView(R.id.about_version)
    TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_about);
        // Binding must follow `setContentView`, because the bound views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        mVersion.setText(DoorbellApplication.appVersionName);
        title.setText(R.string.left_about);
        btnLeft.setVisibility(View.VISIBLE);
    }
}
