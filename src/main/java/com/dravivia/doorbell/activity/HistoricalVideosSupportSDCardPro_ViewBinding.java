/*
 * Binds the history screen's views into fields of one activity instance and wires click listeners
 * to its handler methods. The constructor looks up each view by id and stores it on the target.
 * For clickable views it also keeps the view in a private field so unbind() can later detach the
 * listener. Every one of the 27 listeners set in the constructor is cleared in unbind(). unbind()
 * must run only once, after construction, since it dereferences fields and then sets them to null.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.widget.SignCalendar;
import com.ren68.rexing.R;

public class HistoricalVideosSupportSDCardPro_ViewBinding implements Unbinder {

    /**
     * Requires that source contains every id below. Each required lookup fails with an exception
     * whose message carries its description string, so removing a view from the layout breaks
     * construction here rather than later.
     */
    public HistoricalVideosSupportSDCardPro_ViewBinding(HistoricalVideosSupportSDCardPro target, View source) {
        // Reused for each clickable view: it is assigned from findRequiredView, cast into the
        // target field, saved in this binding's field and given its listener before the next
        // lookup overwrites it.
        View view;
        // Views with no click handler are looked up and cast in one call and are not kept by the
        // binding, so unbind() never touches them.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", RelativeLayout.class);
        target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecycleView'", RecyclerView.class);
        // Title text and calendar date label are TextViews bound by reference only.
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
        target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
        // mCalendar must be a SignCalendar in the layout, or the typed lookup throws during
        // construction.
        target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
        // Clickable views take two steps. A plain findRequiredView yields a View that can be kept
        // for unbinding, then castView converts it to the target field's type and throws if the
        // layout element has a different class.
        view = Utils.findRequiredView(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
        target.mCalendarViews = Utils.castView(view, R.id.calendar_views, "field 'mCalendarViews'", LinearLayout.class);
        // The binding's private field is assigned here although it is declared below the
        // constructor; Java allows this, and unbind() relies on this reference.
        calendarViews = view;
        // DebouncingOnClickListener drops taps that arrive while an earlier one is still pending,
        // so a double tap does not run clickCalendarViewsBG twice.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.clickCalendarViewsBG();
                    }
                }
        );
        // mCategoryViews, mTextViewName and mActionViewsDevices get no listener from this binding,
        // so taps on them reach no handler set here.
        target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
        target.mTextViewName = Utils.findRequiredViewAsType(source, R.id.action_device, "field 'mTextViewName'", TextView.class);
        target.mActionViewsDevices = Utils.findRequiredViewAsType(source, R.id.action_device_views, "field 'mActionViewsDevices'", RelativeLayout.class);
        // The date row is routed to clickActionViewsDate; its binding field is the first one
        // unbind() clears.
        view = Utils.findRequiredView(source, R.id.action_date_views, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
        target.mActionViewsDate = Utils.castView(view, R.id.action_date_views, "field 'mActionViewsDate'", RelativeLayout.class);
        actionDateViews = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.clickActionViewsDate();
                    }
                }
        );
        // Indicator images for the device and date rows, bound without handlers.
        target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.action_device_img, "field 'mImgDeviceInditor'", ImageView.class);
        target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.action_date_img, "field 'mImgDateInditor'", ImageView.class);
        // Select-all is bound as an ImageButton; if the select_all element were another class,
        // castView would throw during construction.
        view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
        target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
        selectAllButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.clickSelectAll();
                    }
                }
        );
        // btn_right is typed as a TextView on the target although its handler is clickSelectBtn;
        // the cast accepts a TextView or any subclass.
        view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightBtn' and method 'clickSelectBtn'");
        target.mRightBtn = Utils.castView(view, R.id.btn_right, "field 'mRightBtn'", TextView.class);
        rightButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.clickSelectBtn();
                    }
                }
        );
        // The four type buttons (all, doorbell, pir and phone) each route to their own
        // clickActionDevices handler and keep their own binding field for unbind().
        view = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
        target.mTypeAll = Utils.castView(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
        typeAllButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.clickActionDevicesAll();
                    }
                }
        );
        // Like the other type buttons, the doorbell button is an ImageButton, so changing its
        // class in the layout breaks the castView call.
        view = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
        target.mTypeDoorbell = Utils.castView(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
        typeDoorbellButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.clickActionDevicesDoor();
                    }
                }
        );
        view = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
        target.mTypePir = Utils.castView(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
        typePirButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.clickActionDevicesPir();
                    }
                }
        );
        // Phone is the last of the four type buttons; unbind() clears them in the same order they
        // are bound here.
        view = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
        target.mTypePhone = Utils.castView(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
        typePhoneButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.clickActionDevicesPhone();
                    }
                }
        );
        // Containers bound by reference only, with no handler.
        target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
        target.daysViews = Utils.findRequiredViewAsType(source, R.id.days_views, "field 'daysViews'", LinearLayout.class);
        // The previous- and next-month buttons call eventMonthLastClick and eventMonthNextClick;
        // each has its own field so both listeners can be cleared.
        view = Utils.findRequiredView(source, R.id.event_month_last, "field 'eventMonthLast' and method 'eventMonthLastClick'");
        target.eventMonthLast = Utils.castView(view, R.id.event_month_last, "field 'eventMonthLast'", ImageButton.class);
        eventMonthLastButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.eventMonthLastClick();
                    }
                }
        );
        view = Utils.findRequiredView(source, R.id.event_month_next, "field 'eventMonthNext' and method 'eventMonthNextClick'");
        target.eventMonthNext = Utils.castView(view, R.id.event_month_next, "field 'eventMonthNext'", ImageButton.class);
        eventMonthNextButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.eventMonthNextClick();
                    }
                }
        );
        // This is the preview image that DownloadTaskCallback fills with a decoded bitmap once the
        // current record has been downloaded.
        target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.play_default_img, "field 'mImageViewPlayImg'", ImageView.class);
        // The playback area, surface and date title are plain references with no listener from
        // this binding.
        target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
        target.mSF = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSF'", SurfaceView.class);
        target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.action_date, "field 'mDateTitle'", TextView.class);
        // Full screen uses the same debounced listener, so repeated taps before the first one is
        // handled call goFullScreen only once.
        view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
        target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
        fullScreenButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.goFullScreen();
                    }
                }
        );
        // The seek bar and the two time labels get no listener here; any change listener for the
        // seek bar is not set by this binding.
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mSeekBar'", SeekBar.class);
        target.mTimePro = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTimePro'", TextView.class);
        target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'mDuration'", TextView.class);
        target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
        // play_pause, play_font_5 and play_back_5 route to playOrPause, playFont5 and playBack5
        // respectively, each through its own debounced listener.
        view = Utils.findRequiredView(source, R.id.play_pause, "field 'mPlayOrPause' and method 'playOrPause'");
        target.mPlayOrPause = Utils.castView(view, R.id.play_pause, "field 'mPlayOrPause'", ImageButton.class);
        playPauseButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.playOrPause();
                    }
                }
        );
        view = Utils.findRequiredView(source, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
        target.mPlayFont5 = Utils.castView(view, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
        playFont5Button = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.playFont5();
                    }
                }
        );
        view = Utils.findRequiredView(source, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
        target.mPlayBack5 = Utils.castView(view, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
        playBack5Button = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.playBack5();
                    }
                }
        );
        // No cast is needed because target.mClickView takes the View as returned; it is also one
        // of the listener views cleared by unbind().
        view = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
        target.mClickView = view;
        clickView = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.onClickViewClick();
                    }
                }
        );
        // The seven day cells, day_views_1 to day_views_7, each map to a separate handler,
        // dayViews1Click to dayViews7Click, and keep a separate binding field.
        view = Utils.findRequiredView(source, R.id.day_views_1, "field 'mDayViews1' and method 'dayViews1Click'");
        target.mDayViews1 = Utils.castView(view, R.id.day_views_1, "field 'mDayViews1'", RelativeLayout.class);
        dayViewButton1 = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.dayViews1Click();
                    }
                }
        );
        view = Utils.findRequiredView(source, R.id.day_views_2, "field 'mDayViews2' and method 'dayViews2Click'");
        target.mDayViews2 = Utils.castView(view, R.id.day_views_2, "field 'mDayViews2'", RelativeLayout.class);
        dayViewButton2 = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.dayViews2Click();
                    }
                }
        );
        view = Utils.findRequiredView(source, R.id.day_views_3, "field 'mDayViews3' and method 'dayViews3Click'");
        target.mDayViews3 = Utils.castView(view, R.id.day_views_3, "field 'mDayViews3'", RelativeLayout.class);
        dayViewButton3 = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.dayViews3Click();
                    }
                }
        );
        view = Utils.findRequiredView(source, R.id.day_views_4, "field 'mDayViews4' and method 'dayViews4Click'");
        target.mDayViews4 = Utils.castView(view, R.id.day_views_4, "field 'mDayViews4'", RelativeLayout.class);
        dayViewButton4 = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.dayViews4Click();
                    }
                }
        );
        view = Utils.findRequiredView(source, R.id.day_views_5, "field 'mDayViews5' and method 'dayViews5Click'");
        target.mDayViews5 = Utils.castView(view, R.id.day_views_5, "field 'mDayViews5'", RelativeLayout.class);
        dayViewButton5 = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.dayViews5Click();
                    }
                }
        );
        view = Utils.findRequiredView(source, R.id.day_views_6, "field 'mDayViews6' and method 'dayViews6Click'");
        target.mDayViews6 = Utils.castView(view, R.id.day_views_6, "field 'mDayViews6'", RelativeLayout.class);
        dayViewButton6 = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.dayViews6Click();
                    }
                }
        );
        // Last of the seven day cells; adding an eighth would need a new field, a block here and a
        // matching clear in unbind().
        view = Utils.findRequiredView(source, R.id.day_views_7, "field 'mDayViews7' and method 'dayViews7Click'");
        target.mDayViews7 = Utils.castView(view, R.id.day_views_7, "field 'mDayViews7'", RelativeLayout.class);
        dayViewButton7 = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.dayViews7Click();
                    }
                }
        );
        // Day labels day_1 to day_7, bound as TextViews without listeners.
        target.mDayTV1 = Utils.findRequiredViewAsType(source, R.id.day_1, "field 'mDayTV1'", TextView.class);
        target.mDayTV2 = Utils.findRequiredViewAsType(source, R.id.day_2, "field 'mDayTV2'", TextView.class);
        target.mDayTV3 = Utils.findRequiredViewAsType(source, R.id.day_3, "field 'mDayTV3'", TextView.class);
        target.mDayTV4 = Utils.findRequiredViewAsType(source, R.id.day_4, "field 'mDayTV4'", TextView.class);
        target.mDayTV5 = Utils.findRequiredViewAsType(source, R.id.day_5, "field 'mDayTV5'", TextView.class);
        target.mDayTV6 = Utils.findRequiredViewAsType(source, R.id.day_6, "field 'mDayTV6'", TextView.class);
        target.mDayTV7 = Utils.findRequiredViewAsType(source, R.id.day_7, "field 'mDayTV7'", TextView.class);
        // The dot views are bound with findRequiredView and no class check, so any View type in
        // the layout is accepted for mDot1 to mDot7.
        target.mDot1 = Utils.findRequiredView(source, R.id.dot_1, "field 'mDot1'");
        target.mDot2 = Utils.findRequiredView(source, R.id.dot_2, "field 'mDot2'");
        target.mDot3 = Utils.findRequiredView(source, R.id.dot_3, "field 'mDot3'");
        target.mDot4 = Utils.findRequiredView(source, R.id.dot_4, "field 'mDot4'");
        target.mDot5 = Utils.findRequiredView(source, R.id.dot_5, "field 'mDot5'");
        target.mDot6 = Utils.findRequiredView(source, R.id.dot_6, "field 'mDot6'");
        target.mDot7 = Utils.findRequiredView(source, R.id.dot_7, "field 'mDot7'");
        // The first background id is day_bg without a suffix, while the rest are day_bg_2 to
        // day_bg_7; renaming it in the layout needs a change here.
        target.mDayBG1 = Utils.findRequiredViewAsType(source, R.id.day_bg, "field 'mDayBG1'", ImageView.class);
        target.mDayBG2 = Utils.findRequiredViewAsType(source, R.id.day_bg_2, "field 'mDayBG2'", ImageView.class);
        target.mDayBG3 = Utils.findRequiredViewAsType(source, R.id.day_bg_3, "field 'mDayBG3'", ImageView.class);
        target.mDayBG4 = Utils.findRequiredViewAsType(source, R.id.day_bg_4, "field 'mDayBG4'", ImageView.class);
        target.mDayBG5 = Utils.findRequiredViewAsType(source, R.id.day_bg_5, "field 'mDayBG5'", ImageView.class);
        target.mDayBG6 = Utils.findRequiredViewAsType(source, R.id.day_bg_6, "field 'mDayBG6'", ImageView.class);
        target.mDayBG7 = Utils.findRequiredViewAsType(source, R.id.day_bg_7, "field 'mDayBG7'", ImageView.class);
        // The count label, its container and mLoading are all bound without listeners.
        target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
        target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
        target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", RelativeLayout.class);
        // From here on the views only carry a handler and have no target field; the binding field
        // is the only reference this class keeps to them.
        view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
        backButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.back();
                    }
                }
        );
        // Both cancel views exist only for their handlers, so nothing on the target can reach
        // them.
        view = Utils.findRequiredView(source, R.id.calendar_cancel, "method 'setCalendarGone'");
        calendarCancelButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.setCalendarGone();
                    }
                }
        );
        view = Utils.findRequiredView(source, R.id.category_cancel, "method 'setCategoryGone'");
        categoryCancelButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.setCategoryGone();
                    }
                }
        );
        // Delete and download are found with findRequiredView and no cast, so any View class works
        // for them.
        view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
        deleteButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.clickDelete();
                    }
                }
        );
        // The last listener set in the constructor; unbind() also clears it last.
        view = Utils.findRequiredView(source, R.id.download, "method 'saveMedia'");
        downloadButton = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View view) {
                        target.saveMedia();
                    }
                }
        );
    }


    /**
     * Each private View field below holds one clickable view between construction and unbind(),
     * and exists so unbind() can detach its listener.
     */
    private View actionDateViews;

    private View selectAllButton;

    private View rightButton;

    private View typeAllButton;

    private View typeDoorbellButton;

    private View typePirButton;

    private View typePhoneButton;

    private View eventMonthLastButton;

    private View eventMonthNextButton;

    private View playPauseButton;

    private View playFont5Button;

    private View playBack5Button;

    private View clickView;

    private View dayViewButton1;

    private View dayViewButton2;

    private View dayViewButton3;

    private View dayViewButton4;

    private View dayViewButton5;

    private View dayViewButton6;

    private View dayViewButton7;

    private View fullScreenButton;

    /**
     * calendarViews is assigned first in the constructor but declared here; declaration order has
     * no effect on when it is set.
     */
    private View calendarViews;

    private View backButton;

    private View calendarCancelButton;

    private View categoryCancelButton;

    private View deleteButton;

    private View downloadButton;

    /**
     * Detaches each listener before dropping the reference, so the views no longer call into the
     * target. A second call throws NullPointerException on the first field, which is already null.
     */
    @Override
    public void unbind() {
        // Each pair touches only its own view, so the order of the pairs does not matter.
        actionDateViews.setOnClickListener(null);
        actionDateViews = null;
        selectAllButton.setOnClickListener(null);
        selectAllButton = null;
        rightButton.setOnClickListener(null);
        rightButton = null;
        typeAllButton.setOnClickListener(null);
        typeAllButton = null;
        typeDoorbellButton.setOnClickListener(null);
        typeDoorbellButton = null;
        typePirButton.setOnClickListener(null);
        typePirButton = null;
        typePhoneButton.setOnClickListener(null);
        typePhoneButton = null;
        eventMonthLastButton.setOnClickListener(null);
        eventMonthLastButton = null;
        eventMonthNextButton.setOnClickListener(null);
        eventMonthNextButton = null;
        playPauseButton.setOnClickListener(null);
        playPauseButton = null;
        playFont5Button.setOnClickListener(null);
        playFont5Button = null;
        playBack5Button.setOnClickListener(null);
        playBack5Button = null;
        clickView.setOnClickListener(null);
        clickView = null;
        dayViewButton1.setOnClickListener(null);
        dayViewButton1 = null;
        dayViewButton2.setOnClickListener(null);
        dayViewButton2 = null;
        dayViewButton3.setOnClickListener(null);
        dayViewButton3 = null;
        dayViewButton4.setOnClickListener(null);
        dayViewButton4 = null;
        dayViewButton5.setOnClickListener(null);
        dayViewButton5 = null;
        dayViewButton6.setOnClickListener(null);
        dayViewButton6 = null;
        dayViewButton7.setOnClickListener(null);
        dayViewButton7 = null;
        fullScreenButton.setOnClickListener(null);
        fullScreenButton = null;
        // The calendar background view is cleared near the end, although it was bound first.
        calendarViews.setOnClickListener(null);
        calendarViews = null;
        backButton.setOnClickListener(null);
        backButton = null;
        calendarCancelButton.setOnClickListener(null);
        calendarCancelButton = null;
        categoryCancelButton.setOnClickListener(null);
        categoryCancelButton = null;
        deleteButton.setOnClickListener(null);
        deleteButton = null;
        // The target's own view fields, such as mImageViewPlayImg, are not reset by this method.
        downloadButton.setOnClickListener(null);
        downloadButton = null;
    }
}
