/*
 * Shows the add-device payload either as a QR code image or as a looping sound signal, then waits
 * for a broadcast that reports the registration result. onCreate reads the payload, mode, device
 * type and name from the launching intent and takes one of two paths. Both paths start the same
 * once-a-second countdown, driven by message 21 on countdownHandler. The receiver registered at
 * the end of onCreate stops that countdown and shows the result, while the timeout dialog lets the
 * user restart the count or leave. onDestroy restores the volume, stops playback and timers,
 * unregisters the receiver and deletes a cached config file.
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.QrCodeUtil;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.dravivia.wavechannel.WaveChannelSend;
import com.ren68.rexing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 *通过二维码或声波向门铃传输添加设备的信息。
 */

public class QRCodeToDoorbell extends BaseActivity {


    /**
     * 判断用二维码传输还是用声波传输
     */
    private String mode;

    @BindView(R.id.activity_title)
    TextView title;
    @BindView(R.id.btn_left)
    ImageButton btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;

    /**
     * Receives the QR bitmap built 50 ms after onCreate in scan mode.
     */
    @BindView(R.id.qr_to_doorbell_img)
    ImageView mQRCodeImg;

    /**
     * Its drawing cache is captured as the saved picture, so whatever this container shows at save
     * time ends up in the file.
     */
    @BindView(R.id.qr_to_doorbell_rl)
    RelativeLayout mQRRel;

    @BindView(R.id.qr_to_doorbell_name)
    TextView mName;

    /**
     * Shows the remaining seconds while counting down, then the timeout text or the registration
     * result string.
     */
    @BindView(R.id.progress_tv)
    TextView mTVProgress;

    @BindView(R.id.voice_views)
    RelativeLayout mVoiceViews;

    @BindView(R.id.scan_views)
    RelativeLayout mScanViews;

    @BindView(R.id.doorbell_name)
    TextView mNameForVoice;

    @BindView(R.id.qr_to_doorbell_tips)
    ImageView mTipsImg;

    @BindView(R.id.device_item_type)
    ImageView mDeviceType;

    /**
     * The save button and its label are hidden while the container is captured and shown again
     * when saving ends, whether it succeeds or fails.
     */
    @BindView(R.id.share_qr_code_btn)
    ImageButton saveQRCode;
    @BindView(R.id.share_qr_code_save)
    TextView saveQRCodeTV;

    /**
     * Set from the intent extra in onCreate, defaulting to 0 when absent. 0 picks the doorbell
     * tips and icon, 1 and 2 pick their own tips image, and any other value falls to the third
     * image.
     */
    private int deviceType;

    /**
     * 二维码内容
     */
    String qrCode = "";

    /**
     * 设备名称
     */
    String deviceName = "";

    /**
     * 注册结果反馈
     */
    private RegisterResultReceiver resultReceiver;

    /**
     * Holds the timeout dialog so the result receiver can dismiss it if a result arrives while it
     * is showing; it stays null until the first timeout.
     */
    AlertDialog dialog;

    /**
     * 等待时间
     */
    int countdown = 120;

    /**
     * 记录系统音量
     */
    int savedVolume;

    /**
     * 用于在主线程执行任务
     */
    Handler handler = new Handler();


    /**
     * 当前正在播放的音频
     */
    MediaPlayer mediaPlayer;


