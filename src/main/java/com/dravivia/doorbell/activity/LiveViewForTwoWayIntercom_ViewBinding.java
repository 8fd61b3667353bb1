/*
 * Finds each widget of the two-way intercom live-view layout under the given root view and stores
 * it into the matching field of the LiveViewForTwoWayIntercom target. It also wires twelve
 * clickable widgets to the target's handler methods. All of this happens in one constructor pass.
 * The twelve clickable views are also kept in this object's private fields, so unbind can later
 * detach their listeners and drop the references. The target's own view fields are filled once and
 * are never cleared by this class.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.widget.SurfaceViewDrawShape;
import com.dravivia.doorbell.widget.ZoomLayout;
import com.ren68.rexing.R;

public class LiveViewForTwoWayIntercom_ViewBinding implements Unbinder {
    /**
     * Holds only views that received a click listener, so unbind has something to detach. Each
     * field is set once in the constructor and nulled in unbind. Widgets bound without a handler
     * are not kept here, because the binding never attached anything to them.
     */
    private View mVoiceView;
    private View mWiFiSingleTipsView;
    private View mHangUpView;
    private View mFullScreenView;
    private View mHistoryLandView;
    private View mVoiceLandView;
    private View mScreenshotLandView;
    private View mLedView;
    private View mLedLandView;
    private View mBackView;
    private View mHistoryView;
    private View mScreenshotView;

    /**
     * source must be the inflated root that contains every id looked up below. A missing id makes
     * the ButterKnife lookup throw IllegalStateException, with the quoted description in the
     * message. A widget of the wrong class makes the cast helpers throw the same way. Lookups run
     * top to bottom, so a failure partway through leaves earlier target fields assigned and
     * earlier listeners attached. Each anonymous listener captures target, so those views keep the
     * target reachable until unbind removes the listeners.
     */
    public LiveViewForTwoWayIntercom_ViewBinding(final LiveViewForTwoWayIntercom target, View source) {
        // findRequiredViewAsType does the lookup and the typed cast in one call. The quoted text
        // is used only to build the error message if either step fails.
        target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
        target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed_tv, "field 'mNetSpeed'", TextView.class);
        target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_upload, "field 'mNetSpeedUpload'", TextView.class);
        target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_tv, "field 'mBatteryTV'", TextView.class);
        target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
        // Both answer buttons are only assigned to target fields. No click handler is attached to
        // them in this binding, so any reaction to a tap on them has to be set up by the target.
        target.mAnswer = Utils.findRequiredViewAsType(source, R.id.live_view_answer, "field 'mAnswer'", ImageButton.class);
        target.mAnswerLand = Utils.findRequiredViewAsType(source, R.id.live_view_answer_land, "field 'mAnswerLand'", ImageButton.class);
        // When a widget needs both a field and a handler, the binding takes two steps.
        // findRequiredView returns the raw View, which is kept in mVoiceView for unbind. castView
        // then types the same object for the target field.
        View v = Utils.findRequiredView(source, R.id.live_view_voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
        target.mVoice = Utils.castView(v, R.id.live_view_voice, "field 'mVoice'", ImageButton.class);
        this.mVoiceView = v;
        // DebouncingOnClickListener calls doClick only while its shared enabled flag is set. It
        // clears the flag and re-enables it by posting to the view, so a second tap on this or any
        // other debounced button before that post runs is dropped.
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.setVoiceOnOrOffPorit();
            }
        });
        target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.net_speed_img, "field 'mWifiSingle'", ImageView.class);
        target.mTextName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTextName'", TextView.class);
        target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
        // A tap on the weak-signal tip text itself is routed to setWiFiSignalPoorGone on the
        // target.
        View v2 = Utils.findRequiredView(source, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
        target.mWiFiSingleTips = Utils.castView(v2, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips'", TextView.class);
        this.mWiFiSingleTipsView = v2;
        v2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.setWiFiSignalPoorGone();
            }
        });
        target.mCouldStorgeDisable = Utils.findRequiredViewAsType(source, R.id.could_storge_disable, "field 'mCouldStorgeDisable'", TextView.class);
        target.wakeupCountTV = Utils.findRequiredViewAsType(source, R.id.wakeup_count, "field 'wakeupCountTV'", TextView.class);
        // mSpeedPB is cast to TextView, so the layout must declare a TextView or a subclass under
        // net_speed_pb, or the constructor throws.
        target.mSpeedPB = Utils.findRequiredViewAsType(source, R.id.net_speed_pb, "field 'mSpeedPB'", TextView.class);
        target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_surface_views, "field 'mPlayViews'", RelativeLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_views, "field 'mProgressBar'", RelativeLayout.class);
        target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSurfaceView'", SurfaceView.class);
        target.mLiveViewDot = Utils.findRequiredViewAsType(source, R.id.live_view_dot, "field 'mLiveViewDot'", TextView.class);
        target.mLiveViewDotViews = Utils.findRequiredViewAsType(source, R.id.live_view_dot_view, "field 'mLiveViewDotViews'", RelativeLayout.class);
        // The live_view_hang_up id feeds both the mExitFullScreen field and the ExitFullScreen
        // handler. Renaming the id, the field or the method means updating this block and the
        // matching unbind lines together.
        View v3 = Utils.findRequiredView(source, R.id.live_view_hang_up, "field 'mExitFullScreen' and method 'ExitFullScreen'");
        target.mExitFullScreen = Utils.castView(v3, R.id.live_view_hang_up, "field 'mExitFullScreen'", ImageButton.class);
        this.mHangUpView = v3;
        v3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.ExitFullScreen();
            }
        });
        target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleViews'", RelativeLayout.class);
        target.mInfoViews = Utils.findRequiredViewAsType(source, R.id.info_views, "field 'mInfoViews'", RelativeLayout.class);
        target.wifiLayout = Utils.findRequiredViewAsType(source, R.id.wifi_layout, "field 'wifiLayout'", RelativeLayout.class);
        target.topInfos = Utils.findRequiredViewAsType(source, R.id.top_infos, "field 'topInfos'", LinearLayout.class);
        target.viewsBattery = Utils.findRequiredViewAsType(source, R.id.views_battery, "field 'viewsBattery'", LinearLayout.class);
        // Here mBottomViews is cast to RelativeLayout, so the element under bottom_view in this
        // layout must be one.
        target.mBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'mBottomViews'", RelativeLayout.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.live_actions_views, "field 'mActionViews'", LinearLayout.class);
        View v4 = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
        target.mFullScreen = Utils.castView(v4, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
        this.mFullScreenView = v4;
        v4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.goFullScreen();
            }
        });
        target.jpegImg = Utils.findRequiredViewAsType(source, R.id.jpeg_img, "field 'jpegImg'", ImageView.class);
        target.jpegLayout = Utils.findRequiredViewAsType(source, R.id.jpeg_layout, "field 'jpegLayout'", RelativeLayout.class);
        // Landscape controls with ids ending in _land get their own handlers, separate from the
        // portrait ones. Every lookup is required whatever the orientation, so the layout must
        // contain both sets of controls even if only one is visible.
        View v5 = Utils.findRequiredView(source, R.id.live_view_his_land, "field 'mGoHistoryLand' and method 'goHistoricalEventsLand'");
        target.mGoHistoryLand = Utils.castView(v5, R.id.live_view_his_land, "field 'mGoHistoryLand'", ImageButton.class);
        this.mHistoryLandView = v5;
        v5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.goHistoricalEventsLand();
            }
        });
        View v6 = Utils.findRequiredView(source, R.id.live_view_voice_land, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
        target.mVoiceLand = Utils.castView(v6, R.id.live_view_voice_land, "field 'mVoiceLand'", ImageButton.class);
        this.mVoiceLandView = v6;
        v6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.setVoiceOnOrOffLand();
            }
        });
        View v7 = Utils.findRequiredView(source, R.id.live_view_screenshot_land, "field 'mScreenLand' and method 'screenShotLand'");
        target.mScreenLand = Utils.castView(v7, R.id.live_view_screenshot_land, "field 'mScreenLand'", ImageButton.class);
        this.mScreenshotLandView = v7;
        v7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.screenShotLand();
            }
        });
        target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info, "field 'mDebugInfoTV'", TextView.class);
        // mClickView is bound as a plain View with no cast, so any widget class under click_view
        // is accepted.
        target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
        target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
        target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
        // The portrait LED control is cast to TextView, while its landscape twin below is an
        // ImageButton. Each layout element must match its own expected class.
        View v8 = Utils.findRequiredView(source, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
        target.mLiveViewLED = Utils.castView(v8, R.id.live_view_led, "field 'mLiveViewLED'", TextView.class);
        this.mLedView = v8;
        v8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.ledSettingPortrait();
            }
        });
        View v9 = Utils.findRequiredView(source, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
        target.mLiveViewLEDLand = Utils.castView(v9, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
        this.mLedLandView = v9;
        v9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.ledSettingLandscape();
            }
        });
        target.mSpeakTimeCount = Utils.findRequiredViewAsType(source, R.id.speak_time, "field 'mSpeakTimeCount'", TextView.class);
        target.mSpeakTimeCountLand = Utils.findRequiredViewAsType(source, R.id.speak_time_land, "field 'mSpeakTimeCountLand'", TextView.class);
        target.surfaceMain = Utils.findRequiredViewAsType(source, R.id.surface_main, "field 'surfaceMain'", RelativeLayout.class);
        // Widgets from the app's own widget package are bound the same way. By this point they
        // were already built when the layout was inflated, and the binding only checks their
        // class.
        target.mSurfaceViewDrawShape = Utils.findRequiredViewAsType(source, R.id.surface_draw_shape, "field 'mSurfaceViewDrawShape'", SurfaceViewDrawShape.class);
        target.netStatus1 = Utils.findRequiredViewAsType(source, R.id.net_status1_tv, "field 'netStatus1'", TextView.class);
        target.netStatus2 = Utils.findRequiredViewAsType(source, R.id.net_status2_tv, "field 'netStatus2'", TextView.class);
        target.batteryLayout = Utils.findRequiredViewAsType(source, R.id.battery_ll, "field 'batteryLayout'", LinearLayout.class);
        target.mSoundPowerIndicator = Utils.findRequiredViewAsType(source, R.id.sound_power_indicator, "field 'mSoundPowerIndicator'", ImageView.class);
        target.mStatusTips = Utils.findRequiredViewAsType(source, R.id.status_tips, "field 'mStatusTips'", TextView.class);
        // mBottomViewsBG is taken as a plain View, so its concrete class in the layout does not
        // matter.
        target.mBottomViewsBG = Utils.findRequiredView(source, R.id.bottom_view_bg, "field 'mBottomViewsBG'");
        target.liveViewVoiceViews = Utils.findRequiredViewAsType(source, R.id.live_view_voice_views, "field 'liveViewVoiceViews'", RelativeLayout.class);
        target.myZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_zoom_layout, "field 'myZoomLayout'", ZoomLayout.class);
        target.myJpegZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_jpeg_zoom_layout, "field 'myJpegZoomLayout'", ZoomLayout.class);
        // The last three bindings have no target field, only a handler, so the description names
        // just the method. This object holds the only reference the binding keeps to these views.
        View v10 = Utils.findRequiredView(source, R.id.btn_left, "method 'backOnClick'");
        this.mBackView = v10;
        v10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.backOnClick();
            }
        });
        View v11 = Utils.findRequiredView(source, R.id.live_view_his, "method 'goHistoricalEvents'");
        this.mHistoryView = v11;
        v11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.goHistoricalEvents();
            }
        });
        View v12 = Utils.findRequiredView(source, R.id.live_view_screenshot, "method 'screenShotPorit'");
        this.mScreenshotView = v12;
        v12.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.screenShotPorit();
            }
        });
    }

    /**
     * Detaches every listener the constructor installed and drops the stored views. This breaks
     * the path from those views back to the target through the anonymous listeners. Fields
     * assigned on the target stay as they are.
     */
    @Override
    public void unbind() {
        // The listener is removed before the field is nulled. Reversing the two lines would lose
        // the reference needed to detach the listener.
        mVoiceView.setOnClickListener(null);
        mVoiceView = null;
        mWiFiSingleTipsView.setOnClickListener(null);
        mWiFiSingleTipsView = null;
        mHangUpView.setOnClickListener(null);
        mHangUpView = null;
        mFullScreenView.setOnClickListener(null);
        mFullScreenView = null;
        mHistoryLandView.setOnClickListener(null);
        mHistoryLandView = null;
        mVoiceLandView.setOnClickListener(null);
        mVoiceLandView = null;
        mScreenshotLandView.setOnClickListener(null);
        mScreenshotLandView = null;
        mLedView.setOnClickListener(null);
        mLedView = null;
        mLedLandView.setOnClickListener(null);
        mLedLandView = null;
        mBackView.setOnClickListener(null);
        mBackView = null;
        mHistoryView.setOnClickListener(null);
        mHistoryView = null;
        mScreenshotView.setOnClickListener(null);
        // The last pair clears the portrait screenshot control, matching the last listener wired
        // in the constructor, so all twelve stored views are released.
        mScreenshotView = null;
    }
}
