/*
 * Connects OTAUpgrade's view fields and click methods to its layout by id. The constructor looks
 * up each view in source, checks that it exists and has the declared type, and assigns it to the
 * target. The result button gets a debounced listener that calls UpgradeBtnClick, and the left
 * header button one that calls onBackClick. unbind detaches both listeners and drops the saved
 * views.
 */
package com.dravivia.doorbell.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ren68.rexing.R;

public class OTAUpgrade_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can remove the listener attached to it.
   */
  private View upgradeBtnView;

  private View backBtnView;

  public OTAUpgrade_ViewBinding(final OTAUpgrade target, View source) {
    View view;
    // Each required lookup throws if the id is missing from source or the view is not of the given
    // class; the quoted text names the field in that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'mTitle'", TextView.class);
    target.mNewVersionInfo = Utils.findRequiredViewAsType(source, R.id.new_version_info, "field 'mNewVersionInfo'", TextView.class);
    target.mRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'mRight'", ImageButton.class);
    target.mImgResult = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_result_img, "field 'mImgResult'", ImageView.class);
    // The button is found once and used twice: it is cast into mBtn and given the click listener.
    view = Utils.findRequiredView(source, R.id.ota_upgrade_btn, "field 'mBtn' and method 'UpgradeBtnClick'");
    target.mBtn = Utils.castView(view, R.id.ota_upgrade_btn, "field 'mBtn'", Button.class);
    upgradeBtnView = view;
    // DebouncingOnClickListener drops a click that follows another too quickly, so one tap cannot
    // run UpgradeBtnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.UpgradeBtnClick();
      }
    });
    target.mStatusTop = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_status_top, "field 'mStatusTop'", TextView.class);
    // mRelaDownload is bound as a TextView, matching its field type.
    target.mRelaDownload = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_status_tips, "field 'mRelaDownload'", TextView.class);
    target.mProgressBarDownload = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_download_pro, "field 'mProgressBarDownload'", ProgressBar.class);
    target.mImgDownloadResult = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_download_result, "field 'mImgDownloadResult'", ImageView.class);
    target.mTVDownload = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_download_tv, "field 'mTVDownload'", TextView.class);
    target.mRelaUnzip = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_status_unzip, "field 'mRelaUnzip'", RelativeLayout.class);
    target.mProgressBarUnzip = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_unzip_pro, "field 'mProgressBarUnzip'", ProgressBar.class);
    target.mImgUnzipResult = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_unzip_result, "field 'mImgUnzipResult'", ImageView.class);
    target.mTVUnzip = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_unzip_tv, "field 'mTVUnzip'", TextView.class);
    target.mRelaUpdate = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_status_update, "field 'mRelaUpdate'", RelativeLayout.class);
    target.mProgressBarUpdate = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_update_pro, "field 'mProgressBarUpdate'", ProgressBar.class);
    target.mImgUpdateResult = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_update_result, "field 'mImgUpdateResult'", ImageView.class);
    target.mTVUpdate = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_update_tv, "field 'mTVUpdate'", TextView.class);
    target.mDeviceBig = Utils.findRequiredViewAsType(source, R.id.doorbell_big, "field 'mDeviceBig'", ImageView.class);
    target.mUpgradeCompleteViews = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_complete_views, "field 'mUpgradeCompleteViews'", RelativeLayout.class);
    target.mUpgradeStepViews = Utils.findRequiredViewAsType(source, R.id.ota_upgrade_step_views, "field 'mUpgradeStepViews'", RelativeLayout.class);
    // The left button has no field; only its listener is wired.
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'onBackClick'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Removing the listeners stops these views from calling back into the activity after unbind.
    upgradeBtnView.setOnClickListener(null);
    upgradeBtnView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
  }
}
