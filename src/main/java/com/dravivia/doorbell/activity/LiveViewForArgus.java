package com.dravivia.doorbell.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.widget.DeviceHelper;
import com.dravivia.doorbell.widget.ZoomLayout;
import com.ren68.rexing.R;

/**
 * Live view for devices whose firmware supports it (see DoorbellApplication.isFirmwareSupported).
 * The stream, talk-back and every control work as in LiveView. This screen has its own layout,
 * with the picture in a pinch-zoom frame, talks while the talk button is held, and tears down with
 * LiveViewForArgusStopWorker.
 */
public class LiveViewForArgus extends LiveView {
    TextView mNetSpeedUpload;
    TextView mHoldTalkTV;
    RelativeLayout mLiveViewDotViews;
    RelativeLayout wifiLayout;
    LinearLayout topInfos;
    LinearLayout viewsBattery;
    LinearLayout mActionViews;
    ZoomLayout myZoomLayout;
    ZoomLayout myJpegZoomLayout;
    ImageView jpegImg;
    RelativeLayout jpegLayout;
    ImageButton mGoHistoryLand;
    TextView mSpeakTimeCount;
    TextView mSpeakTimeCountLand;
    RelativeLayout surfaceMain;
    ImageView mSoundPowerIndicator;
    TextView mStatusTips;
    TextView netStatus1;
    TextView netStatus2;
    View mBottomViewsBG;
    RelativeLayout liveViewVoiceViews;
    LinearLayout batteryLayout;

    @Override
    protected void onCreate(Bundle instance) {
        // LiveView's code also writes to these views, which this screen does not have. They get
        // views that are never shown.
        mNetSpeedL = new TextView(this);
        mInfoModel = new TextView(this);
        mInfoRate = new TextView(this);
        mInfoTime = new TextView(this);
        mLiveViewDotLand = new TextView(this);
        mLiveViewHis = new TextView(this);
        mRecordLandViews = new RelativeLayout(this);
        super.onCreate(instance);
        holdToTalk(mAnswer);
        holdToTalk(mAnswerLand);
    }

    @Override
    int layoutId() {
        return R.layout.activity_live_view_for_argus;
    }

    @Override
    void startStopWorker(int type) {
        new LiveViewForArgusStopWorker(this, type).start();
    }

    /**
     * Shows the voice and talk buttons as voiceOn and speaking are now.
     */
    void updateVoiceIcons() {
        mVoice.setBackgroundResource(voiceOn ? R.mipmap.live_view_voice_on : R.mipmap.live_view_voice_off);
        mVoiceLand.setImageResource(voiceOn ? R.mipmap.live_view_land_voice_on : R.mipmap.live_view_land_voice_off);
        mAnswer.setBackgroundResource(speaking ? R.mipmap.live_view_speak_on : R.mipmap.live_view_speak_off);
        mAnswerLand.setBackgroundResource(speaking ? R.mipmap.live_view_call : R.mipmap.live_view_call_off);
    }

    /**
     * The reconnect (or a polled device answer) after the heartbeat restart of
     * LiveViewForArgusStopWorkerUiUpdate: the polling ends and the device is woken, whose answer
     * starts the stream again as in the other live views.
     */
    @Override
    public void p2pConnected(String peer, boolean connected) {
        if (connected && stopped && !started && device.getSn().equals(peer)) {
            DeviceHelper.stopSnPolling();
            DeviceApi.requestWakeup(peer);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceHelper.stopSnPolling();
    }

    void goHistoricalEventsLand() {
        goHistoricalEvents();
    }
}
