/*
 * Connects ScanQRCode's fields and click methods to the inflated layout. btn_switch serves as both
 * the swichLight field and the trigger for swichLight(), btn_switch_photo calls selectPhoto(), and
 * scan_qr_title_closed calls closed(), each through a listener that drops rapid repeat clicks.
 * mDBV and mTips are only looked up and cast. unbind() removes the three listeners and releases
 * the views it held, while the fields assigned on the target stay set.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.ren68.rexing.R;

public class ScanQRCode_ViewBinding implements Unbinder {
  private View switchLightView, selectPhotoView, closedView;

  public ScanQRCode_ViewBinding(ScanQRCode target, View source) {
    // A missing id or a view of the wrong type fails with the quoted description, so these ids
    // must exist in the inflated layout.
    View v = Utils.findRequiredView(source, R.id.btn_switch, "field 'swichLight' and method 'swichLight'");
    target.swichLight = Utils.castView(v, R.id.btn_switch, "field 'swichLight'", ImageButton.class);
    switchLightView = v;
    switchLightView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.swichLight();
      }
    });
    target.mDBV = Utils.findRequiredViewAsType(source, R.id.dbv_custom, "field 'mDBV'", DecoratedBarcodeView.class);
    target.mTips = Utils.findRequiredViewAsType(source, R.id.scale_view_tips, "field 'mTips'", TextView.class);
    View v1 = Utils.findRequiredView(source, R.id.btn_switch_photo, "method 'selectPhoto'");
    selectPhotoView = v1;
    selectPhotoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.selectPhoto();
      }
    });
    View v2 = Utils.findRequiredView(source, R.id.scan_qr_title_closed, "method 'closed'");
    closedView = v2;
    closedView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.closed();
      }
    });
  }

  @Override
  public void unbind() {
    switchLightView.setOnClickListener(null);
    this.switchLightView = null;
    selectPhotoView.setOnClickListener(null);
    this.selectPhotoView = null;
    closedView.setOnClickListener(null);
    this.closedView = null;
  }
}
