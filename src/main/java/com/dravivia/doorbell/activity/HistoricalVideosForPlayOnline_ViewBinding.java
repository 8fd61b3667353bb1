/*
 * Looks up the views the HistoricalVideosForPlayOnline screen uses inside a given root view,
 * stores each one in a field of the target, and attaches click listeners that forward to
 * no-argument methods on that target. Every lookup happens once, in constructor order, and each is
 * required, so a layout missing any listed ID makes construction throw. Each view that gets a
 * listener is also kept in a private field of this object, which unbind later walks to detach
 * those listeners and drop the references. Unbind does not touch the target's own view fields,
 * only the listeners and this object's copies.
 */
package com.dravivia.doorbell.activity;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.widget.SignCalendar;
import com.dravivia.doorbell.widget.SurfaceViewDrawShape;
import com.ren68.rexing.R;

/**
 * Implements the Unbinder contract: the constructor does all binding, and unbind undoes the
 * listener half of it. Instances reach the target only through the listeners they attach, never
 * through a field of their own.
 */
public class HistoricalVideosForPlayOnline_ViewBinding implements Unbinder {
	/**
	 * Each of these thirty-six View fields exists only so unbind can reach a view that had a
	 * listener attached; none is read anywhere else in this class.
	 */
	private View viewCalendarViews;
	private View viewEventMonthLast;
	private View viewEventMonthNext;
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
	private View viewBtnLeft;
	private View viewCalendarCancel;
	private View viewCategoryCancel;
	private View viewDelete;
	private View viewDownload;
	private View viewDayViews1;
	private View viewDayViews2;
	private View viewDayViews3;
	private View viewDayViews4;
	private View viewDayViews5;
	private View viewDayViews6;
	private View viewDayViews7;
	private View viewDayViews8;
	private View viewDayViews9;
	private View viewDayViews10;
	private View viewDayViews11;
	private View viewDayViews12;
	private View viewDayViews13;
	private View viewDayViews14;
	private View viewAllDownload;

