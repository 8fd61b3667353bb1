/*
 * Wires a HistoricalVideosForPlayAfterDownload screen to its layout. The constructor looks up each
 * view by resource ID under source and assigns it to the matching field of target. Where a view
 * also needs a click listener, the constructor attaches one that forwards to a target method.
 * Views given a listener are also kept in this object's own fields so that unbind can later detach
 * those listeners. The constructor needs the layout already present under source. unbind relies on
 * the constructor having stored every one of those views.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.widget.SignCalendar;
import com.ren68.rexing.R;

public class HistoricalVideosForPlayAfterDownload_ViewBinding implements Unbinder {
  /**
   * Each of these holds a view that got a click listener in the constructor. They exist so unbind
   * can remove that listener, including for views such as btn_left that are never assigned to a
   * target field.
   */
  private View viewCalendarViews;

  private View viewActionDeviceViews;

  private View viewActionDateViews;

  private View viewSelectAll;

  private View viewBtnRight;

  private View viewFullScreen;

  private View viewTypeAll;

  private View viewTypeDoorbell;

  private View viewTypePir;

  private View viewTypePhone;

  private View viewPlayPause;

  private View viewPlayFont5;

  private View viewPlayBack5;

  private View viewClickView;

  private View viewDayViews1;

  private View viewDayViews2;

  private View viewDayViews3;

  private View viewDayViews4;

  private View viewDayViews5;

  private View viewDayViews6;

  private View viewDayViews7;

  private View viewBtnLeft;

  private View viewCalendarCancel;

  private View viewCategoryCancel;

  private View viewDelete;

  private View viewEventMonthLast;

  private View viewEventMonthNext;

  private View viewDownload;

  /**
   * Lookups run in a fixed order, and a required lookup throws as soon as a view is missing or of
   * the wrong type. A layout lacking any of these IDs therefore makes binding fail partway, with
   * the fields bound before that point already set on target.
   */
  public HistoricalVideosForPlayAfterDownload_ViewBinding(
      HistoricalVideosForPlayAfterDownload target, View source) {
    // findRequiredViewAsType both finds and casts; the quoted text names the field and appears
    // only in the exception message when the lookup fails.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", RelativeLayout.class);
    target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecycleView'", RecyclerView.class);
    target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
    target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
    // One local is reused for every view that also needs a listener: it is found once, cast into
    // the target field, remembered in a binding field, then given the listener.
    View view;
    // The description names both the field and the click method, so an error for a missing
    // calendar_views mentions either use.
    view = Utils.findRequiredView(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
    // castView checks the runtime type against RelativeLayout and throws with the field
    // description on a mismatch, before any listener is attached.
    target.mCalendarViews = Utils.castView(view, R.id.calendar_views, "field 'mCalendarViews'", RelativeLayout.class);
    viewCalendarViews = view;
    // The debouncing listener drops a click that arrives before the previous handled click has
    // been reset on the main thread. A quick double tap on this or another bound view therefore
    // runs only one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        // The anonymous listener captures target, so the view keeps the screen reachable until
        // unbind sets its listener to null.
        target.clickCalendarViewsBG();
      }
    });
    // mCategoryViews gets no listener; the category_cancel button bound near the end calls
    // setCategoryGone instead.
    target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
    // The device and date areas are each bound to their own handler, while the indicator images
    // and titles bound after them are plain fields without listeners.
    view = Utils.findRequiredView(source, R.id.action_device_views, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
    target.mActionViewsDevices = Utils.castView(view, R.id.action_device_views, "field 'mActionViewsDevices'", RelativeLayout.class);
    viewActionDeviceViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.clickActionViewsDevices();
      }
    });
    // action_date_views follows the same find, cast, remember and listen steps as the device area.
    view = Utils.findRequiredView(source, R.id.action_date_views, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
    target.mActionViewsDate = Utils.castView(view, R.id.action_date_views, "field 'mActionViewsDate'", RelativeLayout.class);
    viewActionDateViews = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.clickActionViewsDate();
      }
    });
    // Bound as fields only: this binding attaches no listener to these two images.
    target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.action_device_img, "field 'mImgDeviceInditor'", ImageView.class);
    target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.action_date_img, "field 'mImgDateInditor'", ImageView.class);
    // mSelectAll and mRightBtn are both fields and click sources. mRightBtn is cast to TextView,
    // so btn_right must be a TextView or a subclass of it.
    view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
    target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.clickSelectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightBtn' and method 'clickSelectBtn'");
    target.mRightBtn = Utils.castView(view, R.id.btn_right, "field 'mRightBtn'", TextView.class);
    viewBtnRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.clickSelectBtn();
      }
    });
    target.mCategoryTitle = Utils.findRequiredViewAsType(source, R.id.action_device, "field 'mCategoryTitle'", TextView.class);
    target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.action_date, "field 'mDateTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
    target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
    viewFullScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.goFullScreen();
      }
    });
    // The four type buttons are all ImageButtons, but each routes to a separate target method.
    // Adding a type means a new field, a new listener here and a matching clear in unbind.
    view = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
    target.mTypeAll = Utils.castView(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
    viewTypeAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.clickActionDevicesAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
    target.mTypeDoorbell = Utils.castView(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
    viewTypeDoorbell = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.clickActionDevicesDoor();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
    target.mTypePir = Utils.castView(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
    viewTypePir = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.clickActionDevicesPir();
      }
    });
    view = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
    target.mTypePhone = Utils.castView(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
    viewTypePhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.clickActionDevicesPhone();
      }
    });
    // From here to play_surface, views are bound as fields only, with no listener from this
    // binding.
    target.mRecycleViewForDevices = Utils.findRequiredViewAsType(source, R.id.recycle_view_devices, "field 'mRecycleViewForDevices'", RecyclerView.class);
    target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mSeekBar'", SeekBar.class);
    target.mTimePro = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTimePro'", TextView.class);
    target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'mDuration'", TextView.class);
    target.mTopViews = Utils.findRequiredViewAsType(source, R.id.top_views, "field 'mTopViews'", RelativeLayout.class);
    // mSF is typed as SurfaceView, so play_surface must be a SurfaceView or a subclass, or the
    // cast check throws.
    target.mSF = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSF'", SurfaceView.class);
    target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
    // The playback buttons each forward to a distinct target method, and their ImageButton casts
    // are checked like the others.
    view = Utils.findRequiredView(source, R.id.play_pause, "field 'mPlayOrPause' and method 'playOrPause'");
    target.mPlayOrPause = Utils.castView(view, R.id.play_pause, "field 'mPlayOrPause'", ImageButton.class);
    viewPlayPause = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.playOrPause();
      }
    });
    // playFont5 and playBack5 are wired like play_pause; nothing in the binding links the three
    // controls beyond their separate handlers.
    view = Utils.findRequiredView(source, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
    target.mPlayFont5 = Utils.castView(view, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
    viewPlayFont5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.playFont5();
      }
    });
    view = Utils.findRequiredView(source, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
    target.mPlayBack5 = Utils.castView(view, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
    viewPlayBack5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.playBack5();
      }
    });
    // mClickView is declared as a plain View, so no cast is needed and any widget type under
    // click_view is accepted.
    view = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
    target.mClickView = view;
    viewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.onClickViewClick();
      }
    });
    // mImageViewPlayImg has no listener and no binding field, so unbind never touches it.
    target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.play_default_img, "field 'mImageViewPlayImg'", ImageView.class);
    // Seven day cells follow the same pattern, numbered 1 to 7, each with its own dayViewsNClick
    // handler rather than one shared handler with a parameter.
    view = Utils.findRequiredView(source, R.id.day_views_1, "field 'mDayViews1' and method 'dayViews1Click'");
    target.mDayViews1 = Utils.castView(view, R.id.day_views_1, "field 'mDayViews1'", RelativeLayout.class);
    viewDayViews1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.dayViews1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_2, "field 'mDayViews2' and method 'dayViews2Click'");
    target.mDayViews2 = Utils.castView(view, R.id.day_views_2, "field 'mDayViews2'", RelativeLayout.class);
    viewDayViews2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.dayViews2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_3, "field 'mDayViews3' and method 'dayViews3Click'");
    target.mDayViews3 = Utils.castView(view, R.id.day_views_3, "field 'mDayViews3'", RelativeLayout.class);
    viewDayViews3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.dayViews3Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_4, "field 'mDayViews4' and method 'dayViews4Click'");
    target.mDayViews4 = Utils.castView(view, R.id.day_views_4, "field 'mDayViews4'", RelativeLayout.class);
    viewDayViews4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.dayViews4Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_5, "field 'mDayViews5' and method 'dayViews5Click'");
    target.mDayViews5 = Utils.castView(view, R.id.day_views_5, "field 'mDayViews5'", RelativeLayout.class);
    viewDayViews5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.dayViews5Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_6, "field 'mDayViews6' and method 'dayViews6Click'");
    target.mDayViews6 = Utils.castView(view, R.id.day_views_6, "field 'mDayViews6'", RelativeLayout.class);
    viewDayViews6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.dayViews6Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.day_views_7, "field 'mDayViews7' and method 'dayViews7Click'");
    target.mDayViews7 = Utils.castView(view, R.id.day_views_7, "field 'mDayViews7'", RelativeLayout.class);
    viewDayViews7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.dayViews7Click();
      }
    });
    // The day texts, dots and backgrounds are parallel groups of seven, numbered like the cells
    // above; only the cells are clickable.
    target.mDayTV1 = Utils.findRequiredViewAsType(source, R.id.day_1, "field 'mDayTV1'", TextView.class);
    target.mDayTV2 = Utils.findRequiredViewAsType(source, R.id.day_2, "field 'mDayTV2'", TextView.class);
    target.mDayTV3 = Utils.findRequiredViewAsType(source, R.id.day_3, "field 'mDayTV3'", TextView.class);
    target.mDayTV4 = Utils.findRequiredViewAsType(source, R.id.day_4, "field 'mDayTV4'", TextView.class);
    target.mDayTV5 = Utils.findRequiredViewAsType(source, R.id.day_5, "field 'mDayTV5'", TextView.class);
    target.mDayTV6 = Utils.findRequiredViewAsType(source, R.id.day_6, "field 'mDayTV6'", TextView.class);
    target.mDayTV7 = Utils.findRequiredViewAsType(source, R.id.day_7, "field 'mDayTV7'", TextView.class);
    // The dots are fetched with findRequiredView and no type check, so the target fields hold
    // plain Views.
    target.mDot1 = Utils.findRequiredView(source, R.id.dot_1, "field 'mDot1'");
    target.mDot2 = Utils.findRequiredView(source, R.id.dot_2, "field 'mDot2'");
    target.mDot3 = Utils.findRequiredView(source, R.id.dot_3, "field 'mDot3'");
    target.mDot4 = Utils.findRequiredView(source, R.id.dot_4, "field 'mDot4'");
    target.mDot5 = Utils.findRequiredView(source, R.id.dot_5, "field 'mDot5'");
    target.mDot6 = Utils.findRequiredView(source, R.id.dot_6, "field 'mDot6'");
    target.mDot7 = Utils.findRequiredView(source, R.id.dot_7, "field 'mDot7'");
    // The first background uses the unsuffixed ID day_bg, while the rest use day_bg_2 through
    // day_bg_7; renaming IDs must keep this mapping.
    target.mDayBG1 = Utils.findRequiredViewAsType(source, R.id.day_bg, "field 'mDayBG1'", ImageView.class);
    target.mDayBG2 = Utils.findRequiredViewAsType(source, R.id.day_bg_2, "field 'mDayBG2'", ImageView.class);
    target.mDayBG3 = Utils.findRequiredViewAsType(source, R.id.day_bg_3, "field 'mDayBG3'", ImageView.class);
    target.mDayBG4 = Utils.findRequiredViewAsType(source, R.id.day_bg_4, "field 'mDayBG4'", ImageView.class);
    target.mDayBG5 = Utils.findRequiredViewAsType(source, R.id.day_bg_5, "field 'mDayBG5'", ImageView.class);
    target.mDayBG6 = Utils.findRequiredViewAsType(source, R.id.day_bg_6, "field 'mDayBG6'", ImageView.class);
    target.mDayBG7 = Utils.findRequiredViewAsType(source, R.id.day_bg_7, "field 'mDayBG7'", ImageView.class);
    target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
    target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
    // From here on the description names only a method. These views are not stored on target, so
    // the binding field is the only reference unbind uses to clear their listeners.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
    viewBtnLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.back();
      }
    });
    // calendar_cancel and category_cancel each call a target method; neither button is assigned to
    // a target field.
    view = Utils.findRequiredView(source, R.id.calendar_cancel, "method 'setCalendarGone'");
    viewCalendarCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.setCalendarGone();
      }
    });
    view = Utils.findRequiredView(source, R.id.category_cancel, "method 'setCategoryGone'");
    viewCategoryCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.setCategoryGone();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.clickDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_month_last, "method 'eventMonthLastClick'");
    viewEventMonthLast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.eventMonthLastClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.event_month_next, "method 'eventMonthNextClick'");
    viewEventMonthNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.eventMonthNextClick();
      }
    });
    // clickDownload is the last listener attached, and unbind clears it last as well, following
    // the order of binding.
    view = Utils.findRequiredView(source, R.id.download, "method 'clickDownload'");
    viewDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.clickDownload();
      }
    });
  }

  /**
   * unbind reverses only the listener setup: each stored view loses its click listener and its
   * binding field is set to null. Fields assigned on target keep their views.
   */
  @Override
  public void unbind() {
    // Setting the listener to null ends this view's reference to target through the anonymous
    // listener.
    viewCalendarViews.setOnClickListener(null);
    viewCalendarViews = null;
    viewActionDeviceViews.setOnClickListener(null);
    viewActionDeviceViews = null;
    viewActionDateViews.setOnClickListener(null);
    viewActionDateViews = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewBtnRight.setOnClickListener(null);
    viewBtnRight = null;
    viewFullScreen.setOnClickListener(null);
    viewFullScreen = null;
    viewTypeAll.setOnClickListener(null);
    viewTypeAll = null;
    viewTypeDoorbell.setOnClickListener(null);
    viewTypeDoorbell = null;
    viewTypePir.setOnClickListener(null);
    viewTypePir = null;
    viewTypePhone.setOnClickListener(null);
    viewTypePhone = null;
    viewPlayPause.setOnClickListener(null);
    viewPlayPause = null;
    viewPlayFont5.setOnClickListener(null);
    viewPlayFont5 = null;
    viewPlayBack5.setOnClickListener(null);
    viewPlayBack5 = null;
    viewClickView.setOnClickListener(null);
    viewClickView = null;
    viewDayViews1.setOnClickListener(null);
    viewDayViews1 = null;
    viewDayViews2.setOnClickListener(null);
    viewDayViews2 = null;
    viewDayViews3.setOnClickListener(null);
    viewDayViews3 = null;
    viewDayViews4.setOnClickListener(null);
    viewDayViews4 = null;
    viewDayViews5.setOnClickListener(null);
    viewDayViews5 = null;
    viewDayViews6.setOnClickListener(null);
    viewDayViews6 = null;
    viewDayViews7.setOnClickListener(null);
    viewDayViews7 = null;
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewCalendarCancel.setOnClickListener(null);
    viewCalendarCancel = null;
    viewCategoryCancel.setOnClickListener(null);
    viewCategoryCancel = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
    viewEventMonthLast.setOnClickListener(null);
    viewEventMonthLast = null;
    viewEventMonthNext.setOnClickListener(null);
    viewEventMonthNext = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
  }
}
