/*
 * Binds the views of LiveViewForAMBADevice's layout to its fields and wires thirteen clickable
 * views to its handler methods, in ButterKnife's style. The constructor looks up each id under the
 * given root view, checks the view's class against the field's type and assigns it on the target.
 * Each clickable view also gets a debouncing listener that forwards to one activity method, and is
 * kept in a private field here. unbind reverses all of this: it nulls every target field, detaches
 * each kept listener and drops the kept views, and it may succeed only once per binding.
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

/**
 * Implements Unbinder so the owner can release every binding through that interface, without
 * knowing this class.
 */
public class LiveViewForAMBADevice_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; unbind uses null here to detect that it has
   * already run.
   */
  private LiveViewForAMBADevice target;

  /**
   * This and the following View fields hold clickable views only so that unbind can reach them
   * again to remove their listeners; nothing else in this class reads them.
   */
  private View voiceView;

  private View wifiSingleTipsView;

  private View exitFullScreenView;

  private View fullScreenView;

  private View voiceLandView;

  private View screenLandView;

  private View ledView;

  private View ledLandView;

  private View historyView;

  private View backView;

  private View mainView;

  private View screenshotView;

  private View reconnectView;

  /**
   * Needs every listed id to be present under view. The required-lookup helpers throw when an id
   * is missing or a view is not of the requested class, and the quoted text names the field or
   * method in that error message. Because the first failure throws, a missing id leaves the target
   * partly bound.
   */
  public LiveViewForAMBADevice_ViewBinding(LiveViewForAMBADevice target, View view) {
    this.target = target;
    target.mPlayBackground = Utils.findRequiredViewAsType(view, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(view, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mNetSpeed = Utils.findRequiredViewAsType(view, R.id.net_speed_tv, "field 'mNetSpeed'", TextView.class);
    target.mNetSpeedL = Utils.findRequiredViewAsType(view, R.id.net_speed_tv_l, "field 'mNetSpeedL'", TextView.class);
    target.mNetSpeedUpload = Utils.findRequiredViewAsType(view, R.id.net_speed_tv_upload, "field 'mNetSpeedUpload'", TextView.class);
    target.mNetSpeedUploadL = Utils.findRequiredViewAsType(view, R.id.net_speed_tv_upload_l, "field 'mNetSpeedUploadL'", TextView.class);
    target.mBatteryTV = Utils.findRequiredViewAsType(view, R.id.battery_tv, "field 'mBatteryTV'", TextView.class);
    target.mBatteryImg = Utils.findRequiredViewAsType(view, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
    target.mAnswer = Utils.findRequiredViewAsType(view, R.id.live_view_answer, "field 'mAnswer'", Button.class);
    target.mAnswerLand = Utils.findRequiredViewAsType(view, R.id.live_view_answer_land, "field 'mAnswerLand'", Button.class);
    // For a view that is both a field and a click target, the lookup runs once, castView checks
    // its class for the field, and the same object is kept for unbind and given the listener.
    View view1 = Utils.findRequiredView(view, R.id.live_view_voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
    target.mVoice = Utils.castView(view1, R.id.live_view_voice, "field 'mVoice'", TextView.class);
    this.voiceView = view1;
    // The debouncing base class drops clicks that arrive before the previous one has settled, so a
    // quick double tap calls the handler method once instead of twice.
    view1.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            // The anonymous listener captures target, so the view holds a reference to the
            // activity until unbind sets the listener to null.
            target.setVoiceOnOrOffPorit();
          }
        });
    target.mWifiSingle = Utils.findRequiredViewAsType(view, R.id.net_speed_img, "field 'mWifiSingle'", ImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'mTextName'", TextView.class);
    target.mTipsViews = Utils.findRequiredViewAsType(view, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
    // The Wi-Fi tip text is itself clickable, and a tap calls setWiFiSignalPoorGone on the
    // activity.
    View view2 = Utils.findRequiredView(view, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
    target.mWiFiSingleTips = Utils.castView(view2, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips'", TextView.class);
    this.wifiSingleTipsView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.setWiFiSignalPoorGone();
          }
        });
    target.mCouldStorgeDisable = Utils.findRequiredViewAsType(view, R.id.could_storge_disable, "field 'mCouldStorgeDisable'", TextView.class);
    target.mInfoModel = Utils.findRequiredViewAsType(view, R.id.info_model, "field 'mInfoModel'", TextView.class);
    target.mInfoRate = Utils.findRequiredViewAsType(view, R.id.info_rate, "field 'mInfoRate'", TextView.class);
    target.mInfoTime = Utils.findRequiredViewAsType(view, R.id.info_view_time, "field 'mInfoTime'", TextView.class);
    target.mSpeedPB = Utils.findRequiredViewAsType(view, R.id.net_speed_pb, "field 'mSpeedPB'", TextView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(view, R.id.play_surface_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(view, R.id.progressbar_views, "field 'mProgressBar'", RelativeLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(view, R.id.play_surface, "field 'mSurfaceView'", SurfaceView.class);
    target.mLiveViewDot = Utils.findRequiredViewAsType(view, R.id.live_view_dot, "field 'mLiveViewDot'", TextView.class);
    target.mLiveViewDotViews = Utils.findRequiredViewAsType(view, R.id.live_view_dot_view, "field 'mLiveViewDotViews'", RelativeLayout.class);
    // The id, the field and the method have different names here: the live_view_hang_up button is
    // stored as mExitFullScreen and calls ExitFullScreen. Keep all three in step when renaming.
    View view3 = Utils.findRequiredView(view, R.id.live_view_hang_up, "field 'mExitFullScreen' and method 'ExitFullScreen'");
    target.mExitFullScreen = Utils.castView(view3, R.id.live_view_hang_up, "field 'mExitFullScreen'", Button.class);
    this.exitFullScreenView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.ExitFullScreen();
          }
        });
    target.mReconnectViews = Utils.findRequiredViewAsType(view, R.id.reconnect_views, "field 'mReconnectViews'", RelativeLayout.class);
    target.mTitleViews = Utils.findRequiredViewAsType(view, R.id.title_view, "field 'mTitleViews'", RelativeLayout.class);
    target.mInfoViews = Utils.findRequiredViewAsType(view, R.id.info_views, "field 'mInfoViews'", RelativeLayout.class);
    target.mBottomViews = Utils.findRequiredViewAsType(view, R.id.bottom_view, "field 'mBottomViews'", LinearLayout.class);
    // The full-screen button is an ImageButton, so changing its class in the layout makes this
    // lookup throw.
    View view4 = Utils.findRequiredView(view, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view4, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    this.fullScreenView = view4;
    view4.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.goFullScreen();
          }
        });
    target.wakeupCountTV = Utils.findRequiredViewAsType(view, R.id.wakeup_count, "field 'wakeupCountTV'", TextView.class);
    // The landscape voice control is an ImageButton, while the portrait one found earlier is a
    // TextView; each calls its own handler method.
    View view5 = Utils.findRequiredView(view, R.id.live_view_voice_land, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
    target.mVoiceLand = Utils.castView(view5, R.id.live_view_voice_land, "field 'mVoiceLand'", ImageButton.class);
    this.voiceLandView = view5;
    view5.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.setVoiceOnOrOffLand();
          }
        });
    // Only the landscape screenshot button is stored as a field; the portrait screenshot button
    // below is bound to a method only.
    View view6 = Utils.findRequiredView(view, R.id.live_view_screenshot_land, "field 'mScreenLand' and method 'screenShotLand'");
    target.mScreenLand = Utils.castView(view6, R.id.live_view_screenshot_land, "field 'mScreenLand'", ImageButton.class);
    this.screenLandView = view6;
    view6.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.screenShotLand();
          }
        });
    target.mDebugInfoTV = Utils.findRequiredViewAsType(view, R.id.debug_info, "field 'mDebugInfoTV'", TextView.class);
    // mClickView is looked up without a class check, so it stays a plain View and any view class
    // is accepted at that id.
    target.mClickView = Utils.findRequiredView(view, R.id.click_view, "field 'mClickView'");
    target.mPreviewResolution = Utils.findRequiredViewAsType(view, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
    target.mPreviewResolutionL = Utils.findRequiredViewAsType(view, R.id.preview_resolution_l, "field 'mPreviewResolutionL'", ImageView.class);
    target.mDeviceAlias = Utils.findRequiredViewAsType(view, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
    // The LED control has separate portrait and landscape views, and each calls its own handler
    // method.
    View view7 = Utils.findRequiredView(view, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
    target.mLiveViewLED = Utils.castView(view7, R.id.live_view_led, "field 'mLiveViewLED'", TextView.class);
    this.ledView = view7;
    view7.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.ledSettingPortrait();
          }
        });
    View view8 = Utils.findRequiredView(view, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
    target.mLiveViewLEDLand = Utils.castView(view8, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
    this.ledLandView = view8;
    view8.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.ledSettingLandscape();
          }
        });
    // The history view calls goHistoricalEvents and is also stored as mLiveViewHis.
    View view9 = Utils.findRequiredView(view, R.id.live_view_his, "field 'mLiveViewHis' and method 'goHistoricalEvents'");
    target.mLiveViewHis = Utils.castView(view9, R.id.live_view_his, "field 'mLiveViewHis'", TextView.class);
    this.historyView = view9;
    view9.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.goHistoricalEvents();
          }
        });
    target.mSpeakTimeCount = Utils.findRequiredViewAsType(view, R.id.speak_time, "field 'mSpeakTimeCount'", TextView.class);
    target.mSpeakTimeCountLand = Utils.findRequiredViewAsType(view, R.id.speak_time_land, "field 'mSpeakTimeCountLand'", TextView.class);
    target.mWiFiSingleTipsLand = Utils.findRequiredViewAsType(view, R.id.wifi_single_l, "field 'mWiFiSingleTipsLand'", TextView.class);
    target.mSoundPowerIndicatorLeft = Utils.findRequiredViewAsType(view, R.id.sound_power_indicator_left, "field 'mSoundPowerIndicatorLeft'", ImageView.class);
    target.mSoundPowerIndicatorRight = Utils.findRequiredViewAsType(view, R.id.sound_power_indicator_right, "field 'mSoundPowerIndicatorRight'", ImageView.class);
    target.mToldToTalk = Utils.findRequiredViewAsType(view, R.id.hold_to_talk, "field 'mToldToTalk'", TextView.class);
    target.mStatusTips = Utils.findRequiredViewAsType(view, R.id.status_tips, "field 'mStatusTips'", TextView.class);
    target.mUserNames = Utils.findRequiredViewAsType(view, R.id.user_names, "field 'mUserNames'", TextView.class);
    // The last four click targets set no field on the activity; their lookup text names only the
    // method, and the view is kept here only so unbind can detach its listener.
    View view10 = Utils.findRequiredView(view, R.id.btn_left, "method 'backOnClick'");
    this.backView = view10;
    view10.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.backOnClick();
          }
        });
    View view11 = Utils.findRequiredView(view, R.id.btn_right, "method 'goToMain'");
    this.mainView = view11;
    view11.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.goToMain();
          }
        });
    View view12 = Utils.findRequiredView(view, R.id.live_view_screenshot, "method 'screenShotPorit'");
    this.screenshotView = view12;
    view12.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.screenShotPorit();
          }
        });
    // The reconnect button sits inside the layout's reconnect area and calls reconnectLiveView on
    // the activity.
    View view13 = Utils.findRequiredView(view, R.id.reconnect_btn, "method 'reconnectLiveView'");
    this.reconnectView = view13;
    view13.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.reconnectLiveView();
          }
        });
  }

  /**
   * Clears everything the constructor set up. A second call throws IllegalStateException, because
   * target is already null by then.
   */
  public void unbind() {
    LiveViewForAMBADevice target = this.target;
    if (target == null)
      throw new IllegalStateException("Bindings already cleared."); 
    // target is cleared before any field, so any call that starts after this line reports the
    // bindings as cleared.
    this.target = null;
    // After these assignments, code in the activity that still reads one of these fields gets null
    // and throws when it calls a method on it.
    target.mPlayBackground = null;
    target.mTitle = null;
    target.mNetSpeed = null;
    target.mNetSpeedL = null;
    target.mNetSpeedUpload = null;
    target.mNetSpeedUploadL = null;
    target.mBatteryTV = null;
    target.mBatteryImg = null;
    target.mAnswer = null;
    target.mAnswerLand = null;
    target.mVoice = null;
    target.mWifiSingle = null;
    target.mTextName = null;
    target.mTipsViews = null;
    target.mWiFiSingleTips = null;
    target.mCouldStorgeDisable = null;
    target.mInfoModel = null;
    target.mInfoRate = null;
    target.mInfoTime = null;
    target.mSpeedPB = null;
    target.mPlayViews = null;
    target.mProgressBar = null;
    target.mSurfaceView = null;
    target.mLiveViewDot = null;
    target.mLiveViewDotViews = null;
    target.mExitFullScreen = null;
    target.mReconnectViews = null;
    target.mTitleViews = null;
    target.mInfoViews = null;
    target.mBottomViews = null;
    target.mFullScreen = null;
    target.wakeupCountTV = null;
    target.mVoiceLand = null;
    target.mScreenLand = null;
    target.mDebugInfoTV = null;
    target.mClickView = null;
    target.mPreviewResolution = null;
    target.mPreviewResolutionL = null;
    target.mDeviceAlias = null;
    target.mLiveViewLED = null;
    target.mLiveViewLEDLand = null;
    target.mLiveViewHis = null;
    target.mSpeakTimeCount = null;
    target.mSpeakTimeCountLand = null;
    target.mWiFiSingleTipsLand = null;
    target.mSoundPowerIndicatorLeft = null;
    target.mSoundPowerIndicatorRight = null;
    target.mToldToTalk = null;
    target.mStatusTips = null;
    target.mUserNames = null;
    // Each listener is detached before its stored view is nulled, because after nulling there is
    // no handle left to reach that view. This drops the view's captured reference to the activity.
    this.voiceView.setOnClickListener(null);
    this.voiceView = null;
    this.wifiSingleTipsView.setOnClickListener(null);
    this.wifiSingleTipsView = null;
    this.exitFullScreenView.setOnClickListener(null);
    this.exitFullScreenView = null;
    this.fullScreenView.setOnClickListener(null);
    this.fullScreenView = null;
    this.voiceLandView.setOnClickListener(null);
    this.voiceLandView = null;
    this.screenLandView.setOnClickListener(null);
    this.screenLandView = null;
    this.ledView.setOnClickListener(null);
    this.ledView = null;
    this.ledLandView.setOnClickListener(null);
    this.ledLandView = null;
    this.historyView.setOnClickListener(null);
    this.historyView = null;
    this.backView.setOnClickListener(null);
    this.backView = null;
    this.mainView.setOnClickListener(null);
    this.mainView = null;
    this.screenshotView.setOnClickListener(null);
    this.screenshotView = null;
    this.reconnectView.setOnClickListener(null);
    // The last stored view is released; the binding holds no views or target after this point.
    this.reconnectView = null;
  }
}