	/**
	 * Runs every lookup against source, so source must be a view whose hierarchy holds each listed
	 * ID. Lookups run in the order written. The first missing ID or wrong type throws
	 * IllegalStateException from Utils. The fields assigned before it stay set on target, and the
	 * listeners attached before it stay live, with no rollback and no Unbinder returned to clean
	 * them up.
	 */
	public HistoricalVideosForPlayOnline_ViewBinding(HistoricalVideosForPlayOnline target, View source) {
		// Reused slot for views that need both a field assignment and a listener; each block
		// reassigns it, so it only ever holds the view of the block being processed.
		View view;

		// The string argument only builds the exception message when the ID is missing or the view
		// is not the given class; it does not affect the lookup. For example, if R.id.title_view
		// resolved to a plain TextView, the cast to RelativeLayout would fail and the message
		// would name field 'mTitleView'.
		target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", RelativeLayout.class);
		target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", RelativeLayout.class);
		target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecycleView'", RecyclerView.class);
		target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
		target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
		target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
		target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
		// For views bound to both a field and a method, lookup and cast are split:
		// findRequiredView fetches the plain View once, castView checks its type for the field,
		// and the same uncast reference is kept for the listener and for unbind.
		view = Utils.findRequiredView(source, R.id.calendar_views, "field 'mCalendarViews' and method 'clickCalendarViewsBG'");
		target.mCalendarViews = Utils.castView(view, R.id.calendar_views, "field 'mCalendarViews'", LinearLayout.class);
		// Keeping the reference here, rather than reading target.mCalendarViews at unbind time,
		// means unbinding still reaches this view even if the target later reassigns or nulls its
		// own field.
		viewCalendarViews = view;
		// DebouncingOnClickListener drops a click that arrives while an earlier click on any view
		// using this listener type is still waiting to be re-enabled on the main thread. Two rapid
		// taps, on this view or on two different bound views, therefore run only the first
		// handler. Each anonymous listener captures target, keeping it reachable from the view
		// until unbind clears the listener.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickCalendarViewsBG();
			}
		});
		// Plain field binding: no listener is attached, so this view gets no field in this object
		// and unbind ignores it.
		target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
		view = Utils.findRequiredView(source, R.id.event_month_last, "field 'eventMonthLast' and method 'eventMonthLastClick'");
		target.eventMonthLast = Utils.castView(view, R.id.event_month_last, "field 'eventMonthLast'", ImageButton.class);
		viewEventMonthLast = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				// The clicked view passed as p0 is discarded; every handler here takes no
				// arguments, so a handler knows which view fired only by being the one called.
				target.eventMonthLastClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.event_month_next, "field 'eventMonthNext' and method 'eventMonthNextClick'");
		target.eventMonthNext = Utils.castView(view, R.id.event_month_next, "field 'eventMonthNext'", ImageButton.class);
		viewEventMonthNext = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.eventMonthNextClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.action_device_views, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
		target.mActionViewsDevices = Utils.castView(view, R.id.action_device_views, "field 'mActionViewsDevices'", RelativeLayout.class);
		viewActionDeviceViews = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickActionViewsDevices();
			}
		});
		view = Utils.findRequiredView(source, R.id.action_date_views, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
		target.mActionViewsDate = Utils.castView(view, R.id.action_date_views, "field 'mActionViewsDate'", RelativeLayout.class);
		viewActionDateViews = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickActionViewsDate();
			}
		});
		// The two indicator ImageViews get no listener; taps on the surrounding
		// action_device_views and action_date_views containers are what reach the target.
		target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.action_device_img, "field 'mImgDeviceInditor'", ImageView.class);
		target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.action_date_img, "field 'mImgDateInditor'", ImageView.class);
		view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
		target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
		viewSelectAll = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickSelectAll();
			}
		});
		// mRightBtn is cast to TextView, so the element with ID btn_right must be a TextView or a
		// subclass of it for this cast to pass, even though it is handled as a button.
		view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightBtn' and method 'clickSelectBtn'");
		target.mRightBtn = Utils.castView(view, R.id.btn_right, "field 'mRightBtn'", TextView.class);
		viewBtnRight = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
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
			public void doClick(View p0) {
				target.goFullScreen();
			}
		});
		// Four type filters, all ImageButtons, each with a separate handler; nothing here links
		// them as a group, so any exclusive selection among them is up to the target's handlers.
		view = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
		target.mTypeAll = Utils.castView(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
		viewTypeAll = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickActionDevicesAll();
			}
		});
		view = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
		target.mTypeDoorbell = Utils.castView(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
		viewTypeDoorbell = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickActionDevicesDoor();
			}
		});
		view = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
		target.mTypePir = Utils.castView(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
		viewTypePir = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickActionDevicesPir();
			}
		});
		view = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
		target.mTypePhone = Utils.castView(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
		viewTypePhone = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickActionDevicesPhone();
			}
		});
		// The plain bindings that follow cover the device list, the date label, the progress bar
		// with its two text labels, the top and bottom bars, and the surface; none of them receive
		// input from this class.
		target.mRecycleViewForDevices = Utils.findRequiredViewAsType(source, R.id.recycle_view_devices, "field 'mRecycleViewForDevices'", RecyclerView.class);
		target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
		target.mPlayProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mPlayProgressBar'", ProgressBar.class);
		target.mTimePro = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTimePro'", TextView.class);
		target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'mDuration'", TextView.class);
		target.mTopViews = Utils.findRequiredViewAsType(source, R.id.top_views, "field 'mTopViews'", RelativeLayout.class);
		// mSF is bound as a plain SurfaceView; this class registers no surface callbacks on it, so
		// any such callback must be added by the target after this constructor returns.
		target.mSF = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSF'", SurfaceView.class);
		target.mPlayBottomViews = Utils.findRequiredViewAsType(source, R.id.bottom_views, "field 'mPlayBottomViews'", RelativeLayout.class);
		view = Utils.findRequiredView(source, R.id.play_pause, "field 'mPlayOrPause' and method 'playOrPause'");
		target.mPlayOrPause = Utils.castView(view, R.id.play_pause, "field 'mPlayOrPause'", ImageButton.class);
		viewPlayPause = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.playOrPause();
			}
		});
		// play_font_5 and play_back_5 each call their own handler; any step size or direction
		// lives in the target's methods, not here.
		view = Utils.findRequiredView(source, R.id.play_font_5, "field 'mPlayFont5' and method 'playFont5'");
		target.mPlayFont5 = Utils.castView(view, R.id.play_font_5, "field 'mPlayFont5'", ImageButton.class);
		viewPlayFont5 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.playFont5();
			}
		});
		view = Utils.findRequiredView(source, R.id.play_back_5, "field 'mPlayBack5' and method 'playBack5'");
		target.mPlayBack5 = Utils.castView(view, R.id.play_back_5, "field 'mPlayBack5'", ImageButton.class);
		viewPlayBack5 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.playBack5();
			}
		});
		// click_view is stored on target with no cast, so any View type in the layout satisfies
		// it; only its presence is checked.
		view = Utils.findRequiredView(source, R.id.click_view, "field 'mClickView' and method 'onClickViewClick'");
		target.mClickView = view;
		viewClickView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickViewClick();
			}
		});
		target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.play_default_img, "field 'mImageViewPlayImg'", ImageView.class);
		// The day strip spans two containers, and each of the fourteen day slots is described by
		// parallel groups matched only by index: a TextView day_N, a plain View dot_N, an
		// ImageView background and a clickable day_views_N container bound further down. Slot 5,
		// for example, ties mDayTV5, mDot5, mDayBG5 and dayViews5Click together only through the
		// shared number; nothing here enforces the pairing.
		target.daysViews = Utils.findRequiredViewAsType(source, R.id.days_views, "field 'daysViews'", LinearLayout.class);
		target.daysViews2 = Utils.findRequiredViewAsType(source, R.id.days_views2, "field 'daysViews2'", LinearLayout.class);
		target.mDayTV1 = Utils.findRequiredViewAsType(source, R.id.day_1, "field 'mDayTV1'", TextView.class);
		target.mDayTV2 = Utils.findRequiredViewAsType(source, R.id.day_2, "field 'mDayTV2'", TextView.class);
		target.mDayTV3 = Utils.findRequiredViewAsType(source, R.id.day_3, "field 'mDayTV3'", TextView.class);
		target.mDayTV4 = Utils.findRequiredViewAsType(source, R.id.day_4, "field 'mDayTV4'", TextView.class);
		target.mDayTV5 = Utils.findRequiredViewAsType(source, R.id.day_5, "field 'mDayTV5'", TextView.class);
		target.mDayTV6 = Utils.findRequiredViewAsType(source, R.id.day_6, "field 'mDayTV6'", TextView.class);
		target.mDayTV7 = Utils.findRequiredViewAsType(source, R.id.day_7, "field 'mDayTV7'", TextView.class);
		target.mDayTV8 = Utils.findRequiredViewAsType(source, R.id.day_8, "field 'mDayTV8'", TextView.class);
		target.mDayTV9 = Utils.findRequiredViewAsType(source, R.id.day_9, "field 'mDayTV9'", TextView.class);
		target.mDayTV10 = Utils.findRequiredViewAsType(source, R.id.day_10, "field 'mDayTV10'", TextView.class);
		target.mDayTV11 = Utils.findRequiredViewAsType(source, R.id.day_11, "field 'mDayTV11'", TextView.class);
		target.mDayTV12 = Utils.findRequiredViewAsType(source, R.id.day_12, "field 'mDayTV12'", TextView.class);
		target.mDayTV13 = Utils.findRequiredViewAsType(source, R.id.day_13, "field 'mDayTV13'", TextView.class);
		target.mDayTV14 = Utils.findRequiredViewAsType(source, R.id.day_14, "field 'mDayTV14'", TextView.class);
		// Dots are kept as plain Views, so any view type satisfies them and only presence is
		// checked.
		target.mDot1 = Utils.findRequiredView(source, R.id.dot_1, "field 'mDot1'");
		target.mDot2 = Utils.findRequiredView(source, R.id.dot_2, "field 'mDot2'");
		target.mDot3 = Utils.findRequiredView(source, R.id.dot_3, "field 'mDot3'");
		target.mDot4 = Utils.findRequiredView(source, R.id.dot_4, "field 'mDot4'");
		target.mDot5 = Utils.findRequiredView(source, R.id.dot_5, "field 'mDot5'");
		target.mDot6 = Utils.findRequiredView(source, R.id.dot_6, "field 'mDot6'");
		target.mDot7 = Utils.findRequiredView(source, R.id.dot_7, "field 'mDot7'");
		target.mDot8 = Utils.findRequiredView(source, R.id.dot_8, "field 'mDot8'");
		target.mDot9 = Utils.findRequiredView(source, R.id.dot_9, "field 'mDot9'");
		target.mDot10 = Utils.findRequiredView(source, R.id.dot_10, "field 'mDot10'");
		target.mDot11 = Utils.findRequiredView(source, R.id.dot_11, "field 'mDot11'");
		target.mDot12 = Utils.findRequiredView(source, R.id.dot_12, "field 'mDot12'");
		target.mDot13 = Utils.findRequiredView(source, R.id.dot_13, "field 'mDot13'");
		target.mDot14 = Utils.findRequiredView(source, R.id.dot_14, "field 'mDot14'");
		// Slot 1's background uses R.id.day_bg with no numeric suffix, unlike slots 2 to 7 and 9
		// to 14, which use day_bg_N.
		target.mDayBG1 = Utils.findRequiredViewAsType(source, R.id.day_bg, "field 'mDayBG1'", ImageView.class);
		target.mDayBG2 = Utils.findRequiredViewAsType(source, R.id.day_bg_2, "field 'mDayBG2'", ImageView.class);
		target.mDayBG3 = Utils.findRequiredViewAsType(source, R.id.day_bg_3, "field 'mDayBG3'", ImageView.class);
		target.mDayBG4 = Utils.findRequiredViewAsType(source, R.id.day_bg_4, "field 'mDayBG4'", ImageView.class);
		target.mDayBG5 = Utils.findRequiredViewAsType(source, R.id.day_bg_5, "field 'mDayBG5'", ImageView.class);
		target.mDayBG6 = Utils.findRequiredViewAsType(source, R.id.day_bg_6, "field 'mDayBG6'", ImageView.class);
		target.mDayBG7 = Utils.findRequiredViewAsType(source, R.id.day_bg_7, "field 'mDayBG7'", ImageView.class);
		// mDayBG8 is looked up by R.id.day_bg8, with no underscore before the digit; a layout
		// change must keep that exact ID or construction throws.
		target.mDayBG8 = Utils.findRequiredViewAsType(source, R.id.day_bg8, "field 'mDayBG8'", ImageView.class);
		target.mDayBG9 = Utils.findRequiredViewAsType(source, R.id.day_bg_9, "field 'mDayBG9'", ImageView.class);
		target.mDayBG10 = Utils.findRequiredViewAsType(source, R.id.day_bg_10, "field 'mDayBG10'", ImageView.class);
		target.mDayBG11 = Utils.findRequiredViewAsType(source, R.id.day_bg_11, "field 'mDayBG11'", ImageView.class);
		target.mDayBG12 = Utils.findRequiredViewAsType(source, R.id.day_bg_12, "field 'mDayBG12'", ImageView.class);
		target.mDayBG13 = Utils.findRequiredViewAsType(source, R.id.day_bg_13, "field 'mDayBG13'", ImageView.class);
		target.mDayBG14 = Utils.findRequiredViewAsType(source, R.id.day_bg_14, "field 'mDayBG14'", ImageView.class);
		target.mVideoCount = Utils.findRequiredViewAsType(source, R.id.video_count, "field 'mVideoCount'", TextView.class);
		target.mVideoCountViews = Utils.findRequiredViewAsType(source, R.id.video_count_views, "field 'mVideoCountViews'", RelativeLayout.class);
		target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", LinearLayout.class);
		// Cast to SurfaceViewDrawShape, so the element with this ID must be that class or a
		// subclass; a plain SurfaceView here fails the cast.
		target.mSurfaceViewDrawShape = Utils.findRequiredViewAsType(source, R.id.surface_draw_shape, "field 'mSurfaceViewDrawShape'", SurfaceViewDrawShape.class);
		// From here on, views are bound only for their click method: findRequiredView still
		// requires them to exist, but target receives no field for them, so the only reference
		// outside the hierarchy is the one kept here for unbind.
		view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
		viewBtnLeft = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.back();
			}
		});
		// calendar_cancel and category_cancel are distinct from the calendar_views and
		// category_views containers bound above; the calendar container itself also forwards
		// clicks through clickCalendarViewsBG, while the category container has no listener.
		view = Utils.findRequiredView(source, R.id.calendar_cancel, "method 'setCalendarGone'");
		viewCalendarCancel = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.setCalendarGone();
			}
		});
		view = Utils.findRequiredView(source, R.id.category_cancel, "method 'setCategoryGone'");
		viewCategoryCancel = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.setCategoryGone();
			}
		});
		// delete, download and, at the end, all_download are action buttons with no field on
		// target, so the target cannot reach these views through its own fields.
		view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
		viewDelete = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickDelete();
			}
		});
		view = Utils.findRequiredView(source, R.id.download, "method 'clickDownload'");
		viewDownload = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.clickDownload();
			}
		});
		// Each of the fourteen day containers gets its own handler rather than one handler with an
		// index. Adding a fifteenth slot therefore needs a new ID, a new field and block here, a
		// new handler on target and a new pair of lines in unbind.
		view = Utils.findRequiredView(source, R.id.day_views_1, "method 'dayViews1Click'");
		viewDayViews1 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews1Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_2, "method 'dayViews2Click'");
		viewDayViews2 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews2Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_3, "method 'dayViews3Click'");
		viewDayViews3 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews3Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_4, "method 'dayViews4Click'");
		viewDayViews4 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews4Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_5, "method 'dayViews5Click'");
		viewDayViews5 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews5Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_6, "method 'dayViews6Click'");
		viewDayViews6 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews6Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_7, "method 'dayViews7Click'");
		viewDayViews7 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews7Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_8, "method 'dayViews8Click'");
		viewDayViews8 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews8Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_9, "method 'dayViews9Click'");
		viewDayViews9 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews9Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_10, "method 'dayViews10Click'");
		viewDayViews10 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews10Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_11, "method 'dayViews11Click'");
		viewDayViews11 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews11Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_12, "method 'dayViews12Click'");
		viewDayViews12 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews12Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_13, "method 'dayViews13Click'");
		viewDayViews13 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews13Click();
			}
		});
		view = Utils.findRequiredView(source, R.id.day_views_14, "method 'dayViews14Click'");
		viewDayViews14 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.dayViews14Click();
			}
		});
		// Last binding; if its ID is missing, every earlier field and listener is already in place
		// when the exception propagates.
		view = Utils.findRequiredView(source, R.id.all_download, "method 'allDownload'");
		viewAllDownload = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.allDownload();
			}
		});
	}

	/**
	 * Detaches every listener attached in the constructor and drops this object's references, so
	 * the views no longer reach the target through these listeners. Each field is dereferenced
	 * without a null check, so unbind relies on a constructor that completed and may run only
	 * once; a second call throws NullPointerException on its first line.
	 */
	@Override
	public void unbind() {
		// The listener is removed before the field is nulled because the field is this object's
		// only handle on the view; the order of the pairs among themselves does not matter.
		viewCalendarViews.setOnClickListener(null);
		viewCalendarViews = null;
		viewEventMonthLast.setOnClickListener(null);
		viewEventMonthLast = null;
		viewEventMonthNext.setOnClickListener(null);
		viewEventMonthNext = null;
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
		// The method-only views from btn_left onward are released the same way; this drops this
		// object's reference, while the views stay in their hierarchy.
		viewBtnLeft.setOnClickListener(null);
		viewBtnLeft = null;
		viewCalendarCancel.setOnClickListener(null);
		viewCalendarCancel = null;
		viewCategoryCancel.setOnClickListener(null);
		viewCategoryCancel = null;
		viewDelete.setOnClickListener(null);
		viewDelete = null;
		viewDownload.setOnClickListener(null);
		viewDownload = null;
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
		viewDayViews8.setOnClickListener(null);
		viewDayViews8 = null;
		viewDayViews9.setOnClickListener(null);
		viewDayViews9 = null;
		viewDayViews10.setOnClickListener(null);
		viewDayViews10 = null;
		viewDayViews11.setOnClickListener(null);
		viewDayViews11 = null;
		viewDayViews12.setOnClickListener(null);
		viewDayViews12 = null;
		viewDayViews13.setOnClickListener(null);
		viewDayViews13 = null;
		viewDayViews14.setOnClickListener(null);
		viewDayViews14 = null;
		// Target's field bindings, such as mTitleView or mDot1, are still set after unbind returns
		// and still point to the same views.
		viewAllDownload.setOnClickListener(null);
		viewAllDownload = null;
	}
}
