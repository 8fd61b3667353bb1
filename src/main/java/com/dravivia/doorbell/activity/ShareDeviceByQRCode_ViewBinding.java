/*
 * Puts a ShareDeviceByQRCode screen's views into its fields and sends clicks on two of them to its
 * methods, using ButterKnife lookups that throw when a required id is missing or has the wrong
 * type. The constructor does every lookup against the given root view and installs the click
 * listeners. unbind should be called once, afterwards, to detach those listeners.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class ShareDeviceByQRCode_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can clear the back button's listener. The QR button's field below serves
   * the same purpose.
   */
  private View viewBtnLeft;

  private View viewShareQrCodeBtn;

  public ShareDeviceByQRCode_ViewBinding(final ShareDeviceByQRCode target, View source) {
    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'title'", TextView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_tips_tv, "field 'mTips'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'back'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", ImageButton.class);
    viewBtnLeft = view;
    // A DebouncingOnClickListener drops extra taps that land before the next frame, so a quick
    // double tap runs back() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.mQRCodeImg = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_img, "field 'mQRCodeImg'", ImageView.class);
    target.mQRRel = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_rl, "field 'mQRRel'", RelativeLayout.class);
    target.mDeviceName = Utils.findRequiredViewAsType(source, R.id.qr_to_doorbell_name, "field 'mDeviceName'", TextView.class);
    target.mDeviceType = Utils.findRequiredViewAsType(source, R.id.device_item_type, "field 'mDeviceType'", ImageView.class);
    // A single lookup serves both the saveQRCode field and the saveQRCodeImg handler, so the view
    // is found once and then cast.
    view = Utils.findRequiredView(source, R.id.share_qr_code_btn, "field 'saveQRCode' and method 'saveQRCodeImg'");
    target.saveQRCode = Utils.castView(view, R.id.share_qr_code_btn, "field 'saveQRCode'", ImageButton.class);
    viewShareQrCodeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveQRCodeImg();
      }
    });
    // Unlike the two buttons above, this label is bound as a field only and gets no click
    // listener.
    target.saveQRCodeTV = Utils.findRequiredViewAsType(source, R.id.share_qr_code_save, "field 'saveQRCodeTV'", TextView.class);
  }

  @Override
  public void unbind() {
    // This method nulls the stored views, so a second call would hit null references. Call it
    // once, after the constructor.
    viewBtnLeft.setOnClickListener(null);
    viewBtnLeft = null;
    viewShareQrCodeBtn.setOnClickListener(null);
    viewShareQrCodeBtn = null;
  }
}
