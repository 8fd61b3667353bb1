/*
 * Shows the step where the user checks how the device's indicator light blinks, picks a guide
 * layout from the guideType extra, and passes the collected values on to the next setup screen.
 * onCreate first reads the phone's current Wi-Fi SSID into wifiName, then the three string extras
 * and guideType. It then shows one of five view arrangements and, for every guideType but 0,
 * starts an endless alpha animation on a red dot. next() forwards the same extras plus wifiName to
 * one of two activities chosen by deviceType, and onDestroy cancels the animation.
 */
package com.dravivia.doorbell.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.GifView;
import com.ren68.rexing.R;

import java.util.Locale;

public class AddDeviceLEDBlinking extends BaseActivity {

    @BindView(R.id.btn_left)
    ImageButton btnLeft;

    @BindView(R.id.activity_title)
    TextView title;

    @BindView(R.id.open_wifi_tip)
    GifView mGifView;

    @BindView(R.id.open_wifi_tip_2)
    ImageView mImageView;

    @BindView(R.id.red_dot)
    TextView mRedDot;

    @BindView(R.id.red_dot_2)
    TextView mRedDot2;

    @BindView(R.id.red_dot_4)
    TextView mRedDot4;

    @BindView(R.id.content_views)
    RelativeLayout mContentViews;

    @BindView(R.id.led_blinking_1)
    RelativeLayout mTipsView1;

    @BindView(R.id.led_blinking_2)
    RelativeLayout mTipsView2;

    @BindView(R.id.led_blinking_4)
    RelativeLayout mTipsView4;

    // 指示灯闪烁动画
    ObjectAnimator blinkAnimator;

    /**
     * Only wifiName starts as ""; the other three stay null until onCreate reads the extras, and
     * next() passes whichever value they hold.
     */
    private String deviceType, deviceUid, deviceKey, wifiName = "";

    /**
     * Defaults to 0 when the extra is absent; 0 to 3 pick a specific layout and any other value
     * falls to the last branch.
     */
    private int guideType;

    WifiManager wifiManager;

    @OnClick
    void back() {
        finish();
    }

    @OnClick
    void next() {
        Intent intent = new Intent();
        // equals is called on the constants, so a null deviceType returns false and leads to
        // AddDeviceConnectWiFi.
        if (DoorbellApplication.apModeFromRegisterByScanKey.equals(deviceType) || DoorbellApplication.apModeFromRegisterByVoiceKey.equals(deviceType)) {
            intent.setClass(this, AddDeviceInputWiFiInfoForScan.class);
        } else {
            intent.setClass(this, AddDeviceConnectWiFi.class);
        }
        intent.putExtra(DoorbellApplication.apModeFromTypeKey, deviceType);
        // deviceUid and deviceKey go back out under the same keys onCreate read them from, so the
        // next screen receives them unchanged.
        intent.putExtra(DoorbellApplication.apLatKey, deviceUid);
        intent.putExtra(DoorbellApplication.apLngKey, deviceKey);
        intent.putExtra(DoorbellApplication.apSsidKey, wifiName);
        intent.putExtra(DoorbellApplication.addDeviceTypeKey, guideType);
        startActivity(intent);
    }

