/*
 * Shows a QR code built from the intent's content extra, next to the device's name and image, and
 * sets this window to full brightness. The user can save the QR area as a JPEG. The view is
 * captured on the main thread, written on a worker thread, and the outcome is posted back through
 * handler. A broadcast carrying the share outcome opens a dialog whose OK button closes the
 * screen. The receiver is registered in onCreate and unregistered in onDestroy, and the two must
 * stay paired.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.MediaFileUtils;
import com.dravivia.doorbell.util.QrCodeUtil;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.ren68.rexing.R;

import java.io.File;

public class ShareDeviceByQRCode extends BaseActivity {

    @BindView(R.id.activity_title) TextView title;
    @BindView(R.id.btn_right) Button btnRight;
    @BindView(R.id.btn_left) ImageButton btnLeft;
    @BindView(R.id.qr_code) ImageView mQRCodeImg;
    @BindView(R.id.qr_rel) RelativeLayout mQRRel;
    @BindView(R.id.save_qr) ImageButton saveQRCode;
    @BindView(R.id.save_qr_tv) TextView saveQRCodeTV;
    @BindView(R.id.qr_type) ImageView mDeviceType;
    @BindView(R.id.qr_name) TextView mDeviceName;
    @BindView(R.id.tips) TextView mTips;

    /**
     * Handles only share_result_action broadcasts, the one action registered below.
     */
    ShareResultReceiver shareResultReceiver = new ShareResultReceiver();
    Device device;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted from the
     * save thread run on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Stays empty when the content extra is absent, and the QR image is then never set.
     */
    String qrContent = "";

    @OnClick(R.id.btn_left) void back() {
        this.finish();
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("share_result_action");
        registerReceiver(shareResultReceiver, intentFilter);
    }

    private void saveQrImage() {
        // The drawing cache is built on the main thread before the worker starts, and the worker
        // only reads the resulting bitmap.
        mQRRel.setDrawingCacheEnabled(true);
        mQRRel.buildDrawingCache();
        // The save icon and its label are hidden while saving. They are shown again once saving
        // ends, whatever the outcome.
        saveQRCode.setVisibility(View.INVISIBLE);
        saveQRCodeTV.setVisibility(View.INVISIBLE);
        final Bitmap bitmap = mQRRel.getDrawingCache();
        // Posted when there is no image to save or writing it fails.
        final Runnable saveFailed = new Runnable() {
            public void run() {
                Toast.makeText(ShareDeviceByQRCode.this, R.string.save_failed, Toast.LENGTH_LONG).show();
                ProgressDialogManager.dismissDialog();
                saveQRCode.setVisibility(View.VISIBLE);
                saveQRCodeTV.setVisibility(View.VISIBLE);
            }
        };
        // File writing runs off the main thread; all feedback goes back through handler, because
        // views and toasts are touched only on the main thread.
        Thread saveThread = new Thread() {
            @Override
            public void run() {
                if (bitmap != null) {
                    try {
                        String devicedir = ApiClient.IMAGE_DIR;
                        File root = new File(devicedir);
                        if (!root.exists()) {
                            // mkdir creates only the last directory level and does not create
                            // missing parents.
                            root.mkdir();
                        }
                        // Named after the current time in milliseconds, for example 123456789
                        // gives 123456789.jpg in IMAGE_DIR.
                        String fileName = devicedir + File.separator + System.currentTimeMillis() + ".jpg";
                        MediaFileUtils.saveBitmapAsJpeg(ShareDeviceByQRCode.this, bitmap, fileName);
                        // Success feedback comes 900 ms after the write returns. An interrupt here
                        // is caught below and reported as a failed save.
                        sleep(900);
                        handler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(ShareDeviceByQRCode.this, R.string.save_success, Toast.LENGTH_LONG).show();
                                ProgressDialogManager.dismissDialog();
                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        handler.post(saveFailed);
                    }
                } else {
                    handler.post(saveFailed);
                }
            }
        };
        saveThread.start();
    }

    /**
     * -1 sets screenBrightness to -1.0, which hands brightness back to the system setting. Other
     * values are scaled by 255: 255 gives 1.0, 128 about 0.50, and 0 or below is raised to 1,
     * giving about 0.004. Values above 255 are passed on unchecked.
     */
    public void setScreenBrightness(int birghtessValue) {
        Window localWindow = getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        if (birghtessValue == -1) {
            localLayoutParams.screenBrightness = -1.0F;
        } else {
            if (birghtessValue <= 0) {
                birghtessValue = 1;
            }
            localLayoutParams.screenBrightness =  birghtessValue/255.0F;
        }
        localWindow.setAttributes(localLayoutParams);
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//状态栏文字变黑
        setContentView(R.layout.activity_qrcode_to_share);
        ButterKnife.bind(this);
        title.setText(R.string.device_share);
        btnRight.setVisibility(View.INVISIBLE);
        btnRight.setText(R.string.save);

        Intent intent = getIntent();
        // Puts the app name into the tips string; the lint suppression above covers this
        // String.format call.
        mTips.setText(String.format(getResources().getString(R.string.scan_doorbell_tips), getResources().getString(R.string.app_name)));

        // DEVICE_EXTRA is read only if present, yet device is used below without a null check, so
        // callers must supply it.
        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = (Device) intent.getParcelableExtra("DEVICE_EXTRA");
        }

        if (intent.hasExtra("content")) {
            qrContent = intent.getStringExtra("content");
            Bitmap qr = QrCodeUtil.createQrCode(qrContent, 500);
            mQRCodeImg.setImageBitmap(qr);
        }

        mDeviceName.setText(device.getName());
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        // When isArgusAstroOrBoston returns true the placeholder and the error image are
        // device_item_icon_m, otherwise device_item_icon_d; the same icon is chosen for both.
        options.placeholder(DoorbellApplication.isArgusAstroOrBoston(device.getDeviceType())? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);
        options.error(DoorbellApplication.isArgusAstroOrBoston(device.getDeviceType())? R.mipmap.device_item_icon_m : R.mipmap.device_item_icon_d);

        Glide.with(this).load(device.getImageUrl()).apply(options).into(mDeviceType);

        registerReceivers();
        // 255 maps to a screenBrightness of 1.0 for this window only.
        setScreenBrightness(255);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(shareResultReceiver);
    }

    @OnClick(R.id.save_qr) void saveQRCodeImg() {
        // The dialog opened here is closed by whichever runnable the save thread posts, on success
        // or failure.
        ProgressDialogManager.showProgress(this, 0);
        saveQrImage();
    }

    /**
     * Every result, including an error, ends with OK closing the activity, so the user is returned
     * to the previous screen.
     */
    void showShareResult(int resId) {
        AlertDialog alertDialog = new AlertDialog.Builder(ShareDeviceByQRCode.this).create();
        alertDialog.setTitle(R.string.param_share_device);
        alertDialog.setMessage(this.getString(resId));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                alertDialog.dismiss();
                ShareDeviceByQRCode.this.finish();
            }
        });
        alertDialog.show();
    }

    private class ShareResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("share_result_action".equals(action)) {
                // A missing extra defaults to -1 and gives the network error. Here 0 means success
                // and 1 means the device is already owned; this differs from the email flow, where
                // -1 means owned.
                int result = intent.getIntExtra("result", -1);
                if (result == 0) {
                    showShareResult(R.string.share_success);
                } else if (result == 1) {
                    showShareResult(R.string.param_share_owned);
                } else {
                    showShareResult(R.string.net_error);
                }
            }
        }
    }
}
