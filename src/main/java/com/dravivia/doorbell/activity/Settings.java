/*
 * Shows a settings screen whose only behaviour is a title and a working back button.
 * setContentView and ButterKnife.bind must run before title or btnLeft are used, since the fields
 * stay null until bound.
 */
package com.dravivia.doorbell.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.util.BaseActivity;
import com.ren68.rexing.R;

public class Settings extends BaseActivity {
    @BindView(R.id.activity_title) TextView title;
    @BindView(R.id.btn_right) ImageButton btnRight;
    @BindView(R.id.btn_left) ImageButton btnLeft;

    @OnClick(R.id.btn_left) void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏文字变黑
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        title.setText("设置");
        // Only the left button is made visible here; btnRight keeps whatever visibility the layout
        // gives it.
        btnLeft.setVisibility(View.VISIBLE);
    }

}
