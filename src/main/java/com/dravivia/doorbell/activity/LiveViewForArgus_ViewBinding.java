/*
 * Wires a LiveViewForArgus activity to its inflated layout. The constructor looks up every
 * required view by resource id and stores it in the matching activity field. It also attaches
 * debounced click listeners that forward taps to activity methods. Views that carry a listener are
 * also kept in private fields of this binder, because unbind needs them to detach those listeners
 * after it has cleared the activity's fields. The constructor must run against a layout that holds
 * every listed id with the expected type, and unbind may run only once afterwards; a second call
 * throws.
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

import com.dravivia.doorbell.widget.ZoomLayout;
import com.ren68.rexing.R;

public class LiveViewForArgus_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled and whose methods receive the clicks; unbind sets it to null,
   * which is how a repeated unbind is detected.
   */
  private LiveViewForArgus target;

  /**
   * Each of the twelve View fields from here down holds one clickable view so unbind can remove
   * its listener; for the last three (back, history, screenshot) this is the only reference kept,
   * since no activity field receives them.
   */
  private View voiceView;

  private View wifiSingleTipsView;

  private View exitFullScreenView;

  private View fullScreenView;

  private View historyLandView;

  private View voiceLandView;

  private View screenLandView;

  private View liveViewLedView;

  private View liveViewLedLandView;

  private View backView;

  private View historyView;

  private View screenshotView;

  /**
   * Utils.findRequiredView throws IllegalStateException when an id is absent from source, and
   * castView throws when the found view is not of the requested class; the quoted description
   * strings only name the field or method in that message. So a layout missing any of these ids or
   * types fails here, before the activity can use a half-filled set of fields.
   */
  public LiveViewForArgus_ViewBinding(final LiveViewForArgus target, View source) {
    this.target = target;

    // Scratch holder reused for each view that needs both a field and a listener, so the very same
    // instance is cast, stored and wired.
    View view;
    target.mPlayBackground = Utils.findRequiredViewAsType(source, R.id.play_default, "field 'mPlayBackground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mNetSpeed = Utils.findRequiredViewAsType(source, R.id.net_speed_tv, "field 'mNetSpeed'", TextView.class);
    target.mNetSpeedUpload = Utils.findRequiredViewAsType(source, R.id.net_speed_tv_upload, "field 'mNetSpeedUpload'", TextView.class);
    target.mBatteryTV = Utils.findRequiredViewAsType(source, R.id.battery_tv, "field 'mBatteryTV'", TextView.class);
    target.mBatteryImg = Utils.findRequiredViewAsType(source, R.id.battery_img, "field 'mBatteryImg'", ImageView.class);
    target.mAnswer = Utils.findRequiredViewAsType(source, R.id.live_view_answer, "field 'mAnswer'", ImageButton.class);
    target.mAnswerLand = Utils.findRequiredViewAsType(source, R.id.live_view_answer_land, "field 'mAnswerLand'", ImageButton.class);
    // Found as a plain View first because the same object is needed three times: cast into mVoice,
    // kept in voiceView for unbind, and given the listener.
    view = Utils.findRequiredView(source, R.id.live_view_voice, "field 'mVoice' and method 'setVoiceOnOrOffPorit'");
    target.mVoice = Utils.castView(view, R.id.live_view_voice, "field 'mVoice'", ImageButton.class);
    voiceView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable runnable, posted to the
    // view, has run, so a quick double tap calls setVoiceOnOrOffPorit once. The anonymous class
    // captures the final target parameter, which is why unbind must detach it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVoiceOnOrOffPorit();
      }
    });
    target.mWifiSingle = Utils.findRequiredViewAsType(source, R.id.net_speed_img, "field 'mWifiSingle'", ImageView.class);
    target.mTextName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTextName'", TextView.class);
    target.mTipsViews = Utils.findRequiredViewAsType(source, R.id.tips_views, "field 'mTipsViews'", RelativeLayout.class);
    target.mHoldTalkTV = Utils.findRequiredViewAsType(source, R.id.hold_to_talk, "field 'mHoldTalkTV'", TextView.class);
    // The tips text is itself the click target; a tap on it calls setWiFiSignalPoorGone on the
    // activity.
    view = Utils.findRequiredView(source, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips' and method 'setWiFiSignalPoorGone'");
    target.mWiFiSingleTips = Utils.castView(view, R.id.device_wifi_single_tips, "field 'mWiFiSingleTips'", TextView.class);
    wifiSingleTipsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setWiFiSignalPoorGone();
      }
    });
    target.mCouldStorgeDisable = Utils.findRequiredViewAsType(source, R.id.could_storge_disable, "field 'mCouldStorgeDisable'", TextView.class);
    target.wakeupCountTV = Utils.findRequiredViewAsType(source, R.id.wakeup_count, "field 'wakeupCountTV'", TextView.class);
    // mSpeedPB is bound as a TextView, so the cast succeeds only if the view under net_speed_pb is
    // a TextView or a subclass of it.
    target.mSpeedPB = Utils.findRequiredViewAsType(source, R.id.net_speed_pb, "field 'mSpeedPB'", TextView.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_surface_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar_views, "field 'mProgressBar'", RelativeLayout.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSurfaceView'", SurfaceView.class);
    target.mLiveViewDot = Utils.findRequiredViewAsType(source, R.id.live_view_dot, "field 'mLiveViewDot'", TextView.class);
    target.mLiveViewDotViews = Utils.findRequiredViewAsType(source, R.id.live_view_dot_view, "field 'mLiveViewDotViews'", RelativeLayout.class);
    // The view with id live_view_hang_up is what the activity holds as mExitFullScreen, and its
    // click calls ExitFullScreen, not a method named after the id.
    view = Utils.findRequiredView(source, R.id.live_view_hang_up, "field 'mExitFullScreen' and method 'ExitFullScreen'");
    target.mExitFullScreen = Utils.castView(view, R.id.live_view_hang_up, "field 'mExitFullScreen'", ImageButton.class);
    exitFullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ExitFullScreen();
      }
    });
    target.mTitleViews = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleViews'", RelativeLayout.class);
    target.mInfoViews = Utils.findRequiredViewAsType(source, R.id.info_views, "field 'mInfoViews'", RelativeLayout.class);
    target.wifiLayout = Utils.findRequiredViewAsType(source, R.id.wifi_layout, "field 'wifiLayout'", RelativeLayout.class);
    target.topInfos = Utils.findRequiredViewAsType(source, R.id.top_infos, "field 'topInfos'", LinearLayout.class);
    target.viewsBattery = Utils.findRequiredViewAsType(source, R.id.views_battery, "field 'viewsBattery'", LinearLayout.class);
    target.mBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'mBottomViews'", RelativeLayout.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.live_actions_views, "field 'mActionViews'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goFullScreen();
      }
    });
    // Two separate ZoomLayout containers are bound, one from my_zoom_layout and one from
    // my_jpeg_zoom_layout; both must be present in the layout or construction throws.
    target.myZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_zoom_layout, "field 'myZoomLayout'", ZoomLayout.class);
    target.myJpegZoomLayout = Utils.findRequiredViewAsType(source, R.id.my_jpeg_zoom_layout, "field 'myJpegZoomLayout'", ZoomLayout.class);
    target.jpegImg = Utils.findRequiredViewAsType(source, R.id.jpeg_img, "field 'jpegImg'", ImageView.class);
    target.jpegLayout = Utils.findRequiredViewAsType(source, R.id.jpeg_layout, "field 'jpegLayout'", RelativeLayout.class);
    // Landscape counterparts of the portrait history, voice and screenshot controls are separate
    // views with their own handlers, so each orientation's button is bound and wired on its own.
    view = Utils.findRequiredView(source, R.id.live_view_his_land, "field 'mGoHistoryLand' and method 'goHistoricalEventsLand'");
    target.mGoHistoryLand = Utils.castView(view, R.id.live_view_his_land, "field 'mGoHistoryLand'", ImageButton.class);
    historyLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHistoricalEventsLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_voice_land, "field 'mVoiceLand' and method 'setVoiceOnOrOffLand'");
    target.mVoiceLand = Utils.castView(view, R.id.live_view_voice_land, "field 'mVoiceLand'", ImageButton.class);
    voiceLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setVoiceOnOrOffLand();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_screenshot_land, "field 'mScreenLand' and method 'screenShotLand'");
    target.mScreenLand = Utils.castView(view, R.id.live_view_screenshot_land, "field 'mScreenLand'", ImageButton.class);
    screenLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.screenShotLand();
      }
    });
    target.mDebugInfoTV = Utils.findRequiredViewAsType(source, R.id.debug_info, "field 'mDebugInfoTV'", TextView.class);
    // mClickView and, further down, mBottomViewsBG are bound as plain View with no cast, so any
    // view type under those ids is accepted.
    target.mClickView = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView'");
    target.mPreviewResolution = Utils.findRequiredViewAsType(source, R.id.preview_resolution, "field 'mPreviewResolution'", ImageView.class);
    target.mDeviceAlias = Utils.findRequiredViewAsType(source, R.id.device_alias, "field 'mDeviceAlias'", TextView.class);
    view = Utils.findRequiredView(source, R.id.live_view_led, "field 'mLiveViewLED' and method 'ledSettingPortrait'");
    // The portrait LED control is cast to TextView while its landscape twin below is an
    // ImageButton; castView checks each against the layout separately.
    target.mLiveViewLED = Utils.castView(view, R.id.live_view_led, "field 'mLiveViewLED'", TextView.class);
    liveViewLedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ledSettingPortrait();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_led_land, "field 'mLiveViewLEDLand' and method 'ledSettingLandscape'");
    target.mLiveViewLEDLand = Utils.castView(view, R.id.live_view_led_land, "field 'mLiveViewLEDLand'", ImageButton.class);
    liveViewLedLandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.ledSettingLandscape();
      }
    });
    target.mSpeakTimeCount = Utils.findRequiredViewAsType(source, R.id.speak_time, "field 'mSpeakTimeCount'", TextView.class);
    target.mSpeakTimeCountLand = Utils.findRequiredViewAsType(source, R.id.speak_time_land, "field 'mSpeakTimeCountLand'", TextView.class);
    target.surfaceMain = Utils.findRequiredViewAsType(source, R.id.surface_main, "field 'surfaceMain'", RelativeLayout.class);
    target.mSoundPowerIndicator = Utils.findRequiredViewAsType(source, R.id.sound_power_indicator, "field 'mSoundPowerIndicator'", ImageView.class);
    target.mStatusTips = Utils.findRequiredViewAsType(source, R.id.status_tips, "field 'mStatusTips'", TextView.class);
    target.netStatus1 = Utils.findRequiredViewAsType(source, R.id.net_status1_tv, "field 'netStatus1'", TextView.class);
    target.netStatus2 = Utils.findRequiredViewAsType(source, R.id.net_status2_tv, "field 'netStatus2'", TextView.class);
    target.mBottomViewsBG = Utils.findRequiredView(source, R.id.bottom_view_bg, "field 'mBottomViewsBG'");
    target.liveViewVoiceViews = Utils.findRequiredViewAsType(source, R.id.live_view_voice_views, "field 'liveViewVoiceViews'", RelativeLayout.class);
    target.batteryLayout = Utils.findRequiredViewAsType(source, R.id.battery_ll, "field 'batteryLayout'", LinearLayout.class);
    // From here on the views are bound only for their clicks, so the binder's backView,
    // historyView and screenshotView are the only references to them.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'backOnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_his, "method 'goHistoricalEvents'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHistoricalEvents();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_view_screenshot, "method 'screenShotPorit'");
    screenshotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.screenShotPorit();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads target into a local and nulls the field before clearing anything, so a second unbind
    // sees null and throws instead of touching the views again.
    LiveViewForArgus target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields stops it from holding the view hierarchy after
    // unbinding; any later read of these fields in the activity yields null.
    target.mPlayBackground = null;
    target.mTitle = null;
    target.mNetSpeed = null;
    target.mNetSpeedUpload = null;
    target.mBatteryTV = null;
    target.mBatteryImg = null;
    target.mAnswer = null;
    target.mAnswerLand = null;
    target.mVoice = null;
    target.mWifiSingle = null;
    target.mTextName = null;
    target.mTipsViews = null;
    target.mHoldTalkTV = null;
    target.mWiFiSingleTips = null;
    target.mCouldStorgeDisable = null;
    target.wakeupCountTV = null;
    target.mSpeedPB = null;
    target.mPlayViews = null;
    target.mProgressBar = null;
    target.mSurfaceView = null;
    target.mLiveViewDot = null;
    target.mLiveViewDotViews = null;
    target.mExitFullScreen = null;
    target.mTitleViews = null;
    target.mInfoViews = null;
    target.wifiLayout = null;
    target.topInfos = null;
    target.viewsBattery = null;
    target.mBottomViews = null;
    target.mActionViews = null;
    target.mFullScreen = null;
    target.myZoomLayout = null;
    target.myJpegZoomLayout = null;
    target.jpegImg = null;
    target.jpegLayout = null;
    target.mGoHistoryLand = null;
    target.mVoiceLand = null;
    target.mScreenLand = null;
    target.mDebugInfoTV = null;
    target.mClickView = null;
    target.mPreviewResolution = null;
    target.mDeviceAlias = null;
    target.mLiveViewLED = null;
    target.mLiveViewLEDLand = null;
    target.mSpeakTimeCount = null;
    target.mSpeakTimeCountLand = null;
    target.surfaceMain = null;
    target.mSoundPowerIndicator = null;
    target.mStatusTips = null;
    target.netStatus1 = null;
    target.netStatus2 = null;
    target.mBottomViewsBG = null;
    target.liveViewVoiceViews = null;
    target.batteryLayout = null;

    // Removing each listener drops the anonymous class and with it the captured activity
    // reference; nulling the binder's own field then releases the view. Every field is
    // dereferenced without a null check, so this relies on the constructor having completed.
    voiceView.setOnClickListener(null);
    voiceView = null;
    wifiSingleTipsView.setOnClickListener(null);
    wifiSingleTipsView = null;
    exitFullScreenView.setOnClickListener(null);
    exitFullScreenView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
    historyLandView.setOnClickListener(null);
    historyLandView = null;
    voiceLandView.setOnClickListener(null);
    voiceLandView = null;
    screenLandView.setOnClickListener(null);
    screenLandView = null;
    liveViewLedView.setOnClickListener(null);
    liveViewLedView = null;
    liveViewLedLandView.setOnClickListener(null);
    liveViewLedLandView = null;
    backView.setOnClickListener(null);
    backView = null;
    historyView.setOnClickListener(null);
    historyView = null;
    screenshotView.setOnClickListener(null);
    screenshotView = null;
  }
}