    /**
     * 用于处理扫描二维码之后App等待结果的倒计时
     */
    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        // Only code 21 is handled, and it must match every sendEmptyMessageDelayed call in this
        // class. Each tick takes a second off countdown and lets updateCountdown schedule the next
        // one. Starting from 120, the label reads 119 after the first tick, and the timeout runs
        // on the tick that makes countdown -1, about 121 seconds after the first message was sent.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 21) {
                countdown--;
                updateCountdown();
            }
        }
    };


    /**
     * 更新读秒，超时。
     */
    private void updateCountdown() {
        // The value 0 is still shown and one more tick is scheduled; only a negative count ends
        // the chain.
        if (countdown >=0) {
            mTVProgress.setText(countdown+"");
            countdownHandler.sendEmptyMessageDelayed(21, 1000);
        } else {
            // Clears any queued tick so the chain does not keep running behind the timeout dialog.
            countdownHandler.removeCallbacksAndMessages(null);
            mTVProgress.setText(R.string.add_register_timeout);
            showTimeoutDialog();
        }
    }

    /**
     * Closes only this screen; the result and timeout dialogs, by contrast, also ask for the
     * earlier add-device screens to be finished.
     */
    @OnClick(R.id.btn_left)
    void back() {
        finish();
    }

    /**
     * 播放测试语音
     */
    private void playTestVoice() {
        // Releases any previous player first, so mediaPlayer holds at most one player. An
        // IOException from a missing or unreadable file is only printed, which leaves a new player
        // in the field that is not playing.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()){
                mediaPlayer.reset();
            }
            // Reads test.wav from the same folder that onCreate hands to
            // WaveChannelSend.sendWaveFunc along with the payload, one second before this first
            // runs.
            mediaPlayer.setDataSource(AppUtils.getExternalStoragePath()+ ApiClient.audioDir+"test.wav");
            // Looping repeats the signal until stopPlayVoice, a success result or onDestroy stops
            // it.
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests dark status-bar icons before the layout is set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_qrcode_to_doorbell);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // qrCode is the payload for both paths, and mode decides which path is taken.
        qrCode = intent.getStringExtra(DoorbellApplication.qrCodeToDoorbellKey);
        mode = intent.getStringExtra(DoorbellApplication.apModeFromTypeKey);
        deviceType = intent.getIntExtra(DoorbellApplication.addDeviceTypeKey,0);
        deviceName = intent.getStringExtra(DoorbellApplication.jsonToNameKey);

        //设备名字
        mName.setText(deviceName);
        //TITLE
        title.setText(R.string.dev_list_doorbell_scan);

        //根据设备类型设置提示图片
        if (deviceType==0) { //如果是门铃
            mTipsImg.setImageResource(R.mipmap.qr_to_doorbell_tips);
            mDeviceType.setImageResource(R.mipmap.device_item_icon_d);
        } else if (deviceType==1){ //电池机默认
            mTipsImg.setImageResource(R.mipmap.qr_to_battery_cam_1_tips);
        }else if (deviceType==2){ //电池机默认
            mTipsImg.setImageResource(R.mipmap.qr_to_battery_cam_2_tips);
        }else { //电池机默认
            mTipsImg.setImageResource(R.mipmap.qr_to_battery_cam_3_tips);
        }
        // Only the exact scan-mode key selects the QR path; any other value, including a missing
        // mode, takes the sound path.
        if (DoorbellApplication.apModeFromRegisterByScanKey.equals(mode)) {
            mVoiceViews.setVisibility(View.GONE);
            mScanViews.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.INVISIBLE); //用不到
            btnRight.setText(R.string.save);
            // Sets this window to full brightness, since 255 / 255f = 1.0, while the QR code is
            // shown.
            setScreenBrightness(255);
            //生成二维码图片
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>qrCodeStr=" + qrCode);
                    try {
                        // The payload is encoded with the platform default charset, decoded back
                        // as UTF-8, and passed with 500 to QrCodeUtil.createQrCode. The countdown
                        // starts only after the image is set, so if encoding throws, no countdown
                        // runs.
                        Bitmap bitmap = QrCodeUtil.createQrCode(new String(qrCode.getBytes(), "UTF-8"), 500);
                        mQRCodeImg.setImageBitmap(bitmap);
                        //开始读秒
                        countdownHandler.sendEmptyMessageDelayed(21, 1000);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            }, 50);
        } else {
            // Saves the current music volume and raises it to the maximum before the signal plays.
            // onDestroy restores it only when mode equals the voice key.
            adjustMediaVolume(true);
            mScanViews.setVisibility(View.GONE);
            mVoiceViews.setVisibility(View.VISIBLE);
            mNameForVoice.setText(deviceName);
            mNameForVoice.setVisibility(View.VISIBLE);
            //生成声波
            WaveChannelSend.sendWaveFunc(qrCode, AppUtils.getExternalStoragePath()+ApiClient.audioDir);
            //开始读秒
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.out.println(">>>>qrCodeStr=" + qrCode);
                    // After the one-second delay, playback starts and the first countdown tick is
                    // queued for a further second later.
                    countdownHandler.sendEmptyMessageDelayed(21, 1000);
                    playTestVoice();

                }
            }, 1000);
        }
        // onDestroy unregisters this receiver unconditionally, so registration must stay on every
        // path through onCreate.
        registerReceivers();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DoorbellApplication.apModeFromRegisterByVoiceKey.equals(mode)) {
            adjustMediaVolume(false);
        }
        // Drops a delayed start that has not run yet, so a screen closed within 50 ms or 1 s never
        // starts the QR countdown or the playback.
        handler.removeCallbacksAndMessages(null);
        stopPlayVoice();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        countdownHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(resultReceiver);
        // Removes the named config file from the external cache directory once the screen closes.
        AppUtils.deleteRecursively(AppUtils.getExternalCachePath(this)+ApiClient.configFileName,false);
    }

    /**
     * 二维码截图
     */
    private void saveQRCodeToAlbum() {
        // Captures the container as a bitmap on the UI thread; the PNG is then written on a worker
        // thread.
        mQRRel.setDrawingCacheEnabled(true);
        mQRRel.buildDrawingCache();
        // Both the success and failure runnables show these again and dismiss the progress dialog.
        saveQRCode.setVisibility(View.INVISIBLE);
        saveQRCodeTV.setVisibility(View.INVISIBLE);
        final Bitmap qrBitmap = mQRRel.getDrawingCache();
        // Posted when there is no image to save or writing it fails.
        final Runnable saveFailed = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(QRCodeToDoorbell.this, R.string.save_failed, Toast.LENGTH_LONG).show();
                ProgressDialogManager.dismissDialog();
                saveQRCode.setVisibility(View.VISIBLE);
                saveQRCodeTV.setVisibility(View.VISIBLE);
            }
        };
        // File work runs off the UI thread, and every UI change goes back through handler.post,
        // because handler was created with the activity on the main thread.
        new Thread() {
            @Override
            public void run() {
                if (qrBitmap != null) {
                    try {

                        // Creates the picture folder one level deep if it is missing; each file is
                        // named doorbell_add_<current millis>.png, so repeated saves do not
                        // overwrite each other.
                        String picPath = ApiClient.picDir;
                        File file = new File(picPath);
                        if (!file.exists()) file.mkdir();
                        String fileName = picPath + File.separator + "doorbell_add_" + System.currentTimeMillis() + ".png";
                        final File imageFile = new File(fileName);

                        FileOutputStream fos = new FileOutputStream(imageFile);
                        // PNG is lossless, so the quality value 100 does not change the output.
                        qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                        // Waits 0.9 s after writing before reporting back on the main thread.
                        Thread.sleep(900);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = Uri.fromFile(imageFile);
                                // The media-scanner broadcast asks the system to index the new
                                // file so that gallery apps can list it.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(uri);
                                sendBroadcast(intent);
                                Toast.makeText(QRCodeToDoorbell.this, R.string.save_success, Toast.LENGTH_LONG).show();
                                ProgressDialogManager.dismissDialog();
                                saveQRCode.setVisibility(View.VISIBLE);
                                saveQRCodeTV.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception while creating, writing or closing the file ends in the
                        // failure toast.
                        handler.post(saveFailed);

                    }
                } else {
                    handler.post(saveFailed);
                }
            }
        }.start();
    }

    /**
     * 调整系统音量到最大
     *
     * @param isMax true最大，false恢复设置
     */
    private void adjustMediaVolume(boolean isMax) {
        // Uses the music stream with FLAG_SHOW_UI, so the system volume panel appears both when
        // raising and when restoring. The restore call relies on the savedVolume recorded by an
        // earlier raise.
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (isMax) {
            //保存系统原先状态
            savedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            //最大音量
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI);

        } else {
            //还原
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_SHOW_UI);
        }
    }


    /**
     * 设置提示对话框
     *
     * @param stringID 提示内容。
     */
    private void showResultDialog(int stringID) {

        // Touching outside the dialog does not close it. OK asks AppActivityManager to finish the
        // four listed add-device screen classes, then finishes this one.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(stringID);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceInputWiFiInfoForScan.class);
                AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceLEDBlinking.class);
                AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceOpenWiFi.class);
                AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceList.class);
                finish();
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 返回注册结果反馈
     */
    private class RegisterResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only qrKeyToDoorbellAction is handled, the single action added in registerReceivers.
            if (intent.getAction().equals(DoorbellApplication.qrKeyToDoorbellAction)) {
                // A missing err_no reads as -1. Like any non-zero code it is shown as a network
                // error, and only 0 counts as success.
                int errno = intent.getIntExtra("err_no", -1);
                // Stops the countdown and closes a showing timeout dialog, so a late result
                // replaces it.
                countdownHandler.removeCallbacksAndMessages(null);
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                int stringID = R.string.net_error;
                if (errno == 0) {
                    stringID = R.string.register_success;
                    // Sound stops only on success; on failure the signal keeps looping behind the
                    // dialog.
                    stopPlayVoice();
                }
                mTVProgress.setText(stringID);
                //测试模式直接返回
                if (DoorbellApplication.testMode&&errno==0){
                    Toast.makeText(QRCodeToDoorbell.this,R.string.register_success,Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    showResultDialog(stringID);
                }

            }
        }
    }

    /**
     * 注册接收器
     */
    public void registerReceivers() {
        // The receiver is kept in resultReceiver, the same object that onDestroy passes to
        // unregisterReceiver.
        resultReceiver = new RegisterResultReceiver();
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(DoorbellApplication.qrKeyToDoorbellAction);
        registerReceiver(resultReceiver, stateFilter);
    }


    /**
     * 设置屏幕背光 255最亮
     *
     * @param value 背光
     */
    public void setScreenBrightness(int value) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // -1 hands brightness back to the system setting. Other values become a fraction of 255,
        // with 0 and below raised to 1: 128 gives about 0.502, and 0 gives 1/255, about 0.004.
        if (value == -1) {
            params.screenBrightness = -1;
        } else {
            if (value <= 0) {
                value = 1;
            }
            params.screenBrightness = value / 255f;
        }
        window.setAttributes(params);
    }


    /**
     * 扫描超时提示框
     */
    void showTimeoutDialog() {
        // The dialog cannot be cancelled. The wait button resets countdown to 120, shows it and
        // queues one tick so that updateCountdown resumes the chain. Back finishes this screen
        // and, outside test mode, three earlier add-device screens.
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.add_device_input_time_out_title).setPositiveButton(R.string.add_waiting,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //重新开始读秒
                                countdown = 120;
                                mTVProgress.setText(countdown+"");
                                countdownHandler.sendEmptyMessageDelayed(21,1000);
                            }
                        })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // AddDeviceList is not in this list, unlike in showResultDialog.
                        if (!DoorbellApplication.testMode) {
                            AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceInputWiFiInfoForScan.class);
                            AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceLEDBlinking.class);
                            AppActivityManager.getInstance().finishActivitiesOfClass(AddDeviceOpenWiFi.class);
                        }
                        finish();
                    }
                }).setCancelable(false).create();
        dialog.show();
    }

    /**
     * 保存二维码到相册
     */
    @OnClick(R.id.share_qr_code_btn)
    void saveQRCodeImg() {
        // Opens the progress dialog that both outcomes of saveQRCodeToAlbum dismiss.
        ProgressDialogManager.showProgress(QRCodeToDoorbell.this, 0);
        saveQRCodeToAlbum();
    }

    /**
     * 播放测试音频
     */
    @OnClick(R.id.start_play)
    void startPlayVoice(){
        // Acts only when a player exists and is idle, for example after stop_play. playTestVoice
        // then builds a fresh player from the file.
        if (null!=mediaPlayer&&!mediaPlayer.isPlaying()){
            playTestVoice();
        }
    }

    /**
     * 停止播放测试音频
     */
    @OnClick(R.id.stop_play)
    void stopPlayVoice(){
        // After stop() a player cannot start again without being prepared, so startPlayVoice
        // creates a new one through playTestVoice instead of resuming this one.
        if (null!=mediaPlayer&&mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
    }
}
