/*
 * Binds the standard live-view screen. It finds each widget under the given root, assigns it to
 * the matching field of the LiveView target, and connects fifteen clickable widgets to the
 * target's handler methods. The constructor does everything in a single ordered pass. The
 * clickable views are also retained in private fields so that unbind can remove their listeners.
 * Clicks reach the target through debouncing listeners, so a tap that arrives while another
 * debounced tap is still pending is dropped.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class LiveView_ViewBinding implements Unbinder {
    /**
     * One field per view that received a click handler, fifteen in all. They are stored only so
     * unbind can clear the listeners and release the views.
     */
    private View mAnswerView;
    private View mAnswerLandView;
    private View mVoiceView;
    private View mWiFiSingleTipsView;
    private View mHangUpView;
    private View mFullScreenView;
    private View mVoiceLandView;
    private View mScreenshotLandView;
    private View mLedView;
    private View mLedLandView;
    private View mHistoryView;
    private View mBackView;
    private View mMainView;
    private View mScreenshotView;
    private View mReconnectView;

    /**
     * Every lookup is required, so source must contain all ids used here. Otherwise ButterKnife
     * throws IllegalStateException naming the field or method from the description, after any
     * earlier assignments and listeners have already been made. target is captured by each
     * listener and stays reachable from these views until unbind runs.
     */
    public LiveView_ViewBinding(final LiveView target, View source) {
        target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
        target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed_tv, "field 'mNetSpeed'", TextView.class);
        target.mNetSpeedL = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_l, "field 'mNetSpeedL'", TextView.class);
        target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_tv, "field 'mBatteryTV'", TextView.class);
        target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
        // The portrait and landscape answer controls are distinct views with distinct handlers.
        // Both are cast to Button, so each layout element must be a Button or a subclass.
        View v = Utils.findRequiredView(source, R.id.live_view_answer, "field 'mAnswer' and method 'answerPorit'");
        target.mAnswer = Utils.castView(v, R.id.live_view_answer, "field 'mAnswer'", Button.class);
        this.mAnswerView = v;
        // Each debounced listener shares one enabled flag across all such listeners. A tap clears
        // it and a post to the view restores it, which blocks double-dispatch from rapid taps on
        // any bound button.
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.answerPorit();
            }
        });
        View v2 = Utils.findRequiredView(source, R.id.live_view_answer_land, "field 'mAnswerLand' and method 'answerLand'");
        target.mAnswerLand = Utils.castView(v2, R.id.live_view_answer_land, "field 'mAnswerLand'", Button.class);
        this.mAnswerLandView = v2;
        v2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.answerLand();
            }
        });
        View v3 = Utils.findRequiredView(source, R.id.live_view_voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
        // mVoice is cast to Button while the landscape voice control below is an ImageButton, so
        // the two elements cannot swap widget classes.
        target.mVoice = Utils.castView(v3, R.id.live_view_voice, "field 'mVoice'", Button.class);
        this.mVoiceView = v3;
        v3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.setVoiceOnOrOffPorit();
            }
        });
        target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.net_speed_img, "field 'mWifiSingle'", ImageView.class);
        target.mTextName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTextName'", TextView.class);
        target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
        View v4 = Utils.findRequiredView(source, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
        target.mWiFiSingleTips = Utils.castView(v4, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips'", TextView.class);
        this.mWiFiSingleTipsView = v4;
        v4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.setWiFiSignalPoorGone();
            }
        });
        target.mCouldStorgeDisable = Utils.findRequiredViewAsType(source, R.id.could_storge_disable, "field 'mCouldStorgeDisable'", TextView.class);
        target.mInfoModel = Utils.findRequiredViewAsType(source, R.id.info_model, "field 'mInfoModel'", TextView.class);
        target.mInfoRate = Utils.findRequiredViewAsType(source, R.id.info_rate, "field 'mInfoRate'", TextView.class);
        target.mInfoTime = Utils.findRequiredViewAsType(source, R.id.info_view_time, "field 'mInfoTime'", TextView.class);
        // mSpeedPB is cast to TextView, so the element under net_speed_pb must be a TextView or a
        // subclass.
        target.mSpeedPB = Utils.findRequiredViewAsType(source, R.id.net_speed_pb, "field 'mSpeedPB'", TextView.class);
        target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_surface_views, "field 'mPlayViews'", RelativeLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_views, "field 'mProgressBar'", RelativeLayout.class);
        target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSurfaceView'", SurfaceView.class);
        target.mLiveViewDot = Utils.findRequiredViewAsType(source, R.id.live_view_dot, "field 'mLiveViewDot'", TextView.class);
        target.mLiveViewDotLand = Utils.findRequiredViewAsType(source, R.id.live_view_dot_land, "field 'mLiveViewDotLand'", TextView.class);
        // The live_view_hang_up id feeds both the mExitFullScreen field and the ExitFullScreen
        // handler. Renaming the id, the field or the method means keeping this block and unbind in
        // step.
        View v5 = Utils.findRequiredView(source, R.id.live_view_hang_up, "field 'mExitFullScreen' and method 'ExitFullScreen'");
        target.mExitFullScreen = Utils.castView(v5, R.id.live_view_hang_up, "field 'mExitFullScreen'", Button.class);
        this.mHangUpView = v5;
        v5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.ExitFullScreen();
            }
        });
        // mReconnectViews is the container under reconnect_views and gets no handler. Taps are
        // wired only to the separate reconnect_btn at the end of the constructor.
        target.mReconnectViews = Utils.findRequiredViewAsType(source, R.id.reconnect_views, "field 'mReconnectViews'", RelativeLayout.class);
        target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleViews'", RelativeLayout.class);
        target.mInfoViews = Utils.findRequiredViewAsType(source, R.id.info_views, "field 'mInfoViews'", RelativeLayout.class);
        // In this layout bottom_view must be a LinearLayout for the cast to succeed.
        target.mBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'mBottomViews'", LinearLayout.class);
        View v6 = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
        target.mFullScreen = Utils.castView(v6, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
        this.mFullScreenView = v6;
        v6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.goFullScreen();
            }
        });
        View v7 = Utils.findRequiredView(source, R.id.live_view_voice_land, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
        target.mVoiceLand = Utils.castView(v7, R.id.live_view_voice_land, "field 'mVoiceLand'", ImageButton.class);
        this.mVoiceLandView = v7;
        v7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.setVoiceOnOrOffLand();
            }
        });
        View v8 = Utils.findRequiredView(source, R.id.live_view_screenshot_land, "field 'mScreenLand' and method 'screenShotLand'");
        target.mScreenLand = Utils.castView(v8, R.id.live_view_screenshot_land, "field 'mScreenLand'", ImageButton.class);
        this.mScreenshotLandView = v8;
        v8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.screenShotLand();
            }
        });
        // The landscape record button and its container are assigned without a click handler, so
        // any reaction to them must come from the target.
        target.mRecordLand = Utils.findRequiredViewAsType(source, R.id.live_view_voice_record_land, "field 'mRecordLand'", ImageButton.class);
        target.mRecordLandViews = Utils.findRequiredViewAsType(source, R.id.live_view_voice_record_land_views, "field 'mRecordLandViews'", RelativeLayout.class);
        target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info, "field 'mDebugInfoTV'", TextView.class);
        // mClickView is left as a plain View with no cast, so the element under click_view may be
        // any widget class.
        target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
        target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
        target.wakeupCountTV = Utils.findRequiredViewAsType(source, R.id.wakeup_count, "field 'wakeupCountTV'", TextView.class);
        target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
        View v9 = Utils.findRequiredView(source, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
        // The LED control is cast to TextView in portrait but to ImageButton in landscape. Each
        // element must match its own expected class.
        target.mLiveViewLED = Utils.castView(v9, R.id.live_view_led, "field 'mLiveViewLED'", TextView.class);
        this.mLedView = v9;
        v9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.ledSettingPortrait();
            }
        });
        View v10 = Utils.findRequiredView(source, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
        target.mLiveViewLEDLand = Utils.castView(v10, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
        this.mLedLandView = v10;
        v10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.ledSettingLandscape();
            }
        });
        // Unlike the screenshot and back controls below, the history control is also kept in a
        // target field, mLiveViewHis, typed as TextView.
        View v11 = Utils.findRequiredView(source, R.id.live_view_his, "field 'mLiveViewHis' and method 'goHistoricalEvents'");
        target.mLiveViewHis = Utils.castView(v11, R.id.live_view_his, "field 'mLiveViewHis'", TextView.class);
        this.mHistoryView = v11;
        v11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.goHistoricalEvents();
            }
        });
        // The remaining four bindings attach a handler without filling any target field, so the
        // description names only the method. This binding keeps the only reference to these views
        // that it creates.
        View v12 = Utils.findRequiredView(source, R.id.btn_left, "method 'backOnClick'");
        this.mBackView = v12;
        v12.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.backOnClick();
            }
        });
        View v13 = Utils.findRequiredView(source, R.id.btn_right, "method 'goToMain'");
        this.mMainView = v13;
        v13.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.goToMain();
            }
        });
        View v14 = Utils.findRequiredView(source, R.id.live_view_screenshot, "method 'screenShotPorit'");
        this.mScreenshotView = v14;
        v14.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.screenShotPorit();
            }
        });
        // The reconnect button is the last view bound. If reconnect_btn is missing, the
        // constructor throws only after every other field and listener has been set.
        View v15 = Utils.findRequiredView(source, R.id.reconnect_btn, "method 'reconnectLiveView'");
        this.mReconnectView = v15;
        v15.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.reconnectLiveView();
            }
        });
    }

    /**
     * Removes the fifteen listeners set by the constructor and drops the stored views, ending the
     * reference path from these views to the target. Target fields assigned during binding are not
     * reset.
     */
    @Override
    public void unbind() {
        // The listener is cleared before the field is nulled, because the field is the only handle
        // this class keeps for detaching it.
        mAnswerView.setOnClickListener(null);
        mAnswerView = null;
        mAnswerLandView.setOnClickListener(null);
        mAnswerLandView = null;
        mVoiceView.setOnClickListener(null);
        mVoiceView = null;
        mWiFiSingleTipsView.setOnClickListener(null);
        mWiFiSingleTipsView = null;
        mHangUpView.setOnClickListener(null);
        mHangUpView = null;
        mFullScreenView.setOnClickListener(null);
        mFullScreenView = null;
        mVoiceLandView.setOnClickListener(null);
        mVoiceLandView = null;
        mScreenshotLandView.setOnClickListener(null);
        mScreenshotLandView = null;
        mLedView.setOnClickListener(null);
        mLedView = null;
        mLedLandView.setOnClickListener(null);
        mLedLandView = null;
        mHistoryView.setOnClickListener(null);
        mHistoryView = null;
        mBackView.setOnClickListener(null);
        mBackView = null;
        mMainView.setOnClickListener(null);
        mMainView = null;
        mScreenshotView.setOnClickListener(null);
        mScreenshotView = null;
        mReconnectView.setOnClickListener(null);
        // Releasing the reconnect button completes the teardown in the same order the constructor
        // bound the views.
        mReconnectView = null;
    }
}
