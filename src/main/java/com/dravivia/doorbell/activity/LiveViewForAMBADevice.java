package com.dravivia.doorbell.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivia.doorbell.command.DeviceApi;
import com.ren68.rexing.R;

/**
 * Live view for Aston devices (see DoorbellApplication.isAstonDevice). The stream, talk-back and
 * every control work as in LiveView. This screen adds a few labels to LiveView's layout, talks
 * while the talk button is held, and tears down with LiveViewForAMBADeviceStopWorker.
 */
public class LiveViewForAMBADevice extends LiveView {
    TextView mNetSpeedUpload;
    TextView mNetSpeedUploadL;
    RelativeLayout mLiveViewDotViews;
    ImageView mPreviewResolutionL;
    TextView mSpeakTimeCount;
    TextView mSpeakTimeCountLand;
    TextView mWiFiSingleTipsLand;
    ImageView mSoundPowerIndicatorLeft;
    ImageView mSoundPowerIndicatorRight;
    TextView mToldToTalk;
    TextView mStatusTips;
    TextView mUserNames;
    /**
     * The voice button's image once the stream has stopped.
     */
    Drawable voiceOffDrawable;
    StreamState streamState;

    enum StreamState {
        SendingWakeup
    }

    {
        // Message 17 sends the wakeup that starts the stream again after a restart.
        handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what != 17) {
                return false;
            }
            DeviceApi.requestWakeup(device.getSn());
            return true;
        });
    }

    @Override
    protected void onCreate(Bundle instance) {
        // LiveView's code also writes to these views, which this screen's binder does not bind.
        // They get views that are never shown.
        mLiveViewDotLand = new TextView(this);
        mRecordLandViews = new RelativeLayout(this);
        super.onCreate(instance);
        voiceOffDrawable = getResources().getDrawable(R.mipmap.live_view_voice_off);
        voiceOffDrawable.setBounds(0, 0, voiceOffDrawable.getMinimumWidth(), voiceOffDrawable.getMinimumHeight());
        holdToTalk(mAnswer);
        holdToTalk(mAnswerLand);
    }

    @Override
    int layoutId() {
        return R.layout.activity_live_view_for_amba_device;
    }

    @Override
    void startStopWorker(int type) {
        new LiveViewForAMBADeviceStopWorker(this, type).start();
    }
}