    @OnClick
    void no() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for dark status-bar icons; this call replaces any other system UI visibility flags
        // on the decor view.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_add_device_led_blinking);
        // Must follow setContentView so the ids can be found; binding throws if any bound view is
        // missing from the layout.
        ButterKnife.bind(this);
        title.setText(R.string.add_open_wifi);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiConnectionInfo = wifiManager.getConnectionInfo();
        if (wifiConnectionInfo != null) {
            // getSSID returns the name in double quotes when it can be decoded, or an
            // angle-bracketed placeholder when the SSID is unknown.
            String wifiSSID = wifiConnectionInfo.getSSID();
            if(!TextUtils.isEmpty(wifiSSID)){
                // The placeholder form gives ""; the quoted form is stripped, e.g. a 6-character
                // quoted Home becomes substring(1, 5), which is Home; any other form leaves
                // wifiName at its initial "".
                if (wifiSSID.startsWith("<") && wifiSSID.endsWith(">")) {
                    wifiName = "";
                } else if (wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"")) {
                    wifiName = TextUtils.substring(wifiSSID, 1, wifiSSID.length() - 1);
                }

                // A name containing doorbell in any case, e.g. MyDoorBell_01, is cleared;
                // Locale.US keeps the lowercase comparison independent of the device language.
                if (!TextUtils.isEmpty(wifiName) && wifiName.toLowerCase(Locale.US).contains("doorbell")) {
                    wifiName = "";
                }
            }
        }

        Intent intent = getIntent();
        deviceType = intent.getStringExtra(DoorbellApplication.apModeFromTypeKey);
        deviceUid = intent.getStringExtra(DoorbellApplication.apLatKey);
        deviceKey = intent.getStringExtra(DoorbellApplication.apLngKey);
        guideType = intent.getIntExtra(DoorbellApplication.addDeviceTypeKey, 0);
        // guideType 0 shows only the GIF and creates no animator, which is why onDestroy checks
        // blinkAnimator for null.
        if (guideType == 0) {
            mGifView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            mGifView.setGifResource(R.mipmap.blinking_def);
        } else if (guideType == 1) {
            mImageView.setVisibility(View.VISIBLE);
            mRedDot.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
            mImageView.setImageResource(R.mipmap.add_device_argus_big);
            // startBlinkAnimation only builds and assigns blinkAnimator, so it must run before
            // start(); on first entry blinkAnimator is still null.
            startBlinkAnimation(mRedDot);
            blinkAnimator.start();
        } else if (guideType == 2) {
            // Same as guideType 1, but the dot is moved to 26dp from the left and 105dp from the
            // top and resized to 8dp square, each converted to pixels for this screen's density.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRedDot.getLayoutParams();
            layoutParams.leftMargin = ScreenUtils.dp2px(this, 26f);
            layoutParams.topMargin = ScreenUtils.dp2px(this, 105f);
            layoutParams.width = ScreenUtils.dp2px(this, 8f);
            layoutParams.height = ScreenUtils.dp2px(this, 8f);
            mRedDot.setLayoutParams(layoutParams);

            mImageView.setVisibility(View.VISIBLE);
            mRedDot.setVisibility(View.VISIBLE);
            mGifView.setVisibility(View.GONE);
            mImageView.setImageResource(R.mipmap.add_device_argus_big);
            startBlinkAnimation(mRedDot);
            blinkAnimator.start();
        } else if (guideType == 3) {
            // Pushes the whole content block 70dp down and swaps tip 1 for tip 2, blinking
            // mRedDot2; mImageView keeps the visibility the layout gave it.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentViews.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dp2px(this, 70f);
            mContentViews.setLayoutParams(layoutParams);
            mTipsView1.setVisibility(View.GONE);
            mGifView.setVisibility(View.GONE);
            mTipsView2.setVisibility(View.VISIBLE);
            mRedDot2.setVisibility(View.VISIBLE);
            startBlinkAnimation(mRedDot2);
            blinkAnimator.start();
        } else {
            // Every other guideType, including 4 and negative values, uses tip 4 with mRedDot4
            // after the same 70dp shift.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentViews.getLayoutParams();
            layoutParams.topMargin = ScreenUtils.dp2px(this, 70f);
            mContentViews.setLayoutParams(layoutParams);
            mTipsView1.setVisibility(View.GONE);
            mGifView.setVisibility(View.GONE);
            mTipsView2.setVisibility(View.GONE);

            mTipsView4.setVisibility(View.VISIBLE);
            mRedDot4.setVisibility(View.VISIBLE);
            startBlinkAnimation(mRedDot4);
            blinkAnimator.start();

        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the infinite repeat, so the animator no longer drives the red dot's
        // alpha after the activity is gone.
        if (blinkAnimator != null) {
            blinkAnimator.cancel();
        }
        super.onDestroy();
    }

    // 控制指示灯闪烁
    private void startBlinkAnimation(View view) {
        // 构造闪烁动画
        blinkAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 1f);
        // Repeats until onDestroy cancels it; each pass fades the dot from fully visible to clear
        // and back.
        blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // Because the values 1, 0, 1 are symmetric, reversed playback looks the same as forward,
        // so each 1200 ms pass is about 600 ms fading out and 600 ms fading in.
        blinkAnimator.setRepeatMode(ObjectAnimator.REVERSE);

        blinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // 设置动画的持续时间为 1.2 秒
        blinkAnimator.setDuration(1200);
    }

}
