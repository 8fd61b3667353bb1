/*
 * Incoming-event screen for one device: it reads the serial number and wake-up type from the
 * launching Intent, looks the device up, and shows a ring or motion message. It loops the asset
 * ring.wav and counts down through timeoutHandler, updating mTime once a second. When the count
 * reaches 0 it finishes every open instance of this activity. hangOn checks the microphone
 * permission and the app version, then opens a live-view activity chosen by device kind, and
 * closes every instance of this screen in all cases. onPause stops the sound, and onDestroy
 * cancels pending countdown messages and releases the player.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PermissionUtils;
import com.dravivia.doorbell.util.AppUtils;
import com.ren68.rexing.R;

import java.io.IOException;
import java.util.Locale;

public class IncomingTelegram extends BaseActivity {
    Device device;
    String serialNumber;
    String eventType;
    MediaPlayer mediaPlayer;

    /**
     * Opens the asset as a file descriptor and plays it in a loop on a new MediaPlayer stored in
     * mediaPlayer. The offset and length passed to setDataSource select the asset's bytes inside
     * the package file that the descriptor points at. An IOException is only printed, so the
     * screen still works without sound, and the finally block closes the AssetFileDescriptor on
     * both paths.
     */
    private void playAsset(String filename) {
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = getAssets()
                    .openFd(filename);
            mediaPlayer = new MediaPlayer();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(assetFileDescriptor);
        }
    }

    @OnClick
    void hangup() {
        finish();
    }

    @OnClick
    void hangOn() {
        if (PermissionUtils.helper.lacksPermission(this, "android.permission.RECORD_AUDIO")) {
            Toast.makeText(this, R.string.preview_mic_previlege, Toast.LENGTH_LONG).show();
            PermissionUtils.helper.requestPermission(this, "android.permission.RECORD_AUDIO");
        } else if (DoorbellApplication.isNewerThanApp(device, this)) {
            Toast.makeText(this, R.string.app_need_upgrade, Toast.LENGTH_LONG).show();
        }  else {
            Intent intent = new Intent();
            // Activity choice: an Aston device goes to LiveViewForAMBADevice. Otherwise supported
            // firmware goes to LiveViewForTwoWayIntercom for device type 1 and to LiveViewForArgus
            // for any other type. Unsupported firmware falls back to LiveView.
            if (DoorbellApplication.isAstonDevice(device)) {
                intent.setClass(this, LiveViewForAMBADevice.class);
            } else if (DoorbellApplication.isFirmwareSupported(device)) {
                if (device.getDeviceType() == 1) {
                    intent.setClass(this, LiveViewForTwoWayIntercom.class);
                } else {
                    intent.setClass(this,LiveViewForArgus.class);
                }
            } else {
                intent.setClass(this, LiveView.class);
            }
            intent.putExtra("DEVICE_EXTRA", device);
            // The dismiss broadcast is sent before the live view starts, so other new-event
            // dialogs are asked to close first.
            sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
            startActivity(intent);
        }
        AppActivityManager.getInstance().finishActivitiesOfClass(IncomingTelegram.class);
    }

    @BindView(R.id.device_name)
    TextView mDeviceName;
    @BindView(R.id.time)
    TextView mTime;
    /**
     * Counts 10 down to 0 in one-second steps.
     */
    int countdownSeconds = 10; //10秒延时自动取消来电显示
    /**
     * 处理挂断倒计时消息
     */
    @SuppressLint("HandlerLeak")
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: the first message, at about 1 s, takes 10 to 9 and shows "9 s". The
                    // tenth, at about 10 s, takes 1 to 0 and lands in the else branch, which shows
                    // "0 s" and closes the screen.
                    if (--countdownSeconds > 0) {
                        mTime.setText(countdownSeconds + " s");
                        timeoutHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                timeoutHandler.sendEmptyMessage(1);
                            }
                        }, 1000);
                    } else {
                        mTime.setText(countdownSeconds + " s");
                        // Clearing the handler's queue stops further ticks before the activity is
                        // finished.
                        timeoutHandler.removeCallbacksAndMessages(null);
                        AppActivityManager.getInstance().finishActivitiesOfClass(IncomingTelegram.class);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag is overwritten a few lines down on Lollipop and later, where
        // setSystemUiVisibility is called again with the layout flags only.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_incoming_telegram);
        ButterKnife.bind(this);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Intent intent = getIntent();
        if (intent.hasExtra("sn")) {
            serialNumber = intent.getStringExtra("sn");
            eventType = intent.getStringExtra("wakeup_type");
            device = DoorbellApplication.findDeviceBySn(serialNumber);
            // A missing, empty or non-"pir" wake-up type shows the ring text, and only "pir" in
            // any case shows the motion text. Lowercasing with Locale.US keeps the comparison
            // independent of the device's language.
            if (TextUtils.isEmpty(eventType) || !"pir".equals(eventType.toLowerCase(Locale.US))) {
                mDeviceName.setText(getResources().getString(R.string.preview_event_ring_content) + " " + device.getName());
            }else {
                mDeviceName.setText(getResources().getString(R.string.preview_event_pir_content) + " " + device.getName());
            }
        }

        // Starts the countdown: the first tick arrives one second after creation, and each tick
        // schedules the next.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeoutHandler.sendEmptyMessage(1);
            }
        }, 1000);
        //播放来电铃声
        playAsset("ring.wav");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message and Runnable keeps a late tick from touching mTime or
        // finishing activities after destruction.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        // Stopping here silences the ring once the screen leaves the foreground. The player itself
        // is released only in onDestroy.
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }
}
