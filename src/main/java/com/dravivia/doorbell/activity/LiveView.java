/*
 * Plays one doorbell device's live stream and carries talk-back to it. Once a wakeup result
 * supplies the peer IP, ports and key, startWork opens UDP loops whose packets go through
 * PacketParser into a FrameBuffer. That buffer's listener starts an H.264 decoder that renders to
 * the SurfaceView and an AAC decoder that feeds an echo-cancelling speaker; the speaker's output
 * is AMR-encoded and sent back to the device. Data from P2PSession switches the session from relay
 * to P2P. Each worker loop exits once its mode flags are cleared or no LiveView is on top, so
 * stopWork ends them all by clearing the flags. A broadcast receiver turns device events into UI
 * changes, starts and stops.
 */
package com.dravivia.doorbell.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.coderfly.ezmediautils.EZMediaUtils;

import com.dravivia.androidaec.EZAECSpeaker;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.command.StreamSession;
import com.dravivia.doorbell.command.packet.PacketEncoder;
import com.dravivia.doorbell.media.Frame;
import com.dravivia.doorbell.media.FrameBuffer;
import com.dravivia.doorbell.media.PacketParser;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceInfo;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.timer.IdleShutdownTimer;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.AppConstants;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.DeviceStore;
import com.dravivia.doorbell.util.MultiTapListener;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.BackExitProgressDialog;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.dravivia.doorbell.widget.ProgressDialogUtil;
import com.dravivia.nat.Nat;
import com.ren68.rexing.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveView extends BaseActivity implements P2PSession.P2PClientCall {
    /**
     * Multi-line diagnostics text that the stats thread rebuilds every two seconds. It is shown in
     * mDebugInfoTV, which a double tap toggles only when the MASTER preference is 1.
     */
    String debugInfo;
    /**
     * Created by initFrameBuffer inside startWork. The UDP receivers, the P2P callback, the
     * heartbeat and saveSnapshot all push packets into it or read it, so it is null until the
     * first session starts; the P2P callback, heartbeat and snapshot check for that.
     */
    FrameBuffer frameBuffer;
    String modeText;
    String audioStats;
    String videoStats;
    /**
     * Resolved from peerIp at the start of startWork. Every datagram this class sends (sync,
     * heartbeat, talk-back, kcp output) goes to this address.
     */
    InetAddress peerAddress;
    String deviceVideoInfo;
    String deviceAudioInfo;
    Thread audioEncoderThread;
    String natInfo;
    Thread speakSenderThread;
    /**
     * Filled from the battery broadcast's mcu_powerup_time extra and only shown in the debug text.
     */
    String mcuPowerupTime;
    Thread videoReceiveThread;
    /**
     * Filled from the battery broadcast's network_status extra and only shown in the debug text.
     */
    String networkStatus;
    Thread videoDecoderThread;
    Thread audioReceiveThread;
    Thread audioDecoderThread;
    String userNames;
    Thread heartbeatThread;
    Thread rdReceiveThread;
    Thread keepAliveThread;
    /**
     * Created in startAECPlay before the encoder starts. The audio decoder thread pushes decoded
     * PCM into it as far-end data, and the encoder thread pulls echo-cancelled chunks out of it.
     * stopAECPlay stops it and sets it back to null.
     */
    private EZAECSpeaker aecSpeaker;
    Thread statsThread;
    MediaCodec videoDecoder;
    String sn;
    MediaCodec audioDecoder;
    String peerIp;
    String area;
    /**
     * Key string from the wakeup result, passed to PacketParser.parse with every received packet,
     * whichever path (UDP, kcp or P2P) delivered it.
     */
    String pkStr;
    /**
     * Total video bytes received. The video receive thread resets it to 0 on start, while the
     * stats thread and the heartbeat take differences between their own readings to get rates.
     */
    long videoBytes;
    int videoDataPort;
    long audioBytes;
    int audioDataPort;
    int videoPackets;
    /**
     * The wakeup result's speak_port. The talk-back sender and the RD session (heartbeat and
     * status receive) both send to this same port, each from its own socket.
     */
    int rdPort;
    int audioPackets;
    String wakeupType;
    DatagramSocket rdSessionSocket;
    /**
     * -1 when the intent has no err_no. Only a value of 0 or more makes handleIntent copy the
     * wakeup data and schedule startWork.
     */
    int wakeupErrNo;
    DatagramSocket videoDataSocket;
    DeviceEventReceiver eventReceiver;
    /**
     * Keeps register and unregister paired across onCreate, onResume, onPause and onDestroy,
     * because unregistering a receiver that is not registered throws.
     */
    boolean receiverRegistered;
    /**
     * Set when the user accepts a new-event dialog. onDestroy then opens the live view that
     * matches this device's kind.
     */
    Device pendingDevice;
    StreamSession videoSession;
    DatagramSocket audioDataSocket;
    String newEventSn;
    String newEventWakeupType;
    Device device;
    StreamSession audioSession;
    AlertDialog newEventDialog;
    private SurfaceHolder surfaceHolder;
    Surface surface;
    AlertDialog tipsDialog;
    boolean voiceAutoEnabled;
    AlertDialog otaDialog;
    AlertDialog sdCardDialog;
    MediaCodec audioEncoder;
    AlertDialog watchLimitDialog;
    @BindView(R.id.live_view_speak_porit)
    View mAnswer;
    @BindView(R.id.live_view_speak_land)
    View mAnswerLand;
    @BindView(R.id.battery_img)
    ImageView mBatteryImg;
    @BindView(R.id.battery_tv)
    TextView mBatteryTV;
    @BindView(R.id.bottom_views)
    ViewGroup mBottomViews;
    @BindView(R.id.click_view)
    View mClickView;
    @BindView(R.id.could_storge_disable)
    TextView mCouldStorgeDisable;
    @BindView(R.id.debug_info)
    TextView mDebugInfoTV;
    @BindView(R.id.device_alias)
    TextView mDeviceAlias;
    @BindView(R.id.exit_full_screen)
    View mExitFullScreen;
    @BindView(R.id.full_screen)
    ImageButton mFullScreen;
    @BindView(R.id.info_model)
    TextView mInfoModel;
    @BindView(R.id.info_rate)
    TextView mInfoRate;
    @BindView(R.id.info_time)
    TextView mInfoTime;
    @BindView(R.id.info_views)
    RelativeLayout mInfoViews;
    @BindView(R.id.live_view_dot)
    TextView mLiveViewDot;
    @BindView(R.id.live_view_dot_land)
    TextView mLiveViewDotLand;
    @BindView(R.id.button_up)
    TextView mLiveViewHis;
    @BindView(R.id.led_setting)
    TextView mLiveViewLED;
    @BindView(R.id.led_setting_land)
    ImageButton mLiveViewLEDLand;
    @BindView(R.id.net_speed)
    TextView mNetSpeed;
    @BindView(R.id.net_speed_land)
    TextView mNetSpeedL;
    @BindView(R.id.play_background)
    ImageView mPlayBackground;
    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.preview_resolution)
    ImageView mPreviewResolution;
    @BindView(R.id.progress_bar)
    RelativeLayout mProgressBar;
    @BindView(R.id.reconnect_views)
    RelativeLayout mReconnectViews;
    @BindView(R.id.preview_record_land)
    ImageButton mRecordLand;
    @BindView(R.id.record_land_views)
    RelativeLayout mRecordLandViews;
    @BindView(R.id.screenShot_land)
    ImageButton mScreenLand;
    @BindView(R.id.speed_pb)
    TextView mSpeedPB;
    @BindView(R.id.surface_view)
    SurfaceView mSurfaceView;
    @BindView(R.id.text_name)
    TextView mTextName;
    @BindView(R.id.tips_views)
    RelativeLayout mTipsViews;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.title_views)
    RelativeLayout mTitleViews;
    @BindView(R.id.voice_porit)
    View mVoice;
    @BindView(R.id.voice_land)
    ImageButton mVoiceLand;
    @BindView(R.id.iv_wifi_single_tips)
    TextView mWiFiSingleTips;
    @BindView(R.id.wifi_single)
    ImageView mWifiSingle;
    long encoderStartTime;
    AlertDialog removeDialog;
    @BindView(R.id.wakeup_count)
    TextView wakeupCountTV;
    ObjectAnimator dotAnimator;
    ObjectAnimator dotLandAnimator;
    String netSpeed;
    /**
     * 16000 by default; handleIntent lowers it to 8000 for models whose name contains via. It
     * selects the AMR-WB or AMR-NB encoder, the size of the AEC chunk, and the two-byte AAC
     * decoder configuration, so it must be settled before startWork.
     */
    int sampleRate = 16000;
    private boolean isVia = false;
    /**
     * Set in initOrientation. The wakeup, preview and fast-stream times shown in the debug text
     * are all measured from it.
     */
    long startTime = 0L;
    long previewTime = 0L;
    long wakeupTime = 0L;
    long fastStreamTime = 0L;
    long fastStreamReceivedAt = 0L;
    /**
     * Stays 0 until the first frame rendered after a fast-stream event. The decoder thread reports
     * the delay only while this is still 0.
     */
    long firstFrameDelay = 0L;
    String timingInfo = "";
    boolean wifiTipsShown = false;
    /**
     * After setLedLevel it is one of 10, 40 or 60, and switchLedLevel cycles it 10 → 40 → 60 → 10.
     * The battery broadcast can store the device's raw led_mode here before it is snapped to a
     * step.
     */
    int ledLevel = 0;
    int ledInitialized = 0;
    /**
     * The heartbeat restart in the receiver runs only once more than 10 seconds have passed since
     * this time.
     */
    long createTime = 0L;
    /**
     * Guards startWork against a second start. It is reset by the device-heartbeat restart and by reconnect.
     */
    Boolean started = Boolean.FALSE;
    /**
     * startWork sets relayMode, the first P2P data switches to p2pMode, and stopWork and reconnect
     * clear both. Every worker loop tests them; the UDP receive loops need relayMode itself.
     */
    boolean p2pMode = false;
    boolean relayMode = false;
    Handler handler = new Handler();
    /**
     * Makes sure the first audio frame of a session creates only one AAC decoder. startWork and
     * stopWork reset it.
     */
    boolean audioDecoderStarted = false;
    long videoReceiveStartTime = 0L;
    volatile boolean videoReceiving = false;
    volatile boolean audioReceiving = false;
    volatile boolean speakSending = false;
    /**
     * Passes encoded talk-back frames from the encoder thread to the sender thread. It is a
     * concurrent queue, so the two threads need no shared lock.
     */
    private ConcurrentLinkedQueue<byte[]> encodedAudioQueue = new ConcurrentLinkedQueue<>();
    /**
     * speaking is set by the talk buttons and voiceOn by the voice buttons. Talk-back chunks are
     * encoded and sent only while both are true, and received audio is buffered and played only
     * while voiceOn is true.
     */
    boolean speaking = false;
    boolean voiceOn = false;
    volatile boolean encoderRunning = false;
    /**
     * AMR bitrate given to the encoder format in initAudioEncoder.
     */
    int bitrate = 12200;
    volatile boolean audioDecoding = false;
    /**
     * Guards videoFrames. The FrameBuffer listener appends to it while holding the lock, and the
     * decoder thread removes from the head while holding it.
     */
    private ReentrantLock videoFrameLock = new ReentrantLock();
    List<Frame> videoFrames = new ArrayList<>();
    volatile boolean recording = false;
    /**
     * Milliseconds the decoder needed to render the last 15 frames. The stats thread converts it
     * to fps and then resets it to 0.
     */
    long timeFor15Frames;
    volatile boolean videoDecoding;
    boolean keepAliveStarted;
    volatile boolean keepAliveRunning;
    boolean rdSessionStarted;
    volatile boolean heartbeatRunning;
    volatile boolean rdReceiving;
    int devNatType;
    /**
     * Both stay -2 until known. devNatType comes from the battery broadcast, and apkNatType from
     * detectNatType's thread.
     */
    int apkNatType;
    /**
     * Shown on screen only once a battery broadcast replaces the "-" placeholder with a count.
     */
    String wakeupCount;
    volatile boolean statsRunning;
    boolean ledSupported;
    /**
     * Set after a successful SD-card format. For via models it stops the device-heartbeat restart.
     */
    boolean liveview_formatted;
    /**
     * True while another app reports that it is speaking on this device. toggleSpeak refuses to
     * start talking while it is set.
     */
    boolean speakBusy;
    boolean otaConfirmed;
    /**
     * Makes stopWork run only once per session, except for type 2, which always runs. startWork
     * and reconnect clear it.
     */
    boolean stopped;
    boolean screenshotSaved;
    int videoWidth;
    int videoHeight;

    /**
     * Sets the defaults. The 1280×720 video size is what onConfigurationChanged passes to
     * updateSurfaceSize until something else assigns a new size.
     */
    public LiveView() {
        new DecimalFormat("#.0");
        timeFor15Frames = 0L;
        videoDecoding = false;
        keepAliveStarted = false;
        keepAliveRunning = false;
        rdSessionStarted = false;
        heartbeatRunning = false;
        rdReceiving = false;
        devNatType = -2;
        apkNatType = -2;
        wakeupCount = "-";
        statsRunning = false;
        ledSupported = false;
        liveview_formatted = false;
        speakBusy = false;
        otaConfirmed = false;
        stopped = false;
        screenshotSaved = false;
        videoWidth = 1280;
        videoHeight = 720;
    }

    /**
     * Started by the video receive thread once the first datagram arrives. It ticks every 500 ms
     * so that it exits soon after stopWork or a screen change, and every 10 seconds it calls
     * DeviceApi.keepAlive with the saved login username and the device SN.
     */
    private void startKeepAlive() {
        keepAliveRunning = true;
        keepAliveThread = new Thread() {
            @Override
            public void run() {
                int elapsed = 0;
                while (true) {
                    // Exit rule shared by the worker loops: stop when neither mode is set, when no
                    // activity is on top, or when the top activity is not a LiveView, for example
                    // after another screen opens.
                    if (!relayMode && !p2pMode || AppActivityManager.getInstance().getTopActivity() == null
                            || !(AppActivityManager.getInstance().getTopActivity() instanceof LiveView)) {
                        keepAliveRunning = false;
                        return;
                    }
                    try {
                        Thread.sleep(500L);
                        elapsed += 500;
                        // Twenty ticks of 500 ms make the 10-second interval. The mode is checked
                        // again because stopWork may have cleared it during the sleep.
                        if (elapsed >= 10000) {
                            elapsed = 0;
                            if (relayMode || p2pMode) {
                                DeviceApi.keepAlive(PrefsStore.getPrefString(LiveView.this, "login_username", ""),
                                        device.getSn());
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        keepAliveThread.start();
    }

    /**
     * Builds one rdsession-heartbeat JSON with this app's UUID and the device SN, then adds the
     * video throughput since lastSendBytes and the FrameBuffer's error ratio. It frames the JSON
     * with PacketEncoder and sends it to peerAddress on the given port. Reading the error stats
     * also resets them, so each heartbeat covers only its own interval.
     */
    private void sendHeartbeat(long lastSendBytes, DatagramSocket udpSocket, int port) throws JSONException, IOException {
        JSONObject heartbeatJson = new JSONObject();
        heartbeatJson.put("cmd", "rdsession-heartbeat");
        heartbeatJson.put("udid", DoorbellApplication.getUuid());
        heartbeatJson.put("peer", device.getSn());
        heartbeatJson.put("type", "udp");
        FrameBuffer buffer = frameBuffer;
        int[] statsArray;
        if (buffer != null) {
            statsArray = buffer.getErrorStats();
            frameBuffer.resetErrorStats();
        } else {
            statsArray = null;
        }
        float errorRate = 0.0F;
        // Ratio of the first stat to the second, for example {3, 300} gives 0.01. A second value
        // of 0, or no buffer, leaves the rate at 0 instead of dividing by zero.
        if (statsArray != null && statsArray[1] != 0) {
            errorRate = (float) statsArray[0] / statsArray[1];
        }
        AppLog.logWarning(">>>:RDSession:", "误码率=" + errorRate);
        // net_mode is 1 in relay mode and 2 otherwise, so the heartbeat sent when P2P takes over
        // reports 2.
        if (relayMode) {
            heartbeatJson.put("net_mode", 1);
        } else {
            heartbeatJson.put("net_mode", 2);
        }
        // KB per second over the five-second heartbeat interval: 2,560,000 new bytes / 1024 / 5 =
        // 500. The P2P switch passes videoBytes itself as lastSendBytes, so that heartbeat reports
        // 0.
        heartbeatJson.put("speed", (videoBytes - lastSendBytes) / 1024L / 5L);
        heartbeatJson.put("packet_loss", errorRate);
        byte[] dataBytes = heartbeatJson.toString().getBytes();
        byte[] packetData = new PacketEncoder(dataBytes).encode(PacketEncoder.PacketMode.NO_PRE, 0);
        udpSocket.send(new DatagramPacket(packetData, packetData.length, peerAddress, port));
        AppLog.logWarning(">>>:RDSession:", ">>>>RDSession send jsonObject=" + heartbeatJson.toString());
    }

    /**
     * Sends a heartbeat every 5 seconds (50 ticks of 100 ms) on the RD session socket; the short
     * tick lets it notice stopWork quickly. lastSendBytes moves forward only after a successful
     * send, so the bytes of a failed interval are counted again in the next report, which is still
     * divided by 5.
     */
    private void startHeartbeat(DatagramSocket finalRdSessionSocket, int finalRdPort) {
        heartbeatRunning = true;
        heartbeatThread = new Thread() {
            @Override
            public void run() {
                long lastSendBytes = videoBytes;
                int totalSleep = 0;
                while (true) {
                    if (!relayMode && !p2pMode || AppActivityManager.getInstance().getTopActivity() == null
                            || !(AppActivityManager.getInstance().getTopActivity() instanceof LiveView)) {
                        heartbeatRunning = false;
                        return;
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        // An interrupted sleep skips the tick without counting it, which can only
                        // make the interval longer.
                        continue;
                    }
                    totalSleep += 100;
                    if (totalSleep < 5000) {
                        continue;
                    }
                    totalSleep = 0;
                    try {
                        sendHeartbeat(lastSendBytes, finalRdSessionSocket, finalRdPort);
                        lastSendBytes = videoBytes;
                    } catch (IOException | JSONException e) {
                        // the next heartbeat is tried again after the interval
                    }
                }
            }
        };
        heartbeatThread.start();
    }

    /**
     * Sends a sync JSON to one data port. The from field tells which stream it is for: the video
     * loop passes 1 and the audio loop passes 2. kcp_enable is added only when kcp is on. The k
     * field is "0" followed by the MD5 hex of the app's secret seed, its UUID and "sync", so it
     * stays the same for the life of the UUID.
     */
    private void sendSyncPacket(int dataPort, DatagramSocket dataSocket, int type) throws IOException, JSONException {
        JSONObject syncJson = new JSONObject();
        syncJson.put("cmd", "sync");
        syncJson.put("udid", DoorbellApplication.getUuid());
        syncJson.put("peer", device.getSn());
        syncJson.put("type", "udp");
        syncJson.put("from", type);
        if (DoorbellApplication.kcpEnabled) {
            syncJson.put("kcp_enable", 1);
        }
        syncJson.put("k", "0" + AppUtils.md5Hex(DoorbellApplication.secretSeed + DoorbellApplication.getUuid() + "sync"));
        byte[] dataBytes = syncJson.toString().getBytes();
        byte[] packetData = new PacketEncoder(dataBytes).encode(PacketEncoder.PacketMode.NO_PRE, 0);
        DatagramPacket packet = new DatagramPacket(packetData, packetData.length, peerAddress, dataPort);
        // the key is left out of the log
        JSONObject loggedJson = new JSONObject(syncJson.toString());
        loggedJson.remove("k");
        AppLog.logWarning("VVV", "发送的数据sync=" + loggedJson.toString());
        dataSocket.send(packet);
    }

    /**
     * A wakeup type of pir, in any letter case, picks the motion title and text; anything else,
     * including null or empty, picks the ring texts. Accept finishes this screen with
     * pendingDevice set so that onDestroy opens that device. Ignore only closes the dialog, and
     * both first broadcast TO_DISMISS_NEW_EVENT_DIALOG.
     */
    private void showNewEventDialog(Device eventDevice, String eventWakeupType) {
        newEventDialog = new AlertDialog.Builder(this).create();
        if (!TextUtils.isEmpty(eventWakeupType) && "pir".equals(eventWakeupType.toLowerCase(Locale.US))) {
            newEventDialog.setTitle(R.string.preview_event_pir_title);
            newEventDialog.setMessage(getResources().getString(R.string.preview_event_pir_content) + " "
                    + eventDevice.getName());
        } else {
            newEventDialog.setTitle(R.string.preview_event_ring_title);
            newEventDialog.setMessage(getResources().getString(R.string.preview_event_ring_content) + " "
                    + eventDevice.getName());
        }
        newEventDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.preview_new_evn_accept),
                (dialog, which) -> onAcceptNewEvent(eventDevice, dialog, which));
        newEventDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.preview_new_evn_ignore),
                (dialog, which) -> onIgnoreNewEvent(dialog, which));
        newEventDialog.setCanceledOnTouchOutside(false);
        newEventDialog.show();
    }

    /**
     * Snaps any level to three steps: up to 10 becomes 10, 11 to 40 becomes 40, and above 40
     * becomes 60; for example 25 becomes 40. It then shows the matching icon on both buttons. The
     * portrait icon is a compound drawable above the text, so its bounds must be set or it is not
     * drawn.
     */
    private void setLedLevel(int level) {
        if (level <= 10) {
            ledLevel = 10;
            Drawable drawable = getResources().getDrawable(R.mipmap.led_level_1);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mLiveViewLED.setCompoundDrawables(null, drawable, null, null);
            mLiveViewLEDLand.setImageResource(R.mipmap.led_level_1);
        } else if (level <= 40) {
            ledLevel = 40;
            Drawable drawable = getResources().getDrawable(R.mipmap.led_level_2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mLiveViewLED.setCompoundDrawables(null, drawable, null, null);
            mLiveViewLEDLand.setImageResource(R.mipmap.led_level_2);
        } else {
            ledLevel = 60;
            Drawable drawable = getResources().getDrawable(R.mipmap.led_level_3);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mLiveViewLED.setCompoundDrawables(null, drawable, null, null);
            mLiveViewLEDLand.setImageResource(R.mipmap.led_level_3);
        }
    }

    /**
     * Landscape hides the portrait chrome, stretches the play area to the full screen size and
     * shows the landscape controls. Portrait restores the chrome and sizes the play area to 16:9
     * of the screen width, below the info views and 65 dp down; a 1080-px-wide screen gets
     * 1080*9/16 = 607 px.
     */
    private void applyOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenUi(false);
            mInfoViews.setVisibility(View.GONE);
            mBottomViews.setVisibility(View.GONE);
            mAnswer.setVisibility(View.GONE);
            mTitleViews.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] screenSize = ScreenUtils.getScreenSize(this);
            layoutParams.height = screenSize[1];
            layoutParams.width = screenSize[0];
            // Removing the BELOW rule and the margins lets the player start at the top edge. The
            // portrait branch adds the rule back.
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            mPlayViews.setLayoutParams(layoutParams);
            mVoiceLand.setVisibility(View.VISIBLE);
            mScreenLand.setVisibility(View.VISIBLE);
            mRecordLandViews.setVisibility(View.VISIBLE);
            mAnswerLand.setVisibility(View.VISIBLE);
            mLiveViewLEDLand.setVisibility(View.VISIBLE);
            mExitFullScreen.setVisibility(View.VISIBLE);
            mFullScreen.setVisibility(View.GONE);
            mTextName.setVisibility(View.VISIBLE);
            mNetSpeedL.setVisibility(View.VISIBLE);
            mTipsViews.setVisibility(View.GONE);
            mDeviceAlias.setVisibility(View.GONE);
            mPreviewResolution.setVisibility(View.GONE);
        } else {
            setFullScreenUi(true);
            mFullScreen.setVisibility(View.VISIBLE);
            mInfoViews.setVisibility(View.VISIBLE);
            mBottomViews.setVisibility(View.VISIBLE);
            mAnswer.setVisibility(View.VISIBLE);
            mTitleViews.setVisibility(View.VISIBLE);
            mVoiceLand.setVisibility(View.GONE);
            mScreenLand.setVisibility(View.GONE);
            mRecordLandViews.setVisibility(View.GONE);
            mAnswerLand.setVisibility(View.GONE);
            mExitFullScreen.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            layoutParams.height = ScreenUtils.getScreenSize(this)[0] * 9 / 16;
            layoutParams.addRule(RelativeLayout.BELOW, R.id.info_views);
            layoutParams.topMargin = ScreenUtils.dp2px(this, 65.0F);
            mPlayViews.setLayoutParams(layoutParams);
            mTextName.setVisibility(View.GONE);
            mNetSpeedL.setVisibility(View.GONE);
            mTipsViews.setVisibility(View.VISIBLE);
            mPreviewResolution.setVisibility(View.VISIBLE);
            // The alias is shown again only when the device has one, as in loadDeviceHeader.
            if (!TextUtils.isEmpty(device.getAlias())) {
                mDeviceAlias.setVisibility(View.VISIBLE);
            }
            mLiveViewLEDLand.setVisibility(View.GONE);
        }
    }

    /**
     * Fits the video inside the window while keeping its aspect ratio, and sets the holder's
     * buffer to the video's own size. For example, 1280×720 (ratio 1.78) in a 1080×1920 portrait
     * window: the window ratio 0.5625 is smaller, so the height becomes 1080/1.78 = 607 and the
     * width stays 1080.
     */
    private void updateSurfaceSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        // A zero area would make the aspect ratio divide by zero or be meaningless, so the layout
        // is left as it is. The new size is still stored.
        if (width * height <= 1) {
            return;
        }
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Swaps the window's width and height when they disagree with the configured orientation,
        // so the fit is always computed for the orientation being applied.
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }
        float videoAR = (float) videoWidth / videoHeight;
        float screenAR = (float) w / (float) h;
        if (screenAR < videoAR) {
            h = (int) (w / videoAR);
        } else {
            w = (int) (h * videoAR);
        }
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        mSurfaceView.setLayoutParams(layoutParams);
        mSurfaceView.invalidate();
    }

    /**
     * On a background thread, switches audio to in-call mode with the speakerphone on. It sets
     * stream 0 to 80% of its maximum when the current value is above that or below 65%. With a
     * maximum of 7 the target is (int)5.6 = 5 and the lower bound is (int)4.55 = 4, so 4 and 5 are
     * kept while 3, 6 or 7 become 5.
     */
    private void setupSpeakerVolume(AudioManager audioManager) {
        new Thread() {
            @Override
            public void run() {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
                int maxVolume = audioManager.getStreamMaxVolume(0);
                int currentVolume = audioManager.getStreamVolume(0);
                double max = maxVolume;
                int p75_volume = (int) (0.8 * max);
                if (currentVolume > p75_volume || currentVolume < (int) (max * 0.65)) {
                    audioManager.setStreamVolume(0, p75_volume, AudioManager.FLAG_SHOW_UI);
                }
            }
        }.start();
    }

    /**
     * Never stacks a second dialog, and never shows again once the user has pressed its button.
     * That button calls stopWork(4), a type that skips the stopPreview request.
     */
    private void showOtaDialog() {
        if (otaDialog != null && otaDialog.isShowing() || otaConfirmed) {
            return;
        }
        otaDialog = new AlertDialog.Builder(this).create();
        otaDialog.setTitle(getResources().getString(R.string.preview_ota_tips_title));
        otaDialog.setMessage(getResources().getString(R.string.preview_ota_tips));
        otaDialog.setButton(-1, getString(R.string.back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                otaConfirmed = true;
                stopWork(4);
            }
        });
        otaDialog.setCanceledOnTouchOutside(false);
        otaDialog.show();
    }

    /**
     * Finds the device by SN in the app's list through indexOf, which relies on Device equality,
     * so it can name the device in the title. An unknown SN or an empty list gives an empty name.
     * OK stops with type 2, which runs even if a stop already happened.
     */
    private void showRemovedDialog(String deviceID) {
        if (removeDialog != null && removeDialog.isShowing()) {
            return;
        }
        removeDialog = new AlertDialog.Builder(this).create();
        String deviceName;
        if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
            Device removed = new Device();
            removed.setSn(deviceID);
            int index = DoorbellApplication.devices.indexOf(removed);
            if (index >= 0) {
                deviceName = DoorbellApplication.devices.get(index).getName();
            } else {
                deviceName = "";
            }
        } else {
            deviceName = "";
        }
        removeDialog.setTitle(getResources().getString(R.string.dev_manager_remove) + deviceName);
        removeDialog.setButton(-1, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeDialog.dismiss();
                AppLog.logInfo(">>>p2p", "3431");
                stopWork(2);
            }
        });
        removeDialog.setCanceledOnTouchOutside(false);
        removeDialog.show();
    }

    /**
     * OK asks the device to format its card and shows a progress dialog. The formatSdcardAction
     * broadcast later closes that dialog and reports the result.
     */
    private void showSdCardDialog() {
        if (sdCardDialog != null && sdCardDialog.isShowing()) {
            return;
        }
        sdCardDialog = new AlertDialog.Builder(this).create();
        sdCardDialog.setMessage(getResources().getString(R.string.device_sdcard_error));
        sdCardDialog.setButton(-1, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BackExitProgressDialog.showBackExitProgress(LiveView.this, R.string.loading);
                DeviceApi.formatSdCard(device.getSn());
            }
        });
        sdCardDialog.setButton(-2, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sdCardDialog.dismiss();
            }
        });
        sdCardDialog.setCanceledOnTouchOutside(false);
        sdCardDialog.show();
    }

    /**
     * Shown when a wakeup returns err_no -3. Its button stops the session with type 2.
     */
    private void showWatchLimitDialog() {
        watchLimitDialog = new AlertDialog.Builder(this).create();
        watchLimitDialog.setMessage(getResources().getString(R.string.preview_watch_max));
        watchLimitDialog.setButton(-1, getString(R.string.back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                watchLimitDialog.dismiss();
                AppLog.logInfo(">>>p2p", "3402");
                stopWork(2);
            }
        });
        watchLimitDialog.setCanceledOnTouchOutside(false);
        watchLimitDialog.show();
    }

    /**
     * Configures an AAC decoder for ADTS input with one channel at sampleRate, using the two-byte
     * config as csd-0. A thread then moves audio frames from the FrameBuffer into the decoder and
     * passes decoded PCM to the AEC speaker while voice is on. If setup throws, the error is only
     * printed and no thread starts.
     */
    private void startAudioDecoder(byte[] audioConfig) {
        try {
            ByteBuffer configBuffer = ByteBuffer.wrap(audioConfig);
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, 1);
            format.setInteger("is-adts", 1);
            format.setInteger("aac-profile", 2);
            format.setByteBuffer("csd-0", configBuffer);
            Log.v("VVV", format.toString());
            audioDecoder = MediaCodec.createDecoderByType("audio/mp4a-latm");
            audioDecoder.configure(format, null, null, 0);
            audioDecoder.start();
            audioDecoding = true;
            audioDecoderThread = new Thread() {
                @Override
                public void run() {
                    int inputIndex = -1;
                    boolean queued = false;
                    while (true) {
                        if (!relayMode && !p2pMode || AppActivityManager.getInstance().getTopActivity() == null
                                || !(AppActivityManager.getInstance().getTopActivity() instanceof LiveView)) {
                            break;
                        }
                        // An input buffer index is kept across passes until a frame is ready, so
                        // an empty queue never costs a dequeued buffer.
                        if (-1 == inputIndex) {
                            inputIndex = audioDecoder.dequeueInputBuffer(1000L);
                        }
                        if (inputIndex >= 0) {
                            Frame frame = frameBuffer.pollAudioFrame();
                            if (frame != null) {
                                byte[] data = frame.getData().array();
                                audioDecoder.getInputBuffer(inputIndex).put(data);
                                // Flag 1 marks each audio buffer as a key frame, and the frame's
                                // own timestamp is passed through.
                                audioDecoder.queueInputBuffer(inputIndex, 0, data.length, frame.timestamp, 1);
                                queued = true;
                                inputIndex = -1;
                            }
                        }
                        // Output is polled only once a first frame has been queued. queued is
                        // never reset, so after that the output is polled on every pass.
                        if (!queued) {
                            continue;
                        }
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        int outputIndex = -1;
                        try {
                            outputIndex = audioDecoder.dequeueOutputBuffer(info, 1000L);
                        } catch (Exception e) {
                            // treated as no output available
                        }
                        // An exception while dequeuing counts as -1. -1, -2 and -3 are
                        // MediaCodec's try-again, format-changed and buffers-changed codes and are
                        // simply retried; other negative values are logged.
                        if (outputIndex < 0) {
                            if (outputIndex == -3 || outputIndex == -2 || outputIndex == -1) {
                                continue;
                            }
                            AppLog.logWarning("VVV", "mediacodec onError " + outputIndex);
                            continue;
                        }
                        // A flags value of 4 means end of stream: the buffer is released and the
                        // loop ends so the codec is torn down.
                        if (4 == info.flags) {
                            audioDecoder.releaseOutputBuffer(outputIndex, false);
                            break;
                        }
                        ByteBuffer outputBuffer = audioDecoder.getOutputBuffer(outputIndex);
                        if (outputBuffer != null) {
                            // While voice is off the decoded PCM is dropped. The output buffer is
                            // still released, so the decoder keeps accepting input.
                            if (voiceOn && aecSpeaker != null) {
                                int size = info.size;
                                byte[] pcm = new byte[size];
                                outputBuffer.get(pcm, 0, size);
                                aecSpeaker.enqueueFarendData(pcm, size);
                            }
                            ((Buffer) outputBuffer).clear();
                        }
                        audioDecoder.releaseOutputBuffer(outputIndex, false);
                    }
                    // Teardown runs on this thread after the loop ends, so the codec is not
                    // released while this loop is still using it.
                    AppLog.logWarning("VVV", "开始释放AudioDecoder");
                    audioDecoder.flush();
                    audioDecoder.stop();
                    audioDecoder.release();
                    audioDecoding = false;
                    AppLog.logWarning("VVV", "释放AudioDecoder了");
                }
            };
            audioDecoderThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the talk-back encoder: AMR-WB at 16 kHz or AMR-NB otherwise, as set up in
     * initAudioEncoder. It is fed with echo-cancelled chunks from the AEC speaker and puts encoded
     * frames into encodedAudioQueue for the sender. Clearing the queue first stops frames from an
     * earlier session from being sent.
     */
    private void startAudioEncoder() {
        this.encoderRunning = true;
        initAudioEncoder();
        encodedAudioQueue.clear();
        audioEncoderThread = new Thread() {
            @Override
            public void run() {
                encoderStartTime = 0L;
                int inputIndex = -1;
                while (true) {
                    if (!relayMode && !p2pMode || AppActivityManager.getInstance().getTopActivity() == null
                            || !(AppActivityManager.getInstance().getTopActivity() instanceof LiveView)) {
                        // Exits the same way as the other loops, but releases the encoder here on
                        // its own thread.
                        audioEncoder.flush();
                        audioEncoder.stop();
                        audioEncoder.release();
                        encoderRunning = false;
                        return;
                    }
                    if (-1 == inputIndex) {
                        inputIndex = audioEncoder.dequeueInputBuffer(10000L);
                    }
                    if (inputIndex >= 0) {
                        byte[] pcm;
                        // 640 bytes at 16 kHz and 320 at 8 kHz hold the same length of audio, so
                        // each encoder input covers the same time at either rate.
                        if (sampleRate == 16000) {
                            pcm = aecSpeaker.dequeueAECData(640);
                        } else {
                            pcm = aecSpeaker.dequeueAECData(320);
                        }
                        // A chunk is dequeued on every pass but queued to the encoder only while
                        // talking with voice on. Otherwise it is discarded and the input index is
                        // kept for the next chunk.
                        if (speaking && voiceOn && pcm != null && pcm.length > 0) {
                            audioEncoder.getInputBuffer(inputIndex).put(pcm);
                            audioEncoder.queueInputBuffer(inputIndex, 0, pcm.length, 0L, 0);
                            inputIndex = -1;
                        }
                    }
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    int outputIndex = audioEncoder.dequeueOutputBuffer(info, 10000L);
                    // Copies exactly offset to offset+size out of the codec buffer, so the buffer
                    // can be released at once and the queue holds its own byte arrays.
                    if (outputIndex >= 0 && info.size > 0) {
                        ByteBuffer outputBuffer = audioEncoder.getOutputBuffer(outputIndex);
                        ((Buffer) outputBuffer).position(info.offset);
                        ((Buffer) outputBuffer).limit(info.offset + info.size);
                        byte[] encoded = new byte[info.size];
                        outputBuffer.get(encoded);
                        encodedAudioQueue.offer(encoded);
                        audioEncoder.releaseOutputBuffer(outputIndex, false);
                        continue;
                    }
                    // -2 is the output-format-changed code; the new format is only logged.
                    if (outputIndex == -2) {
                        Log.v(">>>", audioEncoder.getOutputFormat().toString());
                    }
                }
            }
        };
        audioEncoderThread.start();
    }

    /**
     * Picks the history screen by model. A legacy model opens the SD-card screen only when
     * needsConfigUpdate returns true and otherwise shows a no-SD-card toast. Other models open the
     * online playback screen. The device is passed as a one-item list under intentDevicesAction,
     * together with the FROM_LIVE_VIEW source tag.
     */
    final void openHistoricalVideos() {
        ArrayList<Device> list = new ArrayList<>();
        list.add(device);
        Intent intent = new Intent();
        if (DoorbellApplication.isLegacyModel(device.getModel())) {
            if (!DoorbellApplication.needsConfigUpdate(this, device)) {
                Toast.makeText(this, R.string.device_no_sdCard, Toast.LENGTH_LONG).show();
                return;
            }
            intent.setClass(this, HistoricalVideosSupportSDCardPro.class);
        } else {
            intent.setClass(this, HistoricalVideosForPlayOnline.class);
        }
        intent.putParcelableArrayListExtra(DoorbellApplication.intentDevicesAction, list);
        intent.putExtra("FROM_WHERE", "FROM_LIVE_VIEW");
        startActivity(intent);
    }

    /**
     * Sends each encoded talk-back frame as its own UDP datagram to peerAddress on speakPort, from
     * a socket this thread creates. Each datagram carries a 12-byte header that
     * PacketParser.writeHeader fills with the timestamp, the sequence number and payload type 98.
     * The loop polls the queue with no pause and closes its socket when it exits.
     */
    private void startSpeakSending(int speakPort) {
        speakSenderThread = new Thread() {
            @Override
            public void run() {
                DatagramSocket socket = createSocket();
                int sequence = 1;
                int timestamp = 0;
                while (true) {
                    if (!relayMode && !p2pMode || AppActivityManager.getInstance().getTopActivity() == null
                            || !(AppActivityManager.getInstance().getTopActivity() instanceof LiveView)) {
                        speakSending = false;
                        encodedAudioQueue.clear();
                        if (socket != null) {
                            socket.close();
                        }
                        return;
                    }
                    if (speaking && voiceOn) {
                        byte[] encoded = encodedAudioQueue.poll();
                        if (encoded != null && encoded.length > 0) {
                            try {
                                // 12 bytes are left in front for the packet header
                                byte[] packetData = new byte[encoded.length + 12];
                                System.arraycopy(encoded, 0, packetData, 12, encoded.length);
                                PacketParser.writeHeader(packetData, timestamp, sequence, 98);
                                socket.send(new DatagramPacket(packetData, packetData.length, peerAddress, speakPort));
                                // The timestamp advances by 320 per frame whatever the sample
                                // rate, so after three frames it is 960. The sequence number
                                // starts at 1 and goes up by one per sent frame.
                                timestamp += 320;
                                if (timestamp > Integer.MAX_VALUE) {
                                    timestamp = 0;
                                }
                                sequence++;
                                sequence = (short) sequence;
                                if (sequence > 32767) {
                                    sequence = 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        speakSenderThread.start();
        // The flag is set after the thread starts; nothing in the loop reads it.
        speakSending = true;
    }

    /**
     * Handles two kinds of intent. With DEVICE_EXTRA the device comes in the intent and a wakeup
     * is requested, so streaming starts later from the wakeup broadcast. With sn the device is
     * looked up in the app's list, and an intent that already holds a wakeup result schedules
     * startWork. It returns true only when it has called finish because the device list is empty
     * or the SN is not in it.
     */
    private boolean handleIntent(Intent intent) {
        if (intent.hasExtra("DEVICE_EXTRA")) {
            device = (Device) intent.getParcelableExtra("DEVICE_EXTRA");
            // Models whose name contains via use 8 kHz audio. This must happen before startWork,
            // because the encoder, the AEC speaker and the decoder config all read sampleRate.
            if (device.getModel().toLowerCase(Locale.US).contains("via")) {
                isVia = true;
                sampleRate = 8000;
            }
            DeviceApi.requestWakeup(device.getSn());
        } else if (intent.hasExtra("sn")) {
            sn = intent.getStringExtra("sn");
            if (DoorbellApplication.devices == null || DoorbellApplication.devices.size() <= 0) {
                finish();
                return true;
            }
            Device wanted = new Device();
            wanted.setSn(sn);
            int index = DoorbellApplication.devices.indexOf(wanted);
            if (index >= 0) {
                device = DoorbellApplication.devices.get(index);
            }
            if (device == null) {
                finish();
                return true;
            }
            if (device.getModel().toLowerCase(Locale.US).contains("via")) {
                isVia = true;
                sampleRate = 8000;
            }
            wakeupErrNo = intent.getIntExtra("err_no", -1);
            // err_no of 0 or more means the intent carries a full wakeup result, so its address,
            // ports and key are copied the same way the wakeup broadcast copies them.
            if (wakeupErrNo >= 0) {
                peerIp = intent.getStringExtra("ip");
                intent.getStringExtra("area");
                wakeupType = intent.getStringExtra("wakeup_type");
                if (!TextUtils.isEmpty(wakeupType)) {
                    wakeupType = wakeupType.toUpperCase();
                }
                videoDataPort = intent.getIntExtra("video_port", 0);
                audioDataPort = intent.getIntExtra("audio_port", 0);
                rdPort = intent.getIntExtra("speak_port", 0);
                pkStr = intent.getStringExtra("pk");
                // Posted to the main handler, so startWork runs on the UI thread 650 ms after
                // this, once onCreate has returned.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startWork();
                    }
                }, 650L);
            }
        }
        return false;
    }

    /**
     * Called from the FrameBuffer's onSpsPps. It configures an H.264 decoder with the SPS as csd-0
     * and the PPS as csd-1 and renders straight onto the surface stored by surfaceCreated. 720×400
     * is only the starting size in the format. A thread then feeds frames from videoFrames and
     * renders each output, and setup errors are only printed.
     */
    private void startVideoDecoder(byte[] sps, byte[] pps) {
        try {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 720, 400);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            videoDecoder = MediaCodec.createDecoderByType("video/avc");
            videoDecoder.configure(format, surface, null, 0);
            videoDecoder.start();
            videoDecoding = true;
            videoDecoderThread = new Thread() {
                @Override
                public void run() {
                    int inputIndex = -1;
                    boolean queued = false;
                    long frameStart = 0L;
                    int frameCount = 0;
                    while (true) {
                        if (!relayMode && !p2pMode || AppActivityManager.getInstance().getTopActivity() == null
                                || !(AppActivityManager.getInstance().getTopActivity() instanceof LiveView)) {
                            break;
                        }
                        if (-1 == inputIndex) {
                            inputIndex = videoDecoder.dequeueInputBuffer(10000L);
                        }
                        if (inputIndex >= 0) {
                            // The loop's first check has already ruled out both modes being false.
                            // This branch is reached only if stopWork clears them between the two
                            // checks, and it queues an empty end-of-stream buffer so the output
                            // side ends the loop.
                            if (!relayMode && !p2pMode) {
                                videoDecoder.queueInputBuffer(inputIndex, 0, 0, 0L, 4);
                            } else if (videoFrames.size() > 0) {
                                // Frames are taken oldest first while holding videoFrameLock,
                                // which the listener also holds when appending.
                                videoFrameLock.lock();
                                Frame frame = videoFrames.get(0);
                                videoFrames.remove(0);
                                videoFrameLock.unlock();
                                if (frame != null) {
                                    byte[] data = frame.getData().array();
                                    videoDecoder.getInputBuffer(inputIndex).put(data);
                                    videoDecoder.queueInputBuffer(inputIndex, 0, data.length, frame.timestamp, frame.flags);
                                    inputIndex = -1;
                                    queued = true;
                                }
                                if (videoFrames.size() < 6) {
                                    videoFrames.size();
                                }
                                // Pauses 5 ms after each frame taken from the list before the
                                // output is polled.
                                try {
                                    Thread.sleep(5L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (!queued) {
                            continue;
                        }
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        int outputIndex = videoDecoder.dequeueOutputBuffer(info, 10000L);
                        if (outputIndex < 0) {
                            if (outputIndex == -3) {
                                continue;
                            }
                            // The first format change means decoded output is coming, so it
                            // switches the UI from loading to live.
                            if (outputIndex == -2) {
                                onVideoFormatChanged();
                                continue;
                            }
                            if (outputIndex == -1) {
                                continue;
                            }
                            AppLog.logWarning("VVV", "mediacodec onError " + outputIndex);
                            continue;
                        }
                        // End of stream leaves the loop without releasing this output buffer; the
                        // whole codec is released just below.
                        if (4 == info.flags) {
                            break;
                        }
                        // Empty outputs are released without rendering; the others are released
                        // with true, which renders them to the surface.
                        if (info.size == 0) {
                            videoDecoder.releaseOutputBuffer(outputIndex, false);
                            continue;
                        }
                        videoDecoder.releaseOutputBuffer(outputIndex, true);
                        // Only after a fast-stream event and while firstFrameDelay is still 0:
                        // shows the time from that event to this rendered frame.
                        if (fastStreamTime > 0L && firstFrameDelay == 0L) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppLog.logWarning(">>>Time view w =", "" + (System.currentTimeMillis() - startTime));
                                    firstFrameDelay = System.currentTimeMillis() - fastStreamReceivedAt;
                                    mInfoTime.setText(firstFrameDelay + "ms");
                                }
                            });
                        }
                        // Frame-rate window: frameStart is taken when the count is 0, and after
                        // the 15th frame the elapsed time is stored and the window restarts.
                        // Fifteen frames in 1000 ms gives timeFor15Frames = 1000.
                        if (++frameCount >= 15) {
                            timeFor15Frames = System.currentTimeMillis() - frameStart;
                            frameStart = 0L;
                            frameCount = 0;
                        }
                        if (frameCount == 0) {
                            frameStart = System.currentTimeMillis();
                        }
                    }
                    videoDecoding = false;
                    AppLog.logWarning("VVV", "开始释放videoDecoder");
                    videoDecoder.flush();
                    videoDecoder.stop();
                    videoDecoder.release();
                    videoDecoder = null;
                    AppLog.logWarning("VVV", "释放videoDecoder了");
                }
            };
            videoDecoderThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at most once per session. The device-heartbeat restart and reconnect set started back to
     * false. The order matters: the peer address is resolved before any thread sends to it, the
     * frame buffer exists before the receivers push packets into it, and the AEC speaker is
     * running before the encoder thread starts pulling echo-cancelled data from it.
     */
    private void startWork() {
        if (started) {
            return;
        }
        AppLog.logDebug(">>>wakeup startWork=", "startWork");
        started = Boolean.TRUE;
        // relayMode must be set before the threads start, because each one exits at once when
        // neither mode is set.
        relayMode = true;
        stopped = false;
        audioDecoderStarted = false;
        try {
            // If the lookup fails, none of the starts below run but started stays true, so nothing
            // retries until reconnect or a heartbeat restart clears it.
            peerAddress = InetAddress.getByName(peerIp);
            initFrameBuffer();
            startVideoReceiving(videoDataPort);
            startAudioReceiving(audioDataPort);
            startAECPlay();
            startAudioEncoder();
            startSpeakSending(rdPort);
            startStatsThread();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels both animators and sets them to null. onVideoFormatChanged shows and starts a dot
     * only when its animator exists, so once hidden the dots stay hidden for the life of this
     * screen.
     */
    private void hideLiveDot() {
        if (dotLandAnimator != null && dotLandAnimator.isRunning()) {
            dotLandAnimator.cancel();
        }
        dotLandAnimator = null;
        if (dotAnimator != null && dotAnimator.isRunning()) {
            dotAnimator.cancel();
        }
        dotAnimator = null;
        mLiveViewDot.setVisibility(View.GONE);
        mLiveViewDotLand.setVisibility(View.GONE);
    }

    /**
     * Ends the session. Callers use type 0 for the main screen, 1 for history, 2 for pause,
     * removal, busy, watch limit and format, 4 for OTA and 5 for the heartbeat restart. Types 4
     * and 5 skip the stopPreview request. Type 5 keeps the progress bar up; the others swap it for
     * a loading dialog. The rest of the teardown for the type runs in startStopWorker.
     */
    private void stopWork(int type) {
        AppLog.logWarning(">>>p2p", "stopWork: type=" + type);
        AppLog.logWarning(">>>p2p", "stopWork");
        // Type 2 gets past the stopped guard, so onPause still drops the P2P link and starts the
        // worker after an earlier stop.
        if (stopped && type != 2) {
            return;
        }
        stopped = true;
        if ((relayMode || p2pMode) && 4 != type && 5 != type) {
            DeviceApi.stopPreview(device.getSn());
        }
        if (type == 5) {
            if (mProgressBar != null && mProgressBar.getVisibility() != View.VISIBLE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            ProgressDialogUtil.showProgress(this, R.string.loading);
        }
        if (dotAnimator != null && dotAnimator.isRunning()) {
            dotAnimator.cancel();
        }
        if (dotLandAnimator != null && dotLandAnimator.isRunning()) {
            dotLandAnimator.cancel();
        }
        mLiveViewDot.setVisibility(View.GONE);
        mLiveViewDotLand.setVisibility(View.GONE);
        mAnswer.setEnabled(false);
        mVoice.setEnabled(false);
        mVoiceLand.setEnabled(false);
        mAnswerLand.setEnabled(false);
        // Clearing both modes makes every worker loop exit on its next check; the decoder threads
        // release their codecs on the way out.
        relayMode = false;
        p2pMode = false;
        rdSessionStarted = false;
        keepAliveStarted = false;
        voiceOn = false;
        speaking = false;
        audioDecoderStarted = false;
        // Drops the P2P link and this listener before the worker runs, so no more P2P data reaches
        // the FrameBuffer.
        P2PSession.getInstance(this).disconnectToPeer(device.getSn());
        P2PSession.getInstance(this).removeListener(this);
        startStopWorker(type);
    }

    /**
     * Each live view screen tears down with its own worker. This one is LiveView's.
     */
    void startStopWorker(int type) {
        new StopWorker(this, type).start();
    }

    /**
     * The layout of this screen. The other live views have their own, with their binder's ids.
     */
    int layoutId() {
        return R.layout.activity_live_view;
    }

    /**
     * For the screens whose binders give the talk buttons no click: talking lasts while the button
     * is held down and stops when it is let go. The touch is consumed, so a click only comes
     * without a touch (keyboard, accessibility), and it switches talking on or off.
     */
    void holdToTalk(View button) {
        button.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && !speaking
                    || (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && speaking) {
                toggleSpeak();
            }
            return true;
        });
        button.setOnClickListener(v -> toggleSpeak());
    }

    /**
     * Must run before setContentView, because requestFeature throws once content has been set. On
     * API 21 and later it sets the window flags and system UI visibility and gives the status bar
     * color 0, which is transparent.
     */
    private void setupWindow() {
        Window window = getWindow();
        window.requestFeature(1);
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(201326592);
            window.getDecorView().setSystemUiVisibility(1280);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(0);
        }
    }

    /**
     * Every 2 seconds (20 ticks of 100 ms) it works out throughput from the byte counters, builds
     * the speed and debug texts, and posts them to the UI thread. Each interval's readings become
     * the baseline for the next.
     */
    private void startStatsThread() {
        statsRunning = true;
        statsThread = new Thread() {
            @Override
            public void run() {
                long lastVideoBytes = videoBytes;
                long lastAudioBytes = audioBytes;
                int elapsed = 0;
                while (true) {
                    if (!relayMode && !p2pMode || AppActivityManager.getInstance().getTopActivity() == null
                            || !(AppActivityManager.getInstance().getTopActivity() instanceof LiveView)) {
                        statsRunning = false;
                        return;
                    }
                    try {
                        Thread.sleep(100L);
                        elapsed += 100;
                        if (elapsed < 2000) {
                            continue;
                        }
                        long videoDelta = videoBytes - lastVideoBytes;
                        long audioDelta = audioBytes - lastAudioBytes;
                        long seconds = elapsed / 1000;
                        // Combined KB/s over the two-second window: 400 KB of video plus 20 KB of
                        // audio is 430,080 bytes, and 430,080 / 1024 / 2 = 210. A negative
                        // difference, which occurs when a receive thread resets its counter, is
                        // clamped to 0 for the total only.
                        long speed = (videoDelta + audioDelta) / 1024L / seconds;
                        if (speed < 0L) {
                            speed = 0L;
                        }
                        netSpeed = speed + "KB/S";
                        long videoSpeed = videoDelta / 1024L / seconds;
                        long audioSpeed = audioDelta / 1024L / seconds;
                        videoStats = "收到的视频包数:" + videoPackets + "  总大小:" + videoBytes / 1024L
                                + "KB  平均速度:" + videoSpeed + "KB/S";
                        audioStats = "收到的音频包数:" + audioPackets + "  总大小:" + audioBytes / 1024L
                                + "KB  平均速度:" + audioSpeed + "KB/S";
                        // modeText keeps its last value when neither mode is set, but in that case
                        // the loop has already exited.
                        if (relayMode) {
                            modeText = "模式：Relay";
                        } else if (p2pMode) {
                            modeText = "模式：P2P";
                        }
                        natInfo = "DEV nat type:" + devNatType + "  APK nat type:" + apkNatType + " (-2表示暂未获取到)";
                        timingInfo = "wake Up时间：" + wakeupTime + "\nPreview Start时间：" + previewTime
                                + "\nFast Stream时间：" + fastStreamTime + "\n收到Fast Stream到预览出来时间：" + firstFrameDelay
                                + "\n";
                        debugInfo = modeText + "\n" + timingInfo + "\n" + deviceVideoInfo + "\n" + videoStats + "\n"
                                + deviceAudioInfo + "\n" + audioStats + "\n" + natInfo + "\nmcu_powerup_time:"
                                + mcuPowerupTime + "\nnetwork_status:" + networkStatus + "\nNat type:"
                                + P2PSession.getInstance(LiveView.this).getNatType() + "\nAPK ID:"
                                + DoorbellApplication.getUuid();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(netSpeed)) {
                                    mNetSpeed.setText(netSpeed);
                                    mNetSpeedL.setText(netSpeed);
                                }
                                if (!TextUtils.isEmpty(debugInfo)) {
                                    mDebugInfoTV.setText(debugInfo);
                                }
                                if (relayMode) {
                                    mInfoModel.setText("Relay");
                                } else if (p2pMode) {
                                    mInfoModel.setText("P2P");
                                }
                                AppLog.logWarning(">>>mInfoRate=", "mInfoRate=" + 15.0F / (timeFor15Frames / 1000.0F)
                                        + "_timeFor15Frame=" + timeFor15Frames);
                                int fps = 0;
                                // fps is 15 divided by the seconds for 15 frames, rounded half up
                                // (BigDecimal rounding mode 4).
                                if (timeFor15Frames > 0L) {
                                    fps = new BigDecimal(15.0 / (timeFor15Frames / 1000.0)).setScale(0, 4).intValue();
                                }
                                // Reset after each read, so a stalled decoder shows an empty rate
                                // instead of an old one.
                                timeFor15Frames = 0L;
                                if (fps == 0) {
                                    mInfoRate.setText("");
                                } else {
                                    // The value is multiplied by 1.8, capped at 30, and anything
                                    // below 12 is shown as 15. 1250 ms gives 12, then 21.6, shown
                                    // as 21 fps; 3000 ms gives 5, then 9, shown as 15 fps.
                                    int shownFps = (int) (fps * 1.8);
                                    if (shownFps > 30) {
                                        shownFps = 30;
                                    }
                                    int rate = shownFps < 12 ? 15 : shownFps;
                                    mInfoRate.setText(rate + "fps");
                                }
                                if (!TextUtils.isEmpty(wakeupCount) && !wakeupCount.equals("-")) {
                                    wakeupCountTV.setText("" + wakeupCount);
                                }
                            }
                        });
                        lastVideoBytes = videoBytes;
                        lastAudioBytes = audioBytes;
                        elapsed = 0;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        statsThread.start();
    }

    /**
     * Reads the stored DeviceInfo for this SN and changes nothing when none is stored. It shows
     * battery and Wi-Fi, offers to format the card when its numbers call for it, and for legacy
     * models shows the no-SD-card notice when needsConfigUpdate returns false.
     */
    private void refreshDeviceInfo() {
        DeviceInfo deviceInfo = DeviceStore.getDeviceInfo(this, device.getSn());
        if (deviceInfo != null) {
            mBatteryImg.setImageResource(AppUtils.getBatteryIcon(deviceInfo.getBatteryLevel()));
            if (deviceInfo.getBatteryLevel() != DoorbellApplication.batteryUnknown) {
                mBatteryTV.setText(AppUtils.getBatteryPercent(deviceInfo.getBatteryLevel()) + "%");
            }
            mWifiSingle.setImageResource(AppUtils.getWifiSignalIcon(deviceInfo.getRssi()));
            mSpeedPB.setText(deviceInfo.getRssi() + "dBm");
            // At -64 dBm or weaker the weak-signal tip appears once per screen for 20 seconds,
            // unless the cloud-storage notice is showing. Any later refresh takes the else branch
            // and hides the tip, even before the timer.
            if (deviceInfo.getRssi() <= -64 && !wifiTipsShown && mCouldStorgeDisable.getVisibility() != View.VISIBLE) {
                mWiFiSingleTips.setVisibility(View.VISIBLE);
                wifiTipsShown = true;
                handler.postDelayed(() -> hideWifiTips(), 20000L);
            } else {
                mWiFiSingleTips.setVisibility(View.GONE);
            }
            AppLog.logInfo(">>>:sd", "deviceInfo.getTFFreeSpace()=" + deviceInfo.getTFFreeSpace()
                    + "___deviceInfo.getTFVolume()=" + deviceInfo.getTFVolume());
            // Free space larger than total volume is the condition for offering to format, and
            // only when the device has its TF card enabled.
            if (deviceInfo.getTFFreeSpace() > deviceInfo.getTFVolume() && device.isTfCardEnabled()) {
                showSdCardDialog();
            }
            if (DoorbellApplication.isLegacyModel(device.getModel())) {
                if (!DoorbellApplication.needsConfigUpdate(this, device)) {
                    mWiFiSingleTips.setVisibility(View.GONE);
                    mCouldStorgeDisable.setVisibility(View.VISIBLE);
                    mCouldStorgeDisable.setClickable(false);
                    mCouldStorgeDisable.setText(R.string.device_no_sdCard_tips);
                    // The notice replaces the live dot permanently, as hideLiveDot drops the
                    // animators.
                    hideLiveDot();
                } else {
                    mCouldStorgeDisable.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * There are two paths. With kcp enabled, each raw datagram goes into a StreamSession:
     * onReceive gets the reassembled data to parse and buffer, and onOutput sends session data
     * back through the audio socket. Without kcp, datagrams starting with 0x80 are parsed
     * directly. Audio is buffered only while voice is on, but bytes are counted either way.
     */
    private void startAudioReceiving(int audioPort) {
        audioReceiving = true;
        if (DoorbellApplication.kcpEnabled) {
            audioSession = new StreamSession(device.getSn(), new StreamSession.DataSessionListener() {
                @Override
                public void onReceive(String udid, byte[] data, int length) {
                    if (data != null && data.length >= 1) {
                        if (relayMode) {
                            PacketParser audioPacket = PacketParser.parse(data, pkStr);
                            if (audioPacket != null) {
                                if (voiceOn) {
                                    frameBuffer.addPacket(audioPacket);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onOutput(byte[] data, int length) {
                    if (relayMode) {
                        try {
                            DatagramPacket packet = new DatagramPacket(data, data.length, peerAddress, audioPort);
                            audioDataSocket.send(packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        audioReceiveThread = new Thread() {
            @Override
            public void run() {
                // createSocket gives a 100 ms receive timeout, so the loop checks its exit
                // condition and the sync timer at least that often.
                audioDataSocket = createSocket();
                long lastSendTime = 0L;
                audioBytes = 0L;
                audioPackets = 0;
                // A datagram longer than 1600 bytes is cut to 1600 by DatagramPacket.
                byte[] audioBuffer = new byte[1600];
                while (relayMode && AppActivityManager.getInstance().getTopActivity() != null
                        && AppActivityManager.getInstance().getTopActivity() instanceof LiveView) {
                    long now = System.currentTimeMillis();
                    // A sync goes out on the first pass, when lastSendTime is 0, and every 2
                    // seconds after that. A failed send still moves the timer forward, so it is
                    // not retried on every pass.
                    if (2000L <= now - lastSendTime) {
                        try {
                            sendSyncPacket(audioPort, audioDataSocket, 2);
                            lastSendTime = now;
                        } catch (IOException e) {
                            lastSendTime = now;
                            continue;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            lastSendTime = now;
                            continue;
                        }
                    }
                    try {
                        DatagramPacket packet = new DatagramPacket(audioBuffer, 1600, peerAddress, audioPort);
                        audioDataSocket.receive(packet);
                        int length = packet.getLength();
                        byte[] readData = packet.getData();
                        if (readData != null) {
                            // The data is copied out because the receive buffer is reused by the
                            // next receive.
                            byte[] audioData = new byte[length];
                            System.arraycopy(readData, 0, audioData, 0, length);
                            if (DoorbellApplication.kcpEnabled) {
                                audioSession.input(audioData, length);
                                audioBytes += (long) length;
                                audioPackets++;
                                continue;
                            }
                            // -128 is 0x80 as a signed byte; datagrams with any other first byte
                            // are ignored on the direct path.
                            if (readData[0] == -128) {
                                PacketParser audioPacket = PacketParser.parse(audioData, pkStr);
                                if (audioPacket != null) {
                                    if (voiceOn) {
                                        frameBuffer.addPacket(audioPacket);
                                    }
                                    audioBytes += (long) length;
                                    audioPackets++;
                                }
                            }
                        }
                    } catch (IOException e) {
                        // receive timeout; keep polling
                    }
                }
                // The socket is closed here on the thread that owns it.
                audioReceiving = false;
                audioSession = null;
                if (audioDataSocket != null) {
                    audioDataSocket.close();
                }
            }
        };
        audioReceiveThread.start();
    }

    /**
     * Works like startAudioReceiving on the video port, except that video packets are buffered
     * whatever voiceOn is. The first datagram received also starts the RD session heartbeat, the
     * RD session receiver on a new socket, and the keep-alive thread.
     */
    private void startVideoReceiving(int videoPort) {
        videoReceiving = true;
        if (DoorbellApplication.kcpEnabled) {
            videoSession = new StreamSession(device.getSn(), new StreamSession.DataSessionListener() {
                @Override
                public void onReceive(String udid, byte[] data, int length) {
                    if (data != null && data.length >= 1) {
                        if (relayMode) {
                            PacketParser videoPacket = PacketParser.parse(data, pkStr);
                            if (videoPacket != null) {
                                frameBuffer.addPacket(videoPacket);
                            }
                        }
                    }
                }

                @Override
                public void onOutput(byte[] data, int length) {
                    if (relayMode) {
                        try {
                            DatagramPacket packet = new DatagramPacket(data, data.length, peerAddress, videoPort);
                            videoDataSocket.send(packet);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        videoReceiveThread = new Thread() {
            @Override
            public void run() {
                videoDataSocket = createSocket();
                videoReceiveStartTime = 0L;
                videoBytes = 0L;
                videoPackets = 0;
                byte[] videoBuffer = new byte[1600];
                long lastSendTime = 0L;
                while (relayMode && AppActivityManager.getInstance().getTopActivity() != null
                        && AppActivityManager.getInstance().getTopActivity() instanceof LiveView) {
                    long now = System.currentTimeMillis();
                    if (2000L <= now - lastSendTime) {
                        try {
                            sendSyncPacket(videoPort, videoDataSocket, 1);
                            lastSendTime = now;
                        } catch (IOException e) {
                            lastSendTime = now;
                            continue;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            lastSendTime = now;
                            continue;
                        }
                    }
                    try {
                        // Stamped once, before the first receive of the session.
                        if (videoReceiveStartTime == 0L) {
                            videoReceiveStartTime = System.currentTimeMillis();
                        }
                        DatagramPacket packet = new DatagramPacket(videoBuffer, 1600, peerAddress, videoPort);
                        videoDataSocket.receive(packet);
                        int length = packet.getLength();
                        byte[] readData = packet.getData();
                        if (readData != null) {
                            byte[] videoData = new byte[length];
                            System.arraycopy(readData, 0, videoData, 0, length);
                            if (DoorbellApplication.kcpEnabled) {
                                videoSession.input(videoData, length);
                                videoBytes += (long) length;
                                videoPackets++;
                            } else if (videoData[0] == -128) {
                                PacketParser videoPacket = PacketParser.parse(videoData, pkStr);
                                if (videoPacket != null) {
                                    frameBuffer.addPacket(videoPacket);
                                    videoBytes += (long) length;
                                    videoPackets++;
                                }
                            }
                        }
                        // Runs only after a receive returned data, since a timeout jumps to the
                        // catch. stopWork clears both flags so the next session starts these
                        // threads again.
                        if (!rdSessionStarted) {
                            rdSessionStarted = true;
                            rdSessionSocket = createSocket();
                            startHeartbeat(rdSessionSocket, rdPort);
                            startRdReceiving(rdSessionSocket, rdPort);
                        }
                        if (!keepAliveStarted) {
                            keepAliveStarted = true;
                            startKeepAlive();
                        }
                    } catch (IOException e) {
                        // receive timeout; keep polling
                    }
                }
                videoReceiving = false;
                videoSession = null;
                if (videoDataSocket != null) {
                    videoDataSocket.close();
                }
            }
        };
        videoReceiveThread.start();
    }

    /**
     * Shows the name, the alias when set, and the cached preview image. The cached file starts
     * with the 8 ASCII bytes LiveHome and is followed by the JPEG that saveSnapshot wrote. A
     * 50,008-byte file therefore decodes 50,000 bytes from offset 8. If decoding fails the
     * background keeps its layout image.
     */
    private void loadDeviceHeader() {
        mTitle.setText(device.getName());
        if (!TextUtils.isEmpty(device.getAlias())) {
            mDeviceAlias.setText(device.getAlias());
            mDeviceAlias.setVisibility(View.VISIBLE);
        }
        String correctFile = AppUtils.getCachePath(this) + AppConstants.liveHomePath + device.getSn() + ".livehome";
        if (new File(correctFile).exists()) {
            byte[] fileBytes = AppUtils.readFile(correctFile);
            byte[] livehome = "LiveHome".getBytes();
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(fileBytes, livehome.length, fileBytes.length - livehome.length);
                if (bitmap != null) {
                    mPlayBackground.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                // the cached preview image is optional
            }
        } else {
            mPlayBackground.setImageResource(R.mipmap.view_default);
        }
        // Resolution 0 shows the 720 icon; any other value shows 1080.
        mPreviewResolution.setImageResource(device.getResolution() == 0 ? R.mipmap.preview_r_720
                : R.mipmap.preview_r_1080);
    }

    /**
     * Called from the decoder thread on a format change. On the UI thread it enables voice and
     * hides the spinner; 500 ms later it enables the talk buttons, removes the placeholder image,
     * and starts the blinking dots if their animators still exist.
     */
    private void onVideoFormatChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVoice.setEnabled(true);
                mVoiceLand.setEnabled(true);
                mProgressBar.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnswer.setEnabled(true);
                        mAnswerLand.setEnabled(true);
                        mPlayBackground.setVisibility(View.GONE);
                        mAnswer.setBackgroundResource(R.mipmap.live_view_speak_off);
                        mAnswerLand.setBackgroundResource(R.mipmap.live_view_call_off);
                        if (dotAnimator != null) {
                            mLiveViewDot.setVisibility(View.VISIBLE);
                            dotAnimator.start();
                        } else {
                            mLiveViewDot.setVisibility(View.GONE);
                        }
                        if (dotLandAnimator != null) {
                            mLiveViewDotLand.setVisibility(View.VISIBLE);
                            dotLandAnimator.start();
                        } else {
                            mLiveViewDotLand.setVisibility(View.GONE);
                        }
                    }
                }, 500L);
            }
        });
    }

    /**
     * Creates an AMR-WB encoder at 16 kHz or an AMR-NB (audio/3gpp) encoder otherwise, with one
     * channel at the configured bitrate. max-input-size 1280 covers the 640- and 320-byte chunks
     * the encoder thread queues. Configure flag 1 makes it an encoder. It returns false after
     * logging if anything throws.
     */
    private boolean initAudioEncoder() {
        try {
            if (sampleRate == 16000) {
                audioEncoder = MediaCodec.createEncoderByType("audio/amr-wb");
            } else {
                audioEncoder = MediaCodec.createEncoderByType("audio/3gpp");
            }
            MediaFormat format = new MediaFormat();
            if (sampleRate == 16000) {
                format.setString("mime", "audio/amr-wb");
            } else {
                format.setString("mime", "audio/3gpp");
            }
            format.setInteger("sample-rate", sampleRate);
            format.setInteger("channel-count", 1);
            format.setInteger("bitrate", bitrate);
            format.setInteger("max-input-size", 1280);
            audioEncoder.configure(format, null, null, 1);
            audioEncoder.start();
            return true;
        } catch (Exception e) {
            AppLog.logDebug("VVV", "init encoder failed.");
            e.printStackTrace();
            return false;
        }
    }

    private void initDotAnimators() {
        // Alpha 1 → 0 → 1 over 1.2 seconds, repeated without end (-1) and reversing each cycle
        // (mode 2). The listeners do nothing.
        dotAnimator = ObjectAnimator.ofFloat(mLiveViewDot, "alpha", new float[]{1.0F, 0.0F, 1.0F});
        dotAnimator.setRepeatCount(-1);
        dotAnimator.setRepeatMode(2);
        dotAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        dotAnimator.setDuration(1200L);
        dotLandAnimator = ObjectAnimator.ofFloat(mLiveViewDotLand, "alpha", new float[]{1.0F, 0.0F, 1.0F});
        dotLandAnimator.setRepeatCount(-1);
        dotLandAnimator.setRepeatMode(2);
        dotLandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        dotLandAnimator.setDuration(1200L);
    }

    /**
     * Connects the FrameBuffer callbacks. The first audio frame of a session creates the AAC
     * decoder unless the session has stopped, each video frame is appended to videoFrames under
     * the lock, and the SPS and PPS create the video decoder. The remaining callbacks do nothing.
     */
    private void initFrameBuffer() {
        frameBuffer = new FrameBuffer();
        frameBuffer.setFrameListener(new FrameBuffer.FrameListener() {
            @Override
            public void onAudioFrame(Frame audioFrame) {
                if (!audioDecoderStarted && !stopped) {
                    // AAC decoder configuration for the stream's sample rate
                    byte[] audioConfig = new byte[2];
                    if (sampleRate == 16000) {
                        audioConfig[0] = 0x14;
                        audioConfig[1] = 0x08;
                    } else {
                        audioConfig[0] = 0x15;
                        audioConfig[1] = (byte) 0x88;
                    }
                    startAudioDecoder(audioConfig);
                    audioDecoderStarted = true;
                }
            }

            @Override
            public void onVideoFrame(Frame videoFrame) {
                videoFrameLock.lock();
                List<Frame> frames = videoFrames;
                if (frames != null && videoFrame != null) {
                    frames.add(videoFrame);
                }
                videoFrameLock.unlock();
            }

            @Override
            public void onSpsPps(byte[] sps, byte[] pps) {
                AppLog.logWarning("VVV", "sps: " + FrameBuffer.toHexString(sps, sps.length));
                AppLog.logWarning("VVV", "pps: " + FrameBuffer.toHexString(pps, pps.length));
                startVideoDecoder(sps, pps);
            }

            @Override
            public void onFrameDropped(Frame frame) {
            }

            @Override
            public void onKeyFrame(Frame frame) {
            }

            @Override
            public void onFrameLost(Frame frame) {
            }

            @Override
            public void onFrameTimeout(Frame frame) {
            }
        });
    }

    /**
     * Adds the SN to aliasList, which onDestroy clears, starts the timing clock, and applies the
     * layout for the current orientation. An undefined orientation only logs the keyboard state.
     */
    private void initOrientation() {
        DoorbellApplication.aliasList.add(device.getSn());
        startTime = System.currentTimeMillis();
        Configuration newConfig = getResources().getConfiguration();
        int ori = newConfig.orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            AppLog.logInfo("<<<:", "orientation=横屏");
            applyOrientation(newConfig);
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            AppLog.logInfo("<<<:", "orientation=竖屏");
            applyOrientation(newConfig);
        } else {
            int hardKeyboardHidden = newConfig.hardKeyboardHidden;
            if (hardKeyboardHidden == 1) {
                AppLog.logInfo("<<<:", "orientation=键盘没关闭。屏幕方向为横屏");
            } else if (hardKeyboardHidden == 2) {
                AppLog.logInfo("<<<:", "orientation=//键盘关闭。屏幕方向为竖屏");
            }
        }
    }

    /**
     * Sets the initial 16:9 play-area height and saves the surface when it is created.
     * startVideoDecoder configures the codec with whatever surface holds at that moment.
     */
    private void initSurface() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        layoutParams.height = ScreenUtils.getScreenSize(this)[0] * 9 / 16;
        mPlayViews.setLayoutParams(layoutParams);
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.v("VVV", "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.v("VVV", "surfaceCreated");
                surface = holder.getSurface();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.v("VVV", "surfaceDestroyed");
            }
        });
    }

    /**
     * finish leads to onDestroy, which opens the live view for pendingDevice.
     */
    private void onAcceptNewEvent(Device eventDevice, DialogInterface dialog, int which) {
        sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
        pendingDevice = eventDevice;
        newEventDialog.dismiss();
        finish();
    }

    private void onIgnoreNewEvent(DialogInterface dialog, int which) {
        sendBroadcast(new Intent("TO_DISMISS_NEW_EVENT_DIALOG"));
        newEventDialog.dismiss();
    }

    /**
     * Uses 0 for models reported by isNoAecDelayModel and 400 for the rest, passed with 1 and
     * sampleRate to the speaker. Its own player and recorder are disabled, so it is fed and read
     * only through enqueueFarendData and dequeueAECData.
     */
    private void startAECPlay() {
        int delay = DoorbellApplication.isNoAecDelayModel(device.getModel()) ? 0 : 400;
        aecSpeaker = new EZAECSpeaker(1, sampleRate, delay);
        aecSpeaker.disableSLPlayer(true);
        aecSpeaker.disableSLRecorder(true);
        aecSpeaker.start();
    }

    /**
     * Stops and releases the speaker, then sets the field to null. An exception is only printed.
     */
    final void stopAECPlay() {
        ReentrantLock lock = new ReentrantLock();
        try {
            lock.lock();
            EZAECSpeaker speaker = aecSpeaker;
            if (speaker != null) {
                speaker.stop();
                aecSpeaker.release();
                aecSpeaker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    private void hideWifiTips() {
        mWiFiSingleTips.setVisibility(View.GONE);
    }

    /**
     * Once a second (10 ticks of 100 ms) it tries one receive on the RD socket; with the 100 ms
     * timeout an empty second only logs the timeout. A datagram starting with { is parsed as JSON
     * holding the device's send counters, which become the device lines of the debug text.
     */
    private void startRdReceiving(DatagramSocket socket, int port) {
        Thread thread = rdReceiveThread = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[1600];
                int elapsed = 0;
                while (true) {
                    if (!relayMode && !p2pMode || AppActivityManager.getInstance().getTopActivity() == null
                            || !(AppActivityManager.getInstance().getTopActivity() instanceof LiveView)) {
                        rdReceiving = false;
                        return;
                    }
                    try {
                        Thread.sleep(100L);
                        elapsed += 100;
                        if (elapsed >= 1000) {
                            elapsed = 0;
                            DatagramPacket packet = new DatagramPacket(buffer, 1600, peerAddress, port);
                            socket.receive(packet);
                            byte[] data = packet.getData();
                            byte[] firstByte = {data[0]};
                            if (new String(firstByte).equals("{")) {
                                JSONObject object = new JSONObject(new String(data));
                                AppLog.logWarning("VVV", ">>数据 RDSession 收到的=" + object.toString());
                                AppLog.logWarning(">>>:RDSession:", ">>RDSession receive jsonObject=" + object.toString());
                                // A missing counter key throws JSONException, which is logged and
                                // skips the rest of this datagram, including the cloud-storage
                                // check.
                                long videoPacketCount = object.getLong("video_packets");
                                int videoSpeed = object.getInt("video_data_speed");
                                long videoData = object.getLong("video_data");
                                long audioPacketCount = object.getLong("audio_packets");
                                int audioSpeed = object.getInt("audio_data_speed");
                                long audioData = object.getLong("audio_data");
                                // For non-legacy models, 0 shows the cloud-storage notice and -1
                                // shows it with the stopped-service text. Either one hides the
                                // live dot and the Wi-Fi tip, but only if the notice is not
                                // already showing.
                                if (object.has("could_storge_disable")) {
                                    int cloudStorageDisable = object.getInt("could_storge_disable");
                                    if (!DoorbellApplication.isLegacyModel(device.getModel())) {
                                        if (cloudStorageDisable == 0) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mCouldStorgeDisable.getVisibility() != View.VISIBLE) {
                                                        mCouldStorgeDisable.setVisibility(View.VISIBLE);
                                                        hideLiveDot();
                                                        if (mWiFiSingleTips.getVisibility() == View.VISIBLE) {
                                                            mWiFiSingleTips.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            });
                                        } else if (cloudStorageDisable == -1) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mCouldStorgeDisable.getVisibility() != View.VISIBLE) {
                                                        mCouldStorgeDisable.setText(R.string.preview_oss_stop_tips);
                                                        mCouldStorgeDisable.setVisibility(View.VISIBLE);
                                                        hideLiveDot();
                                                        if (mWiFiSingleTips.getVisibility() == View.VISIBLE) {
                                                            mWiFiSingleTips.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                                deviceVideoInfo = "设备推送视频信息:packets=" + videoPacketCount + "  总大小:"
                                        + videoData / 1024L + "KB  速度:" + videoSpeed + "KB/s";
                                deviceAudioInfo = "设备推送音频信息:packets=" + audioPacketCount + "  总大小:"
                                        + audioData / 1024L + "KB  速度:" + audioSpeed + "KB/s";
                            }
                        }
                    } catch (InterruptedException | IOException | JSONException e) {
                        AppLog.logException(e);
                    }
                    rdReceiving = false;
                }
            }
        };
        rdReceiving = true;
        thread.start();
    }

    /**
     * Decodes the latest video frame from the FrameBuffer into a bitmap and writes it as a
     * quality-100 JPEG, replacing any existing file. For the gallery it also broadcasts a
     * media-scan request and, 500 ms later, hides the spinner and toasts when the save worked.
     * Otherwise it writes the LiveHome-prefixed form that loadDeviceHeader reads back. It runs on
     * the thread started by takeScreenshot.
     */
    final void saveSnapshot(String path, boolean toGallery, int inSampleSize) {
        screenshotSaved = false;
        FrameBuffer buffer = frameBuffer;
        if (buffer == null) {
            return;
        }
        Frame frame = buffer.getLastVideoFrame();
        if (frame != null) {
            Bitmap bitmap = EZMediaUtils.decodeFrameWithData(frame.getData().array());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()), null, options);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream fileStream = new FileOutputStream(file)) {
                if (toGallery) {
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileStream)) {
                        fileStream.flush();
                        fileStream.close();
                    }
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.fromFile(file));
                    sendBroadcast(intent);
                    screenshotSaved = true;
                } else {
                    // The 8 bytes of LiveHome are written ahead of the JPEG, and loadDeviceHeader
                    // skips exactly that many.
                    byte[] header = new String("LiveHome").getBytes();
                    byte[] jpeg = stream.toByteArray();
                    int length = jpeg.length;
                    byte[] content = new byte[header.length + length];
                    System.arraycopy(header, 0, content, 0, header.length);
                    System.arraycopy(jpeg, 0, content, header.length, length);
                    fileStream.write(content);
                    fileStream.flush();
                    fileStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (toGallery) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    if (screenshotSaved) {
                        Toast.makeText(LiveView.this, R.string.preiview_screenshot, Toast.LENGTH_LONG).show();
                    }
                }
            }, 500L);
        }
    }

    /**
     * Requested orientation 0 is landscape and 1 is portrait, so this flips between them;
     * goFullScreen does the same.
     */
    @OnClick(R.id.exit_full_screen)
    @SuppressLint("SourceLockedOrientationActivity")
    void ExitFullScreen() {
        if (getRequestedOrientation() == 0) {
            setRequestedOrientation(1);
        } else {
            setRequestedOrientation(0);
        }
    }

    /**
     * Cycles 10 → 40 → 60 → 10, sends the new level to the device, and then redraws both icons
     * through setLedLevel.
     */
    void switchLedLevel() {
        int level = ledLevel;
        if (level <= 10) {
            DeviceApi.setLedLevel(device.getSn(), 40);
            ledLevel = 40;
        } else if (level <= 40) {
            DeviceApi.setLedLevel(device.getSn(), 60);
            ledLevel = 60;
        } else {
            DeviceApi.setLedLevel(device.getSn(), 10);
            ledLevel = 10;
        }
        setLedLevel(ledLevel);
    }

    /**
     * Portrait and landscape use different system UI flags; both keep the status bar color at 0.
     */
    void setFullScreenUi(boolean isVertical) {
        if (isVertical) {
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(0);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(4100);
            getWindow().setStatusBarColor(0);
        }
    }

    /**
     * Flips playback of device audio and its icons. While it is off, received audio packets are
     * not buffered and talk-back is not sent.
     */
    void toggleVoice() {
        voiceOn = !voiceOn;
        Drawable drawable = getResources()
                .getDrawable(voiceOn ? R.mipmap.live_view_voice_on : R.mipmap.live_view_voice_off);
        mVoice.setBackground(drawable);
        mVoiceLand.setImageResource(voiceOn ? R.mipmap.live_view_land_voice_on : R.mipmap.live_view_land_voice_off);
    }

    @OnClick(R.id.live_view_speak_land)
    void answerLand() {
        toggleSpeak();
    }

    @OnClick(R.id.live_view_speak_porit)
    void answerPorit() {
        toggleSpeak();
    }

    @OnClick(R.id.backButton)
    void backOnClick() {
        finish();
    }

    /**
     * Flips speaking locally first and updates the icons, then asks the device to start or stop. A
     * refused start comes back as ACTION_DEVICE_SPEAK_START with a negative err_no, and the
     * receiver then resets speaking.
     */
    void toggleSpeak() {
        if (speakBusy) {
            Toast.makeText(this, R.string.preview_speak_busy, Toast.LENGTH_LONG).show();
            return;
        }
        speaking = !speaking;
        mAnswer.setBackgroundResource(speaking ? R.mipmap.live_view_speak_on : R.mipmap.live_view_speak_off);
        mAnswerLand.setBackgroundResource(speaking ? R.mipmap.live_view_call : R.mipmap.live_view_call_off);
        if (speaking) {
            DeviceApi.startSpeak(device.getSn());
        } else {
            DeviceApi.stopSpeak(device.getSn());
        }
    }

    @OnClick(R.id.full_screen)
    @SuppressLint("SourceLockedOrientationActivity")
    void goFullScreen() {
        if (getRequestedOrientation() == 0) {
            setRequestedOrientation(1);
        } else {
            setRequestedOrientation(0);
        }
    }

    /**
     * Outside a session it opens history directly. During a session it only stops with type 1,
     * after the same SD-card check openHistoricalVideos makes.
     */
    @OnClick(R.id.button_up)
    void goHistoricalEvents() {
        if (!relayMode && !p2pMode) {
            openHistoricalVideos();
        } else {
            if (DoorbellApplication.isLegacyModel(device.getModel())
                    && !DoorbellApplication.needsConfigUpdate(this, device)) {
                Toast.makeText(this, R.string.device_no_sdCard, Toast.LENGTH_LONG).show();
                return;
            }
            stopWork(1);
        }
    }

    /**
     * Outside a session it opens the main screen with this device. During a session it only stops
     * with type 0.
     */
    @OnClick({R.id.preview_record_porit, R.id.preview_record_land})
    void goToMain() {
        if (!relayMode && !p2pMode) {
            Intent intent = new Intent(this, Main.class);
            intent.putExtra("DEVICE_EXTRA", device);
            intent.putExtra("ACTION_FROM_WHERE", "ACTION_FROM_LIVE_VIEW");
            startActivity(intent);
        } else {
            stopWork(0);
        }
    }

    /**
     * Binds a UDP socket on any free local port with a 100 ms receive timeout, so receive calls
     * return regularly. If creation fails it returns null.
     */
    public DatagramSocket createSocket() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return socket;
    }

    @OnClick(R.id.led_setting_land)
    void ledSettingLandscape() {
        if (ledSupported) {
            switchLedLevel();
        } else {
            Toast.makeText(this, R.string.live_view_tips, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.led_setting)
    void ledSettingPortrait() {
        if (ledSupported) {
            switchLedLevel();
        } else {
            Toast.makeText(this, R.string.live_view_tips, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * apkNatType becomes Nat.getNatType() minus 1, computed off the main thread. Until then both
     * NAT types read -2.
     */
    void detectNatType() {
        devNatType = -2;
        apkNatType = -2;
        new Thread() {
            @Override
            public void run() {
                apkNatType = Nat.getNatType() - 1;
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait and does not leave the screen.
        if (getRequestedOrientation() == 0) {
            setRequestedOrientation(1);
            return;
        }
        finish();
    }

    /**
     * Re-applies the layout for the new orientation, then fits the surface to the last video size.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applyOrientation(configuration);
        updateSurfaceSize(videoWidth, videoHeight);
    }

    IdleShutdownTimer idleShutdownTimer;

    /**
     * Window features must be set before setContentView, and ButterKnife must bind before any view
     * is used. The receiver is registered before handleIntent so the answer to its wakeup request
     * is caught. The P2P listener is added and any old link to the device is dropped before
     * connecting again.
     */
    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setupWindow();
        createTime = System.currentTimeMillis();
        setContentView(layoutId());
        ButterKnife.bind(this);
        initSurface();
        initDotAnimators();
        eventReceiver = new DeviceEventReceiver();
        registerEventReceiver();
        if (handleIntent(getIntent())) {
            return;
        }
        // A null device here means the intent had neither DEVICE_EXTRA nor sn.
        if (device == null) {
            finish();
            return;
        }
        loadDeviceHeader();
        refreshDeviceInfo();
        setupSpeakerVolume((AudioManager) getApplicationContext().getSystemService("audio"));
        detectNatType();
        mClickView.setOnTouchListener(new MultiTapListener(new MultiTapListener.TapCallback() {
            @Override
            public void onDoubleTap() {
                if (PrefsStore.getPrefInt(LiveView.this, "MASTER", 0) == 1) {
                    mDebugInfoTV.setVisibility(mDebugInfoTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onTripleTap() {
            }

            @Override
            public void onSingleTap() {
            }
        }));
        // The LED controls stay disabled until a battery broadcast reports LED support for this
        // model.
        mLiveViewHis.setVisibility(View.VISIBLE);
        mLiveViewLED.setVisibility(View.GONE);
        mLiveViewLED.setClickable(false);
        mLiveViewLEDLand.setEnabled(false);
        initOrientation();
        P2PSession.getInstance(this).addListener(this);
        P2PSession.getInstance(this).disconnectToPeer(device.getSn());
        P2PSession.getInstance(this).connectToPeer(device.getSn());
        AppLog.logInfo(">>>>>#", "连接的SN=" + device.getSn());
        // The screen closes itself after 20 minutes of watching.
        idleShutdownTimer = new IdleShutdownTimer(this);
        idleShutdownTimer.start();
    }

    /**
     * Dismisses any open dialogs, drops queued handler work so no delayed runnable touches a
     * destroyed screen, unregisters the receiver and cancels the timer. If a new event was
     * accepted, it opens the live view class that matches that device's kind.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressDialogUtil.dismissDialog();
        ProgressDialogManager.dismissDialog();
        DoorbellApplication.aliasList.clear();
        if (watchLimitDialog != null && watchLimitDialog.isShowing()) {
            watchLimitDialog.dismiss();
        }
        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
        if (otaDialog != null && otaDialog.isShowing()) {
            otaDialog.dismiss();
        }
        if (removeDialog != null && removeDialog.isShowing()) {
            removeDialog.dismiss();
        }
        if (sdCardDialog != null && sdCardDialog.isShowing()) {
            sdCardDialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        if (eventReceiver != null && receiverRegistered) {
            unregisterReceiver(eventReceiver);
            receiverRegistered = false;
        }
        if (idleShutdownTimer != null) {
            idleShutdownTimer.cancel();
        }
        if (pendingDevice != null) {
            Intent intent = new Intent();
            if (DoorbellApplication.isAmbaDevice(pendingDevice)) {
                intent.setClass(this, LiveViewForAMBADevice.class);
            } else if (DoorbellApplication.isArgusDevice(pendingDevice)) {
                if (pendingDevice.getDeviceType() == 1) {
                    intent.setClass(this, LiveViewForTwoWayIntercom.class);
                } else {
                    intent.setClass(this, LiveViewForArgus.class);
                }
            } else {
                intent.setClass(this, LiveView.class);
            }
            intent.putExtra("DEVICE_EXTRA", pendingDevice);
            startActivity(intent);
        }
    }

    /**
     * Leaving the screen always ends the session: an active talk is stopped on the device, and
     * stopWork(2) runs, the type that runs even after an earlier stop.
     */
    @Override
    protected void onPause() {
        if (speaking) {
            DeviceApi.stopSpeak(device.getSn());
        }
        AppLog.logInfo(">>>p2p", "3286");
        stopWork(2);
        DeviceEventReceiver receiver = eventReceiver;
        if (receiver != null && receiverRegistered) {
            // Removes the receiver registered in onCreate or onResume.
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        AppLog.logDebug(">>>p2p", "onPauseonPauseonPauseonPauseonPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers what onPause removed; onCreate has already registered on the first resume.
        if (!receiverRegistered) {
            registerEventReceiver();
        }
        mTextName.setText(device.getName());
    }

    /**
     * Undoes setupSpeakerVolume's in-call mode and speakerphone.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService("audio");
        audioManager.setMode(0);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Called by P2PSession with data for a channel; channel 1 counts as video and any other
     * channel as audio. The first call during relay switches to P2P, which ends the UDP receive
     * loops since they run only while relayMode is set, and a heartbeat reporting net_mode 2 is
     * sent on the RD socket. Packets are parsed with the same key and go into the FrameBuffer if
     * it exists.
     */
    @Override
    public void p2pReceiveDataCall(String peer, byte[] data, int channel) {
        if (relayMode) {
            p2pMode = true;
            relayMode = false;
            try {
                if (rdSessionSocket == null) {
                    rdSessionSocket = createSocket();
                }
                sendHeartbeat(videoBytes, rdSessionSocket, rdPort);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        PacketParser packet = PacketParser.parse(data, pkStr);
        if (channel == 1) {
            videoBytes += (long) data.length;
            videoPackets++;
        } else {
            audioBytes += (long) data.length;
            audioPackets++;
        }
        if (packet != null) {
            FrameBuffer buffer = frameBuffer;
            if (buffer != null) {
                buffer.addPacket(packet);
            }
        }
        // Cleared on every call, so later data never switches the mode back to relay.
        relayMode = false;
    }

    /**
     * Clears the stop and start guards and both modes, then requests a new wakeup; the wakeup
     * broadcast calls startWork again.
     */
    @OnClick(R.id.reconnect)
    void reconnectLiveView() {
        mProgressBar.setVisibility(View.VISIBLE);
        stopped = false;
        started = Boolean.FALSE;
        p2pMode = false;
        relayMode = false;
        DeviceApi.requestWakeup(device.getSn());
    }

    @OnClick(R.id.screenShot_land)
    void screenShotLand() {
        takeScreenshot();
    }

    @OnClick(R.id.screenShot_porit)
    void screenShotPorit() {
        takeScreenshot();
    }

    @OnClick(R.id.voice_land)
    void setVoiceOnOrOffLand() {
        toggleVoice();
    }

    @OnClick(R.id.voice_porit)
    void setVoiceOnOrOffPorit() {
        toggleVoice();
    }

    @OnClick(R.id.iv_wifi_single_tips)
    void setWiFiSignalPoorGone() {
        mWiFiSingleTips.setVisibility(View.GONE);
    }

    /**
     * On API 33 and later the receiver is registered as not exported, so broadcasts from other
     * apps do not reach it.
     */
    public void registerEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.deviceStateAction);
        filter.addAction(DoorbellApplication.deleteDeviceAction);
        filter.addAction(DoorbellApplication.transferDeviceAction);
        filter.addAction(DoorbellApplication.renameDeviceAction);
        filter.addAction(DoorbellApplication.upgradeSuccessAction);
        filter.addAction("ACTION_DEVICE_STATE_WAKEUP");
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter.addAction("ACTION_DEVICE_UPDATE_ERROR");
        filter.addAction("ACTION_DEVICE_STATE_SPEAK_START");
        filter.addAction("ACTION_DEVICE_STATE_SPEAK_STOP");
        filter.addAction("ACTION_DEVICE_SPEAK_FINISH");
        filter.addAction("ACTION_DEVICE_SPEAK_START");
        filter.addAction(DoorbellApplication.updateBatteryLevelAction);
        filter.addAction(DoorbellApplication.updateDevicePropertyAction);
        filter.addAction(DoorbellApplication.upgradeStartAction);
        filter.addAction("ACTION_DEVICE_STATE_FAST_STREAMING");
        filter.addAction("ACTION_DEVICE_STATE_PREVIEW_START");
        filter.addAction("ACTION_NEW_EVENT_BD");
        filter.addAction(DoorbellApplication.formatSdcardAction);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(eventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(eventReceiver, filter);
        }
        receiverRegistered = true;
    }

    /**
     * Shows the spinner and saves on a background thread to a JPEG named with the current time
     * under screenshotPath.
     */
    void takeScreenshot() {
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                saveSnapshot(AppConstants.screenshotPath + System.currentTimeMillis() + ".jpg", true, 1);
            }
        }.start();
    }

    @Override
    public void p2pConnected(String peer, boolean connected) {
    }

    /**
     * Handles device broadcasts on the main thread. Most branches act only when the broadcast's SN
     * or udid matches this device.
     */
    private class DeviceEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                ArrayList<Device> list = intent.getParcelableArrayListExtra("devices");
                String operateType = intent.getStringExtra("cmd");
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Device changed = list.get(i);
                        // For this device: offline status 0 ends handling, and mode 6 shows the
                        // OTA dialog. A device-heartbeat restarts the stream with stopWork(5) once
                        // the screen is more than 10 seconds old; via models check at once and
                        // skip it after a format, other models check 5 seconds later.
                        if (changed.getSn().equals(device.getSn())) {
                            device.setStatus(changed.getStatus());
                            device.setMode(changed.getMode());
                            if (changed.getStatus() == 0) {
                                return;
                            }
                            if (6 == device.getMode()) {
                                showOtaDialog();
                                return;
                            }
                            if ("device-heartbeat".equals(operateType)) {
                                if (isVia) {
                                    long currentTimeMillis = System.currentTimeMillis();
                                    if (currentTimeMillis - createTime > 10000L && !liveview_formatted) {
                                        // started is cleared so the next wakeup answer can start a
                                        // fresh session after this stop.
                                        started = Boolean.FALSE;
                                        stopWork(5);
                                        AppLog.logWarning(">>>:=", "开始重新换新1");
                                    }
                                    return;
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        long currentTimeMillis = System.currentTimeMillis();
                                        if (currentTimeMillis - createTime > 10000L) {
                                            started = Boolean.FALSE;
                                            stopWork(5);
                                            AppLog.logWarning(">>>:=", "开始重新换新1");
                                        }
                                    }
                                }, 5000L);
                            } else {
                                // Any other answer of the device: LiveViewForArgus takes it as the
                                // reconnect that its heartbeat restart polls for.
                                p2pConnected(device.getSn(), true);
                            }
                            return;
                        }
                    }
                }
            } else if (DoorbellApplication.deleteDeviceAction.equals(intent.getAction())) {
                LiveView.this.finish();
            } else if (DoorbellApplication.transferDeviceAction.equals(intent.getAction())) {
                device.setOwner(false);
            } else if (DoorbellApplication.renameDeviceAction.equals(intent.getAction())) {
                device.setName(intent.getStringExtra("name"));
                mTitle.setText(device.getName());
            } else if (intent.getAction().equals(DoorbellApplication.upgradeSuccessAction)) {
                // nothing to update on upgrade success
            } else if (intent.getAction().equals(DoorbellApplication.upgradeStartAction)
                    || intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                String deviceId = intent.getStringExtra("udid");
                int upgradeMode = intent.getIntExtra("mode", 0);
                if (device.getSn().equals(deviceId) && 6 == upgradeMode) {
                    showOtaDialog();
                }
            } else if (intent.getAction().equals(DoorbellApplication.updateDevicePropertyAction)) {
                String udid = intent.getStringExtra("udid");
                if (device.getSn().equals(udid)) {
                    refreshDeviceInfo();
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_WAKEUP")) {
                // Handled only while a LiveView is on top. The progress dialog closes 4 seconds
                // later whatever the result.
                Activity currentActivity = AppActivityManager.getInstance().getTopActivity();
                if (currentActivity != null && currentActivity instanceof LiveView) {
                    int errNo = intent.getIntExtra("err_no", 0);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogManager.dismissDialog();
                        }
                    }, 4000L);
                    if (errNo == 0) {
                        String peer = intent.getStringExtra("peer");
                        if (device.getSn().equals(peer)) {
                            peerIp = intent.getStringExtra("ip");
                            area = intent.getStringExtra("area");
                            videoDataPort = intent.getIntExtra("video_port", 0);
                            audioDataPort = intent.getIntExtra("audio_port", 0);
                            rdPort = intent.getIntExtra("speak_port", 0);
                            pkStr = intent.getStringExtra("pk");
                            // startWork runs only when the IP and all three ports are present, for
                            // example not when any port extra is missing and reads 0.
                            if (!TextUtils.isEmpty(peerIp) && videoDataPort != 0 && audioDataPort != 0 && rdPort != 0) {
                                wakeupTime = System.currentTimeMillis() - startTime;
                                AppLog.logDebug(">>>wakeup back=", "" + wakeupTime);
                                startWork();
                            }
                        }
                    } else if (errNo == -3) {
                        // -3 shows the watch-limit dialog; -4 toasts that the device is busy and
                        // stops with type 2.
                        showWatchLimitDialog();
                    } else if (errNo == -4) {
                        Toast.makeText(LiveView.this, R.string.device_busy, Toast.LENGTH_LONG).show();
                        AppLog.logInfo(">>>p2p", "2657");
                        stopWork(2);
                    }
                }
            } else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String deviceID = intent.getStringExtra("udid");
                if (device.getSn().equals(deviceID)) {
                    Activity currentActivity = AppActivityManager.getInstance().getTopActivity();
                    if (currentActivity != null && currentActivity instanceof LiveView) {
                        showRemovedDialog(deviceID);
                    } else {
                        LiveView.this.finish();
                    }
                }
            } else if ("ACTION_DEVICE_UPDATE_ERROR".equals(intent.getAction())) {
                // no handling for update errors here
            } else if (intent.getAction().equals("ACTION_DEVICE_SPEAK_START")) {
                // A negative err_no means the device refused to talk, so speaking is reset. On
                // success voice is switched on, because encoding and sending both need voiceOn.
                if (intent.getIntExtra("err_no", -1) < 0) {
                    speaking = false;
                    mAnswer.setBackgroundResource(R.mipmap.live_view_speak_off);
                    mAnswerLand.setBackgroundResource(speaking ? R.mipmap.live_view_call : R.mipmap.live_view_call_off);
                    Toast.makeText(LiveView.this, R.string.preview_speak_busy, Toast.LENGTH_LONG).show();
                } else if (!voiceOn) {
                    voiceAutoEnabled = true;
                    voiceOn = true;
                    Drawable drawable = getResources().getDrawable(R.mipmap.live_view_voice_on);
                    mVoice.setBackground(drawable);
                    mVoiceLand.setImageResource(R.mipmap.live_view_land_voice_on);
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_SPEAK_FINISH")) {
                // A negative err_no keeps speaking true; otherwise it is cleared. The talk buttons
                // are enabled either way.
                if (intent.getIntExtra("err_no", -1) < 0) {
                    speaking = true;
                } else {
                    speaking = false;
                }
                mAnswer.setEnabled(true);
                mAnswerLand.setEnabled(true);
                mAnswer.setBackgroundResource(speaking ? R.mipmap.live_view_speak_on : R.mipmap.live_view_speak_off);
                mAnswerLand.setBackgroundResource(speaking ? R.mipmap.live_view_call : R.mipmap.live_view_call_off);
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_SPEAK_START")) {
                String deviceId = intent.getStringExtra("udid");
                String app_uuid = intent.getStringExtra("app");
                int is_speaking = intent.getIntExtra("is_speaking", -1);
                // Another app (a different app UUID) speaking on this device marks the talk as
                // busy, unless this screen is already speaking. Its matching stop clears the flag.
                if (device.getSn().equals(deviceId) && !speaking
                        && !DoorbellApplication.getUuid().equals(app_uuid) && is_speaking == 1) {
                    speakBusy = true;
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_SPEAK_STOP")) {
                String deviceId = intent.getStringExtra("udid");
                String app_uuid = intent.getStringExtra("app");
                int is_speaking = intent.getIntExtra("is_speaking", -1);
                if (device.getSn().equals(deviceId) && !DoorbellApplication.getUuid().equals(app_uuid)
                        && is_speaking == 0) {
                    speakBusy = false;
                }
            } else if (intent.getAction().equals(DoorbellApplication.updateBatteryLevelAction)) {
                String deviceID = intent.getStringExtra("udid");
                if (!device.getSn().equals(deviceID)) {
                    return;
                }
                int led_day_night = intent.getIntExtra("led_day_night", 0);
                int led_mode = intent.getIntExtra("led_mode", 0);
                // For LED-capable models, led_day_night 1 enables the LED buttons at the device's
                // level. Only the first report after that redraws the icons, so later reports
                // change ledLevel but not the icons. Any other value shows the off icon and allows
                // the next report to redraw again.
                if (DoorbellApplication.supportsLed(device.getModel())) {
                    mLiveViewLED.setClickable(true);
                    mLiveViewLEDLand.setEnabled(true);
                    if (led_day_night == 1) {
                        ledSupported = true;
                        ledLevel = led_mode;
                        if (ledInitialized == 0) {
                            ledInitialized = 1;
                            setLedLevel(led_mode);
                        }
                    } else {
                        ledSupported = false;
                        ledInitialized = 0;
                        Drawable led_off = getResources().getDrawable(R.mipmap.led_level_off);
                        led_off.setBounds(0, 0, led_off.getMinimumWidth(), led_off.getMinimumHeight());
                        mLiveViewLED.setCompoundDrawables(null, led_off, null, null);
                        mLiveViewLEDLand.setImageResource(R.mipmap.led_level_off);
                    }
                }
                devNatType = intent.getIntExtra("ap_nat_type", -2);
                if (intent.hasExtra("userNames")) {
                    userNames = intent.getStringExtra("userNames");
                }
                if (intent.hasExtra("wakeupCount")) {
                    wakeupCount = "" + intent.getIntExtra("wakeupCount", 0);
                }
                if (intent.hasExtra("mcu_powerup_time")) {
                    mcuPowerupTime = intent.getStringExtra("mcu_powerup_time");
                }
                if (intent.hasExtra("network_status")) {
                    networkStatus = intent.getStringExtra("network_status");
                }
                // The refresh runs before the battery extra is applied, so the broadcast's
                // battery_level wins over the stored one.
                refreshDeviceInfo();
                int battery_level = intent.getIntExtra("battery_level", 0);
                mBatteryImg.setImageResource(AppUtils.getBatteryIcon(battery_level));
                mBatteryTV.setText(AppUtils.getBatteryPercent(battery_level) + "%");
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_FAST_STREAMING")) {
                String eventSn = intent.getStringExtra("sn");
                if (device.getSn().equals(eventSn)) {
                    // Marks fast-stream time from startTime for the debug text, and the moment it
                    // arrived for the first-frame delay.
                    fastStreamTime = System.currentTimeMillis() - startTime;
                    AppLog.logWarning(">>>Time fastStream=", "" + fastStreamTime);
                    fastStreamReceivedAt = System.currentTimeMillis();
                }
            } else if (intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_START")) {
                String eventSn = intent.getStringExtra("sn");
                if (device.getSn().equals(eventSn)) {
                    AppLog.logWarning(">>>Time preview=", "" + (System.currentTimeMillis() - startTime));
                    previewTime = System.currentTimeMillis() - startTime;
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                newEventSn = intent.getStringExtra("sn");
                newEventWakeupType = intent.getStringExtra("wakeup_type");
                Device matchedDevice = DoorbellApplication.findDeviceBySn(newEventSn);
                // Any earlier new-event dialog is replaced by the one for this event.
                if (newEventDialog != null && newEventDialog.isShowing()) {
                    newEventDialog.dismiss();
                }
                showNewEventDialog(matchedDevice, newEventWakeupType);
            } else if (intent.getAction().equals(DoorbellApplication.formatSdcardAction)) {
                try {
                    // A successful format sets liveview_formatted and ends the stream with type 2;
                    // a tf_volume of 0 changes the toast to no card. A nonzero err_no shows a
                    // network error, and malformed JSON falls through to the catch.
                    JSONObject resultObject = new JSONObject(intent.getStringExtra("result"));
                    if (resultObject.has("udid") && device.getSn().equals(resultObject.getString("udid"))) {
                        BackExitProgressDialog.dismissDialog();
                        int messageId = R.string.param_format_success;
                        if (resultObject.getInt("err_no") == 0) {
                            if (resultObject.getJSONObject("info").getInt("tf_volume") == 0) {
                                messageId = R.string.device_no_sdCard;
                            }
                            liveview_formatted = true;
                            stopWork(2);
                        } else {
                            messageId = R.string.net_error;
                        }
                        Toast.makeText(LiveView.this, messageId, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // malformed results are ignored
                }
            }
        }
    }
}
