package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.device.request.DoorbellApi;

import cn.coderfly.mediacodec.EZCloudStoragePlayer;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.adapter.DeviceFilterAdapter;
import com.dravivia.doorbell.adapter.DownloadAdapter;
import com.dravivia.doorbell.adapter.HistoryAdapter;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.pay.inapp.BillingInAppActivity;
import com.dravivia.doorbell.presenter.CloudVideoPresenter;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.MediaFileUtils;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.CircleProgressBar;
import com.dravivia.doorbell.widget.CloudRenewDialog;
import com.dravivia.doorbell.widget.ColorDividerDecoration;
import com.dravivia.doorbell.widget.DeviceHelper;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.dravivia.doorbell.widget.SignCalendar;
import com.dravivia.doorbell.widget.SpaceItemDecoration;
import com.dravivia.doorbell.widget.SurfaceViewDrawShape;
import com.dravivia.doorbell.widget.VideoDownloadDialog;
import com.ren68.rexing.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalVideosForPlayOnline extends BaseActivity
        implements HistoryAdapter.HistoryActionListener, DeviceFilterAdapter.DeviceSelectListener, CloudVideoPresenter.VideoCallback {

    /**
     * Adapter over filteredVideos, built in initViews; each change to that list is followed by
     * notifyDataSetChanged so the rows match it.
     */
    HistoryAdapter videoAdapter;
    @BindView(R.id.recycle_view)
    RecyclerView mRecycleView;
    LinearLayoutManager videoLayoutManager;

    @BindView(R.id.category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.recycle_view_for_devices)
    RecyclerView mRecycleViewForDevices;
    DeviceFilterAdapter deviceAdapter;
    LinearLayoutManager deviceLayoutManager;
    @BindView(R.id.category_title)
    TextView mCategoryTitle;

    @BindView(R.id.play_back_5)
    ImageButton mPlayBack5;
    @BindView(R.id.play_font_5)
    ImageButton mPlayFont5;

    @BindView(R.id.mSF)
    SurfaceView mSF;
    /**
     * Taken from mSF in onCreate; surface stays null until the surfaceCreated callback runs, and
     * startPlayback hands whatever it holds to each new player.
     */
    SurfaceHolder surfaceHolder;
    Surface surface;

    @BindView(R.id.duration)
    TextView mDuration;

    @BindView(R.id.img_device_inditor)
    ImageView mImgDeviceInditor;

    @BindView(R.id.img_date_inditor)
    ImageView mImgDateInditor;

    @BindView(R.id.action_views)
    RelativeLayout mActionViews;

    @BindView(R.id.action_views_date)
    RelativeLayout mActionViewsDate;

    @BindView(R.id.action_views_devices)
    RelativeLayout mActionViewsDevices;

    @BindView(R.id.right_btn)
    TextView mRightBtn;
    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.imageViewPlayImg)
    ImageView mImageViewPlayImg;

    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;

    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    @BindView(R.id.video_count)
    TextView mVideoCount;

    @BindView(R.id.play_bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(R.id.play_orPause)
    ImageButton mPlayOrPause;

    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;

    @BindView(R.id.title_view)
    RelativeLayout mTitleView;

    @BindView(R.id.video_time_pro)
    TextView mTimePro;

    @BindView(R.id.full_screen)
    ImageButton mFullScreen;

    @BindView(R.id.click_view)
    View mClickView;

    /**
     * Rebuilt for every video by createPlayer and set to null by releasePlayer; reader threads in
     * prepareVideoSource copy it to a local before each write and stop once it reads null.
     */
    EZCloudStoragePlayer player;
    /**
     * The record the player area refers to: filterVideos picks the first filtered row while
     * listLoaded is false, playVideo replaces it, and onDeleteResult clears it when that record is
     * deleted.
     */
    com.dravivia.doorbell.model.VideoRecord currentVideo;
    /**
     * Target of the single download and the current item of the batch download; the download
     * callbacks find it in filteredVideos, allVideos and downloadSelection with indexOf, so
     * lookups depend on the record's equals.
     */
    com.dravivia.doorbell.model.VideoRecord selectedVideo;
    CloudVideoPresenter presenter;

    /**
     * Share dialog built by showConfirmDialog; a second call while it shows returns early.
     */
    Dialog confirmDialog;
    /**
     * One field serves both showDownloadDialog and showSavingDialog; both return early while it is
     * showing, so at most one of them is on screen, and onPause and the new-event broadcast
     * dismiss it.
     */
    Dialog downloadDialog;

    TextView savingText;
    ImageView downloadResultImage;
    CircleProgressBar downloadProgressBar;
    TextView downloadProgressText;
    ImageButton dialogCloseButton;

    @BindView(R.id.type_all)
    ImageButton mTypeAll;

    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;

    @BindView(R.id.type_pir)
    ImageButton mTypePir;

    @BindView(R.id.type_phone)
    ImageButton mTypePhone;

    @BindView(R.id.play_progress_bar)
    ProgressBar mPlayProgressBar;

    @BindView(R.id.top_views)
    RelativeLayout mTopViews;

    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;

    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;

    @BindView(R.id.calendar_date)
    TextView mCalendarDate;

    @BindView(R.id.calendarView)
    SignCalendar mCalendar;
    /**
     * Queue behind the batch download dialog: a record whose downloadProgress is 0 is still
     * pending and 100 marks it handled; the dialog's exit listener clears it, which stops the
     * chain because later lookups return -1.
     */
    List<com.dravivia.doorbell.model.VideoRecord> downloadSelection = new ArrayList<>();

    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;

    @BindView(R.id.date_title)
    TextView mDateTitle;

    @BindView(R.id.surfaceviewDrawShape)
    SurfaceViewDrawShape mSurfaceViewDrawShape;

    @BindView(R.id.days_views)
    LinearLayout daysViews;
    @BindView(R.id.days_views2)
    LinearLayout daysViews2;

    /**
     * Created during construction on the main thread, so its work runs on the UI thread; it
     * carries the delayed UI steps and is also passed to CloudVideoPresenter.
     */
    Handler handler = new Handler() {

    };
    DownloadAdapter downloadListAdapter;

    @BindView(R.id.video_layout)
    LinearLayout videoLayout;

    @BindView(R.id.mDay_BG1)
    ImageView mDayBG1;
    @BindView(R.id.mDay_BG2)
    ImageView mDayBG2;
    @BindView(R.id.mDay_BG3)
    ImageView mDayBG3;
    @BindView(R.id.mDay_BG4)
    ImageView mDayBG4;
    @BindView(R.id.mDay_BG5)
    ImageView mDayBG5;
    @BindView(R.id.mDay_BG6)
    ImageView mDayBG6;
    @BindView(R.id.mDay_BG7)
    ImageView mDayBG7;
    @BindView(R.id.mDay_BG8)
    ImageView mDayBG8;
    @BindView(R.id.mDay_BG9)
    ImageView mDayBG9;
    @BindView(R.id.mDay_BG10)
    ImageView mDayBG10;
    @BindView(R.id.mDay_BG11)
    ImageView mDayBG11;
    @BindView(R.id.mDay_BG12)
    ImageView mDayBG12;
    @BindView(R.id.mDay_BG13)
    ImageView mDayBG13;
    @BindView(R.id.mDay_BG14)
    ImageView mDayBG14;

    @BindView(R.id.mDay_txt1)
    TextView mDayTV1;
    @BindView(R.id.mDay_txt2)
    TextView mDayTV2;
    @BindView(R.id.mDay_txt3)
    TextView mDayTV3;
    @BindView(R.id.mDay_txt4)
    TextView mDayTV4;
    @BindView(R.id.mDay_txt5)
    TextView mDayTV5;
    @BindView(R.id.mDay_txt6)
    TextView mDayTV6;
    @BindView(R.id.mDay_txt7)
    TextView mDayTV7;
    @BindView(R.id.mDay_txt8)
    TextView mDayTV8;
    @BindView(R.id.mDay_txt9)
    TextView mDayTV9;
    @BindView(R.id.mDay_txt10)
    TextView mDayTV10;
    @BindView(R.id.mDay_txt11)
    TextView mDayTV11;
    @BindView(R.id.mDay_txt12)
    TextView mDayTV12;
    @BindView(R.id.mDay_txt13)
    TextView mDayTV13;
    @BindView(R.id.mDay_txt14)
    TextView mDayTV14;

    @BindView(R.id.dot1)
    View mDot1;
    @BindView(R.id.dot2)
    View mDot2;
    @BindView(R.id.dot3)
    View mDot3;
    @BindView(R.id.dot4)
    View mDot4;
    @BindView(R.id.dot5)
    View mDot5;
    @BindView(R.id.dot6)
    View mDot6;
    @BindView(R.id.dot7)
    View mDot7;
    @BindView(R.id.dot8)
    View mDot8;
    @BindView(R.id.dot9)
    View mDot9;
    @BindView(R.id.dot10)
    View mDot10;
    @BindView(R.id.dot11)
    View mDot11;
    @BindView(R.id.dot12)
    View mDot12;
    @BindView(R.id.dot13)
    View mDot13;
    @BindView(R.id.dot14)
    View mDot14;

    /**
     * Replaced in onCreate by the FROM_WHERE extra, which may be null; initViews compares it by
     * calling equals on the constant, which tolerates null.
     */
    private String fromSource = "FROM_DEVICES";

    private Animation expandAnimation;
    private Animation collapseAnimation;

    /**
     * Current type filter; selectVideoType changes it and filterVideos reads it.
     */
    private VideoType videoFilter = VideoType.All;
    /**
     * Device filter for filterVideos: null keeps rows of every device, otherwise only rows whose
     * deviceName equals this device's name; onCreate starts it at the first device.
     */
    private Device selectedDevice = null;
    private List<Device> devices = new ArrayList<>();
    /**
     * Every parsed record of the selected day, unfiltered; refreshDayList clears it,
     * onVideoListLoaded appends to it, and filterVideos sorts it newest first.
     */
    private List<com.dravivia.doorbell.model.VideoRecord> allVideos = new ArrayList<>();

    /**
     * Subset of allVideos that passes the device and type filters, in the same newest-first order;
     * it is the adapter's backing list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<com.dravivia.doorbell.model.VideoRecord> filteredVideos = new ArrayList<>();
    /**
     * True while rows show selection checkboxes; toggleEditMode flips it and the delete, download
     * and select-all bar follows it.
     */
    boolean editMode = false;
    /**
     * True while the player is producing frames; the progress Timer only counts time while it is
     * set, and scheduleHidePlayControls only auto-hides while it is set.
     */
    boolean isPlaying = false;

    boolean allSelected = false;
    /**
     * True when nothing is playing; onPlaying clears it, onPlaybackFinished sets it, and
     * playOrPause uses it to choose between starting the current video and pausing or resuming the
     * player.
     */
    boolean readyToPlay = true;

    /**
     * Records sent in the last delete request, kept until onDeleteResult removes them from both
     * lists.
     */
    List<com.dravivia.doorbell.model.VideoRecord> videosToDelete = new ArrayList<>();
    /**
     * Ensures the lookup by pendingFileName in onVideoListLoaded is sent at most once per
     * activity.
     */
    boolean fileRequested = false;
    /**
     * Held as yyyy-MM-dd; requests, stale-reply checks and day-strip matches strip the dashes to
     * yyyyMMdd, and titles replace them with slashes.
     */
    private String selectedDate;
    /**
     * Parses the timestamp string that parseVideo builds from a file name; Locale.US keeps digits
     * and parsing independent of the phone's locale.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Formats each record's display time, e.g. a parsed 14:05:09 becomes HH:mm, 14:05.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);

    /**
     * Streaming track for decoded audio; initAudioTrack replaces it whenever the player reports
     * new PCM parameters, and releasePlayer releases it.
     */
    AudioTrack audioTrack;

    String newEventSn;

    /**
     * Cleared only by the new-event broadcast, so the onPause and onStop that follow while the
     * incoming-event screen opens neither release again nor finish this activity; onResume sets it
     * back.
     */
    boolean active = true;
    /**
     * Set when the renew dialog opens; while set, onPause releases the player but leaves the
     * activity open.
     */
    boolean purchaseInProgress = false;

    DeviceEventReceiver receiver2 = new DeviceEventReceiver();

    /**
     * Last video size given to adjustVideoSize, starting at 1280x720; onConfigurationChanged
     * passes them back in to refit the surface after rotation.
     */
    int videoWidth = 1280;
    int videoHeight = 720;

    /**
     * Posted with a 3000 ms delay to hide the play controls; it is removed before every repost so
     * only one hide is pending.
     */
    private Runnable hidePlayControlsTask = new Runnable() {
        @Override
        public void run() {
            hidePlayControls();
        }
    };

    int pendingVideoIndex;
    String pendingFileName;
    /**
     * True while the month calendar is expanded; every tap that collapses it sets this back to
     * false together with the arrow icon.
     */
    boolean dateViewsExpanded = false;
    /**
     * False until filterVideos has chosen currentVideo once; onDeleteResult resets it when the
     * current record is deleted so the next filter chooses again.
     */
    boolean listLoaded = false;

    /**
     * Month the calendar shows, with a 1-based month, as used for the title and the yyyyMM marks
     * query.
     */
    int calendarYear;
    int calendarMonth;

    /**
     * Calendar days with recordings, formatted yyyy-MM-dd; filled on the network callback thread
     * and passed to the calendar on the UI thread.
     */
    List<String> calendarDates = new ArrayList<>();
    /**
     * Chooses the fourteen-day strip over the seven-day strip for day taps, calendar taps and the
     * initial fetch.
     */
    boolean weekMode = false;
    /**
     * Day summaries in response order; the drawing methods only run when the list holds exactly 7
     * or 14 entries, and slot i is drawn in the views numbered i+1.
     */
    List<com.dravivia.doorbell.model.DayInfo> sevenDayInfo = new ArrayList<>();
    List<com.dravivia.doorbell.model.DayInfo> fourteenDayInfo = new ArrayList<>();

    /**
     * Player position of the first onPlaying after onStart; later positions are shown relative to
     * it.
     */
    float startOffset = 0;
    /**
     * The Timer and its task are created and cancelled together by startProgressTimer and
     * cancelProgressTimer, which test both fields.
     */
    private Timer progressTimer;
    /**
     * Advanced by 20 on each 20 ms tick while isPlaying; reaching the record's duration in
     * milliseconds ends playback.
     */
    private long playProgressMs = 0;
    private TimerTask progressTask;
    float playedOffset = 0;
    /**
     * Buffered share of the video as a fraction from 0 to 1, written by the reader threads and
     * onCached and shown as the bar's secondary progress.
     */
    float cacheProgress = 0;

    /**
     * Eight bytes long, so thumbnail decoding starts eight bytes into the file.
     */
    byte[] headerBytes = new String("LiveHome").getBytes();

    /**
     * Handle of the OSS fetch started by prepareVideoSource, kept so cancelDownloadTask can stop
     * it.
     */
    OSSAsyncTask downloadTask;
    /**
     * Record the OSS fetch is writing, so cancelDownloadTask knows which cache file to delete.
     */
    com.dravivia.doorbell.model.VideoRecord downloadingVideo = null;

    /**
     * Used when the video file is already on disk: instead of real progress it shows a 200x200 dp
     * dialog and runs the timed animation in updateDownloadProgress from 10% to 100%, after which
     * it closes itself.
     */
    private void showDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = new Dialog(this, R.style.tips_dialog);

        // Not cancelable, so the back key cannot close it; only the close button or code can.
        downloadDialog.setCancelable(false);

        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.dialog_download_video_new, null);
        downloadDialog.setContentView(layout);

        Window dialogWindow = downloadDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dp2px(this, 200);
        lp.height = ScreenUtils.dp2px(this, 200);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

        downloadProgressBar = layout.findViewById(R.id.progress_bar);
        downloadProgressText = layout.findViewById(R.id.progress_tv);
        dialogCloseButton = layout.findViewById(R.id.dialog_close);
        savingText = layout.findViewById(R.id.saving);
        downloadResultImage = layout.findViewById(R.id.download_result_img);

        // The close button only dismisses; the progress steps already posted keep running and
        // still show the done toast.
        dialogCloseButton.setOnClickListener(this::onDownloadDialogClose);

        downloadDialog.show();

        // Posted so the first step runs after show returns, with the views found above already
        // bound.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateDownloadProgress(0);
            }
        });
    }

    /**
     * Used while a real download runs; the percentage comes from updateDownloadPercent and
     * onFinished closes it, while the close button goes to cancelSaving, which stops the download
     * and deletes the partial file.
     */
    private void showSavingDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = new Dialog(this, R.style.tips_dialog);

        downloadDialog.setCancelable(false);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.dialog_download_video_new, null);
        downloadDialog.setContentView(layout);

        Window dialogWindow = downloadDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dp2px(this, 200);
        lp.height = ScreenUtils.dp2px(this, 200);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

        downloadProgressBar = layout.findViewById(R.id.progress_bar);
        downloadProgressText = layout.findViewById(R.id.progress_tv);
        dialogCloseButton = layout.findViewById(R.id.dialog_close);
        savingText = layout.findViewById(R.id.saving);
        downloadResultImage = layout.findViewById(R.id.download_result_img);
        dialogCloseButton.setOnClickListener(this::cancelSaving);

        downloadDialog.show();
    }

    /**
     * Finds the record in filteredVideos with indexOf and asks the adapter to select that row; a
     * record that is not listed, or an empty list, changes nothing.
     */
    private void removeVideo(com.dravivia.doorbell.model.VideoRecord msg) {
        if (filteredVideos != null && filteredVideos.size() > 0) {
            int index = filteredVideos.indexOf(msg);
            if (index >= 0) {
                videoAdapter.selectItem(index);
            }
        }
    }

    /**
     * One step of the timed progress animation: per is the previous value, so each call shows
     * per+10. Starting from 0 it shows 10, then reposts itself every 50 ms through
     * updateProgressStep, reaching 100 on the tenth step about 450 ms later.
     */
    private void updateDownloadProgress(int per) {
        per += 10;
        final int finalPer = per;
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgressBar.setProgress(finalPer);
                downloadProgressText.setText(finalPer + "%");
            }
        });

        // Below 100 the next step is queued; at 100 the percentage text gives way to the result
        // image, the done text and toast appear, and the dialog closes 500 ms later.
        if (per < 100) {
            final int temp = per;
            handler.postDelayed(() -> updateProgressStep(temp), 50);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downloadProgressText.setVisibility(View.GONE);
                    downloadResultImage.setVisibility(View.VISIBLE);
                    dialogCloseButton.setVisibility(View.GONE);
                    savingText.setText(R.string.ota_downlaod_done);
                    Toast.makeText(HistoricalVideosForPlayOnline.this, R.string.ota_downlaod_done, Toast.LENGTH_LONG).show();
                }
            });
            handler.postDelayed(() -> dismissSavingDialog(), 500);

        }
    }

    /**
     * Loads thumbnails for the rows likely on screen, estimated as the list height divided by a 93
     * dp row plus one. For example, a 930 px list at 3 px per dp gives 930 / 279 = 3, plus 1, so 4
     * rows. Before layout the height is 0, which still requests the first row.
     */
    private void requestVisibleThumbnails() {
        int visibleSize = mRecycleView.getHeight() / ScreenUtils.dp2px(this, 93) + 1;

        // A short list caps the count at its size so the loop never reads past its end.
        if (filteredVideos.size() <= visibleSize) {
            visibleSize = filteredVideos.size();
        }

        for (int i = 0; i < visibleSize; i++) {

            // A record whose thumbnail file already exists (set by parseVideo) is skipped.
            if (filteredVideos.get(i).getDownloadState() == DownloadState.Downloaded) {
                continue;
            }
            // The thumbnail object name is the video name with its extension replaced by .jpg:
            // .v6ts first, then .ts2, else .mAudioTS; a name with none of these is requested
            // unchanged.
            String fileName = filteredVideos.get(i).getFileName();
            if (fileName.contains(".v6ts")) {
                fileName = fileName.replace(".v6ts", ".jpg");
            } else {
                if (fileName.contains(".ts2")) {
                    fileName = fileName.replace(".ts2", ".jpg");
                } else {
                    fileName = fileName.replace(".mAudioTS", ".jpg");
                }
            }

            loadThumbnail(fileName, filteredVideos.get(i));

        }
    }

    /**
     * Handles the reply to the lookup by file name. DoorbellApplication.lastFetchTime is reset
     * whatever the code; on code 0, a content object that has both deviceSn and fileName is parsed
     * and its row is selected on the UI thread.
     */
    private void onVideoAdded(int code, Object response) {
        DoorbellApplication.lastFetchTime = 0;
        if (code != 0) return;
        try {
            JSONObject jsonObject = (JSONObject) response;
            JSONObject object = jsonObject.getJSONObject("content");
            if (object != null) {
                if (object.has("deviceSn") && object.has("fileName")) {
                    com.dravivia.doorbell.model.VideoRecord msg = parseVideo(object);
                    if (msg != null) {
                        runOnUiThread(() -> removeVideo(msg));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves selectedVideo to the gallery. If the download path already holds the file, a missing
     * gallery copy is made, the record is marked saved in both lists and the timed done dialog is
     * shown; otherwise the saving dialog opens, playback pauses and the presenter downloads,
     * reporting through onProgress2 and onFinished.
     */
    private void downloadSelectedVideo() {
        String fileName = MediaFileUtils.getDownloadPath(HistoricalVideosForPlayOnline.this, selectedVideo);
        if (MediaFileUtils.exists(fileName)) {
            File file = new File(MediaFileUtils.getGalleryPath(selectedVideo));
            if (!file.exists()) {
                MediaFileUtils.copyToGallery(HistoricalVideosForPlayOnline.this, new File(fileName), file);
                int index = filteredVideos.indexOf(selectedVideo);
                if (index > -1) {
                    filteredVideos.get(index).setSaved(true);
                    // filteredVideos is built from allVideos, so a record found in the first is
                    // also found in the second.
                    int index2 = allVideos.indexOf(selectedVideo);
                    allVideos.get(index2).setSaved(true);
                    videoAdapter.notifyDataSetChanged();
                }
            }
            showDownloadDialog();
        } else {
            showSavingDialog();
            // Pausing keeps the player instance, so playOrPause can resume it afterwards.
            if (isPlaying && player != null) {
                isPlaying = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            presenter.startDownload(selectedVideo, true);
        }
    }

    /**
     * Batch step for the record in selectedVideo, without the single-video dialogs. When the file
     * is on disk and the gallery copy is new, the record is marked 100 and the next record with
     * progress 0 is started by a recursive call, so a run of cached records is handled in one call
     * chain; a record whose gallery copy already exists only shows the done toast. A record not on
     * disk is downloaded, and onDownloadFinished moves on.
     */
    private void downloadNextVideo() {
        String fileName = MediaFileUtils.getDownloadPath(HistoricalVideosForPlayOnline.this, selectedVideo);
        if (MediaFileUtils.exists(fileName)) {
            File file = new File(MediaFileUtils.getGalleryPath(selectedVideo));
            if (!file.exists()) {
                MediaFileUtils.copyToGallery(HistoricalVideosForPlayOnline.this, new File(fileName), file);
                if (VideoDownloadDialog.isDialogShowing()) {
                    if (downloadListAdapter != null) {
                        int index = downloadSelection.indexOf(selectedVideo);
                        if (index > -1) {
                            downloadSelection.get(index).setDownloadProgress(100);
                            downloadListAdapter.notifyDataSetChanged();
                            for (com.dravivia.doorbell.model.VideoRecord m : downloadSelection) {
                                if (m.getDownloadProgress() == 0) {
                                    selectedVideo = m;
                                    downloadNextVideo();
                                    break;
                                }
                            }
                        }

                    }
                }
            }
            Toast.makeText(this, R.string.ota_downlaod_done, Toast.LENGTH_LONG).show();
        } else {
            if (isPlaying && player != null) {
                isPlaying = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            presenter.startDownload(selectedVideo, true);
        }
    }

    /**
     * Handles the day's list reply on the UI thread. On code 0 with rows, each row that parseVideo
     * accepts is appended to allVideos, edit mode and select-all are reset, and filterVideos
     * rebuilds the visible list. An empty list shows a count of zero and a no-file toast; a
     * non-zero code only removes the spinner.
     */
    private void onVideoListLoaded(int rt, Object response) {
        ProgressDialogManager.dismissDialog();
        com.dravivia.doorbell.model.VideoRecord msg;
        if (rt == 0) {
            try {
                JSONObject jsonObject = (JSONObject) response;
                JSONArray jsonArray = jsonObject.getJSONArray("content");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        msg = parseVideo(object);
                        if (msg != null) {
                            allVideos.add(msg);
                        }
                    }

                    editMode = false;
                    videoAdapter.setSelectMode(false);
                    allSelected = false;
                    mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                    mEditViews.setVisibility(View.GONE);
                    mRightBtn.setText(R.string.tv_select);

                    filterVideos(videoFilter);

                } else {
                    mVideoCountViews.setVisibility(View.VISIBLE);
                    mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), 0));
                    Toast.makeText(this, R.string.message_no_file, Toast.LENGTH_LONG).show();
                    ProgressDialogManager.dismissDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The lookup by pendingFileName is sent at most once, guarded by fileRequested, and
            // only when pendingVideoIndex is negative and a file name is set.
            if (pendingVideoIndex < 0 && !TextUtils.isEmpty(pendingFileName)) {
                if (!fileRequested && pendingVideoIndex < 0) {
                    fileRequested = true;
                    requestVideoList(pendingFileName);
                }
            }
        }
    }

    /**
     * Turns on the overlay that draws the detection boxes queued from onRenderNNInfo.
     */
    private void startShapeDrawing() {
        mSurfaceViewDrawShape.setRunning(true);
        mSurfaceViewDrawShape.startDrawing();
    }

    /**
     * Restarts the 20 ms playback clock. cancelProgressTimer nulls both fields first, so a new
     * Timer and task are built with playProgressMs at 0. The task runs on the Timer's own thread;
     * once playProgressMs reaches the duration it calls onPlaybackFinished(true), which clears
     * isPlaying so the count stops. A 15000 ms record ends after 750 ticks of play.
     */
    private void startProgressTimer() {
        cancelProgressTimer();
        if (progressTimer == null && progressTask == null) {
            progressTimer = new Timer();
            playProgressMs = 0;
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    if (isPlaying) {
                        playProgressMs += 20;
                        if (playProgressMs >= currentVideo.getDuration()) {
                            onPlaybackFinished(true);
                        }
                    }
                }
            };
        }
        progressTimer.schedule(progressTask, 0, 20);
    }

    /**
     * Replies come from the network layer; the check and all handling happen on the UI thread,
     * where selectedDate is changed.
     */
    private void onVideoListCallback(final String day, final int rt, final Object response) {
        // A reply for a day other than the one now selected is dropped, so two days never mix.
        runOnUiThread(() -> {
            if (day.equals(selectedDate.replace("-", ""))) onVideoListLoaded(rt, response);
        });
    }

    /**
     * Starts playing a record. The thumbnail is copied to a cover file named after the device
     * serial, any running player and unfinished OSS fetch are torn down, and startPlayback builds
     * the new player and starts feeding it. The file extension then picks the player's format
     * flag, the record's key is set, and play receives endpoint, bucket and file name.
     */
    private void playVideo(com.dravivia.doorbell.model.VideoRecord msg) {
        String dstpath = AppUtils.getStoragePath(HistoricalVideosForPlayOnline.this)
                + ApiClient.COVER_DIR + msg.getDeviceSn() + ".livehome";
        DeviceHelper.copyFile(msg.getThumbnailPath(), dstpath);

        releasePlayer();
        cancelDownloadTask();
        mImageViewPlayImg.setVisibility(View.GONE);

        com.dravivia.doorbell.model.VideoRecord historicalMsg = msg;
        currentVideo = historicalMsg;
        startPlayback();
        Device device = new Device();
        device.setSn(historicalMsg.getDeviceSn());
        // Duration is stored in milliseconds and shown in seconds, e.g. 65000 ms is passed as 65.
        mDuration.setText(AppUtils.formatHourMinute(currentVideo.getDuration() / 1000));

        // .v6ts gives flag 3, .ts2 gives 1 and .ts3 gives 2; other names leave the player's
        // default flag.
        if (currentVideo.getFileName().contains(".v6ts")) {
            player.setFormatFlag(3);
        } else if (currentVideo.getFileName().contains(".ts2")) {
            player.setFormatFlag(1);

        } else if (currentVideo.getFileName().contains(".ts3")) {

            player.setFormatFlag(2);
        }

        player.setPKey(currentVideo.getPKey());

        AppLog.logError(">>>*", "historicalMsg.Endpoint=" + msg.getEndpoint() + "__" + "historicalMsg.getBucket=" + msg.getBucket() + "__" + "historicalMsg.getFileName()=" + msg.getFileName());

        player.play(msg.getEndpoint(), msg.getBucket(), msg.getFileName());

    }

    /**
     * Stops an unfinished OSS fetch and deletes that record's cache file, so prepareVideoSource,
     * which only checks that the cache file exists and is over 100 bytes, does not later treat a
     * partial file as complete.
     */
    private void cancelDownloadTask() {
        if (downloadTask != null && !downloadTask.isCompleted()) {
            downloadTask.cancel();
            if (downloadingVideo != null) {
                String fileName = MediaFileUtils.getCachePath(HistoricalVideosForPlayOnline.this, downloadingVideo);

                File file = new File(fileName);
                AppLog.logInfo("stopDownloadFileFromOSS", fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Hands the first device to the billing screen and closes this one.
     */
    private void openBilling() {
        Intent intent = new Intent(this, BillingInAppActivity.class);
        intent.putExtra("DEVICE_EXTRA", devices.get(0));
        startActivity(intent);
        finish();
    }

    /**
     * Stops the overlay and clears what it has drawn, so old boxes do not stay over a new or
     * finished video.
     */
    private void stopShapeDrawing() {
        mSurfaceViewDrawShape.setRunning(false);
        mSurfaceViewDrawShape.clearCanvas();
    }

    /**
     * Acts only when both exist, then nulls both; a cancelled java.util.Timer cannot schedule
     * again, so startProgressTimer must build a new one.
     */
    private void cancelProgressTimer() {
        if (progressTimer != null && progressTask != null) {
            progressTimer.cancel();
            progressTask.cancel();
            progressTimer = null;
            progressTask = null;
        }
    }

    /**
     * The calendar passes the full date string as day, which becomes selectedDate directly; the
     * strip is redrawn to move the highlight and the day's list is reloaded.
     */
    private void onCalendarDateClicked(int year, int month, String day) {
        selectedDate = day;
        if (weekMode) {
            updateFourteenDayView();
        } else {
            updateSevenDayView();
        }
        refreshDayList();
    }

    /**
     * Month paging in the calendar only refetches that month's marks and updates the title; the
     * list keeps showing selectedDate.
     */
    private void onCalendarDateChanged(int year, int month) {
        calendarYear = year;
        calendarMonth = month;
        fetchCalendarDates(devices);
        updateDateTitle();
    }

    /**
     * May be called from the progress Timer thread or the player's thread, so all work is posted
     * to the UI thread. It resets the state to not playing and shows the controls. With
     * restProgress true (clock end or a full bar) it fills the bar to 100 and cancels the pending
     * auto-hide; with false (the player's onComplete) the bar is left as it is.
     */
    private void onPlaybackFinished(boolean restProgress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentVideo != null) {
                    mTimePro.setText(AppUtils.formatHourMinute(currentVideo.getDuration() / 1000));
                }
                readyToPlay = true;
                isPlaying = false;
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                AppLog.logInfo("....", "restProgress=" + restProgress);
                if (restProgress) {
                    handler.removeCallbacks(hidePlayControlsTask);
                    mPlayProgressBar.setProgress(100);
                }
                showPlayControls();

                stopShapeDrawing();
            }
        });

    }

    /**
     * The result of the time sync is ignored; its arrival only triggers the local clock check.
     */
    private void onTimeSyncResult(int code, Object response) {
        checkPhoneTime();
    }

    /**
     * Runs on the UI thread through onProgress2; updates the saving dialog while it shows a
     * selected video, and the batch list entry of selectedVideo while the batch dialog is open.
     */
    private void updateDownloadPercent(int percentage) {
        if (downloadDialog != null) {
            if (downloadDialog.isShowing() && selectedVideo != null) {
                downloadProgressBar.setProgress(percentage);
                downloadProgressText.setText(percentage + "%");
            }
        }
        if (VideoDownloadDialog.isDialogShowing()) {
            if (downloadListAdapter != null) {
                final int index = downloadSelection.indexOf(this.selectedVideo);
                if (index > -1) {
                    downloadSelection.get(index).setDownloadProgress(percentage);
                    downloadListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Runs on the UI thread through onFinished. Success marks the record saved in both lists and
     * fills the saving dialog to 100%. In a batch, the current record is marked 100 whether or not
     * it succeeded, and the first record still at 0 is started next.
     */
    private void onDownloadFinished(boolean isSuccess) {
        if (isSuccess) {
            int index = filteredVideos.indexOf(selectedVideo);
            if (index > -1) {
                filteredVideos.get(index).setSaved(true);
                allVideos.get(allVideos.indexOf(selectedVideo)).setSaved(true);
                videoAdapter.notifyDataSetChanged();
            }
            if (downloadDialog != null && downloadDialog.isShowing()) {
                if (downloadProgressBar != null && downloadProgressText != null) {
                    downloadProgressBar.setProgress(100);
                    downloadProgressText.setText("100%");
                }
            }
        }
        if (VideoDownloadDialog.isDialogShowing() && downloadListAdapter != null) {
            int index = downloadSelection.indexOf(selectedVideo);
            if (index > -1) {
                downloadSelection.get(index).setDownloadProgress(100);
                downloadListAdapter.notifyDataSetChanged();
                // continue with the next video that has not been downloaded yet
                for (com.dravivia.doorbell.model.VideoRecord m : downloadSelection) {
                    if (m.getDownloadProgress() == 0) {
                        selectedVideo = m;
                        downloadNextVideo();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Closes whichever dialog the shared downloadDialog field holds.
     */
    private void dismissDownloadDialog() {
        downloadDialog.dismiss();
    }

    /**
     * Closes the calendar first. The mode turns on only when the filtered list has rows, but the
     * bottom bar and button text follow editMode either way.
     */
    private void toggleEditMode() {
        // An open calendar is closed with its collapse animation first, so the edit bar never
        // shows under it.
        if (dateViewsExpanded) {
            dateViewsExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }
        // Entering requires rows, but leaving is always possible, so an empty list cannot trap the
        // user in edit mode.
        if (filteredVideos.size() > 0 || editMode) {
            editMode = !editMode;
            // Select mode is set on allVideos, not only on the filtered rows, so rows that a later
            // filter change brings back show the same mode.
            for (com.dravivia.doorbell.model.VideoRecord msg : allVideos) {
                msg.setSelectMode(editMode);
            }

            videoAdapter.setSelectMode(editMode);
            videoAdapter.notifyDataSetChanged();
        }

        if (editMode) {
            mEditViews.setVisibility(View.VISIBLE);
            mRightBtn.setText(R.string.cancel);
        } else {
            mRightBtn.setText(R.string.tv_select);
            mEditViews.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the phone clock in seconds with DoorbellApplication.buildTimestamp; a gap above
     * 86400 s in either direction shows the wrong-time toast. For example, 90000 s ahead shows it,
     * 3600 s behind does not.
     */
    private void checkPhoneTime() {
        long off = System.currentTimeMillis() / 1000 - DoorbellApplication.buildTimestamp;
        AppLog.logInfo("timeOff", "timeOff=" + off);
        if (Math.abs(off) > 3600 * 24) {
            Toast.makeText(this, R.string.wrong_phone_time, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * pos is the zero-based slot from the day views. The slot's yyyyMMdd date becomes yyyy-MM-dd
     * in selectedDate only when the active list is complete, but the day list is reloaded in
     * either case.
     */
    private void onDayClicked(int pos) {

        if (weekMode) {
            if (fourteenDayInfo.size() == 14) {
                com.dravivia.doorbell.model.DayInfo info = fourteenDayInfo.get(pos);
                selectedDate = info.getDate().substring(0, 4) + "-" + info.getDate().substring(4, 6) + "-" + info.getDate().substring(6, 8);
                AppLog.logInfo(">>>s", selectedDate);
                updateFourteenDayView();
            }
        } else {
            if (sevenDayInfo.size() == 7) {
                com.dravivia.doorbell.model.DayInfo info = sevenDayInfo.get(pos);
                selectedDate = info.getDate().substring(0, 4) + "-" + info.getDate().substring(4, 6) + "-" + info.getDate().substring(6, 8);
                AppLog.logInfo(">>>s", selectedDate);
                updateSevenDayView();
            }
        }
        refreshDayList();
    }

    /**
     * Plays the collapse animation on v; only when it ends do the day strips return, the month
     * arrows hide and v is removed, so they do not change mid-animation. A new animation is loaded
     * on each call, and clearAnimation stops one already running.
     */
    private void collapseCalendar(final View v) {
        collapseAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.collapse);
        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                daysViews.setVisibility(View.VISIBLE);
                daysViews2.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.INVISIBLE);
                eventMonthNext.setVisibility(View.INVISIBLE);
                v.setVisibility(View.GONE);
            }
        });
        v.clearAnimation();
        v.startAnimation(collapseAnimation);

    }

    /**
     * Cancel button of the share dialog; nothing is returned to the caller.
     */
    private void dismissConfirmDialog(View view) {
        confirmDialog.dismiss();
    }

    /**
     * urls is the comma-joined list of file names from prepareDeleteVideos; the reply goes to
     * onDeleteCallback.
     */
    private void requestDeleteVideos(String urls) {
        DoorbellApi.Companion.getInstance().deleteVideos(HistoricalVideosForPlayOnline.this, urls, (code, response) -> onDeleteCallback(code, response));
    }

    /**
     * Close button of the timed done dialog.
     */
    private void onDownloadDialogClose(View view) {
        downloadDialog.dismiss();
    }

    /**
     * An expired record opens the renew prompt instead of playing. Otherwise the spinner shows for
     * a fixed 800 ms, whether or not playback has started by then.
     */
    private void onVideoClicked(com.dravivia.doorbell.model.VideoRecord msg) {
        if (msg.isExpired()) {
            promptPurchase();
        } else {
            ProgressDialogManager.showProgress(HistoricalVideosForPlayOnline.this, 0);
            handler.postDelayed(() -> ProgressDialogManager.dismissDialog(), 800);
            playVideo(msg);
        }
    }

    /**
     * Close button of the saving dialog: stops the presenter's download and deletes the partial
     * file at the download path before closing.
     */
    private void cancelSaving(View view) {
        presenter.stopDownload();
        MediaFileUtils.deleteFile(MediaFileUtils.getDownloadPath(HistoricalVideosForPlayOnline.this, selectedVideo));
        downloadDialog.dismiss();
    }

    /**
     * The parameter daysViews shadows the field of the same name and receives the calendar view,
     * which becomes visible when the animation ends; the day strips are reached through the
     * this-qualified field references and hidden at the same moment.
     */
    private void expandCalendar(View daysViews, View videoViews) {

        expandAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.expand);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                daysViews.setVisibility(View.VISIBLE);

                eventMonthLast.setVisibility(View.VISIBLE);
                eventMonthNext.setVisibility(View.VISIBLE);
                HistoricalVideosForPlayOnline.this.daysViews.setVisibility(View.GONE);
                HistoricalVideosForPlayOnline.this.daysViews2.setVisibility(View.GONE);
            }
        });
        daysViews.startAnimation(expandAnimation);
        AnimationUtils.loadAnimation(this, R.anim.expand_translate);
    }

    /**
     * Delayed step of updateDownloadProgress, run by the handler on the UI thread.
     */
    private void updateProgressStep(int temp) {
        updateDownloadProgress(temp);
    }

    /**
     * Loads the fourteen-day summary for selectedDevice. Each of the 14 entries is a string such
     * as [yyyyMMdd,3,1]: after the brackets are removed and it is split on commas, field 0 is the
     * date, field 1 the recording count and field 2 an optional warn flag. A reply of any other
     * length is ignored; parsing runs on the callback thread and drawing is posted to the UI
     * thread.
     */
    private void fetchFourteenDayInfo() {
        DoorbellApi.Companion.getInstance().getFourteenDayInfo(HistoricalVideosForPlayOnline.this, selectedDevice.getSn(), new app.device.request.EventSink() {

            @Override
            public void onEvent(int i, @Nullable Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    if (jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        if (jsonArray.length() == 14) {
                            for (int j = 0; j < 14; j++) {
                                String raw = jsonArray.getString(j);
                                String s = raw;
                                s = s.replace("[", "").replace("]", "");

                                String strArray[] = s.split(",");
                                AppLog.logInfo(">>>s", raw);
                                com.dravivia.doorbell.model.DayInfo dayInfo = new com.dravivia.doorbell.model.DayInfo();
                                dayInfo.setDate(strArray[0]);
                                dayInfo.setCount(Integer.parseInt(strArray[1]));
                                try {
                                    // A flag of 1 means warn and any other number means no warn; a
                                    // missing or non-numeric flag leaves the DayInfo default.
                                    int flag = Integer.parseInt(strArray[2]);
                                    if (flag == 1) {
                                        dayInfo.setWarn(true);
                                    } else {
                                        dayInfo.setWarn(false);
                                    }
                                } catch (Exception e) {
                                }
                                fourteenDayInfo.add(dayInfo);
                            }
                            runOnUiThread(() -> showFourteenDayView());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void showFourteenDayView() {
                updateFourteenDayView();
            }
        });
    }

    /**
     * Timed close after the done animation; it dismisses whichever dialog downloadDialog holds at
     * that moment.
     */
    private void dismissSavingDialog() {
        downloadDialog.dismiss();
    }

    /**
     * Same parsing as fetchFourteenDayInfo for a seven-entry reply, filling sevenDayInfo.
     */
    private void fetchSevenDayInfo() {
        DoorbellApi.Companion.getInstance().getSevenDayInfo(HistoricalVideosForPlayOnline.this, selectedDevice.getSn(), new app.device.request.EventSink() {

            @Override
            public void onEvent(int i, @Nullable Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    if (jsonObject.has("content")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        if (jsonArray.length() == 7) {
                            for (int j = 0; j < 7; j++) {
                                String raw = jsonArray.getString(j);
                                String s = raw;
                                s = s.replace("[", "").replace("]", "");

                                String strArray[] = s.split(",");
                                AppLog.logInfo(">>>s", raw);
                                com.dravivia.doorbell.model.DayInfo dayInfo = new com.dravivia.doorbell.model.DayInfo();
                                dayInfo.setDate(strArray[0]);
                                dayInfo.setCount(Integer.parseInt(strArray[1]));
                                try {
                                    int flag = Integer.parseInt(strArray[2]);
                                    if (flag == 1) {
                                        dayInfo.setWarn(true);
                                    } else {
                                        dayInfo.setWarn(false);
                                    }
                                } catch (Exception e) {
                                }
                                sevenDayInfo.add(dayInfo);
                            }
                            runOnUiThread(() -> showSevenDayView());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void showSevenDayView() {
                updateSevenDayView();
            }
        });
    }

    /**
     * Looks up one record by file name; the reply goes to onVideoAdded.
     */
    private void requestVideoList(String fileName) {
        DoorbellApi.Companion.getInstance().getVideoByName(HistoricalVideosForPlayOnline.this, fileName, (code, response) -> onVideoAdded(code, response));
    }

    /**
     * Asks which days of the shown month have recordings for all listed devices. The month query
     * is yyyyMM with a zero pad: month 5 becomes year followed by 05, month 11 by 11. Serials are
     * comma-joined, e.g. A and B give A,B. Old marks are cleared before sending.
     */
    private void fetchCalendarDates(List<Device> devices) {
        String query;
        if (calendarMonth < 10) {
            query = calendarYear + "0" + calendarMonth;
        } else {
            query = calendarYear + "" + calendarMonth;
        }
        calendarDates.clear();
        mCalendar.clearExpireStatus();
        StringBuilder stringBuilder = new StringBuilder();
        for (Device device : devices) {
            if ("".equals(stringBuilder.toString())) {
                stringBuilder.append(device.getSn());
            } else {
                stringBuilder.append("," + device.getSn());
            }
        }
        DoorbellApi.Companion.getInstance().getCalendarDates(HistoricalVideosForPlayOnline.this, query, stringBuilder.toString(), new app.device.request.EventSink() {

            @Override
            public void onEvent(int i, @Nullable Object response) {
                if (i == 0) {
                    try {
                        JSONObject jsonObject = (JSONObject) response;
                        List<String> trailerDates = new ArrayList<>();
                        JSONObject content = jsonObject.getJSONObject("content");
                        JSONArray jsonArray = content.getJSONArray("exp");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                trailerDates.add(jsonArray.getString(j));
                            }
                        }

                        // Each day in normal gets state 0 when the exp list also holds it and 1
                        // otherwise; the calendar receives the dashed dates with these states in
                        // the same order.
                        JSONArray jsonDates = content.getJSONArray("normal");
                        if (jsonDates != null && jsonDates.length() > 0) {
                            final int states[] = new int[jsonDates.length()];
                            for (int k = 0; k < jsonDates.length(); k++) {
                                String date = jsonDates.getString(k);
                                String formatted = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
                                calendarDates.add(formatted);
                                if (trailerDates.contains(date)) {
                                    states[k] = 0;
                                } else {
                                    states[k] = 1;
                                }
                            }

                            runOnUiThread(() -> mCalendar.setExpireStatuses(calendarDates, states));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Comma-joins the serials of the given devices, e.g. A and B give A,B, and asks for that day's
     * list; loadDevices calls it from a background thread.
     */
    private void fetchVideos(String day, List<Device> devices) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Device device : devices) {
            if ("".equals(stringBuilder.toString())) {
                stringBuilder.append(device.getSn());
            } else {
                stringBuilder.append("," + device.getSn());
            }
        }
        requestVideos(day, stringBuilder.toString());
    }

    /**
     * The requested day is carried into the callback so onVideoListCallback can drop a reply for a
     * day that is no longer selected.
     */
    private void requestVideos(String day, String udids) {
        DoorbellApi.Companion.getInstance().getVideoList(HistoricalVideosForPlayOnline.this, day, udids, (i, o) -> onVideoListCallback(day, i, o));
    }

    /**
     * Resets the screen for selectedDate before asking for its list: the title shows the date with
     * slashes, both lists are emptied, the spinner shows, the count hides and the calendar closes
     * without animation with the strips visible again.
     */
    private void refreshDayList() {

        mDateTitle.setText(selectedDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        allVideos.clear();
        filteredVideos.clear();
        ProgressDialogManager.showProgress(HistoricalVideosForPlayOnline.this, R.string.loading);

        mVideoCountViews.setVisibility(View.GONE);
        daysViews.setVisibility(View.VISIBLE);
        daysViews2.setVisibility(View.VISIBLE);

        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        dateViewsExpanded = false;

        fetchVideos(selectedDate.replace("-", ""), devices);
    }

    /**
     * Pads one-digit months, e.g. month 3 shows as year/03. mDateTitle also receives the month
     * here until refreshDayList or initViews write the full date into it.
     */
    private void updateDateTitle() {
        if (calendarMonth < 10) {
            mCalendarDate.setText(calendarYear + "/0" + calendarMonth);
            mDateTitle.setText(calendarYear + "/0" + calendarMonth);

        } else {
            mCalendarDate.setText(calendarYear + "/" + calendarMonth);
            mDateTitle.setText(calendarYear + "/" + calendarMonth);
        }
    }

    /**
     * Renew prompt built from the first device's cloud plan; choosing renew opens billing, and
     * purchaseInProgress keeps onPause from closing the screen meanwhile.
     */
    private void promptPurchase() {
        purchaseInProgress = true;
        CloudRenewDialog.showCloudRenew(HistoricalVideosForPlayOnline.this, this.devices.get(0).getCloudPlan(), new CloudRenewDialog.RenewListener() {
            @Override
            public void onRenew() {
                openBilling();
            }
        });
    }

    /**
     * Clears all 14 highlights, then highlights the slot whose date equals selectedDate without
     * dashes: white text, a hidden dot, and a yellow background when that day warns or blue
     * otherwise. The caller has checked that fourteenDayInfo holds 14 entries.
     */
    private void refreshFourteenDayButtons() {
        mDayBG1.setVisibility(View.GONE);
        mDayBG2.setVisibility(View.GONE);
        mDayBG3.setVisibility(View.GONE);
        mDayBG4.setVisibility(View.GONE);
        mDayBG5.setVisibility(View.GONE);
        mDayBG6.setVisibility(View.GONE);
        mDayBG7.setVisibility(View.GONE);
        mDayBG8.setVisibility(View.GONE);
        mDayBG9.setVisibility(View.GONE);
        mDayBG10.setVisibility(View.GONE);
        mDayBG11.setVisibility(View.GONE);
        mDayBG12.setVisibility(View.GONE);
        mDayBG13.setVisibility(View.GONE);
        mDayBG14.setVisibility(View.GONE);
        mDayTV1.setTextColor(getResources().getColor(R.color.black));
        mDayTV2.setTextColor(getResources().getColor(R.color.black));
        mDayTV3.setTextColor(getResources().getColor(R.color.black));
        mDayTV4.setTextColor(getResources().getColor(R.color.black));
        mDayTV5.setTextColor(getResources().getColor(R.color.black));
        mDayTV6.setTextColor(getResources().getColor(R.color.black));
        mDayTV7.setTextColor(getResources().getColor(R.color.black));
        mDayTV8.setTextColor(getResources().getColor(R.color.black));
        mDayTV9.setTextColor(getResources().getColor(R.color.black));
        mDayTV10.setTextColor(getResources().getColor(R.color.black));
        mDayTV11.setTextColor(getResources().getColor(R.color.black));
        mDayTV12.setTextColor(getResources().getColor(R.color.black));
        mDayTV13.setTextColor(getResources().getColor(R.color.black));
        mDayTV14.setTextColor(getResources().getColor(R.color.black));

        for (int i = 0; i < 14; i++) {
            if (!TextUtils.isEmpty(selectedDate)) {
                if (selectedDate.replace("-", "").equals(fourteenDayInfo.get(i).getDate())) {
                    // Slot i maps to the views numbered i+1; at most one slot matches, since each
                    // slot holds a different date.
                    switch (i) {
                        case 0:
                            mDayBG1.setVisibility(View.VISIBLE);
                            mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                            mDot1.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 1:
                            mDayBG2.setVisibility(View.VISIBLE);
                            mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                            mDot2.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG2.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 2:
                            mDayBG3.setVisibility(View.VISIBLE);
                            mDayTV3.setTextColor(getResources().getColor(R.color.white_color));
                            mDot3.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 3:
                            mDayBG4.setVisibility(View.VISIBLE);
                            mDayTV4.setTextColor(getResources().getColor(R.color.white_color));
                            mDot4.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG4.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 4:
                            mDayBG5.setVisibility(View.VISIBLE);
                            mDayTV5.setTextColor(getResources().getColor(R.color.white_color));
                            mDot5.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 5:
                            mDayBG6.setVisibility(View.VISIBLE);
                            mDayTV6.setTextColor(getResources().getColor(R.color.white_color));
                            mDot6.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 6:
                            mDayBG7.setVisibility(View.VISIBLE);
                            mDayTV7.setTextColor(getResources().getColor(R.color.white_color));
                            mDot7.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 7:
                            mDayBG8.setVisibility(View.VISIBLE);
                            mDayTV8.setTextColor(getResources().getColor(R.color.white_color));
                            mDot8.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG8.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG8.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 8:
                            mDayBG9.setVisibility(View.VISIBLE);
                            mDayTV9.setTextColor(getResources().getColor(R.color.white_color));
                            mDot9.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG9.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG9.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 9:
                            mDayBG10.setVisibility(View.VISIBLE);
                            mDayTV10.setTextColor(getResources().getColor(R.color.white_color));
                            mDot10.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG10.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG10.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 10:
                            mDayBG11.setVisibility(View.VISIBLE);
                            mDayTV11.setTextColor(getResources().getColor(R.color.white_color));
                            mDot11.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG11.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG11.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 11:
                            mDayBG12.setVisibility(View.VISIBLE);
                            mDayTV12.setTextColor(getResources().getColor(R.color.white_color));
                            mDot12.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG12.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG12.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 12:
                            mDayBG13.setVisibility(View.VISIBLE);
                            mDayTV13.setTextColor(getResources().getColor(R.color.white_color));
                            mDot13.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG13.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG13.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 13:
                            mDayBG14.setVisibility(View.VISIBLE);
                            mDayTV14.setTextColor(getResources().getColor(R.color.white_color));
                            mDot14.setVisibility(View.INVISIBLE);
                            try {
                                if (fourteenDayInfo.get(i).isWarn()) {
                                    mDayBG14.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG14.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Called when the player reports PCM parameters. Any previous track is stopped if it is
     * playing and then released; more than one channel selects stereo, else mono. The new track is
     * created in streaming mode (1), at the minimum buffer size, and started at once so
     * onPCMCallback writes play immediately.
     */
    private void initAudioTrack(final int sampleRateInHz, final int channelCount, final int audioFormat) {
        if (audioTrack != null) {
            int status = audioTrack.getPlayState();
            if (status == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
            audioTrack.release();
        }
        int channconfig = channelCount > 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channconfig,
                audioFormat);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channconfig, audioFormat, minBufferSize, 1);
        audioTrack.play();
    }

    /**
     * Rebuilds filteredVideos from allVideos with the device and type filters and refreshes
     * everything that depends on it: thumbnails, the first-time choice of currentVideo, the
     * current-row flags and the count.
     */
    private void filterVideos(VideoType flag) {
        // Newest first: a later date sorts before an earlier one and equal dates keep their
        // relative order, as Collections.sort is stable.
        Collections.sort(allVideos, (m1, m2) -> {
            if (m1.getDate().after(m2.getDate()))
                return -1;
            if (m1.getDate().equals(m2.getDate()))
                return 0;
            return 1;
        });
        filteredVideos.clear();
        if (allVideos != null && allVideos.size() > 0) {
            for (com.dravivia.doorbell.model.VideoRecord msg : allVideos) {
                // All applies only the device filter; Doorbell, PIR and Phone also require the
                // record's type to equal the filter.
                switch (flag) {
                    case All:
                        if (selectedDevice != null) {
                            if (msg.getDeviceName().equals(selectedDevice.getName())) {
                                filteredVideos.add(msg);
                            }
                        } else {
                            filteredVideos.add(msg);
                        }
                        break;
                    case Doorbell:
                    case PIR:
                    case Phone:
                        if (selectedDevice != null) {
                            if (msg.getDeviceName().equals(selectedDevice.getName()) && msg.getType() == flag) {
                                filteredVideos.add(msg);
                            }
                        } else if (msg.getType() == flag) {
                            filteredVideos.add(msg);
                        }
                        break;
                }
            }
        }

        requestVisibleThumbnails();
        // The spinner is removed here when nothing matched or the current video was chosen
        // earlier; on the first non-empty filter the top row becomes currentVideo, and the spinner
        // is removed only below, when its cached thumbnail can be shown on the visible
        // placeholder.
        if (!(filteredVideos != null && filteredVideos.size() > 0) || listLoaded) {
            runOnUiThread(() -> ProgressDialogManager.dismissDialog());
        } else {
            listLoaded = true;
            currentVideo = filteredVideos.get(0);
            mDuration.setText(AppUtils.formatHourMinute(currentVideo.getDuration() / 1000));
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                if (currentVideo.getDownloadState() == DownloadState.Downloaded) {
                    // The cached file must be at least as long as the header, which is skipped
                    // before decoding; a 5000-byte file is decoded from offset 8 for 4992 bytes.
                    byte data[] = AppUtils.readFileBytes(currentVideo.getThumbnailPath());
                    if (data != null && data.length >= headerBytes.length) {
                        // thumbnail files start with the "LiveHome" header
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, headerBytes.length, data.length - headerBytes.length);
                        if (bitmap != null) {
                            mImageViewPlayImg.setImageBitmap(bitmap);
                        }
                    }
                    if (ProgressDialogManager.isDialogShowing()) {
                        ProgressDialogManager.dismissDialog();
                    }
                }

            }

        }
        // Marks the row equal to currentVideo as current and clears the flag on every other row.
        try {
            if (filteredVideos != null && filteredVideos.size() > 0) {
                if (currentVideo != null) {
                    for (int i = 0; i < filteredVideos.size(); i++) {
                        if (currentVideo.equals(filteredVideos.get(i))) {
                            filteredVideos.get(i).setCurrent(true);
                        } else {
                            filteredVideos.get(i).setCurrent(false);
                        }
                    }
                }

            }
        } catch (Exception ex) {
        }


        // The count label shows the number of filtered rows, so it changes with the device and
        // type filters.
        mVideoCountViews.setVisibility(View.VISIBLE);
        int videoCount = 0;
        if (filteredVideos != null) {
            videoCount = filteredVideos.size();
        }
        mVideoCount.setText(String.format(getResources().getString(R.string.his_video_count), videoCount));

        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the spinner and requests the selected day's list on a new thread; with fewer than two
     * devices the device dropdown arrow is hidden, and clickActionViewsDevices also ignores taps
     * then.
     */
    private void loadDevices() {
        ProgressDialogManager.showProgress(HistoricalVideosForPlayOnline.this, R.string.loading);
        new Thread() {
            @Override
            public void run() {
                if (devices != null) {
                    fetchVideos(selectedDate.replace("-", ""), devices);
                }
            }
        }.start();
        if (devices.size() < 2) {
            mImgDeviceInditor.setVisibility(View.GONE);
        }
    }

    /**
     * Seven-slot version of refreshFourteenDayButtons, matching selectedDate against sevenDayInfo.
     */
    private void refreshSevenDayButtons() {
        mDayBG1.setVisibility(View.GONE);
        mDayBG2.setVisibility(View.GONE);
        mDayBG3.setVisibility(View.GONE);
        mDayBG4.setVisibility(View.GONE);
        mDayBG5.setVisibility(View.GONE);
        mDayBG6.setVisibility(View.GONE);
        mDayBG7.setVisibility(View.GONE);
        mDayTV1.setTextColor(getResources().getColor(R.color.black));
        mDayTV2.setTextColor(getResources().getColor(R.color.black));
        mDayTV3.setTextColor(getResources().getColor(R.color.black));
        mDayTV4.setTextColor(getResources().getColor(R.color.black));
        mDayTV5.setTextColor(getResources().getColor(R.color.black));
        mDayTV6.setTextColor(getResources().getColor(R.color.black));
        mDayTV7.setTextColor(getResources().getColor(R.color.black));

        for (int i = 0; i < 7; i++) {
            if (!TextUtils.isEmpty(selectedDate)) {
                if (selectedDate.replace("-", "").equals(sevenDayInfo.get(i).getDate())) {
                    switch (i) {
                        case 0:
                            mDayBG1.setVisibility(View.VISIBLE);
                            mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                            mDot1.setVisibility(View.INVISIBLE);
                            try {
                                if (sevenDayInfo.get(i).isWarn()) {
                                    mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 1:
                            mDayBG2.setVisibility(View.VISIBLE);
                            mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                            mDot2.setVisibility(View.INVISIBLE);
                            try {
                                if (sevenDayInfo.get(i).isWarn()) {
                                    mDayBG2.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 2:
                            mDayBG3.setVisibility(View.VISIBLE);
                            mDayTV3.setTextColor(getResources().getColor(R.color.white_color));
                            mDot3.setVisibility(View.INVISIBLE);
                            try {
                                if (sevenDayInfo.get(i).isWarn()) {
                                    mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 3:
                            mDayBG4.setVisibility(View.VISIBLE);
                            mDayTV4.setTextColor(getResources().getColor(R.color.white_color));
                            mDot4.setVisibility(View.INVISIBLE);
                            try {
                                if (sevenDayInfo.get(i).isWarn()) {
                                    mDayBG4.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 4:
                            mDayBG5.setVisibility(View.VISIBLE);
                            mDayTV5.setTextColor(getResources().getColor(R.color.white_color));
                            mDot5.setVisibility(View.INVISIBLE);
                            try {
                                if (sevenDayInfo.get(i).isWarn()) {
                                    mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 5:
                            mDayBG6.setVisibility(View.VISIBLE);
                            mDayTV6.setTextColor(getResources().getColor(R.color.white_color));
                            mDot6.setVisibility(View.INVISIBLE);
                            try {
                                if (sevenDayInfo.get(i).isWarn()) {
                                    mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                        case 6:
                            mDayBG7.setVisibility(View.VISIBLE);
                            mDayTV7.setTextColor(getResources().getColor(R.color.white_color));
                            mDot7.setVisibility(View.INVISIBLE);
                            try {
                                if (sevenDayInfo.get(i).isWarn()) {
                                    mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                                } else {
                                    mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                                }
                            } catch (Exception ex) {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                            break;
                    }
                }
            }

        }
    }

    /**
     * 配置日历事件响应
     */
    private void bindCalendarListeners() {
        // A tapped day reloads the list for that day; paging to another month only refetches that
        // month's marks.
        mCalendar.setOnCalendarClickListener((year, month, day) -> onCalendarDateClicked(year, month, day));
        mCalendar.setOnCalendarDateChangedListener((year, month) -> onCalendarDateChanged(year, month));
    }

    /**
     * Draws the fourteen-day strip. Each slot shows the day of month from characters 6 to 8 of its
     * date, parsed so that 07 shows as 7. A count above zero shows the slot's dot, yellow when the
     * day warns and blue otherwise; slot 0 also needs the first device's warnMode to be 1 for
     * yellow. Dots are only made visible here, never hidden. The highlight is redrawn last.
     */
    private void updateFourteenDayView() {
        if (fourteenDayInfo.size() == 14) {
            mDayTV1.setText("" + Integer.parseInt(fourteenDayInfo.get(0).getDate().substring(6, 8)));

            if (fourteenDayInfo.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
                try {
                    if (devices.get(0).getWarnMode() == 1) {
                        if (fourteenDayInfo.get(0).isWarn()) {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                        } else {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                        }
                    } else {
                        mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV2.setText("" + Integer.parseInt(fourteenDayInfo.get(1).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(1).isWarn()) {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV3.setText("" + Integer.parseInt(fourteenDayInfo.get(2).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(2).isWarn()) {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV4.setText("" + Integer.parseInt(fourteenDayInfo.get(3).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(3).isWarn()) {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV5.setText("" + Integer.parseInt(fourteenDayInfo.get(4).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(4).isWarn()) {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV6.setText("" + Integer.parseInt(fourteenDayInfo.get(5).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(5).isWarn()) {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV7.setText("" + Integer.parseInt(fourteenDayInfo.get(6).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(6).isWarn()) {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV8.setText("" + Integer.parseInt(fourteenDayInfo.get(7).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(7).getCount() > 0) {
                mDot8.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(7).isWarn()) {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV9.setText("" + Integer.parseInt(fourteenDayInfo.get(8).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(8).getCount() > 0) {
                mDot9.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(8).isWarn()) {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV10.setText("" + Integer.parseInt(fourteenDayInfo.get(9).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(9).getCount() > 0) {
                mDot10.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(9).isWarn()) {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV11.setText("" + Integer.parseInt(fourteenDayInfo.get(10).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(10).getCount() > 0) {
                mDot11.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(10).isWarn()) {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV12.setText("" + Integer.parseInt(fourteenDayInfo.get(11).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(11).getCount() > 0) {
                mDot12.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(11).isWarn()) {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV13.setText("" + Integer.parseInt(fourteenDayInfo.get(12).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(12).getCount() > 0) {
                mDot13.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(12).isWarn()) {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV14.setText("" + Integer.parseInt(fourteenDayInfo.get(13).getDate().substring(6, 8)));
            if (fourteenDayInfo.get(13).getCount() > 0) {
                mDot14.setVisibility(View.VISIBLE);
                try {
                    if (fourteenDayInfo.get(13).isWarn()) {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception ex) {
                    mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            refreshFourteenDayButtons();
        }

    }

    /**
     * Seven-slot version of updateFourteenDayView; the dot colour follows the day's warn flag
     * alone.
     */
    private void updateSevenDayView() {
        if (sevenDayInfo.size() == 7) {
            mDayTV1.setText("" + Integer.parseInt(sevenDayInfo.get(0).getDate().substring(6, 8)));

            if (sevenDayInfo.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
                if (sevenDayInfo.get(0).isWarn()) {
                    mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }

            }
            mDayTV2.setText("" + Integer.parseInt(sevenDayInfo.get(1).getDate().substring(6, 8)));
            if (sevenDayInfo.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
                if (sevenDayInfo.get(1).isWarn()) {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV3.setText("" + Integer.parseInt(sevenDayInfo.get(2).getDate().substring(6, 8)));
            if (sevenDayInfo.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
                if (sevenDayInfo.get(2).isWarn()) {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV4.setText("" + Integer.parseInt(sevenDayInfo.get(3).getDate().substring(6, 8)));
            if (sevenDayInfo.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
                if (sevenDayInfo.get(3).isWarn()) {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV5.setText("" + Integer.parseInt(sevenDayInfo.get(4).getDate().substring(6, 8)));
            if (sevenDayInfo.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
                if (sevenDayInfo.get(4).isWarn()) {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV6.setText("" + Integer.parseInt(sevenDayInfo.get(5).getDate().substring(6, 8)));
            if (sevenDayInfo.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
                if (sevenDayInfo.get(5).isWarn()) {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV7.setText("" + Integer.parseInt(sevenDayInfo.get(6).getDate().substring(6, 8)));
            if (sevenDayInfo.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
                if (sevenDayInfo.get(6).isWarn()) {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            refreshSevenDayButtons();
        }

    }

    /**
     * Hides the bottom bar and the play/pause button together; showPlayControls shows both again.
     */
    private void hidePlayControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
    }

    /**
     * One-time setup after binding: the player area is sized to 16:9 of the screen width,
     * selectedDate starts at today, and the list, device picker, calendar listeners, type buttons,
     * clock check and calendar marks are set up.
     */
    private void initViews() {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        int w_h[] = ScreenUtils.getScreenSize(this);
        // Integer math gives 9/16 of the width, e.g. 1080 becomes 607.
        params.height = w_h[0] * 9 / 16;
        mPlayViews.setLayoutParams(params);

        Calendar calendar = Calendar.getInstance();
        selectedDate = calendar.get(Calendar.YEAR) + "";
        // Calendar.MONTH is zero-based, hence the +1; months and days below 10 get a leading zero
        // so the string stays yyyy-MM-dd.
        if ((calendar.get(Calendar.MONTH) + 1) < 10) {
            selectedDate = selectedDate + "-0" + (calendar.get(Calendar.MONTH) + 1);
        } else {
            selectedDate = selectedDate + "-" + (calendar.get(Calendar.MONTH) + 1);
        }

        if (calendar.get(Calendar.DATE) < 10) {
            selectedDate = selectedDate + "-0" + calendar.get(Calendar.DATE);
        } else {
            selectedDate = selectedDate + "-" + calendar.get(Calendar.DATE);
        }

        calendarYear = calendar.get(Calendar.YEAR);
        calendarMonth = calendar.get(Calendar.MONTH) + 1;
        updateDateTitle();
        mDateTitle.setText(selectedDate.replace("-", "/"));

        videoAdapter = new HistoryAdapter(this, filteredVideos, this,
                "FROM_CUSTOMER_SERVICE".equals(fromSource), false);
        videoLayoutManager = new LinearLayoutManager(this);

        mRecycleView.addItemDecoration(new ColorDividerDecoration(this, R.color.trans_color, 8));
        mRecycleView.setLayoutManager(videoLayoutManager);
        mRecycleView.setAdapter(videoAdapter);

        // When scrolling stops, thumbnails are requested for the visible rows using the same
        // extension mapping as requestVisibleThumbnails; with only one visible row nothing is
        // requested, as end - start must be above zero.
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int start = videoLayoutManager.findFirstVisibleItemPosition();
                    int end = videoLayoutManager.findLastVisibleItemPosition();

                    if ((end - start) > 0) {
                        for (int i = start; i <= end; i++) {
                            if (filteredVideos.get(i).getDownloadState() == DownloadState.Downloaded) {
                                continue;
                            }
                            String fileName = filteredVideos.get(i).getFileName();

                            if (fileName.contains(".v6ts")) {
                                fileName = fileName.replace(".v6ts", ".jpg");
                            } else {
                                if (fileName.contains(".ts2")) {
                                    fileName = fileName.replace(".ts2", ".jpg");
                                } else {
                                    fileName = fileName.replace(".mAudioTS", ".jpg");
                                }
                            }
                            loadThumbnail(fileName, filteredVideos.get(i));

                        }

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        deviceAdapter = new DeviceFilterAdapter(this, devices, this);
        deviceLayoutManager = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(deviceLayoutManager);
        mRecycleViewForDevices.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2px(this, 1)));
        mRecycleViewForDevices.setAdapter(deviceAdapter);

        // A single device that the user does not own hides the select button, so edit mode cannot
        // be entered.
        if (devices != null && devices.size() == 1 && (!devices.get(0).isOwner())) {
            mRightBtn.setVisibility(View.GONE);
        }

        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
        bindCalendarListeners();

        // The first device's capabilities decide whether the doorbell and PIR filter buttons are
        // shown.
        if (!devices.get(0).supportsDoorbell()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }

        if (!devices.get(0).supportsPir()) {
            mTypePir.setVisibility(View.GONE);
        }
        checkPhoneTime();

        fetchCalendarDates(devices);

    }

    /**
     * Shows the bottom bar and the play/pause button.
     */
    private void showPlayControls() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
    }

    /**
     * True when no filtered row is unselected, which includes an empty list.
     */
    private boolean isAllSelected() {
        boolean isAllSelected = true;
        for (com.dravivia.doorbell.model.VideoRecord msg : filteredVideos) {
            if (!msg.isSelected()) {
                isAllSelected = false;
                break;
            }
        }
        return isAllSelected;

    }

    /**
     * Shows the controls, cancels any pending hide and, only while playing, schedules a new hide
     * after 3 s; paused controls stay visible.
     */
    private void scheduleHidePlayControls() {
        showPlayControls();
        handler.removeCallbacks(hidePlayControlsTask);
        if (isPlaying) {
            handler.postDelayed(hidePlayControlsTask, 3000);
        }
    }

    /**
     * On success the records are removed from both lists. If the current video was among them, the
     * player area resets to the placeholder and listLoaded is cleared so filterVideos picks a new
     * current video. filterVideos then shows the rows that remain and their count, and
     * toggleEditMode leaves edit mode, which was on during the delete.
     */
    private void onDeleteResult(int rt) {
        ProgressDialogManager.dismissDialog();
        if (rt == 0) {
            allVideos.removeAll(videosToDelete);
            filteredVideos.removeAll(videosToDelete);

            if (videosToDelete.contains(currentVideo)) {
                listLoaded = false;
                // currentVideo is still set here, so the time label and bar reset to zero against
                // that record's length before it is cleared.
                updatePlayProgress(0, 0);
                currentVideo = null;
                mImageViewPlayImg.setVisibility(View.VISIBLE);
                mImageViewPlayImg.setImageResource(R.mipmap.view_default);
                videoAdapter.notifyDataSetChanged();
            }

            if (allVideos.size() >= 0) {
                filterVideos(videoFilter);
            }
            toggleEditMode();
            videosToDelete.clear();
        }
    }

    /**
     * Fits the SurfaceView and the overlay inside the window while keeping the video's aspect
     * ratio. A 0x0 size returns early after it has been stored. Portrait 1080x2340 with 1280x720
     * video: 0.46 is below 1.78, so the height becomes 1080 / 1.78 = 607 and the area is 1080x607.
     * Landscape 2340x1080: 2.17 is not below 1.78, so the width becomes 1080 * 1.78 = 1920 and the
     * area is 1920x1080.
     */
    private void adjustVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (width * height <= 1)
            return;

        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // sanity check
        if ((w > h && isPortrait) || w < h && !isPortrait) {
            // The decor's width and height are swapped when they disagree with the reported
            // orientation, so the fit below uses the orientation's sides.
            int ch = w;
            w = h;
            h = ch;
        }

        float aspectRatio = videoWidth / (float) videoHeight;

        int width2;
        if (w / (float) h < aspectRatio) {
            width2 = (int) (w / aspectRatio);
            h = width2;
        } else {
            width2 = (int) (h * aspectRatio);
            w = width2;
        }

        // The surface buffer is fixed at the video's own size, and the view is scaled to the
        // fitted size.
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(width, height);
        }
        ViewGroup.LayoutParams lp = mSF.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSF.setLayoutParams(lp);
        mSF.invalidate();

        // The overlay gets the same size as the video view, so its boxes line up with the picture.
        lp = mSurfaceViewDrawShape.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurfaceViewDrawShape.setLayoutParams(lp);
        mSurfaceViewDrawShape.invalidate();
    }

    /**
     * The response body is not used; only the result code is passed to onDeleteResult on the UI
     * thread.
     */
    private void onDeleteCallback(final int rt, final Object response) {
        runOnUiThread(() -> onDeleteResult(rt));
    }

    /**
     * Confirmation for sharing one record. Confirm returns the record to the calling activity
     * under extra msg with result code 10001 and closes this screen; setResult must come before
     * finish for the caller to receive it.
     */
    private void showConfirmDialog(final com.dravivia.doorbell.model.VideoRecord msg) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }

        confirmDialog = new Dialog(HistoricalVideosForPlayOnline.this, R.style.tips_dialog);

        confirmDialog.setCancelable(false);

        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(HistoricalVideosForPlayOnline.this)
                .inflate(R.layout.dialog_confirm_video, null);
        confirmDialog.setContentView(layout);

        Window dialogWindow = confirmDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dp2px(this, 300);
        lp.height = ScreenUtils.dp2px(this, 140);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

        Button cancelBtn, confirmBtn;
        cancelBtn = layout.findViewById(R.id.cancel_button);
        confirmBtn = layout.findViewById(R.id.confirm_button);

        cancelBtn.setOnClickListener(this::dismissConfirmDialog);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("from video list");
                intent.putExtra("msg", msg);
                setResult(10001, intent);
                finish();
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();
    }

    /**
     * Stops and releases the player and the audio track and stops the playback clock. isPlaying is
     * cleared first so the clock thread and the auto-hide see playback as stopped; player is set
     * to null so reader threads stop writing.
     */
    protected void releasePlayer() {

        isPlaying = false;
        if (player != null) {
            player.stop();
            player.release();
        }
        player = null;
        cancelProgressTimer();
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        System.gc();

    }

    /**
     * time is in seconds and capped at the record's length, which integer division rounds down,
     * e.g. 30500 ms becomes 30 s. Progress is time * 1000 * 100 / duration: 7.5 s of 30000 ms
     * gives 25. Buffering is shown as cacheProgress * 100, held between 0 and 100.
     */
    void updatePlayProgress(float time, float originalTime) {
        int playProgress;
        if (currentVideo != null) {
            if (time > currentVideo.getDuration() / 1000) {
                time = currentVideo.getDuration() / 1000;
            }
            mTimePro.setText(AppUtils.formatHourMinute(time));
            playProgress = (int) (time * 1000 * 100 / currentVideo.getDuration());

        } else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
            playProgress = 0;
        }
        int progress = (int) (cacheProgress * 100);
        if (progress < 0) progress = 0;
        if (progress > 100) progress = 100;

        mPlayProgressBar.setSecondaryProgress(progress);

        if (playProgress > 100) playProgress = 100;

        mPlayProgressBar.setProgress(playProgress);
        String timePro = mTimePro.getText().toString();
        String duration = mDuration.getText().toString();

        // Playback is treated as finished when the bar reaches 100 or the time label reads the
        // same as the duration label.
        if (mPlayProgressBar.getProgress() == 100 || (!TextUtils.isEmpty(duration) && duration.equals(timePro))) {
            onPlaybackFinished(true);
        }
    }

    /**
     * Connection failures from the presenter only show a toast, on the UI thread.
     */
    @Override
    public void onFailure2() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HistoricalVideosForPlayOnline.this, R.string.playback_connect_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Downloads every selected filtered row in turn. The batch dialog lists them, the chain starts
     * at the first record through downloadNextVideo, and completions move it forward; nothing
     * happens when no row is selected.
     */
    @OnClick(R.id.all_download)
    void allDownload() {

        downloadSelection.clear();
        if (filteredVideos != null && filteredVideos.size() >= 1) {
            for (com.dravivia.doorbell.model.VideoRecord message : filteredVideos) {
                if (message.isSelected()) downloadSelection.add(message);
            }
            if (downloadSelection.size() > 0) {
                downloadListAdapter = new DownloadAdapter(this, downloadSelection);
                VideoDownloadDialog.showVideoDownload(HistoricalVideosForPlayOnline.this, downloadListAdapter, new VideoDownloadDialog.ExitListener() {
                    @Override
                    public void onExit() {
                        downloadSelection.clear();
                        VideoDownloadDialog.dismissDialog();
                    }
                });

                selectedVideo = downloadSelection.get(0);
                downloadNextVideo();
            }
        }

    }

    /**
     * May arrive off the UI thread, so the list updates are posted. When the saving dialog is
     * open, the done state shows after 10 ms and the dialog closes after 500 ms.
     */
    @Override
    public void onFinished(String filename, boolean succeed) {
        runOnUiThread(() -> onDownloadFinished(succeed));
        if (downloadDialog != null && downloadDialog.isShowing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadProgressText.setVisibility(View.GONE);
                    downloadResultImage.setVisibility(View.VISIBLE);
                    dialogCloseButton.setVisibility(View.GONE);
                    savingText.setText(R.string.ota_downlaod_done);
                }
            }, 10);
            handler.postDelayed(() -> dismissDownloadDialog(), 500);
        }
    }

    /**
     * Collects the selected filtered rows and comma-joins their file names. The request is refused
     * with a toast, in this order, when any selected row is not owned by the user, when the
     * playing record is selected, or when nothing is selected; otherwise the spinner shows and the
     * request is sent.
     */
    void prepareDeleteVideos() {
        videosToDelete.clear();
        boolean isDeleteAll = true;
        boolean isPlayingDel = false;
        StringBuilder stringBuilder = new StringBuilder();

        for (com.dravivia.doorbell.model.VideoRecord msg : filteredVideos) {
            if (msg.isSelected()) {
                if (!msg.isOwner()) {
                    isDeleteAll = false;
                }
                if ("".equals(stringBuilder.toString())) {
                    stringBuilder.append(msg.getFileName());
                } else {
                    stringBuilder.append("," + msg.getFileName());
                }

                // Only a record that is actually playing blocks the delete; a stopped or paused
                // current record can be deleted, and onDeleteResult then resets the player area.
                if (currentVideo != null && player != null && isPlaying) {
                    if (msg.equals(currentVideo)) {
                        isPlayingDel = true;
                    }
                }
                videosToDelete.add(msg);
            }
        }

        if (!isDeleteAll) {
            Toast.makeText(this, R.string.message_not_delete, Toast.LENGTH_SHORT).show();
        } else if (isPlayingDel) {
            Toast.makeText(this, R.string.message_play_del, Toast.LENGTH_SHORT).show();
        } else if (videosToDelete.size() > 0) {
            ProgressDialogManager.showProgress(HistoricalVideosForPlayOnline.this, R.string.loading);
            requestDeleteVideos(stringBuilder.toString());
        } else {
            Toast.makeText(this, R.string.message_delete_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves the screen directly, without the landscape check that onBackPressed applies.
     */
    @OnClick(R.id.back)
    void back() {
        closeActivity();

    }

    /**
     * Share request from a row: an open calendar is closed first, then the confirmation dialog
     * opens.
     */
    @Override
    public void onShare(com.dravivia.doorbell.model.VideoRecord msg) {
        if (dateViewsExpanded) {
            dateViewsExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);

        }
        showConfirmDialog(msg);
    }

    /**
     * The four type buttons pass their own view id to selectVideoType.
     */
    @OnClick(R.id.type_all)
    void clickActionDevicesAll() {
        selectVideoType(R.id.type_all);
    }

    @OnClick(R.id.type_doorbell)
    void clickActionDevicesDoor() {
        selectVideoType(R.id.type_doorbell);
    }

    @OnClick(R.id.type_phone)
    void clickActionDevicesPhone() {
        selectVideoType(R.id.type_phone);
    }

    @OnClick(R.id.type_pir)
    void clickActionDevicesPir() {
        selectVideoType(R.id.type_pir);
    }

    /**
     * Toggles the month calendar with its animations and arrow icons; opening it also resets the
     * device arrow icon.
     */
    @OnClick(R.id.action_views_date)
    void clickActionViewsDate() {
        if (dateViewsExpanded) {
            dateViewsExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        } else {
            dateViewsExpanded = true;
            expandCalendar(mCalendarViews, videoLayout);
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up2);
        }
    }

    /**
     * Ignored with a single device. Opening the device list hides the calendar at once, without
     * its animation.
     */
    @OnClick(R.id.action_views_devices)
    void clickActionViewsDevices() {
        if (devices.size() > 1) {
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);

            } else {
                mCategoryViews.setVisibility(View.VISIBLE);
                mCalendarViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_up2);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
        }

    }

    /**
     * Asks for confirmation; OK runs prepareDeleteVideos on the selected rows.
     */
    @OnClick(R.id.delete)
    void clickDelete() {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(R.string.delete_video);
        dialog.setMessage(getString(R.string.delete_checked_video));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog_confirm, int which) {
                prepareDeleteVideos();
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog_cancel, int which) {
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Works on selectedVideo as last set by onDownload or a batch step.
     */
    @OnClick(R.id.download)
    void clickDownload() {
        downloadSelectedVideo();
    }

    /**
     * Applies the new select-all state to the filtered rows only; rows hidden by the filter keep
     * their own selection.
     */
    @OnClick(R.id.select_all)
    void clickSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }

        for (com.dravivia.doorbell.model.VideoRecord msg : filteredVideos) {
            msg.setSelected(allSelected);
        }
        videoAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.select_btn)
    void clickSelectBtn() {
        toggleEditMode();
    }

    /**
     * day_viewsN passes slot N-1 to onDayClicked.
     */
    @OnClick(R.id.day_views10)
    void dayViews10Click() {
        onDayClicked(9);
    }

    @OnClick(R.id.day_views11)
    void dayViews11Click() {
        onDayClicked(10);
    }

    @OnClick(R.id.day_views12)
    void dayViews12Click() {
        onDayClicked(11);
    }

    @OnClick(R.id.day_views13)
    void dayViews13Click() {
        onDayClicked(12);
    }

    @OnClick(R.id.day_views14)
    void dayViews14Click() {
        onDayClicked(13);
    }

    /**
     * Slots start at 0, so the first day view is slot 0.
     */
    @OnClick(R.id.day_views1)
    void dayViews1Click() {
        onDayClicked(0);
    }

    @OnClick(R.id.day_views2)
    void dayViews2Click() {
        onDayClicked(1);
    }

    @OnClick(R.id.day_views3)
    void dayViews3Click() {
        onDayClicked(2);
    }

    @OnClick(R.id.day_views4)
    void dayViews4Click() {
        onDayClicked(3);
    }

    @OnClick(R.id.day_views5)
    void dayViews5Click() {
        onDayClicked(4);
    }

    @OnClick(R.id.day_views6)
    void dayViews6Click() {
        onDayClicked(5);
    }

    @OnClick(R.id.day_views7)
    void dayViews7Click() {
        onDayClicked(6);
    }

    @OnClick(R.id.day_views8)
    void dayViews8Click() {
        onDayClicked(7);
    }

    @OnClick(R.id.day_views9)
    void dayViews9Click() {
        onDayClicked(8);
    }

    /**
     * Starts one DownloadThread for the record and its .jpg object name; every call starts a new
     * thread.
     */
    public void loadThumbnail(final String fileName, final com.dravivia.doorbell.model.VideoRecord msg) {

        DownloadThread downloadThread = new DownloadThread(this, msg, fileName);
        downloadThread.start();

    }

    /**
     * The calendar reports the new month through onCalendarDateChanged, which refetches its marks.
     */
    @OnClick(R.id.event_month_last)
    void eventMonthLastClick() {
        mCalendar.showPrevMonth();
    }

    @OnClick(R.id.event_month_next)
    void eventMonthNextClick() {
        mCalendar.showNextMonth();
    }

    /**
     * Feeds the new player with the record's bytes. A cache file over 100 bytes is streamed from
     * disk on a new thread after a 200 ms wait, with the buffer shown as full. Otherwise the
     * object is fetched from OSS by bucket and fileName, and the response is streamed to the
     * player and the cache file together.
     */
    public void prepareVideoSource(String fileName, final com.dravivia.doorbell.model.VideoRecord msg) {
        String tsFileName = MediaFileUtils.getCachePath(HistoricalVideosForPlayOnline.this, msg);
        File file = new File(tsFileName);

        if (file.exists() && file.length() > 100) {
            new Thread() {
                @Override
                public void run() {
                    byte buff[] = new byte[2048];
                    int len = 0;
                    try {
                        sleep(200);

                        try (FileInputStream fis = new FileInputStream(file)) {
                        cacheProgress = 1;
                        // Reads in 2048-byte chunks until end of file or until the player has been
                        // released.
                        while ((len = fis.read(buff)) != -1) {
                            // player can be nulled on the UI thread at any time, so it is read
                            // once into a local for each chunk.
                            EZCloudStoragePlayer currentPlayer = player;
                            if (currentPlayer == null) {
                                break;
                            }
                            currentPlayer.readData(buff, len);
                            AppLog.logInfo(">><>:", "下载完成，len=" + len);
                        }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            downloadingVideo = msg;

            // fileName is used as the object key inside the record's bucket.
            GetObjectRequest get = new GetObjectRequest(msg.getBucket(), fileName);

            get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
                @Override
                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                    OSSLog.logDebug("getobj_progress: " + currentSize + "  total_size: " + totalSize, false);

                }
            });

            // Requests are signed with the key pair that ApiClient returns for the record's
            // ossFromId.
            OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    return OSSUtils.sign(ApiClient.getAccessKeyId(msg.getOssFromId()), ApiClient.getAccessKeySecret(msg.getOssFromId()),
                            content);
                }
            };

            OSSClient oss = new OSSClient(getApplicationContext(), msg.getEndpoint(), credentialProvider);

            // The handle is kept so cancelDownloadTask can stop this fetch when another video
            // starts.
            downloadTask = oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    InputStream is = result.getObjectContent();
                    FileOutputStream fos = null;
                    byte buffer[] = new byte[2048];
                    int len = 0;
                    try {
                        int total = 0;

                        fos = new FileOutputStream(file);
                        // feed the player while the object is saved to the cache file
                        while ((len = is.read(buffer)) != -1) {
                            // A released player ends the loop early, which leaves len above -1, so
                            // the partial cache file is deleted in finally.
                            EZCloudStoragePlayer currentPlayer = player;
                            if (currentPlayer == null) {
                                break;
                            }
                            currentPlayer.readData(buffer, len);
                            fos.write(buffer, 0, len);
                            total += len;
                            // Buffered fraction is the bytes read over the record's length, e.g.
                            // 512000 of 2048000 gives 0.25.
                            cacheProgress = total * 1.0f / msg.getLength();
                        }
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // len is -1 only after a complete read, so a read ended early by a
                        // released player or an IOException deletes the file and only complete
                        // objects stay cached.
                        if (len != -1 && file.exists()) {
                            file.delete();
                        }
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // A failed fetch deletes any cache file for the record so the next attempt
                    // downloads it again; the errors are only logged.
                    String fileName = MediaFileUtils.getCachePath(HistoricalVideosForPlayOnline.this, msg);
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (clientExcepion != null) {
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        AppLog.logDebug("ErrorCode", serviceException.getErrorCode());
                        AppLog.logDebug("RequestId", serviceException.getRequestId());
                        AppLog.logDebug("HostId", serviceException.getHostId());
                        AppLog.logDebug("RawMessage", serviceException.getRawMessage());
                    }
                }
            });
        }
    }

    /**
     * Toggles the requested orientation between landscape and portrait; the layout changes happen
     * in onConfigurationChanged.
     */
    @OnClick(R.id.full_screen)
    @SuppressLint("SourceLockedOrientationActivity")
    void goFullScreen() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Creates an AVC decoder, reads its capability list and releases it again. If the decoder
     * cannot be created, the IOException is rethrown as a RuntimeException, which ends onCreate.
     */
    public void initDecoder() {
        try {
            MediaCodec decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            final MediaCodecInfo.CodecCapabilities capabilities = decoder
                    .getCodecInfo().getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            decoder.release();
            for (int format : capabilities.colorFormats) {
                if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    break;
                }
            }
            return;
        } catch (IOException e) {
            throw new RuntimeException("failed init encoder", e);
        }
    }

    /**
     * Row 0 of the device list means all devices, so device rows are offset by one: position 2
     * selects devices.get(1). The list is refiltered with the current type.
     */
    @Override
    public void onDeviceSelected(int position) {
        if (position == 0) {
            selectedDevice = null;
            mCategoryTitle.setText(R.string.message_all_device);
        } else {
            this.selectedDevice = devices.get(position - 1);
            mCategoryTitle.setText(selectedDevice.getName());
        }
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
        filterVideos(videoFilter);
    }

    /**
     * Resets all four type buttons to their plain look, highlights the chosen one, sets
     * videoFilter to match, refilters and closes the device list.
     */
    void selectVideoType(int id) {
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeAll.setImageResource(R.mipmap.his_type_all);

        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_2);

        mTypePir.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePir.setImageResource(R.mipmap.his_type_pir_2);

        mTypePhone.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePhone.setImageResource(R.mipmap.his_type_phone);

        switch (id) {
            case R.id.type_all:
                mTypeAll.setBackgroundResource(R.drawable.blue_round_bg);
                mTypeAll.setImageResource(R.mipmap.his_type_all_check);
                videoFilter = VideoType.All;
                break;
            case R.id.type_doorbell:
                mTypeDoorbell.setBackgroundResource(R.drawable.blue_round_bg);
                mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_check);
                videoFilter = VideoType.Doorbell;
                break;
            case R.id.type_phone:
                mTypePhone.setBackgroundResource(R.drawable.blue_round_bg);
                mTypePhone.setImageResource(R.mipmap.his_type_phone_check);
                videoFilter = VideoType.Phone;
                break;
            case R.id.type_pir:
                mTypePir.setBackgroundResource(R.drawable.blue_round_bg);
                mTypePir.setImageResource(R.mipmap.his_type_pir_check);
                videoFilter = VideoType.PIR;
                break;
        }

        filterVideos(videoFilter);

        mCategoryViews.setVisibility(View.GONE);

    }

    /**
     * Builds a record from one JSON row, or returns null when it cannot. deviceSn, fileName,
     * length and type are required; other keys are optional. The thumbnail path, cached state,
     * time text, date and saved state are derived from the file name and the files on disk.
     */
    com.dravivia.doorbell.model.VideoRecord parseVideo(JSONObject object) {
        com.dravivia.doorbell.model.VideoRecord msg = new com.dravivia.doorbell.model.VideoRecord();

        try {
            String deviceSn;
            deviceSn = object.getString("deviceSn");
            msg.setDeviceSn(deviceSn);
            Device device = new Device();
            device.setSn(deviceSn);

            if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
                // Ownership is copied from the app-wide device list, looked up with a Device that
                // holds only this serial; a device not found leaves the record's default.
                int index = DoorbellApplication.devices.indexOf(device);
                if (index >= 0) {
                    msg.setOwner(DoorbellApplication.devices.get(index).isOwner());
                }
            }

            if (object.has("deviceName")) {
                msg.setDeviceName(object.getString("deviceName"));
            }
            String fileName;
            fileName = object.getString("fileName");

            msg.setFileName(fileName);
            msg.setLength(object.getLong("length"));

            // Type pir maps to PIR, wifi to Phone and any other value to Doorbell.
            if ("pir".equals(object.getString("type"))) {
                msg.setType(VideoType.PIR);
            } else if ("wifi".equals(object.getString("type"))) {
                msg.setType(VideoType.Phone);
            } else {
                msg.setType(VideoType.Doorbell);
            }


            if (object.has("duration")) {
                msg.setDuration(object.getLong("duration"));
            }

            if (object.has("pk")) {
                msg.setPKey(object.getString("pk"));

            }
            if (object.has("bucket")) {
                msg.setBucket(object.getString("bucket"));
            }
            if (object.has("endpoint")) {
                msg.setEndpoint(object.getString("endpoint"));
            }

            if (object.has("accept")) {
                msg.setAccept(object.getInt("accept"));
            }
            // Only expire 1 marks the record expired, which sends play and download taps to the
            // renew prompt.
            if (object.has("expire")) {
                msg.setExpired(object.getInt("expire") == 1);
            }

            if (object.has("ossFromId")) {
                msg.setOssFromId(object.getInt("ossFromId"));
            }

            try {

                String[] str = fileName.split("/");
                AppLog.logInfo(">>>str", fileName);
                String simpleFileName = "";
                // Thumbnail name: the last path segment with its extension tested in the order
                // .v6ts, .ts2, .js2, else .mAudioTS, replaced by .livehome and prefixed with the
                // serial. A file with that name in the thumbnail folder marks the record
                // Downloaded.
                simpleFileName = str[str.length - 1].contains(".v6ts") ? str[str.length - 1].replace(".v6ts", ".livehome") :
                        str[str.length - 1].contains(".ts2") ? str[str.length - 1].replace(".ts2", ".livehome") :
                                str[str.length - 1].contains(".js2") ? str[str.length - 1].replace(".js2", ".livehome") :
                                        str[str.length - 1].replace(".mAudioTS", ".livehome");


                simpleFileName = deviceSn + simpleFileName;

                msg.setThumbnailPath(AppUtils.getStoragePath(HistoricalVideosForPlayOnline.this) + ApiClient.THUMBNAIL_DIR + simpleFileName);
                File file = new File(AppUtils.getStoragePath(HistoricalVideosForPlayOnline.this) + ApiClient.THUMBNAIL_DIR + simpleFileName);

                if (file.exists()) {

                    msg.setDownloadState(DownloadState.Downloaded);

                }

                // Each line replaces the stem only when its extension is in the name, so the last
                // matching line wins. A name with none of these extensions leaves the stem empty,
                // the substring below throws, and the record is dropped by the outer catch.
                simpleFileName = "";
                simpleFileName = str[str.length - 1].contains(".v6ts") ? str[str.length - 1].replace(".v6ts", "") : simpleFileName;
                simpleFileName = str[str.length - 1].contains(".ts2") ? str[str.length - 1].replace(".ts2", "") : simpleFileName;
                simpleFileName = str[str.length - 1].contains(".mAudioTS") ? str[str.length - 1].replace(".mAudioTS", "") : simpleFileName;
                simpleFileName = str[str.length - 1].contains(".js2") ? str[str.length - 1].replace(".js2", "") : simpleFileName;
                // The first 14 characters of the stem are read as yyyyMMddHHmmss and rewritten as
                // yyyy-MM-dd HH:mm:ss; a stem shorter than 14 characters throws and the record is
                // dropped.
                String timeFormat = simpleFileName.substring(0, 4) + "-" + simpleFileName.substring(4, 6) + "-" + simpleFileName.substring(6, 8) + " "
                        + simpleFileName.substring(8, 10) + ":" + simpleFileName.substring(10, 12) + ":" + simpleFileName.substring(12, 14);

                msg.setTimeText(timeFormat);


                try {
                    Date date = dateTimeFormat.parse(timeFormat);
                    msg.setDate(date);
                    msg.setDisplayTime(displayDateFormat.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }

                // A gallery file already present for this record marks it saved.
                String tsFileName = MediaFileUtils.getGalleryPathForDevice(msg.getDeviceSn(), msg.getRecordName());

                File tsFile = new File(tsFileName);

                if (tsFile.exists()) {
                    msg.setSaved(true);
                }
            } catch (Exception ex) {
                return null;
            }

        } catch (JSONException e) {
            msg = null;
        }

        return msg;
    }

    /**
     * Listens for device deletion, new events and the request to close this screen.
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; onDestroy unregisters it.
     */
    public void registerEventReceiver() {
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        filter2.addAction("ACTION_NEW_EVENT_BD");
        filter2.addAction("TO_DISMISS_NEW_EVENT_DIALOG");

        ContextCompat.registerReceiver(this, receiver2, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The presenter reports download percentages from its own thread; the dialogs are updated on
     * the UI thread.
     */
    @Override
    public void onProgress2(final int percent) {
        runOnUiThread(() -> updateDownloadPercent(percent));
    }

    void closeActivity() {
        finish();
    }

    /**
     * In landscape, back first returns to portrait; only in portrait does it close the screen.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            closeActivity();
        }

    }

    /**
     * A tap on the video toggles the controls; showing them also schedules the auto-hide when
     * playing.
     */
    @OnClick(R.id.click_view)
    void onClickViewClick() {
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            scheduleHidePlayControls();
        } else {
            hidePlayControls();
        }
    }

    /**
     * Landscape gives the player the whole screen: the rule that places it under the title is
     * removed and the title, action bar, list, dropdowns and edit bar are hidden. Portrait puts it
     * back at 16:9 under the title and shows the edit bar again only in edit mode. Both end by
     * refitting the video to the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenUi(false);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int w_h[] = ScreenUtils.getScreenSize(this);
            param.height = w_h[1];
            param.width = w_h[0];
            param.removeRule(RelativeLayout.BELOW);
            param.topMargin = 0;
            param.bottomMargin = 0;
            mTitleView.setVisibility(View.GONE);
            mActionViews.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            if (mCalendarViews.getVisibility() == View.VISIBLE) {
                mCalendarViews.setVisibility(View.GONE);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
            }
            if (editMode) {
                mEditViews.setVisibility(View.GONE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen_out);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            params.leftMargin = ScreenUtils.dp2px(this, 90);
            mPlayFont5.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            params.rightMargin = ScreenUtils.dp2px(this, 90);
            mPlayBack5.setLayoutParams(params);

        } else {
            setFullScreenUi(true);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            param.height = ScreenUtils.getScreenSize(this)[0] * 9 / 16;
            param.width = ScreenUtils.getScreenSize(this)[0];

            param.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(param);
            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (editMode) {
                mEditViews.setVisibility(View.VISIBLE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayFont5.getLayoutParams();
            params.leftMargin = ScreenUtils.dp2px(this, 50);
            mPlayFont5.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mPlayBack5.getLayoutParams();
            params.rightMargin = ScreenUtils.dp2px(this, 50);
            mPlayBack5.setLayoutParams(params);
        }

        adjustVideoSize(videoWidth, videoHeight);
    }

    /**
     * Builds the screen in order: window flags come before setContentView, since requestFeature
     * must precede content, and ButterKnife binds the fields after the layout exists. It then
     * resolves the device list, probes the decoder and, with no devices, finishes before any code
     * that reads the first device.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(201340160);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (AppUtils.isImmersiveDevice(getApplicationContext())) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(attrs);
        }
        setContentView(R.layout.activity_historical_msgs_mediaplayer_play_online);
        ButterKnife.bind(this);
        RelativeLayout.LayoutParams topViewsParams = (RelativeLayout.LayoutParams) mTopViews.getLayoutParams();
        topViewsParams.topMargin = DoorbellApplication.statusBarHeight;
        mTopViews.setLayoutParams(topViewsParams);

        Intent intent = getIntent();
        // Devices passed in the intent take precedence over the app-wide list.
        if (intent.hasExtra(DoorbellApplication.intentDevicesAction)) {
            devices = intent.getParcelableArrayListExtra(DoorbellApplication.intentDevicesAction);
        } else {
            devices = DoorbellApplication.devices;
        }

        if (devices != null && devices.size() > 0 && devices.get(0).getCloudDays() >= 7) {
            weekMode = true;
            daysViews2.setVisibility(View.VISIBLE);
        }

        // From here weekMode is true, so the fourteen-day strip, its second row and
        // fetchFourteenDayInfo are used.
        weekMode = true;
        daysViews2.setVisibility(View.VISIBLE);
        presenter = new CloudVideoPresenter(this, handler, this);
        initDecoder();

        fromSource = intent.getStringExtra("FROM_WHERE");

        if (devices == null || devices.size() == 0) {
            finish();
            return;
        }

        // The list starts filtered to the first device; row 0 of the device picker switches to all
        // devices.
        selectedDevice = devices.get(0);
        mCategoryTitle.setText(selectedDevice.getName());

        mTitle.setText(R.string.message_title);
        DoorbellApi.Companion.getInstance().syncTime(HistoricalVideosForPlayOnline.this, devices.get(0).getSn(), (i, o) -> onTimeSyncResult(i, o));

        initViews();

        if (weekMode) {
            fetchFourteenDayInfo();
        } else {
            fetchSevenDayInfo();
        }
        // Creates the thumbnail and cache folders that thumbnail and video writes expect;
        // onDestroy deletes the cache folder again.
        File file = new File(AppUtils.getStoragePath(HistoricalVideosForPlayOnline.this) + ApiClient.THUMBNAIL_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(AppUtils.getStoragePath(HistoricalVideosForPlayOnline.this) + ApiClient.CACHE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }

        registerEventReceiver();

        loadDevices();
        // Only surfaceCreated is used, to keep the surface that startPlayback gives each new
        // player.
        surfaceHolder = mSF.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder.getSurface();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        // Announces that the history list is open, carrying the first device's serial.
        Intent intent1 = new Intent(DoorbellApplication.historicalListAction);

        intent1.putExtra("sn", devices.get(0).getSn());
        sendBroadcast(intent1);

    }

    /**
     * Unregisters the receiver, ignoring any failure, and deletes the whole cache folder, so
     * cached videos last only as long as this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver2);
        } catch (Exception ex) {

        }

        File file = new File(AppUtils.getStoragePath(HistoricalVideosForPlayOnline.this) + ApiClient.CACHE_DIR);
        if (file.exists()) {
            AppUtils.deleteDirectory(AppUtils.getStoragePath(HistoricalVideosForPlayOnline.this) + ApiClient.CACHE_DIR);
        }

    }

    /**
     * While active, pausing releases playback, stops a running save and deletes its partial file,
     * then finishes the screen unless the renew flow is open.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (active) {
            releasePlayer();
            if (downloadDialog != null && downloadDialog.isShowing()) {
                presenter.stopDownload();
                MediaFileUtils.deleteFile(MediaFileUtils.getDownloadPath(HistoricalVideosForPlayOnline.this, selectedVideo));
                downloadDialog.dismiss();
            }
            if (!purchaseInProgress) {
                finish();
            }

        }
    }

    /**
     * Marks the screen active again after the incoming-event screen that cleared the flag has
     * closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    /**
     * While inactive, onStop leaves the overlay untouched.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!active) return;

        stopShapeDrawing();
    }

    /**
     * Only switches the icon to pause and restarts the auto-hide; initViews hides this button and
     * its counterpart.
     */
    @OnClick(R.id.play_back_5)
    void playBack5() {
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        scheduleHidePlayControls();
    }

    @OnClick(R.id.play_font_5)
    void playFont5() {
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        scheduleHidePlayControls();
    }

    @OnClick(R.id.play_orPause)
    void playOrPause() {

        // An open calendar is closed first so it does not cover the player.
        if (dateViewsExpanded) {
            dateViewsExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        // Nothing is selected in the player area, for example after the current record was
        // deleted, so the tap does nothing.
        if (currentVideo == null) return;

        // readyToPlay, or a player released by releasePlayer, means nothing is playing, so the tap
        // starts the current video through onVideoClicked, which checks expiry. Otherwise the tap
        // pauses or resumes the existing player.
        if (readyToPlay || player == null) {
            if (currentVideo == null) return;
            onVideoClicked(currentVideo);
        } else {
            if (isPlaying) {
                isPlaying = false;
                player.pause(true);
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                showPlayControls();
                handler.removeCallbacks(hidePlayControlsTask);
            } else {

                mPlayOrPause.setImageResource(R.mipmap.play_pause);
                isPlaying = true;
                player.pause(false);
                scheduleHidePlayControls();
            }
        }
    }

    /**
     * An expired record opens the renew prompt; otherwise selectedVideo is set first, because
     * downloadSelectedVideo and the download callbacks read it.
     */
    @Override
    public void onDownload(com.dravivia.doorbell.model.VideoRecord msg) {
        if (msg.isExpired()) {
            promptPurchase();
        } else {
            selectedVideo = msg;
            downloadSelectedVideo();
        }
    }

    /**
     * Closes the calendar without its animation and brings the day strips back.
     */
    @OnClick(R.id.setCalendarGone)
    void setCalendarGone() {
        dateViewsExpanded = false;
        daysViews.setVisibility(View.VISIBLE);
        daysViews2.setVisibility(View.VISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);

    }

    /**
     * Closes the device list and resets its arrow.
     */
    @OnClick(R.id.setCategoryGone)
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down2);
    }

    /**
     * In edit mode a tap toggles the row's selection and updates the select-all icon; otherwise it
     * plays the record, after closing an open calendar.
     */
    @Override
    public void onItemClick(com.dravivia.doorbell.model.VideoRecord msg) {
        if (dateViewsExpanded) {
            dateViewsExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down2);
        }

        if (editMode) {
            msg.setSelected(!msg.isSelected());
            videoAdapter.notifyDataSetChanged();
            allSelected = isAllSelected();

            if (allSelected) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }
        } else {
            onVideoClicked(msg);
        }
    }

    /**
     * Builds a player from the current record's key pair, chosen by its ossFromId, and its cache
     * path. The listener callbacks arrive on the player's threads, so anything that touches views
     * is posted to the UI thread.
     */
    void createPlayer() {
        player = new EZCloudStoragePlayer(ApiClient.getAccessKeyId(currentVideo.getOssFromId()), ApiClient.getAccessKeySecret(currentVideo.getOssFromId()), MediaFileUtils.getCachePath(this, currentVideo), false);
        player.setListener(new EZCloudStoragePlayer.Listener() {
            @Override
            public void onPerpare() {
                AppLog.logError(">>>>>$$", "onPerpare");
            }

            // Positions are shown relative to the first one after onStart. If the first is 12.5
            // and a later one 15.0, playedOffset is 2.5 and the label shows 2.5 s.
            @Override
            public void onPlaying(float position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (startOffset == 0) {
                            startOffset = position;
                        }
                        playedOffset = position - startOffset;
                        readyToPlay = false;
                        mPlayOrPause.setEnabled(true);

                        isPlaying = true;
                        mPlayOrPause.setImageResource(R.mipmap.play_pause);

                        updatePlayProgress(playedOffset, startOffset);
                    }
                });
            }

            // Natural end from the player: the bar is left where it is, as restProgress is false.
            @Override
            public void onComplete() {
                AppLog.logError(">>>>>$$", "onComplete_1");
                AppLog.logInfo("....", "restProgress false onComplete");
                onPlaybackFinished(false);
            }

            @Override
            public void onError(int errnoInt, String esg) {
                AppLog.logError(">>>>>", "errno=" + errnoInt + "——onError,errtxt=" + esg);
            }

            // A new start resets the reference position and restarts the 20 ms playback clock from
            // 0.
            @Override
            public void onStart() {
                startOffset = 0;
                startProgressTimer();
                AppLog.logError(">>>>>$$", "onStart");
            }

            // Passes the reported duration through updatePlayProgress as the played time, which
            // caps it at the record's length.
            @Override
            public void onCheckoutInfo(int total, int segmentId, float duration) {
                AppLog.logError(">>>>>$$", "onCheckoutInfo duration=" + duration / 1000f);
                runOnUiThread(() -> updatePlayProgress(duration, 0));
            }

            // Buffered fraction reported by the player, shown by updatePlayProgress as secondary
            // progress.
            @Override
            public void onCached(float precent) {
                cacheProgress = precent;
            }

            @Override
            public void onStop() {

                AppLog.logError(">>>>>$$", "onStop");
            }

            // Detection boxes arrive as JSON: obj_num gives the count and roi holds objects with
            // x, y, w, h and conf. Each becomes a PercentRect and the list goes to the overlay; a
            // count of zero or an empty list queues nothing, and malformed JSON is only logged.
            @Override
            public void onRenderNNInfo(String nn) {

                AppLog.logError("onRenderNNInfo", nn);

                try {
                    JSONObject jsonObject = new JSONObject(nn);
                    int num = jsonObject.getInt("obj_num");
                    if (num > 0) {
                        List<com.dravivia.doorbell.model.PercentRect> rects = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("roi");

                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                com.dravivia.doorbell.model.PercentRect rect = new com.dravivia.doorbell.model.PercentRect();
                                JSONObject objectRect = jsonArray.getJSONObject(i);
                                rect.setX(objectRect.getInt("x"));
                                rect.setY(objectRect.getInt("y"));
                                rect.setWidth(objectRect.getInt("w"));
                                rect.setHeight(objectRect.getInt("h"));
                                rect.setConfidence(objectRect.getInt("conf"));
                                rects.add(rect);
                            }
                        }

                        if (rects.size() > 0) {
                            mSurfaceViewDrawShape.enqueueShapes(rects);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // audioTrack can be replaced or released on another thread, so it is read once into a
            // local; the whole data array is written, and a null or empty buffer is skipped.
            @Override
            public void onPCMCallback(byte[] data, int dataSize, float videoTime) {
                AppLog.logInfo("onPCMCallback", "data size = " + data.length + "_dataSize=" + dataSize + "_position=" + videoTime);
                AudioTrack track = audioTrack;
                if (track != null && data != null && data.length > 0) {
                    track.write(data, 0, data.length);
                }
            }

            // New audio parameters rebuild the track before further PCM data arrives.
            @Override
            public void onPCMParamCallback(int sampleRateInHz, int channelConfig, int audioFormat) {
                AppLog.logInfo("onPCMParamCallback", "sampleRateInHz = " + sampleRateInHz + "_channelConfig=" + channelConfig + "_audioFormat=" + audioFormat);
                initAudioTrack(sampleRateInHz, channelConfig, audioFormat);
            }
        });
    }

    /**
     * Starts playback of currentVideo with a fresh player. The buffer share resets to 0, the
     * player is created before it receives the surface and data, the controls show for 3 s, and
     * the overlay is cleared and restarted 30 ms later.
     */
    void startPlayback() {
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);
        cacheProgress = 0;
        createPlayer();
        player.setSurface(surface);
        prepareVideoSource(currentVideo.getFileName(), currentVideo);
        showPlayControls();
        handler.postDelayed(hidePlayControlsTask, 3000);
        stopShapeDrawing();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                startShapeDrawing();
            }
        }, 30);
    }

    /**
     * Applies one of two fixed system UI flag sets and keeps the status bar transparent either
     * way.
     */
    void setFullScreenUi(boolean isFullScreen) {
        if (isFullScreen) {
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(4100);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Registering a click makes the calendar background clickable, so taps on it are consumed
     * instead of reaching the views below.
     */
    @OnClick(R.id.calendar_views_bg)
    void clickCalendarViewsBG() {
    }

    /**
     * Start notifications from the presenter need no action here.
     */
    @Override
    public void onStart2() {
    }

    /**
     * Handles the three actions registered in registerEventReceiver. A deleted device closes the
     * screen only when it is the single device shown, asking first when this screen is on top. A
     * new event stops playback and any save and opens the incoming-event screen. A dismiss request
     * with isClose, which defaults to true, finishes every open instance of this screen.
     */
    private class DeviceEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
                String udid = intent.getStringExtra("udid");
                if (devices != null && devices.size() == 1 && devices.get(0).getSn().equals(udid)) {
                    Activity activity = AppActivityManager.getInstance().getTopActivity();
                    if (activity != null && activity instanceof HistoricalVideosForPlayOnline) {
                        final AlertDialog dialog = new AlertDialog.Builder(HistoricalVideosForPlayOnline.this).create();
                        String name = "";
                        if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0) {
                            Device device = new Device();
                            device.setSn(udid);
                            int index = DoorbellApplication.devices.indexOf(device);
                            if (index >= 0) {
                                name = DoorbellApplication.devices.get(index).getName();
                            }
                        }
                        dialog.setTitle(getResources().getString(R.string.dev_manager_remove) + name);
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog1, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        finish();
                    }
                }
            } else if (intent.getAction().equals("ACTION_NEW_EVENT_BD")) {
                // Cleared before the new screen opens, so the onPause that follows neither
                // releases again nor finishes this activity.
                active = false;
                releasePlayer();
                if (downloadDialog != null && downloadDialog.isShowing()) {
                    presenter.stopDownload();
                    MediaFileUtils.deleteFile(MediaFileUtils.getDownloadPath(HistoricalVideosForPlayOnline.this, selectedVideo));
                    downloadDialog.dismiss();
                }
                newEventSn = intent.getStringExtra("sn");
                Intent intent1 = new Intent(HistoricalVideosForPlayOnline.this, IncomingTelegram.class);
                intent1.putExtra("sn", newEventSn);
                intent1.putExtra("wakeup_type", intent.getStringExtra("wakeup_type"));
                startActivity(intent1);
            } else if (intent.getAction().equals("TO_DISMISS_NEW_EVENT_DIALOG")
                    && intent.getBooleanExtra("isClose", true)) {
                AppActivityManager.getInstance().finishActivitiesOfClass(HistoricalVideosForPlayOnline.class);
            }
        }
    }

}
