/*
 * Connects the history-video screen's inflated layout to HistoricalVideos, including the playback
 * area with its SurfaceView, progress bar, time labels and play/pause button. The constructor
 * looks up each required view under source, stores it in the activity's fields, and attaches
 * debounced click listeners that call the activity's handlers. Every view that gets a listener is
 * also kept in a private field of this binder, because unbind must detach those listeners. The
 * source root must contain all referenced ids, since each lookup is required. unbind clears
 * everything once; a second call throws IllegalStateException.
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
import com.ren68.rexing.R;

public class HistoricalVideos_ViewBinding implements Unbinder {
   /**
    * The bound activity. It is non-null between construction and unbind, and the null check in
    * unbind relies on that.
    */
   private HistoricalVideos target;
   /**
    * One field per view that carries a click listener, and nothing else. Adding a new clickable
    * view means adding a field here plus the detach and null lines in unbind.
    */
   private View viewActionDevices;
   private View viewActionDate;
   private View viewSelectAll;
   private View viewRightBtn;
   private View viewFullScreen;
   private View viewTypeAll;
   private View viewTypeDoorbell;
   private View viewTypePir;
   private View viewTypePhone;
   private View viewPlayPause;
   private View viewBack;
   private View viewCalendarCancel;
   private View viewCategoryCancel;
   private View viewDelete;
   private View viewDownload;

   public HistoricalVideos_ViewBinding(final HistoricalVideos target, View source) {
      this.target = target;
      // The description string only feeds the error raised when the id is absent or the view has
      // another class. It has no effect on a successful lookup.
      target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", RelativeLayout.class);
      target.mActionViews = Utils.findRequiredViewAsType(source, R.id.action_views, "field 'mActionViews'", LinearLayout.class);
      target.mTypeViews = Utils.findRequiredViewAsType(source, R.id.type_views, "field 'mTypeViews'", LinearLayout.class);
      target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecycleView'", RecyclerView.class);
      target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
      target.mPlayViews = Utils.findRequiredViewAsType(source, R.id.play_views, "field 'mPlayViews'", RelativeLayout.class);
      target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
      target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
      target.mCalendarViews = Utils.findRequiredViewAsType(source, R.id.calendar_views, "field 'mCalendarViews'", RelativeLayout.class);
      target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
      // On this screen the device-category row is clickable and calls clickActionViewsDevices. The
      // same view object becomes both the typed field and the listener host.
      View view = Utils.findRequiredView(source, R.id.action_device_views, "field 'mActionViewsDevices' and method 'clickActionViewsDevices'");
      target.mActionViewsDevices = Utils.castView(view, R.id.action_device_views, "field 'mActionViewsDevices'", RelativeLayout.class);
      this.viewActionDevices = view;
      // The debouncing listener ignores a repeat tap that arrives before the earlier click has
      // been handled, so the category list is not toggled twice by one quick double tap.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickActionViewsDevices();
         }
      });
      // The date row follows the same pattern and calls clickActionViewsDate.
      view = Utils.findRequiredView(source, R.id.action_date_views, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
      target.mActionViewsDate = Utils.castView(view, R.id.action_date_views, "field 'mActionViewsDate'", RelativeLayout.class);
      this.viewActionDate = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickActionViewsDate();
         }
      });
      target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.action_device_img, "field 'mImgDeviceInditor'", ImageView.class);
      target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.action_date_img, "field 'mImgDateInditor'", ImageView.class);
      // Select-all and the right title button are both typed as ImageButton. castView throws if
      // the layout puts another widget class under these ids.
      view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
      target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
      this.viewSelectAll = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickSelectAll();
         }
      });
      view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightBtn' and method 'clickSelectBtn'");
      target.mRightBtn = Utils.castView(view, R.id.btn_right, "field 'mRightBtn'", ImageButton.class);
      this.viewRightBtn = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickSelectBtn();
         }
      });
      // The action_device label is stored as mCategoryTitle here. The SD-card variant binds the
      // same id to textViewForDevice, so the two activities use different names for this view.
      target.mCategoryTitle = Utils.findRequiredViewAsType(source, R.id.action_device, "field 'mCategoryTitle'", TextView.class);
      target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.action_date, "field 'mDateTitle'", TextView.class);
      // The full-screen button calls goFullScreen. Only this screen binds it, together with the
      // playback views further down.
      view = Utils.findRequiredView(source, R.id.full_screen, "field 'mFullScreen' and method 'goFullScreen'");
      target.mFullScreen = Utils.castView(view, R.id.full_screen, "field 'mFullScreen'", ImageButton.class);
      this.viewFullScreen = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.goFullScreen();
         }
      });
      // Each of the four type buttons calls its own handler: all, doorbell, PIR and phone. Their
      // underline views, bound next, get no listener.
      view = Utils.findRequiredView(source, R.id.type_all, "field 'mTypeAll' and method 'clickActionDevicesAll'");
      target.mTypeAll = Utils.castView(view, R.id.type_all, "field 'mTypeAll'", ImageButton.class);
      this.viewTypeAll = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickActionDevicesAll();
         }
      });
      view = Utils.findRequiredView(source, R.id.type_doorbell, "field 'mTypeDoorbell' and method 'clickActionDevicesDoor'");
      target.mTypeDoorbell = Utils.castView(view, R.id.type_doorbell, "field 'mTypeDoorbell'", ImageButton.class);
      this.viewTypeDoorbell = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickActionDevicesDoor();
         }
      });
      view = Utils.findRequiredView(source, R.id.type_pir, "field 'mTypePir' and method 'clickActionDevicesPir'");
      target.mTypePir = Utils.castView(view, R.id.type_pir, "field 'mTypePir'", ImageButton.class);
      this.viewTypePir = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickActionDevicesPir();
         }
      });
      view = Utils.findRequiredView(source, R.id.type_phone, "field 'mTypePhone' and method 'clickActionDevicesPhone'");
      target.mTypePhone = Utils.castView(view, R.id.type_phone, "field 'mTypePhone'", ImageButton.class);
      this.viewTypePhone = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickActionDevicesPhone();
         }
      });
      // The underlines are bound as plain View with no class check, so any widget type under these
      // ids is accepted.
      target.mTypeAllLine = Utils.findRequiredView(source, R.id.type_all_line, "field 'mTypeAllLine'");
      target.mTypeDoorbellLine = Utils.findRequiredView(source, R.id.type_doorbell_line, "field 'mTypeDoorbellLine'");
      target.mTypePirLine = Utils.findRequiredView(source, R.id.type_pir_line, "field 'mTypePirLine'");
      target.mTypePhoneLine = Utils.findRequiredView(source, R.id.type_phone_line, "field 'mTypePhoneLine'");
      // A second RecyclerView, for devices, kept separate from mRecycleView, which was bound from
      // recycle_view above.
      target.mRecycleViewForDevices = Utils.findRequiredViewAsType(source, R.id.recycle_view_devices, "field 'mRecycleViewForDevices'", RecyclerView.class);
      target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
      // The progress bar and its two labels only get field bindings. Whatever updates them during
      // playback goes through these fields, which are null after unbind.
      target.mProgress = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mProgress'", ProgressBar.class);
      target.mTimePro = Utils.findRequiredViewAsType(source, R.id.progress_tv, "field 'mTimePro'", TextView.class);
      target.mDuration = Utils.findRequiredViewAsType(source, R.id.duration_tv, "field 'mDuration'", TextView.class);
      // Play/pause is both a field and a click target, so the activity can change its image and
      // also react to taps.
      view = Utils.findRequiredView(source, R.id.play_pause, "field 'mPlayOrPause' and method 'playOrPause'");
      target.mPlayOrPause = Utils.castView(view, R.id.play_pause, "field 'mPlayOrPause'", ImageButton.class);
      this.viewPlayPause = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.playOrPause();
         }
      });
      target.mTopViews = Utils.findRequiredViewAsType(source, R.id.top_views, "field 'mTopViews'", RelativeLayout.class);
      target.mTypePIRViews = Utils.findRequiredViewAsType(source, R.id.type_pir_views, "field 'mTypePIRViews'", RelativeLayout.class);
      // The playback SurfaceView is only stored. Its surface callbacks, if any, are not set up
      // here.
      target.mSF = Utils.findRequiredViewAsType(source, R.id.play_surface, "field 'mSF'", SurfaceView.class);
      // An ImageView inside the play area, bound as a field only.
      target.mImageViewPlayImg = Utils.findRequiredViewAsType(source, R.id.play_default_img, "field 'mImageViewPlayImg'", ImageView.class);
      // Back, the two cancel buttons, delete and download have no activity field, only a listener.
      // Their descriptions therefore name just the method.
      view = Utils.findRequiredView(source, R.id.btn_left, "method 'back'");
      this.viewBack = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.back();
         }
      });
      view = Utils.findRequiredView(source, R.id.calendar_cancel, "method 'setCalendarGone'");
      this.viewCalendarCancel = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.setCalendarGone();
         }
      });
      view = Utils.findRequiredView(source, R.id.category_cancel, "method 'setCategoryGone'");
      this.viewCategoryCancel = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.setCategoryGone();
         }
      });
      view = Utils.findRequiredView(source, R.id.delete, "method 'clickDelete'");
      this.viewDelete = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickDelete();
         }
      });
      // Download is the last binding. Its listener calls clickDownload, and unbind detaches it
      // last as well.
      view = Utils.findRequiredView(source, R.id.download, "method 'clickDownload'");
      this.viewDownload = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickDownload();
         }
      });
   }

   @Override
   public void unbind() {
      // Reading target into a local and nulling this.target first means any later unbind fails the
      // null check while this one finishes its clean-up.
      HistoricalVideos target = this.target;
      if (target == null) {
         // Thrown on a repeated unbind, so whoever holds this Unbinder must call it once only.
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         // Every view field that the constructor filled is nulled in turn, so a field added to the
         // constructor also needs a line here.
         target.mTitleView = null;
         target.mActionViews = null;
         target.mTypeViews = null;
         target.mRecycleView = null;
         target.mEditViews = null;
         target.mPlayViews = null;
         target.mTitle = null;
         target.mCalendar = null;
         target.mCalendarViews = null;
         target.mCategoryViews = null;
         target.mActionViewsDevices = null;
         target.mActionViewsDate = null;
         target.mImgDeviceInditor = null;
         target.mImgDateInditor = null;
         target.mSelectAll = null;
         target.mRightBtn = null;
         target.mCategoryTitle = null;
         target.mDateTitle = null;
         target.mFullScreen = null;
         target.mTypeAll = null;
         target.mTypeDoorbell = null;
         target.mTypePir = null;
         target.mTypePhone = null;
         target.mTypeAllLine = null;
         target.mTypeDoorbellLine = null;
         target.mTypePirLine = null;
         target.mTypePhoneLine = null;
         target.mRecycleViewForDevices = null;
         target.mCalendarDate = null;
         target.mProgress = null;
         target.mTimePro = null;
         target.mDuration = null;
         target.mPlayOrPause = null;
         target.mTopViews = null;
         target.mTypePIRViews = null;
         target.mSF = null;
         target.mImageViewPlayImg = null;
         // The listeners are detached before their views are dropped, since each anonymous
         // listener holds target and would otherwise keep the activity reachable through the view
         // hierarchy.
         this.viewActionDevices.setOnClickListener((View.OnClickListener) null);
         this.viewActionDevices = null;
         this.viewActionDate.setOnClickListener((View.OnClickListener) null);
         this.viewActionDate = null;
         this.viewSelectAll.setOnClickListener((View.OnClickListener) null);
         this.viewSelectAll = null;
         this.viewRightBtn.setOnClickListener((View.OnClickListener) null);
         this.viewRightBtn = null;
         this.viewFullScreen.setOnClickListener((View.OnClickListener) null);
         this.viewFullScreen = null;
         this.viewTypeAll.setOnClickListener((View.OnClickListener) null);
         this.viewTypeAll = null;
         this.viewTypeDoorbell.setOnClickListener((View.OnClickListener) null);
         this.viewTypeDoorbell = null;
         this.viewTypePir.setOnClickListener((View.OnClickListener) null);
         this.viewTypePir = null;
         this.viewTypePhone.setOnClickListener((View.OnClickListener) null);
         this.viewTypePhone = null;
         this.viewPlayPause.setOnClickListener((View.OnClickListener) null);
         this.viewPlayPause = null;
         this.viewBack.setOnClickListener((View.OnClickListener) null);
         this.viewBack = null;
         this.viewCalendarCancel.setOnClickListener((View.OnClickListener) null);
         this.viewCalendarCancel = null;
         this.viewCategoryCancel.setOnClickListener((View.OnClickListener) null);
         this.viewCategoryCancel = null;
         this.viewDelete.setOnClickListener((View.OnClickListener) null);
         this.viewDelete = null;
         // The download listener is detached last, matching the order in which the constructor
         // attached it.
         this.viewDownload.setOnClickListener((View.OnClickListener) null);
         this.viewDownload = null;
      }
   }
}
