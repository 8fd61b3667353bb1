/*
 * Connects the SD-card history screen's inflated layout to HistoricalVideosSupportSDCard. The
 * constructor looks up each required view under source, stores it in the activity's fields, and
 * attaches click listeners that call back into the activity. Views that get a listener are also
 * kept in this binder's private fields so that unbind can detach them later. The source root must
 * already contain every referenced id, because each lookup is required and fails at once
 * otherwise. unbind undoes all of this once; the activity's view fields are null afterwards and a
 * second call throws.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.doorbell.widget.SignCalendar;
import com.ren68.rexing.R;

public class HistoricalVideosSupportSDCard_ViewBinding implements Unbinder {
   /**
    * The activity being bound. unbind sets it to null, and that is how a repeated unbind is
    * detected.
    */
   private HistoricalVideosSupportSDCard target;
   /**
    * Views that received a click listener, held only so unbind can remove each listener. A view
    * bound purely as a field needs no entry here.
    */
   private View viewActionDate;
   private View viewSelectAll;
   private View viewRightBtn;
   private View viewTypeAll;
   private View viewTypeDoorbell;
   private View viewTypePir;
   private View viewTypePhone;
   private View viewBack;
   private View viewCalendarCancel;
   private View viewCategoryCancel;
   private View viewDelete;

   public HistoricalVideosSupportSDCard_ViewBinding(final HistoricalVideosSupportSDCard target, View source) {
      this.target = target;
      // findRequiredViewAsType finds the id under source and checks its class. The quoted
      // description is used only in the exception raised when the view is missing or has another
      // type, so the message names the field that could not be filled.
      target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
      target.mCalendarDate = Utils.findRequiredViewAsType(source, R.id.calendar_date, "field 'mCalendarDate'", TextView.class);
      target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar, "field 'mCalendar'", SignCalendar.class);
      target.mCalendarViews = Utils.findRequiredViewAsType(source, R.id.calendar_views, "field 'mCalendarViews'", RelativeLayout.class);
      target.mCategoryViews = Utils.findRequiredViewAsType(source, R.id.category_views, "field 'mCategoryViews'", RelativeLayout.class);
      // The device-category row is stored here as a plain field with no click handler, unlike the
      // date row that follows.
      target.mActionViewsDevices = Utils.findRequiredViewAsType(source, R.id.action_device_views, "field 'mActionViewsDevices'", RelativeLayout.class);
      // One lookup serves both the field and the listener. findRequiredView fetches the view once,
      // castView types it for the field, and the same reference is kept for unbind. The
      // description names both field and method, so a missing view points at both.
      View view = Utils.findRequiredView(source, R.id.action_date_views, "field 'mActionViewsDate' and method 'clickActionViewsDate'");
      target.mActionViewsDate = Utils.castView(view, R.id.action_date_views, "field 'mActionViewsDate'", RelativeLayout.class);
      this.viewActionDate = view;
      // DebouncingOnClickListener filters out a repeat tap that arrives before the previous click
      // has been processed, so a quick double tap runs clickActionViewsDate once.
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickActionViewsDate();
         }
      });
      target.mImgDeviceInditor = Utils.findRequiredViewAsType(source, R.id.action_device_img, "field 'mImgDeviceInditor'", ImageView.class);
      target.mImgDateInditor = Utils.findRequiredViewAsType(source, R.id.action_date_img, "field 'mImgDateInditor'", ImageView.class);
      view = Utils.findRequiredView(source, R.id.select_all, "field 'mSelectAll' and method 'clickSelectAll'");
      target.mSelectAll = Utils.castView(view, R.id.select_all, "field 'mSelectAll'", ImageButton.class);
      this.viewSelectAll = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickSelectAll();
         }
      });
      // The right-hand title button is wired to clickSelectBtn, not to a method named after the
      // button; look for that name when changing what the button does.
      view = Utils.findRequiredView(source, R.id.btn_right, "field 'mRightBtn' and method 'clickSelectBtn'");
      target.mRightBtn = Utils.castView(view, R.id.btn_right, "field 'mRightBtn'", ImageButton.class);
      this.viewRightBtn = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.clickSelectBtn();
         }
      });
      // The four type buttons follow the same pattern, each calling its own handler on the
      // activity. Their matching underline views are bound further down as fields only.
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
      // The underline views are bound as plain View, so no class check is made and any view type
      // under these ids is accepted.
      target.mTypeAllLine = Utils.findRequiredView(source, R.id.type_all_line, "field 'mTypeAllLine'");
      target.mTypeDoorbellLine = Utils.findRequiredView(source, R.id.type_doorbell_line, "field 'mTypeDoorbellLine'");
      target.mTypePirLine = Utils.findRequiredView(source, R.id.type_pir_line, "field 'mTypePirLine'");
      target.mTypePhoneLine = Utils.findRequiredView(source, R.id.type_phone_line, "field 'mTypePhoneLine'");
      target.mEditViews = Utils.findRequiredViewAsType(source, R.id.edit_views, "field 'mEditViews'", RelativeLayout.class);
      // The action_device label goes into textViewForDevice here, while the other history screen
      // stores the same id in mCategoryTitle. Code shared between the two activities cannot rely
      // on one field name.
      target.textViewForDevice = Utils.findRequiredViewAsType(source, R.id.action_device, "field 'textViewForDevice'", TextView.class);
      target.mDateTitle = Utils.findRequiredViewAsType(source, R.id.action_date, "field 'mDateTitle'", TextView.class);
      target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
      target.mTypeDoorbellViews = Utils.findRequiredViewAsType(source, R.id.type_doorbell_views, "field 'mTypeDoorbellViews'", RelativeLayout.class);
      // From here on the views have no field on the activity, only a click handler, so each
      // description names just the method.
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
   }

   @Override
   public void unbind() {
      // Copies target to a local before clearing this.target. The nulling below still reaches the
      // activity, while any later call sees null and throws.
      HistoricalVideosSupportSDCard target = this.target;
      if (target == null) {
         // Reached on a second unbind, so each binding must be unbound exactly once.
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         // Nulling the activity's view fields lets the layout be released along with the screen.
         // Activity code that touches these fields after unbind will find null.
         target.mTitle = null;
         target.mCalendarDate = null;
         target.mCalendar = null;
         target.mCalendarViews = null;
         target.mCategoryViews = null;
         target.mActionViewsDevices = null;
         target.mActionViewsDate = null;
         target.mImgDeviceInditor = null;
         target.mImgDateInditor = null;
         target.mSelectAll = null;
         target.mRightBtn = null;
         target.mTypeAll = null;
         target.mTypeDoorbell = null;
         target.mTypePir = null;
         target.mTypePhone = null;
         target.mTypeAllLine = null;
         target.mTypeDoorbellLine = null;
         target.mTypePirLine = null;
         target.mTypePhoneLine = null;
         target.mEditViews = null;
         target.textViewForDevice = null;
         target.mDateTitle = null;
         target.mRecyclerView = null;
         target.mTypeDoorbellViews = null;
         // Each listener is detached before its reference is dropped. The anonymous listeners
         // capture target, so leaving them set would keep the activity reachable from its views.
         this.viewActionDate.setOnClickListener((View.OnClickListener) null);
         this.viewActionDate = null;
         this.viewSelectAll.setOnClickListener((View.OnClickListener) null);
         this.viewSelectAll = null;
         this.viewRightBtn.setOnClickListener((View.OnClickListener) null);
         this.viewRightBtn = null;
         this.viewTypeAll.setOnClickListener((View.OnClickListener) null);
         this.viewTypeAll = null;
         this.viewTypeDoorbell.setOnClickListener((View.OnClickListener) null);
         this.viewTypeDoorbell = null;
         this.viewTypePir.setOnClickListener((View.OnClickListener) null);
         this.viewTypePir = null;
         this.viewTypePhone.setOnClickListener((View.OnClickListener) null);
         this.viewTypePhone = null;
         this.viewBack.setOnClickListener((View.OnClickListener) null);
         this.viewBack = null;
         this.viewCalendarCancel.setOnClickListener((View.OnClickListener) null);
         this.viewCalendarCancel = null;
         this.viewCategoryCancel.setOnClickListener((View.OnClickListener) null);
         this.viewCategoryCancel = null;
         this.viewDelete.setOnClickListener((View.OnClickListener) null);
         this.viewDelete = null;
      }
   }
}
