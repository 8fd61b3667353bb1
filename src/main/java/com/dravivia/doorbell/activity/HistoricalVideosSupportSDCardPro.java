/*
 * Shows and plays recordings stored on a doorbell's SD card. It asks the device for a day's file
 * list or a month's event days through DeviceApi, and the answers come back as broadcasts to
 * EventReceiver. There, file names are parsed into HistoryFile entries and filtered into the list
 * the adapter shows. Picking a video builds a VideoRecord and asks the device to start an SD
 * download; once an endpoint broadcast arrives, CloudDownloadPresenter fetches the file while a
 * progress dialog runs, and on completion the file is either played through a MediaPlayerHolder on
 * the SurfaceView or copied to its saved location. A main-thread Handler polls device status every
 * 8 seconds and retries file-list requests, while a seven-day strip and a SignCalendar choose
 * which date is requested. Click handlers, broadcast handling and player callbacks all share
 * fields such as selectedDate, yearMonth, currentRecord and playbackState, and each response is
 * read against whatever those fields hold when it arrives.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.request.DoorbellApi;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.adapter.HistoryAdapter2;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.model.DayInfo;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.HistoryFile;
import com.dravivia.doorbell.model.VideoRecord;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.player.MediaPlayerHolder;
import com.dravivia.doorbell.player.PlaybackController;
import com.dravivia.doorbell.presenter.CloudDownloadPresenter;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.MediaFileUtils;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.BackExitProgressDialog;
import com.dravivia.doorbell.widget.CircleProgressBar;
import com.dravivia.doorbell.widget.ColorDividerDecoration;
import com.dravivia.doorbell.widget.DeviceHelper;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.dravivia.doorbell.widget.SignCalendar;
import com.ren68.rexing.R;

import java.io.File;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's listener (onSelect, onDownload) and as the download presenter's callback
 * (onProgress, onNextAppendPosition, onComplete, onError2), so row taps and transfer events all
 * act on the same instance state.
 */
public class HistoricalVideosSupportSDCardPro extends BaseActivity implements HistoryAdapter2.HistoryListener, CloudDownloadPresenter.DownloadCallback {
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.tv_right)
    TextView mRightBtn;
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;
    @BindView(R.id.surface_view)
    SurfaceView mSF;
    @BindView(R.id.image_play_img_)
    ImageView mImageViewPlayImg;
    @BindView(R.id.loading)
    RelativeLayout mLoading;
    @BindView(R.id.action_views)
    RelativeLayout mActionViews;
    @BindView(R.id.action_views_device)
    RelativeLayout mActionViewsDevices;
    @BindView(R.id.img_device_indecator)
    ImageView mImgDeviceInditor;
    @BindView(R.id.action_views_date)
    RelativeLayout mActionViewsDate;
    @BindView(R.id.img_date_indecator)
    ImageView mImgDateInditor;
    @BindView(R.id.date_title)
    TextView mDateTitle;
    @BindView(R.id.category_views_)
    RelativeLayout mCategoryViews;
    @BindView(R.id.calendar_views)
    LinearLayout mCalendarViews;
    @BindView(R.id.tv_calendar_date)
    TextView mCalendarDate;
    @BindView(R.id.tv_action_devices_name_)
    TextView mTextViewName;
    @BindView(R.id.his_video_count)
    TextView mVideoCount;
    @BindView(R.id.calendar)
    SignCalendar mCalendar;
    @BindView(R.id.edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(R.id.video_count_views)
    RelativeLayout mVideoCountViews;
    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.history_video)
    RecyclerView mRecycleView;
    @BindView(R.id.day_views_1)
    RelativeLayout mDayViews1;
    @BindView(R.id.day_view_2)
    RelativeLayout mDayViews2;
    @BindView(R.id.day_view_3)
    RelativeLayout mDayViews3;
    @BindView(R.id.day_view_4)
    RelativeLayout mDayViews4;
    @BindView(R.id.day_view_5)
    RelativeLayout mDayViews5;
    @BindView(R.id.day_view_6)
    RelativeLayout mDayViews6;
    @BindView(R.id.day_view_7)
    RelativeLayout mDayViews7;
    @BindView(R.id.day_bg_1)
    ImageView mDayBG1;
    @BindView(R.id.day_tv_1)
    TextView mDayTV1;
    @BindView(R.id.dot_view_1)
    View mDot1;

    @BindView(R.id.day_bg_2)
    ImageView mDayBG2;
    @BindView(R.id.day_tv_2)
    TextView mDayTV2;
    @BindView(R.id.dot_view_2)
    View mDot2;

    @BindView(R.id.day_bg_3)
    ImageView mDayBG3;
    @BindView(R.id.day_tv_3)
    TextView mDayTV3;
    @BindView(R.id.dot_view_3)
    View mDot3;

    @BindView(R.id.day_bg_4)
    ImageView mDayBG4;
    @BindView(R.id.day_tv_4)
    TextView mDayTV4;
    @BindView(R.id.dot_view_4)
    View mDot4;

    @BindView(R.id.day_bg_5)
    ImageView mDayBG5;
    @BindView(R.id.day_tv_5)
    TextView mDayTV5;
    @BindView(R.id.dot_view_5)
    View mDot5;

    @BindView(R.id.day_bg_6)
    ImageView mDayBG6;
    @BindView(R.id.day_tv_6)
    TextView mDayTV6;
    @BindView(R.id.dot_view_6)
    View mDot6;

    @BindView(R.id.day_bg_7)
    ImageView mDayBG7;
    @BindView(R.id.day_tv_7)
    TextView mDayTV7;
    @BindView(R.id.dot_view_7)
    View mDot7;

    @BindView(R.id.play_views)
    RelativeLayout mPlayViews;
    @BindView(R.id.duration)
    TextView mDuration;
    @BindView(R.id.play_bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(R.id.full_screen)
    ImageButton mFullScreen;
    @BindView(R.id.time_pro)
    TextView mTimePro;

    @BindView(R.id.play_progress)
    SeekBar mSeekBar;
    @BindView(R.id.play_or_pause)
    ImageButton mPlayOrPause;
    @BindView(R.id.play_5_font)
    ImageButton mPlayFont5;
    @BindView(R.id.play_5_back)
    ImageButton mPlayBack5;
    @BindView(R.id.onclick_view)
    View mClickView;
    @BindView(R.id.days_views)
    LinearLayout daysViews;
    @BindView(R.id.event_month_last)
    ImageButton eventMonthLast;
    @BindView(R.id.event_month_next)
    ImageButton eventMonthNext;

    private static final String TAG = ">>>:HPlayback_2";
    /**
     * The day being browsed, as yyyy-MM-dd. initViews sets it to today, and every day file-list
     * request sends it, including the handler's retries 18 and 19 and the first request in
     * startDevicePolling.
     */
    private String selectedDate;
    /**
     * True while the month calendar panel is open. Several taps (a row, play/pause, the select
     * button) collapse the calendar first and then do their own work.
     */
    boolean calendarExpanded = false;
    boolean editMode = false;
    private Animation expandAnimation;
    private Animation collapseAnimation;

    List<Device> deviceList;
    EventReceiver eventReceiver;
    LinearLayoutManager layoutManager;
    VideoRecord currentRecord;
    HistoryFile selectedVideo;
    HistoryAdapter2 videoAdapter;

    String newEventSn;
    /**
     * Set to true only after a cancelled SD download has deleted its partial file.
     */
    boolean localReady;
    /**
     * Created anew for each download when the endpoint broadcast arrives, so it stays null until
     * the first video has been requested.
     */
    CloudDownloadPresenter downloadPresenter;
    AlertDialog busyDialog;
    Dialog downloadDialog;
    Surface surface;
    SurfaceHolder surfaceHolder;
    private PlaybackController player;
    /**
     * Last known playback position in milliseconds. The seek bar and the position callback write
     * it, the 5-second skip buttons start from it, and completion sets it to the full duration.
     */
    int playPosition;
    int videoDuration;
    int selectedYear;
    int selectedMonth;

    /**
     * The type filter is reapplied every time a new day list arrives, so the chosen category
     * survives date changes.
     */
    private VideoType videoFilter = VideoType.All;
    /**
     * When this is null, files from every udid pass the filter. When it is set, only files whose
     * udid equals this device's serial pass.
     */
    private Device filterDevice = null;
    /**
     * Set by a new-event broadcast. The next play tap in state 1 then restarts the current record
     * from its local file instead of resuming.
     */
    boolean pendingNewEvent = false;
    boolean pollStarted = false;
    /**
     * Every parsed file of the current day. The adapter holds visibleVideos by reference, so that
     * list is cleared and refilled in place and never replaced.
     */
    private List<HistoryFile> allVideos = new ArrayList<>();
    private List<HistoryFile> visibleVideos = new ArrayList<>();
    /**
     * The yyyy-MM prefix that month answers are read against. The names in such an answer carry
     * only the day, so this field must hold the requested month before the answer arrives.
     */
    private String yearMonth = "";
    /**
     * Today's month as yyyy-MM, set in initViews. The receiver compares month answers against it
     * and requests it once after the first day list.
     */
    private String currentMonth = "";
    /**
     * Month of the oldest day in the seven-day strip when it differs from currentMonth, otherwise
     * empty. It is requested once, after the current month's answer, and then cleared.
     */
    private String previousMonth = "";
    List<String> eventDays = new ArrayList<>();
    /**
     * Parses the yyyyMMddHHmmss stamp built from file names. displayFormat renders that stamp and
     * compareVideosByTime parses it back, so the display pattern and the sort depend on each
     * other.
     */
    SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Becomes true once the first day list has triggered the current-month request. It also stops
     * startDevicePolling from scheduling retry 19.
     */
    boolean monthLoaded = false;

    /**
     * While true, onPause closes the dialogs and finishes the activity. A new-event broadcast
     * clears it so that opening the incoming-call screen does not end this one, and onResume sets
     * it back.
     */
    boolean activeFlag = true;
    /**
     * Chosen by startSaveVideo. True copies the finished download to the saved location; false
     * plays it.
     */
    private boolean saveMode = false;
    /**
     * Either the file name with a millisecond suffix or empty, depending on model and firmware.
     * The same value goes to the device, the config request and the presenter, so all three refer
     * to one transfer.
     */
    private String downloadName = "";
    boolean monthRequested = false;
    /**
     * Set when a download is requested and cleared when the endpoint broadcast is consumed.
     * Endpoint broadcasts that arrive with nothing pending are therefore ignored.
     */
    boolean awaitingEndpoint = false;
    /**
     * Set when the device reports busy or the busy dialog is confirmed. onDestroy then skips
     * closing the SD session.
     */
    boolean exiting = false;
    boolean allSelected = false;
    /**
     * All checked files still waiting to be deleted. deleteBatch is the slice currently sent to
     * the device; on a success broadcast that slice is removed from every list.
     */
    List<HistoryFile> selectedForDelete = new ArrayList<>();
    List<HistoryFile> deleteBatch = new ArrayList<>();

    /**
     * These hold the views of whichever download dialog was built last. The SD dialog fills
     * uploadText and arrowImage; the local-save dialog leaves them as they were.
     */
    CircleProgressBar downloadProgress;
    TextView progressText;
    TextView uploadText;
    TextView statusText;
    ImageButton closeButton;
    ImageView resultImage;
    ImageView arrowImage;
    /**
     * False when the SD dialog opens. The first presenter error sets it true and restarts the
     * transfer, so a second error shows the failure state instead of retrying again.
     */
    boolean downloadStarted = false;
    /**
     * Stops the label-toggle thread's loop and prevents that thread's final hiding step from
     * running.
     */
    boolean downloadFailed = false;
    boolean progressTextToggle = true;
    /**
     * Milliseconds counted by the label thread in steps of 100. At 5000 the two labels swap and
     * the count restarts.
     */
    int progressTick = 0;

    PlaybackCallback playbackCallback = new PlaybackCallback();
    private boolean seeking = false;
    /**
     * Last state reported by the player callback, or -1 before any player exists. playOrPause
     * dispatches on it: 0 pauses, 1 and 3 resume, and -1 starts a fresh download or playback.
     */
    int playbackState = -1;
    /**
     * Posted 3 seconds after the controls appear. Every caller removes the pending copy before
     * posting again, so at most one hide is pending.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hidePlaybackControls();
        }
    };

    /**
     * Size the surface is fitted to. adjustVideoSurface stores its arguments here and
     * onConfigurationChanged passes these fields back in, so within this class the 1280x720
     * defaults are what gets used.
     */
    int videoWidth = 1280;
    int videoHeight = 720;
    /**
     * Seven DayInfo entries, oldest first, built once by initWeekDays. Index i matches day view
     * i+1, and the event dots read each entry's event count.
     */
    List<DayInfo> weekDays = new ArrayList<>();
    /**
     * Local thumbnail files begin with the bytes of this string ahead of the image data. Its
     * length is the offset where bitmap decoding starts.
     */
    byte[] headerBytes = new String("LiveHome").getBytes();

    /**
     * Main-looper handler with three message codes. 17 repeats the status query; 18 and 19 repeat
     * the day file-list request. A file-list broadcast removes pending 18 and 19 because an answer
     * has already arrived.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Device status polling
                case 17:
                    DeviceApi.queryDeviceStatus(PrefsStore.getPrefString(HistoricalVideosSupportSDCardPro.this, "login_username", ""), deviceList.get(0).getSn());
                    // Reposting itself turns 17 into a loop that runs every 8 seconds. Only
                    // removeCallbacksAndMessages in onDestroy stops it.
                    handler.sendEmptyMessageDelayed(17, 8000);
                    break;

                // 18 is the wake-up retry scheduled on the first polling call. 19 is the retry
                // scheduled when a state update arrives before the month list has loaded. Both
                // resend the same request for selectedDate.
                case 18:
                    DeviceApi.getSdFileList(deviceList.get(0).getSn(), 0, 10, 0, selectedDate);
                    break;

                case 19:
                    DeviceApi.getSdFileList(deviceList.get(0).getSn(), 0, 10, 0, selectedDate);
                    break;
            }
        }
    };


    public HistoricalVideosSupportSDCardPro() {
    }

    /**
     * The calendar delivers the date already as yyyy-MM-dd, so it is stored directly. The week
     * strip is then redrawn and that day's first page of files requested.
     */
    private void onCalendarDaySelected(int year, int month, String date) {
        selectedDate = date;
        refreshDayLabels();
        loadDayVideos(date);
    }

    /**
     * Runs when the calendar pages to another month. It stores the month, shows the spinner and
     * asks for that month's event days. updateDateTitle runs after the request is sent, but it
     * sets yearMonth synchronously, before the asynchronous answer can arrive, and the receiver
     * builds dates from yearMonth.
     */
    private void onCalendarDateChanged(int year, int month) {
        selectedYear = year;
        selectedMonth = month;
        mLoading.setVisibility(View.VISIBLE);
        loadMonthVideos();
        updateDateTitle();
    }

    /**
     * The device-info reply only triggers the clock check against DoorbellApplication.serverTime.
     */
    private void onDeviceInfoResult(int code, Object data) {
        checkDeviceTime();
    }

    /**
     * Presenter completion path. Passing false lets playVideo switch an open SD dialog to its done
     * state and close it automatically.
     */
    private void resumePlaybackAfterDownload() {
        playVideo(false);
    }

    /**
     * Runs on each presenter error. The first error with the SD dialog open sets downloadStarted
     * and restarts the same transfer 200 ms later. A second error finds downloadStarted true and
     * shows the failure icon, the close button and a toast. If the dialog is not showing, a first
     * error changes nothing.
     */
    private void updateDownloadStatus() {
        if (downloadStarted) {
            downloadFailed = true;
            progressText.setVisibility(View.INVISIBLE);
            uploadText.setVisibility(View.INVISIBLE);
            resultImage.setImageResource(R.mipmap.download_dialog_error);
            resultImage.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            statusText.setText(R.string.ota_downlaod_failed);
            Toast.makeText(HistoricalVideosSupportSDCardPro.this, R.string.ota_downlaod_failed, Toast.LENGTH_LONG).show();
        }
        if (!downloadStarted && downloadDialog != null && downloadDialog.isShowing()) {
            downloadProgress.setProgress(0);
            downloadStarted = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadPresenter.start(String.format("download/%s/", deviceList.get(0).getSn()),
                            downloadName);
                }
            }, 200);
        }
    }

    /**
     * Updates only while the download dialog is visible and a record exists, so progress that
     * arrives after the dialog closes is dropped.
     */
    private void updateDownloadProgress(int progress) {
        if (downloadDialog != null && downloadDialog.isShowing() && currentRecord != null) {
            downloadProgress.setProgress(progress);
            progressText.setText(progress + "%");
        }
    }

    /**
     * Percentage of the record's size received. For example, 5,000,000 of 10,000,000 bytes gives
     * 50. Multiplying as long keeps large byte counts from overflowing, and any result above 100
     * is shown as 0.
     */
    private void updateUploadProgress(long bytes) {
        int percent = (int) (bytes * 100L / currentRecord.getSize());
        if (percent > 100) {
            percent = 0;
        }
        uploadText.setText(percent + "%");
    }

    /**
     * Compares second against first, so later times sort ahead of earlier ones. If either time
     * fails to parse, that pair returns -1.
     */
    private int compareVideosByTime(HistoryFile first, HistoryFile second) {
        try {
            return displayFormat.parse(second.getTime()).compareTo(displayFormat.parse(first.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private void onDownloadDialogClose(View view) {
        downloadDialog.dismiss();
    }

    /**
     * Close button on the SD dialog. It tells the device to cancel currentRecord's download id and
     * stops and releases the presenter. After 150 ms it resets the labels and deletes the partial
     * file at the record's local path.
     */
    private void onDownloadCancelClick(VideoRecord record, View view) {
        downloadDialog.dismiss();
        mLoading.setVisibility(View.VISIBLE);
        DeviceApi.cancelSdDownload(currentRecord.getDownloadId());
        downloadPresenter.stop();
        downloadPresenter.release();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadProgress.setProgress(0);
                progressText.setText("0%");
                uploadText.setText("0%");
                MediaFileUtils.deleteFile(MediaFileUtils.getRecordPath(HistoricalVideosSupportSDCardPro.this, record));
                localReady = true;
                mLoading.setVisibility(View.GONE);
            }
        }, 150);
    }

    /**
     * Confirming the busy message leaves the screen. Setting exiting keeps onDestroy from closing
     * the SD session.
     */
    private void onBusyDialogConfirm(DialogInterface dialog, int which) {
        busyDialog.dismiss();
        exiting = true;
        finish();
    }

    private void stepDownloadProgress(int progress) {
        animateDownloadProgress(progress);
    }

    private void hideDownloadDialogDelayed() {
        downloadDialog.dismiss();
    }

    /**
     * Listens for file lists, endpoint results, finish requests, device-state updates, delete
     * results and the two new-event actions. onDestroy unregisters it.
     */
    private void registerEventReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.listFilesAction);
        filter.addAction(DoorbellApplication.cloudFileDownloadAction);
        filter.addAction("ACTION_FINISH_ACTIVITY");
        filter.addAction(DoorbellApplication.deviceStateAction);
        filter.addAction(DoorbellApplication.deleteFileResultAction);
        filter.addAction("ACTION_NEW_EVENT_BD");
        filter.addAction("TO_DISMISS_NEW_EVENT_DIALOG");
        registerReceiver(eventReceiver, filter);
    }

    /**
     * Copies the downloaded record to its saved path only when nothing exists there yet, and marks
     * the list item as saved. With showDialog true the local-save dialog runs its fill animation;
     * otherwise a toast reports success.
     */
    private void saveDownloadedVideo(boolean showDialog) {
        File outFile = new File(MediaFileUtils.getSavedPath(currentRecord));
        if (!outFile.exists()) {
            MediaFileUtils.copyFile(this,
                    new File(MediaFileUtils.getRecordPath(this, currentRecord)), outFile);
            selectedVideo.setSaved(true);
            videoAdapter.notifyDataSetChanged();
        }
        if (showDialog) {
            showDownloadDialog();
        } else {
            Toast.makeText(HistoricalVideosSupportSDCardPro.this,
                    R.string.ota_downlaod_done, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets the screen for a new day. It collapses the calendar, clears both video lists, shows
     * the spinner and asks for page 0 of selectedDate, which callers set beforehand. The title
     * also comes from selectedDate, e.g. YYYY-MM-DD becomes YYYY/MM/DD.
     */
    private void loadDayVideos(String date) {
        mDateTitle.setText(selectedDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
        allVideos.clear();
        visibleVideos.clear();
        mLoading.setVisibility(View.VISIBLE);
        mVideoCountViews.setVisibility(View.GONE);
        daysViews.setVisibility(View.VISIBLE);
        eventMonthLast.setVisibility(View.INVISIBLE);
        eventMonthNext.setVisibility(View.INVISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        calendarExpanded = false;
        DeviceApi.getSdFileList(deviceList.get(0).getSn(), 0, 10, 0, selectedDate);
    }

    /**
     * Edit mode flips only when the list has visible items, but the button label and the edit bar
     * always follow editMode. The flag is set on every item in allVideos, including items the type
     * filter hides.
     */
    private void toggleEditMode() {
        if (calendarExpanded) {
            calendarExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
        }
        if (visibleVideos.size() > 0) {
            editMode = !editMode;
            for (HistoryFile video : allVideos) {
                video.setEditMode(editMode);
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
     * Called from onCreate and from every device-state broadcast; pollStarted picks the branch.
     * The first call requests the day list and the status, starts the 17 loop and, for devices
     * that need wake-up, schedules retry 18 after 5 s. Later calls only schedule retry 19, and
     * only when status 2 and connection state 3 are reported, the month list has not loaded and no
     * 19 is already pending.
     */
    private synchronized void startDevicePolling() {
        if (!pollStarted) {
            DeviceApi.getSdFileList(deviceList.get(0).getSn(), 0, 10, 0, selectedDate);
            DeviceApi.queryDeviceStatus(PrefsStore.getPrefString(HistoricalVideosSupportSDCardPro.this, "login_username", ""), deviceList.get(0).getSn());
            pollStarted = true;
            handler.sendEmptyMessage(17);
            if (DoorbellApplication.needsWakeup(deviceList.get(0))) {
                handler.sendEmptyMessageDelayed(18, 5000);
            }
        } else if (deviceList.get(0).getStatus() == 2
                && deviceList.get(0).getConnectionState() == 3 && !monthLoaded
                && !handler.hasMessages(19)) {
            handler.sendEmptyMessageDelayed(19, 5000);
        }
    }

    /**
     * serverTime is treated as seconds, matching the millisecond clock divided by 1000. For
     * example, a gap of 90,000 seconds exceeds the 86,400 in a day and shows the wrong-time toast;
     * 3,600 does not.
     */
    private void checkDeviceTime() {
        long deltaSeconds = System.currentTimeMillis() / 1000L - DoorbellApplication.serverTime;
        AppLog.logInfo("timeOff", "timeOff=" + deltaSeconds);
        // Warn when more than 24 hours apart
        if (Math.abs(deltaSeconds) > 24 * 60 * 60) {
            Toast.makeText(HistoricalVideosSupportSDCardPro.this,
                    R.string.wrong_phone_time, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Zero-pads single-digit months, so month 3 shows as YYYY/03 and sets yearMonth to YYYY-03,
     * the form month answers are matched against. Months 10 to 12 are written as they are.
     */
    private void updateDateTitle() {
        if (selectedMonth < 10) {
            mCalendarDate.setText(selectedYear + "/0" + selectedMonth);
            yearMonth = selectedYear + "-0" + selectedMonth;
            mDateTitle.setText(selectedYear + "/0" + selectedMonth);
        } else {
            mCalendarDate.setText(selectedYear + "/" + selectedMonth);
            yearMonth = selectedYear + "-" + selectedMonth;
            mDateTitle.setText(selectedYear + "/" + selectedMonth);
        }
    }

    /**
     * Turns the strip's yyyyMMdd string into yyyy-MM-dd by taking characters 0-3, 4-5 and 6-7 for
     * year, month and day. Nothing happens unless all seven days exist.
     */
    private void selectDay(int index) {
        if (weekDays.size() == 7) {
            DayInfo dayInfo = weekDays.get(index);
            selectedDate = dayInfo.getDate().substring(0, 4) + "-"
                    + dayInfo.getDate().substring(4, 6) + "-"
                    + dayInfo.getDate().substring(6, 8);
            AppLog.logInfo(">>>s", selectedDate);
            refreshDayLabels();
            loadDayVideos(selectedDate);
        }
    }

    /**
     * Rebuilds visibleVideos from allVideos for the given type, keeping the same list object the
     * adapter holds. All keeps every type; PIR, Phone and Doorbell keep only their own type. A
     * type that matches none of these cases adds nothing.
     */
    private void filterVideosByType(VideoType type) {
        // Sorting allVideos in place keeps both lists newest first, because the filter copies
        // items in order.
        Collections.sort(allVideos, (first, second) -> compareVideosByTime(first, second));
        visibleVideos.clear();

        if (allVideos != null && allVideos.size() > 0) {
            for (HistoryFile video : allVideos) {
                switch (type) {
                    default:
                        break;
                    case All:
                        if (filterDevice != null) {
                            if (video.getUdid().equals(filterDevice.getSn())) {
                                visibleVideos.add(video);
                            }
                        } else {
                            visibleVideos.add(video);
                        }
                        break;
                    case PIR:
                    case Phone:
                    case Doorbell:
                        if (filterDevice != null) {
                            if (video.getUdid().equals(filterDevice.getSn())
                                    && video.getType() == type) {
                                visibleVideos.add(video);
                            }
                        } else if (video.getType() == type) {
                            visibleVideos.add(video);
                        }
                        break;
                }
            }
        }
        // Thumbnail-capable devices fetch covers for the on-screen rows and preselect the newest
        // visible file as currentRecord, so the duration label and the play button refer to it
        // before any tap.
        if (DoorbellApplication.supportsThumbnails(deviceList.get(0).getModel(), deviceList.get(0).getFirmwareVersion())) {
            downloadVisibleVideos();
            if (visibleVideos != null && visibleVideos.size() > 0) {
                selectedVideo = visibleVideos.get(0);
                currentRecord = new VideoRecord();
                currentRecord.setUdid(selectedVideo.getUdid());
                currentRecord.setBucket(selectedVideo.getBucket());
                currentRecord.setRemotePath(String.format("download/%s/%s",
                        selectedVideo.getUdid(), selectedVideo.getName()));
                currentRecord.setEndpoint(selectedVideo.getEndpoint());
                currentRecord.setDuration(selectedVideo.getDuration());
                currentRecord.setTime(selectedVideo.getTime());
                currentRecord.setDeviceName(deviceList.get(0).getName());
                currentRecord.setSize(selectedVideo.getSize());
                currentRecord.setType(selectedVideo.getType());
                currentRecord.setLabel("");
                mDuration.setText(AppUtils.formatTime(currentRecord.getDuration() / 1000L));
                // A cover is decoded only while the still image is shown and the first file's
                // local copy is already on disk.
                if (mImageViewPlayImg.getVisibility() == View.VISIBLE
                        && selectedVideo.getDownloadState() == DownloadState.Downloaded) {
                    byte[] videoData = AppUtils.readFileBytes(selectedVideo.getLocalPath());
                    if (videoData != null && videoData.length >= headerBytes.length) {
                        // Skip the file header before decoding the image
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                videoData, headerBytes.length, videoData.length - headerBytes.length);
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
        // Marks items equal to selectedVideo as playing and every other item as not playing.
        // HistoryFile.equals decides what counts as a match.
        try {
            if (visibleVideos != null && visibleVideos.size() > 0
                    && selectedVideo != null) {
                for (int i = 0; i < visibleVideos.size(); i++) {
                    visibleVideos.get(i).setPlaying(selectedVideo.equals(visibleVideos.get(i)));
                }
            }
        } catch (Exception ignored) {
        }

        int count = visibleVideos == null ? 0 : visibleVideos.size();
        mVideoCount.setText(String.format(getResources().getString(
                R.string.his_video_count), count));
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the collapse animation. Only when it ends are the calendar hidden, the week strip
     * restored and the month arrows hidden, so the panel stays on screen while it animates.
     */
    private void collapseCalendar(final View view) {
        collapseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.collapse);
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
                eventMonthLast.setVisibility(View.INVISIBLE);
                eventMonthNext.setVisibility(View.INVISIBLE);
                view.setVisibility(View.GONE);
            }
        });
        view.clearAnimation();
        view.startAnimation(collapseAnimation);
    }

    /**
     * Puts every day cell back to its unselected look, then highlights the cell whose date equals
     * selectedDate without dashes and hides that cell's event dot. When selectedDate falls outside
     * the strip, no cell is highlighted.
     */
    private void refreshDayHighlight() {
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
                if (selectedDate.replace("-", "").equals(weekDays.get(i).getDate())) {
                    switch (i) {
                        default:
                            break;
                        case 0:
                            mDayBG1.setVisibility(View.VISIBLE);
                            mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                            mDot1.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            mDayBG2.setVisibility(View.VISIBLE);
                            mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                            mDot2.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            mDayBG3.setVisibility(View.VISIBLE);
                            mDayTV3.setTextColor(getResources().getColor(R.color.white_color));
                            mDot3.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            mDayBG4.setVisibility(View.VISIBLE);
                            mDayTV4.setTextColor(getResources().getColor(R.color.white_color));
                            mDot4.setVisibility(View.INVISIBLE);
                            break;
                        case 4:
                            mDayBG5.setVisibility(View.VISIBLE);
                            mDayTV5.setTextColor(getResources().getColor(R.color.white_color));
                            mDot5.setVisibility(View.INVISIBLE);
                            break;
                        case 5:
                            mDayBG6.setVisibility(View.VISIBLE);
                            mDayTV6.setTextColor(getResources().getColor(R.color.white_color));
                            mDot6.setVisibility(View.INVISIBLE);
                            break;
                        case 6:
                            mDayBG7.setVisibility(View.VISIBLE);
                            mDayTV7.setTextColor(getResources().getColor(R.color.white_color));
                            mDot7.setVisibility(View.INVISIBLE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Writes each day number without its leading zero (parsing "07" gives 7) and shows the dot for
     * days with events. This method only ever turns dots on; refreshDayHighlight then hides the
     * selected day's dot.
     */
    private void refreshDayLabels() {
        if (weekDays.size() == 7) {
            mDayTV1.setText("" + Integer.parseInt(weekDays.get(0).getDate().substring(6, 8)));
            if (weekDays.get(0).getEventCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
            }
            mDayTV2.setText("" + Integer.parseInt(weekDays.get(1).getDate().substring(6, 8)));
            if (weekDays.get(1).getEventCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
            }
            mDayTV3.setText("" + Integer.parseInt(weekDays.get(2).getDate().substring(6, 8)));
            if (weekDays.get(2).getEventCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
            }
            mDayTV4.setText("" + Integer.parseInt(weekDays.get(3).getDate().substring(6, 8)));
            if (weekDays.get(3).getEventCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
            }
            mDayTV5.setText("" + Integer.parseInt(weekDays.get(4).getDate().substring(6, 8)));
            if (weekDays.get(4).getEventCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
            }
            mDayTV6.setText("" + Integer.parseInt(weekDays.get(5).getDate().substring(6, 8)));
            if (weekDays.get(5).getEventCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
            }
            mDayTV7.setText("" + Integer.parseInt(weekDays.get(6).getDate().substring(6, 8)));
            if (weekDays.get(6).getEventCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
            }
            refreshDayHighlight();
        }
    }

    /**
     * Runs once the record is complete on disk. In saveMode it copies the file; otherwise it plays
     * it, unless the player is already playing. When the SD dialog is open and showDialog is
     * false, the dialog switches to its done state after 10 ms and closes after 500 ms.
     */
    private void playVideo(boolean showDialog) {
        if (saveMode) {
            saveDownloadedVideo(showDialog);
        } else {
            if (player != null && player.isPlaying()) {
                return;
            }

            if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                mImageViewPlayImg.setVisibility(View.GONE);
            }

            // Start playing
            startPlayback(MediaFileUtils.getRecordPath(this,
                    currentRecord));
        }
        if (downloadDialog != null && downloadDialog.isShowing() && !showDialog) {
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    progressText.setVisibility(View.INVISIBLE);
                    uploadText.setVisibility(View.INVISIBLE);
                    arrowImage.setVisibility(View.INVISIBLE);
                    resultImage.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.INVISIBLE);
                    statusText.setText(R.string.ota_downlaod_done);
                }
            }, 10);
            handler.postDelayed(() ->dismissDownloadDialog(), 500);
        }
    }

    /**
     * Called on completion. It cancels the auto-hide, moves the bar to playPosition, shows the
     * full duration and leaves the controls visible.
     */
    private void resetPlaybackView() {
        handler.removeCallbacks(hideControlsTask);
        mSeekBar.setProgress(playPosition);
        mPlayOrPause.setImageResource(R.mipmap.play_play);
        if (currentRecord != null) {
            mTimePro.setText(AppUtils.formatTime(currentRecord.getDuration() / 1000L));
        }
        showPlaybackControls();
    }

    /**
     * Hides the bottom bar and the three centre buttons; showPlaybackControls is its exact
     * reverse.
     */
    private void hidePlaybackControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
    }

    /**
     * Starts the expand animation. Only when it ends are the calendar and month arrows shown and
     * the week strip hidden.
     */
    private void expandCalendar(final View view) {
        expandAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expand);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
                eventMonthLast.setVisibility(View.VISIBLE);
                eventMonthNext.setVisibility(View.VISIBLE);
                daysViews.setVisibility(View.GONE);
            }
        });
        view.clearAnimation();
        view.startAnimation(expandAnimation);
    }

    private void showPlaybackControls() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
        mPlayBack5.setVisibility(View.VISIBLE);
        mPlayFont5.setVisibility(View.VISIBLE);
    }

    /**
     * Shared exit path. It hides the spinner and the busy dialog. If a transfer is running, it
     * stops the presenter, cancels the download on the device and deletes the local file unless
     * that file is already complete. Then it finishes.
     */
    private void closeDialogsAndFinish() {
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
        }
        if (busyDialog != null && busyDialog.isShowing()) {
            busyDialog.dismiss();
            exiting = true;
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            if (downloadPresenter != null) {
                downloadPresenter.stop();
            }
            DeviceApi.cancelSdDownload(currentRecord.getDownloadId());
            if (!MediaFileUtils.isFileComplete(MediaFileUtils.getRecordPath(this, currentRecord), currentRecord)) {
                MediaFileUtils.deleteFile(MediaFileUtils.getRecordPath(this, currentRecord));
            }
            mLoading.setVisibility(View.GONE);
        }
        finish();
    }

    /**
     * Shows the controls and restarts the hide timer. The 3-second hide is scheduled only in state
     * 0, so controls stay up in any other state.
     */
    private void restartControlsTimer() {
        showPlaybackControls();
        handler.removeCallbacks(hideControlsTask);
        if (playbackState == 0) {
            handler.postDelayed(hideControlsTask, 3000);
        }
    }

    /**
     * Asks for the event days of selectedYear and selectedMonth, e.g. month 9 gives YYYY-09, after
     * clearing the marked calendar days. The answer comes back as a file-list broadcast whose type
     * is neither 0 nor 1.
     */
    private void loadMonthVideos() {
        String prefix = selectedYear + "-";
        String month = selectedMonth < 10 ? prefix + "0" + selectedMonth : prefix + selectedMonth;
        eventDays.clear();
        mCalendar.clearExpireStatus();
        DeviceApi.getSdFileList(deviceList.get(0).getSn(), 0, 10, 0, month);
    }

    /**
     * Requests storage settings for this udid and download name. The endpoint and bucket the
     * transfer uses are taken from the cloudFileDownloadAction broadcast, not from this reply.
     */
    private void requestOssConfig(String udid, String fileName) {
        DoorbellApi.Companion.getInstance().getOssConfig(this, fileName, udid, (code, data) -> {
            if (code == 0) {
                try {
                    JSONObject object = (JSONObject) data;
                    object.getInt("resultCode");
                    JSONObject ossConfig = object.getJSONObject("content").getJSONObject("oss_config");
                    ossConfig.getString("endpoint");
                    ossConfig.getString("bucket");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts thumbnail downloads for the rows that fit on screen plus one. For example, a 930 px
     * list with 93 dp rows at 2 px per dp gives 930 / 186 + 1 = 6, capped at the list size. Files
     * already downloaded are skipped.
     */
    private void downloadVisibleVideos() {
        // Number of rows that fit on screen, plus one
        int count = mRecycleView.getHeight() / ScreenUtils.dp2px(this, 93.0F) + 1;
        if (visibleVideos.size() <= count) {
            count = visibleVideos.size();
        }
        for (int i = 0; i < count; i++) {
            if (visibleVideos.get(i).getDownloadState() != DownloadState.Downloaded) {
                startDownloadThread(String.format("download/%s/", deviceList.get(0).getSn())
                        + visibleVideos.get(i).getThumbName(), visibleVideos.get(i));
            }
        }
    }

    /**
     * If the record is already on disk, it plays after 500 ms. Otherwise the SD dialog opens,
     * current playback pauses, and after 200 ms the presenter starts with the same download folder
     * and name the device was given.
     */
    private void startDownloadFlow(VideoRecord record) {
        String path = MediaFileUtils.getRecordPath(this, record);
        if (MediaFileUtils.fileExists(path)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlayback(path);
                }
            }, 500);
        } else {
            showSdDownloadDialog(record);
            if (player != null && player.isPlaying()) {
                player.pause();
                mPlayOrPause.setImageResource(R.mipmap.play_play);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    downloadPresenter.start(String.format("download/%s/", deviceList.get(0).getSn()),
                            downloadName);
                }
            }, 200);
        }
    }

    private void dismissDownloadDialog() {
        downloadDialog.dismiss();
    }


    @OnClick
    void back() {
        finish();
    }

    @OnClick
    void clickActionDevicesAll() {
        selectVideoType(R.id.type_all);
    }

    /**
     * Gives all four type buttons their plain look, highlights the one pressed and stores its
     * filter, then refilters and closes the category panel. An id outside the four leaves
     * videoFilter unchanged and refilters with it.
     */
    void selectVideoType(int viewId) {
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeAll.setImageResource(R.mipmap.his_type_all);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_2);
        mTypePir.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePir.setImageResource(R.mipmap.his_type_pir_2);
        mTypePhone.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePhone.setImageResource(R.mipmap.his_type_phone);
        switch (viewId) {
            case R.id.type_all:
                mTypeAll.setBackgroundResource(R.drawable.blue_round_bg);
                mTypeAll.setImageResource(R.mipmap.his_type_all_check);
                videoFilter = VideoType.All;
                break;
            case R.id.type_pir:
                mTypePir.setBackgroundResource(R.drawable.blue_round_bg);
                mTypePir.setImageResource(R.mipmap.his_type_pir_check);
                videoFilter = VideoType.PIR;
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
        }
        filterVideosByType(videoFilter);
        mCategoryViews.setVisibility(View.GONE);
    }

    @OnClick
    void clickActionDevicesDoor() {
        selectVideoType(R.id.type_doorbell);
    }

    @OnClick
    void clickActionDevicesPhone() {
        selectVideoType(R.id.type_phone);
    }

    @OnClick
    void clickActionDevicesPir() {
        selectVideoType(R.id.type_pir);
    }

    /**
     * Toggles the month calendar. Only the first opening requests the month's event days; later
     * openings rely on the calendar's month-change listener for new months.
     */
    @OnClick
    void clickActionViewsDate() {
        if (calendarExpanded) {
            calendarExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
        } else {
            calendarExpanded = true;
            expandCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up);
            if (!monthRequested) {
                monthRequested = true;
                if (selectedMonth < 10) {
                    yearMonth = selectedYear + "-0"
                            + selectedMonth;
                } else {
                    yearMonth = selectedYear + "-"
                            + selectedMonth;
                }
                mLoading.setVisibility(View.VISIBLE);
                loadMonthVideos();
            }
        }
    }

    /**
     * Closes the calendar at once without animation and brings back the week strip.
     */
    @OnClick
    void clickCalendarViewsBG() {
        calendarExpanded = false;
        daysViews.setVisibility(View.VISIBLE);
        mCalendarViews.setVisibility(View.INVISIBLE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
    }

    /**
     * Asks for confirmation before deleting; only the OK button calls deleteCheckedVideos.
     */
    @OnClick
    void clickDelete() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(R.string.delete_video);
        alertDialog.setMessage(getString(R.string.delete_checked_video));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCheckedVideos();
                        alertDialog.dismiss();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Applies the select-all state to visible items only. Items hidden by the type filter keep
     * their checks.
     */
    @OnClick
    void clickSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }
        for (HistoryFile video : visibleVideos) {
            video.setChecked(allSelected);
        }
        videoAdapter.notifyDataSetChanged();
    }

    @OnClick
    void clickSelectBtn() {
        toggleEditMode();
    }

    /**
     * Each of the seven day cells passes its index in weekDays, where 0 is the oldest day.
     */
    @OnClick
    void dayViews1Click() {
        selectDay(0);
    }

    @OnClick
    void dayViews2Click() {
        selectDay(1);
    }

    @OnClick
    void dayViews3Click() {
        selectDay(2);
    }

    @OnClick
    void dayViews4Click() {
        selectDay(3);
    }

    @OnClick
    void dayViews5Click() {
        selectDay(4);
    }

    @OnClick
    void dayViews6Click() {
        selectDay(5);
    }

    @OnClick
    void dayViews7Click() {
        selectDay(6);
    }

    /**
     * The month arrows page the calendar. The calendar's date-changed listener then loads that
     * month's event days.
     */
    @OnClick(R.id.event_month_next)
    void eventMonthNextClick() {
        mCalendar.showNextMonth();
    }

    @OnClick(R.id.event_month_last)
    void eventMonthLastClick() {
        mCalendar.showPrevMonth();
    }

    /**
     * In edit mode a tap toggles the row's check and recomputes select-all. Otherwise the current
     * player is released, a VideoRecord with mode 1 is built from the file, and
     * startSaveVideo(false) either plays the local copy or starts a download.
     */
    @Override
    public void onSelect(HistoryFile video) {
        if (calendarExpanded) {
            calendarExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
        }
        if (editMode) {
            video.setChecked(!video.isChecked());
            videoAdapter.notifyDataSetChanged();
            allSelected = areAllVideosChecked();
            if (allSelected) {
                mSelectAll.setImageResource(R.mipmap.his_all_check);
            } else {
                mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
            }
        } else {
            if (player != null) {
                player.release();
            }
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE) {
                mImageViewPlayImg.setVisibility(View.GONE);
            }
            selectedVideo = video;
            currentRecord = new VideoRecord();
            currentRecord.setUdid(selectedVideo.getUdid());
            currentRecord.setBucket(selectedVideo.getBucket());
            currentRecord.setRemotePath(String.format("download/%s/%s",
                    selectedVideo.getUdid(), selectedVideo.getName()));
            currentRecord.setEndpoint(selectedVideo.getEndpoint());
            currentRecord.setDuration(selectedVideo.getDuration());
            currentRecord.setTime(selectedVideo.getTime());
            currentRecord.setDeviceName(deviceList.get(0).getName());
            currentRecord.setSize(selectedVideo.getSize());
            currentRecord.setType(selectedVideo.getType());
            currentRecord.setMode(1);
            currentRecord.setLabel("");
            startSaveVideo(false);
        }
    }

    /**
     * Toggles the requested orientation; onConfigurationChanged then rearranges the layout for the
     * new one.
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
     * Progress callbacks carry a remote path. Any callback for a record other than the current one
     * is logged and dropped, so a download left over from an earlier pick cannot move this
     * record's label.
     */
    @Override
    public void onNextAppendPosition(String path, long size) {
        if (!currentRecord.getRemotePath().equals(path)) {
            AppLog.logInfo(">>><<<", currentRecord.getRemotePath() + "___" + path);
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUploadProgress(size);
            }
        });
    }

    /**
     * Also returns true for an empty visible list, because no item there is unchecked.
     */
    private boolean areAllVideosChecked() {
        for (HistoryFile video : visibleVideos) {
            if (!video.isChecked()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Collects the checked visible files. If the playing record is among them (its remote path
     * contains the file's name), nothing is deleted and a toast explains why. With nothing
     * checked, a tip toast is shown instead.
     */
    void deleteCheckedVideos() {
        selectedForDelete.clear();
        for (HistoryFile video : visibleVideos) {
            if (video.isChecked()) {
                selectedForDelete.add(video);
            }
        }
        if (selectedForDelete != null && selectedForDelete.size() > 0) {
            JSONArray files = new JSONArray();
            boolean deletingCurrent = false;
            for (int i = 0; i < selectedForDelete.size(); i++) {
                files.put(selectedForDelete.get(i).getName());
                try {
                    if (currentRecord != null
                            && player != null && player.isPlaying()
                            && currentRecord.getRemotePath().contains(
                            selectedForDelete.get(i).getName())) {
                        deletingCurrent = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (deletingCurrent) {
                Toast.makeText(this, R.string.message_play_del, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            mLoading.setVisibility(View.VISIBLE);
            requestDeleteVideos();
        } else {
            Toast.makeText(this, R.string.message_delete_tips, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Sends one batch. With more than 15 selected, the first 14 are sent; for example, 20 selected
     * sends 14 now and the other 6 after the success broadcast. 15 or fewer go in a single
     * request.
     */
    private void requestDeleteVideos() {
        deleteBatch.clear();
        if (selectedForDelete.size() > 15) {
            deleteBatch.addAll(selectedForDelete.subList(0, 14));
        } else {
            deleteBatch.addAll(selectedForDelete);
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < deleteBatch.size(); ++i) {
            array.put(deleteBatch.get(i).getName());
        }
        DeviceApi.deleteSdFiles(deviceList
                .get(0).getSn(), array);
    }

    /**
     * Starts a new DownloadTask thread for one thumbnail path and its list item.
     */
    public void startDownloadThread(String path, HistoryFile video) {
        new DownloadTask(this, path, video).start();
    }

    /**
     * Download button on a row. It builds the record the same way onSelect does, without setting a
     * mode, and startSaveVideo(true) saves the file instead of playing it.
     */
    @Override
    public void onDownload(HistoryFile video) {
        selectedVideo = video;
        currentRecord = new VideoRecord();
        currentRecord.setUdid(selectedVideo.getUdid());
        currentRecord.setBucket(selectedVideo.getBucket());
        currentRecord.setRemotePath(String.format("download/%s/%s",
                selectedVideo.getUdid(), selectedVideo.getName()));
        currentRecord.setEndpoint(selectedVideo.getEndpoint());
        currentRecord.setDuration(selectedVideo.getDuration());
        currentRecord.setTime(selectedVideo.getTime());
        currentRecord.setDeviceName(deviceList.get(0).getName());
        currentRecord.setSize(selectedVideo.getSize());
        currentRecord.setType(selectedVideo.getType());
        currentRecord.setLabel("");
        startSaveVideo(true);
    }

    /**
     * Sends the percentage to the UI thread before any view is touched.
     */
    @Override
    public void onProgress(int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDownloadProgress(progress);
            }
        });
    }

    /**
     * Tapping the video toggles the controls. They can only be brought up once a record exists.
     */
    @OnClick
    void onClickViewClick() {
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            if (currentRecord != null) {
                restartControlsTimer();
            }
        } else {
            hidePlaybackControls();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Landscape: the play area takes the full screen size, the title, action bar and list hide,
     * open panels close, and the skip buttons get 90 dp margins. Portrait: the height returns to
     * width × 9/16 (1080 px wide gives 607), the play area sits below the title, and the margins
     * return to 50 dp. Both branches finish by refitting the surface.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setSystemUiFullscreen(false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews
                    .getLayoutParams();
            int[] windowSize = ScreenUtils.getScreenSize(HistoricalVideosSupportSDCardPro.this);
            params.height = windowSize[1];
            params.width = windowSize[0];
            params.removeRule(RelativeLayout.BELOW);
            params.topMargin = 0;
            params.bottomMargin = 0;
            mTitleView.setVisibility(View.GONE);
            mActionViews.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
            }
            if (mCalendarViews.getVisibility() == View.VISIBLE) {
                mCalendarViews.setVisibility(View.GONE);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
            }
            if (editMode) {
                mEditViews.setVisibility(View.GONE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen_out);

            RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) mPlayFont5
                    .getLayoutParams();
            params5.leftMargin = ScreenUtils.dp2px(this, 90);
            mPlayFont5.setLayoutParams(params5);

            params5 = (RelativeLayout.LayoutParams) mPlayBack5
                    .getLayoutParams();
            params5.rightMargin = ScreenUtils.dp2px(this, 90);
            mPlayBack5.setLayoutParams(params5);
        } else {
            setSystemUiFullscreen(true);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews
                    .getLayoutParams();
            params.height = ScreenUtils.getScreenSize(this)[0] * 9 / 16;
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(params);

            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (editMode) {
                mEditViews.setVisibility(View.VISIBLE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen);
            RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) mPlayFont5
                    .getLayoutParams();
            params5.leftMargin = ScreenUtils.dp2px(this, 50);
            mPlayFont5.setLayoutParams(params5);

            params5 = (RelativeLayout.LayoutParams) mPlayBack5
                    .getLayoutParams();
            params5.rightMargin = ScreenUtils.dp2px(this, 50);
            mPlayBack5.setLayoutParams(params5);
        }


        adjustVideoSurface(videoWidth, videoHeight);
    }

    /**
     * The order of steps matters. Views are bound before use; an empty device list finishes before
     * anything reads deviceList.get(0); and initViews sets selectedDate before startDevicePolling
     * sends it.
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

        if (AppUtils.isImmersiveDevice(HistoricalVideosSupportSDCardPro.this.getApplicationContext())) {
            final WindowManager.LayoutParams winParams = window.getAttributes();
            winParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(winParams);
        }

        setContentView(R.layout.activity_historical_msgs_support_sd_pro);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent.hasExtra(DoorbellApplication.intentDevicesAction)) {
            deviceList = intent.getParcelableArrayListExtra(DoorbellApplication.intentDevicesAction);
        } else {
            deviceList = DoorbellApplication.devices;
        }
        if (deviceList == null || deviceList.size() == 0) {
            finish();
            return;
        }

        mTitle.setText(R.string.message_title);
        mTextViewName.setText(deviceList.get(0).getName());
        DoorbellApi.Companion.getInstance().getDeviceInfo(this, deviceList.get(0).getSn(),
                (code, data) -> onDeviceInfoResult(code, data));
        initSurfaceCallback();
        initViews();

        initSeekBarListener();

        eventReceiver = new EventReceiver();
        registerEventReceiver();

        mLoading.setVisibility(View.VISIBLE);
        startDevicePolling();
        hidePlaybackControls();

        // Announces the serial of the device whose history this screen shows.
        Intent localIntent = new Intent(DoorbellApplication.historicalListAction);
        localIntent.putExtra("sn", deviceList.get(0).getSn());
        sendBroadcast(localIntent);
    }

    /**
     * Closes the device's SD session unless an exit path set exiting. Removing all handler
     * messages ends the 8-second status loop and any pending retries.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!exiting && deviceList != null && deviceList.size() > 0) {
            DeviceApi.closeSdSession(deviceList.get(0).getSn());
        }
        try {
            unregisterReceiver(eventReceiver);
        } catch (Exception ignored) {
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDialogsAndFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving the screen normally ends it. activeFlag is false only after a new-event screen has
     * been launched from here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (activeFlag) {
            closeDialogsAndFinish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeFlag = true;
    }

    /**
     * The player is kept only across a configuration change while it is playing. Any other stop,
     * or a rotation while paused, releases it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (player == null) {
            return;
        }

        if (!isChangingConfigurations() || !player.isPlaying()) {
            player.release();
        }
    }

    /**
     * onConfigurationChanged passes true for portrait and false for landscape; both branches keep
     * the status bar transparent.
     */
    void setSystemUiFullscreen(boolean portrait) {
        if (portrait) {
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(4100);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Rewinds 5 s from playPosition, clamped at 0; at 3,200 ms the target is -1,800, so it becomes
     * 0. Pausing, then seeking and bar update, then playing keeps the icon in step, and the hide
     * timer restarts.
     */
    @OnClick
    void playBack5() {
        if (currentRecord == null || player == null) {
            return;
        }
        int seekTarget = playPosition - 5000;
        if (seekTarget <= 0) {
            seekTarget = 0;
        }
        mPlayOrPause.setImageResource(R.mipmap.play_play);
        player.pause();
        mSeekBar.setProgress(seekTarget);
        player.seekTo(seekTarget);
        player.play();
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        restartControlsTimer();
    }

    /**
     * Skips 5 s forward, clamped to videoDuration from the last duration callback; at 28,000 ms in
     * a 30,000 ms clip the target becomes 30,000.
     */
    @OnClick
    void playFont5() {
        if (currentRecord == null || player == null) {
            return;
        }
        int seekTarget = playPosition + 5000;
        if (seekTarget >= videoDuration) {
            seekTarget = videoDuration;
        }
        mPlayOrPause.setImageResource(R.mipmap.play_play);
        player.pause();
        mSeekBar.setProgress(seekTarget);
        player.seekTo(seekTarget);
        player.play();
        mPlayOrPause.setImageResource(R.mipmap.play_pause);
        restartControlsTimer();
    }


    /**
     * Dispatches on playbackState. A pending new event in state 1 restarts the current record from
     * its local file instead of resuming, and clears the pending flag.
     */
    @OnClick
    void playOrPause() {
        if (calendarExpanded) {
            calendarExpanded = false;
            collapseCalendar(mCalendarViews);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
        }
        if (pendingNewEvent && playbackState == 1) {
            pendingNewEvent = false;
            startPlayback(MediaFileUtils.getRecordPath(this, currentRecord));
        } else if (playbackState == -1) {
            startSaveVideo(false);
        } else if (playbackState == 3) {
            player.play();
            mPlayOrPause.setImageResource(R.mipmap.play_pause);
            restartControlsTimer();
        } else if (playbackState == 0) {
            player.pause();
            mPlayOrPause.setImageResource(R.mipmap.play_play);
        } else if (playbackState == 1) {
            player.play();
            restartControlsTimer();
            mPlayOrPause.setImageResource(R.mipmap.play_pause);
        }
    }

    /**
     * Presenter callbacks are moved onto the UI thread before any view is touched.
     */
    @Override
    public void onComplete() {
        runOnUiThread(() -> resumePlaybackAfterDownload());
    }

    @Override
    public void onError2() {
        runOnUiThread(() -> updateDownloadStatus());
    }

    /**
     * Save button. It downloads the selected video if needed and keeps a copy instead of playing
     * it.
     */
    @OnClick(R.id.save_media)
    void saveMedia() {
        startSaveVideo(true);
    }

    @OnClick
    void setCalendarGone() {
        calendarExpanded = false;
        daysViews.setVisibility(View.VISIBLE);
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
    }

    @OnClick
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
    }

    /**
     * Dialog for a local save. It has no upload label or arrow, and runs a timed fill from 0 to
     * 100 through animateDownloadProgress, because the copy has already happened when it opens. An
     * already visible dialog is left alone.
     */
    private void showDownloadDialog() {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        downloadDialog = new Dialog(this, R.style.tips_dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout root = (RelativeLayout) LayoutInflater
                .from(this).inflate(
                        R.layout.dialog_download_video_new, null);
        downloadDialog.setContentView(root);
        Window dialogWindow = downloadDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dp2px(HistoricalVideosSupportSDCardPro.this, 200);
        lp.height = ScreenUtils.dp2px(HistoricalVideosSupportSDCardPro.this, 200);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

        downloadProgress = root.findViewById(R.id.progress_bar);
        progressText = root.findViewById(R.id.progress_tv);
        closeButton = root.findViewById(R.id.dialog_close);
        statusText = root.findViewById(R.id.saving);
        resultImage = root.findViewById(R.id.download_result_img);

        closeButton.setOnClickListener((view) -> onDownloadDialogClose(view));
        downloadDialog.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                animateDownloadProgress(0);
            }
        });
    }

    @Override
    public void onStop2() {
    }


    /**
     * Initialize the Surface holder.
     */
    private void initSurfaceCallback() {
        // surfaceHolder stays null until surfaceCreated runs, and startPlayback passes whatever it
        // holds at that moment.
        mSF.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder.getSurface();
                surfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * Start the playback.
     */
    void startPlayback(String sourceUrl) {
        AppLog.logInfo("下载完成", "开始播放4");
        // Every playback builds a new player, releasing the previous one, then starts the file and
        // schedules the controls to hide after 3 s.
        initPlayer();
        AppLog.logInfo("下载完成", "开始播放5");
        player.setDataSource(sourceUrl);
        player.setDisplay(surfaceHolder);
        player.play();
        showPlaybackControls();
        handler.postDelayed(hideControlsTask, 3000);
    }


    /**
     * First copies the selected item's local file into the device folder as its udid plus
     * .livehome. A complete local copy of the record goes straight to playVideo(true). Otherwise a
     * download name is chosen, the device is asked to start the SD download, and awaitingEndpoint
     * is set; the endpoint broadcast continues the flow.
     */
    private void startSaveVideo(boolean saveOnly) {
        String deviceSD = AppUtils.getStorageDir(this) + ApiClient.DEVICE_DIR + selectedVideo.getUdid() + ".livehome";
        DeviceHelper.copyFile(selectedVideo.getLocalPath(), deviceSD);
        this.saveMode = saveOnly;
        if (MediaFileUtils.fileExists(MediaFileUtils.getRecordPath(this, currentRecord))
            && MediaFileUtils.isFileComplete(MediaFileUtils.getRecordPath(this, currentRecord),
                currentRecord)) {
            playVideo(true);
        } else {
            if (DoorbellApplication.useTimestampedDownload(
                    deviceList.get(0).getModel(),
                    deviceList.get(0).getFirmwareVersion())) {
                downloadName = selectedVideo.getName() + "." + System.currentTimeMillis();
            } else {
                downloadName = "";
            }
            DeviceApi.startSdDownload(selectedVideo.getUdid(),
                    selectedVideo.getName(), deviceList.get(0).getRegion(), deviceList.get(0)
                            .getToken(), downloadName);

            awaitingEndpoint = true;
            requestOssConfig(selectedVideo.getUdid(), downloadName);
        }
    }

    /**
     * Initialize the playback controller.
     */
    private void initPlayer() {
        // Releases any previous player before building a new MediaPlayerHolder wired to the shared
        // playbackCallback.
        if (player != null) {
            player.release();
        }
        final MediaPlayerHolder playerHolder = new MediaPlayerHolder(this);
        Log.d(TAG, "initializePlaybackController: created MediaPlayerHolder");
        playerHolder.setPlaybackInfoListener(playbackCallback);
        player = playerHolder;
        Log.d(TAG, "initializePlaybackController: MediaPlayerHolder progress callback set");
    }

    private void adjustVideoSurface(int width, int height) {
        videoWidth = width;
        videoHeight = height;

        // A 0x0 or 1x1 size returns early, after it has still been stored in the fields.
        if (width * height <= 1) {
            return;
        }

        int w = this.getWindow().getDecorView().getWidth();
        int h = this.getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Swaps w and h when they disagree with the reported orientation, so that width is the
        // longer side in landscape and the shorter side in portrait.
        if ((w > h && isPortrait) || (w < h && !isPortrait)) {
            int temp = h;
            h = w;
            w = temp;
        }

        float mVideoAspectRatio = (float) videoWidth / (float) videoHeight;
        int surfaceWidth = w;
        int surfaceHeight = h;

        float windowRatio = surfaceWidth / (float) surfaceHeight;

        // Worked example: a 1080x1920 portrait window has ratio 0.5625, which is below 1280/720 ≈
        // 1.78, so the width stays 1080 and the height becomes 1080 / 1.78 ≈ 607. A wider window
        // keeps its height and narrows the width instead.
        if (windowRatio < mVideoAspectRatio) // video is wider than the window
        {
            surfaceHeight = (int) (surfaceWidth / mVideoAspectRatio);
        } else { // video is taller than the window
            surfaceWidth = (int) (surfaceHeight * mVideoAspectRatio);
        }

        // The holder's buffer keeps the video's own size while the view's layout size is scaled to
        // fit.
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }
        ViewGroup.LayoutParams lp = mSF.getLayoutParams();
        lp.width = surfaceWidth;
        lp.height = surfaceHeight;
        mSF.setLayoutParams(lp);
        mSF.invalidate();
    }

    /**
     * While the user drags, the player pauses and the hide timer is cancelled. On release it seeks
     * to the last dragged value and resumes. The callback's own seeking flag is set in between so
     * position updates don't fight the drag.
     */
    private void initSeekBarListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                if (currentRecord == null || player == null) {
                    return;
                }
                playPosition = p;
                if (fromUser) {
                    progress = p;
                    // Seeks on every drag step so the picture follows the thumb; the time label
                    // shows the same value.
                    player.seekTo(progress);
                    mTimePro.setText(AppUtils.formatTime(progress / 1000f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (currentRecord == null || player == null) {
                    return;
                }
                seeking = true;
                player.pause();
                mPlayOrPause.setImageResource(R.mipmap.play_play);
                handler.removeCallbacks(hideControlsTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentRecord == null || player == null) {
                    return;
                }
                seeking = false;
                player.seekTo(progress);
                player.play();
                mPlayOrPause.setImageResource(R.mipmap.play_pause);
                mTimePro.setText(AppUtils.formatTime(progress / 1000f));
                // Auto-hide is scheduled again only if the player reports state 0 after resuming.
                if (playbackState == 0) {
                    handler.postDelayed(hideControlsTask, 3000);
                }
            }
        });
    }

    /**
     * Sizes the play area to width × 9/16, wires the list and adapter, and works out today's date
     * strings. It then builds the week strip and calendar callbacks. currentMonth is set before
     * initWeekDays runs, because that method compares previousMonth against it.
     */
    private void initViews() {
        int rateByWidth = ScreenUtils.getScreenSize(this)[0] * 9 / 16;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        params.height = rateByWidth;
        mPlayViews.setLayoutParams(params);

        videoAdapter = new HistoryAdapter2(this, deviceList.get(0), visibleVideos, this, DoorbellApplication.supportsThumbnails(deviceList.get(0).getModel(), deviceList.get(0).getFirmwareVersion()));
        layoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.addItemDecoration(new ColorDividerDecoration(this, R.color.trans_color, 8));
        mRecycleView.setAdapter(videoAdapter);
        if (DoorbellApplication.supportsThumbnails(deviceList.get(0).getModel(), deviceList.get(0).getFirmwareVersion())) {
            // Thumbnail-capable devices fetch covers for the visible rows each time scrolling
            // stops.
            mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int firstItem = layoutManager.findFirstVisibleItemPosition();
                        int lastItem = layoutManager.findLastVisibleItemPosition();
                        // A difference above 0 means at least two rows are visible; when only one
                        // row shows, no fetch starts.
                        if (lastItem - firstItem > 0) {
                            for (int i = firstItem; i <= lastItem; i++) {
                                if (visibleVideos.get(i).getDownloadState() != DownloadState.Downloaded) {
                                    startDownloadThread(String.format("download/%s/", deviceList.get(0).getSn())
                                            + visibleVideos.get(i).getThumbName(), visibleVideos.get(i));
                                }
                            }
                        }
                    }
                }
            });
        }
        // Builds today as yyyy-MM-dd with zero-padded month and day; the month-only prefix is
        // stored as currentMonth along the way.
        Calendar cal = Calendar.getInstance(Locale.US);
        selectedDate = cal.get(Calendar.YEAR) + "";
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        if (currentMonth < 10) {
            selectedDate = selectedDate + "-0" + currentMonth;
        } else {
            selectedDate = selectedDate + "-" + currentMonth;
        }
        this.currentMonth = selectedDate;
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        if (currentDay < 10) {
            selectedDate = selectedDate + "-0" + currentDay;
        } else {
            selectedDate = selectedDate + "-" + currentDay;
        }

        selectedYear = cal.get(Calendar.YEAR);
        selectedMonth = cal.get(Calendar.MONTH) + 1;
        updateDateTitle();
        mDateTitle.setText(selectedDate.replace("-", "/"));
        initCalendarCallbacks();
        initWeekDays();
        refreshDayLabels();

        // The select button appears only for devices that support SD delete. The doorbell and PIR
        // filters hide when the device has no such events.
        mRightBtn.setVisibility(deviceList.get(0).supportsSdDelete() ? View.VISIBLE : View.GONE);
        if (!deviceList.get(0).hasDoorbellEvents()) {
            mTypeDoorbell.setVisibility(View.GONE);
        }
        if (!deviceList.get(0).hasPirEvents()) {
            mTypePir.setVisibility(View.GONE);
        }
    }

    /**
     * Dialog for an SD download, with both progress labels and a cancel button bound to this
     * record. It resets downloadStarted and downloadFailed for the new transfer and starts the
     * label-toggle thread. An already visible dialog is left alone.
     */
    private void showSdDownloadDialog(VideoRecord record) {
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }

        downloadDialog = new Dialog(this, R.style.tips_dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout root = (RelativeLayout) LayoutInflater
                .from(this).inflate(
                        R.layout.dialog_download_video_for_sd_new, null);
        downloadDialog.setContentView(root);

        Window dialogWindow = downloadDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dp2px(HistoricalVideosSupportSDCardPro.this, 200);
        lp.height = ScreenUtils.dp2px(HistoricalVideosSupportSDCardPro.this, 200);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

        downloadProgress = root.findViewById(R.id.progress_bar);
        progressText = root.findViewById(R.id.progress_tv);
        uploadText = root.findViewById(R.id.progress_upload);
        closeButton = root.findViewById(R.id.dialog_close);
        resultImage = root.findViewById(R.id.download_result_img);
        statusText = root.findViewById(R.id.saving);
        arrowImage = root.findViewById(R.id.download_arrow);

        closeButton.setOnClickListener((view) -> onDownloadCancelClick(record, view));
        downloadStarted = false;
        downloadFailed = false;
        downloadDialog.show();
        startProgressAnimation();
    }

    /**
     * Calendar day taps load that day; month changes load that month's event days.
     */
    private void initCalendarCallbacks() {
        mCalendar.setOnCalendarClickListener((year, month, date) -> onCalendarDaySelected(year, month, date));
        mCalendar.setOnCalendarDateChangedListener((year, month) -> onCalendarDateChanged(year, month));
    }

    /**
     * Shown once when the device answers busy. Tapping outside dismisses it without leaving the
     * screen; OK finishes the activity.
     */
    private void showDeviceBusyDialog() {
        if (busyDialog != null && busyDialog.isShowing()) {
            return;
        }
        busyDialog = new AlertDialog.Builder(
                HistoricalVideosSupportSDCardPro.this).create();
        busyDialog.setMessage(getString(R.string.device_busy));
        busyDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.OK), (dialogInterface, which) -> onBusyDialogConfirm(dialogInterface, which));
        busyDialog.setCanceledOnTouchOutside(true);
        busyDialog.show();
    }

    /**
     * A background thread alternates the download and upload labels every 5 seconds while the
     * dialog is shown and no failure has occurred. For example, 50 ticks of 100 ms make one swap.
     */
    private void startProgressAnimation() {
        progressTick = 0;
        new Thread() {
            private void toggleProgressText() {
                if (progressTextToggle) {
                    progressText.setVisibility(View.VISIBLE);
                    uploadText.setVisibility(View.INVISIBLE);
                } else {
                    progressText.setVisibility(View.INVISIBLE);
                    uploadText.setVisibility(View.VISIBLE);
                }
                progressTextToggle = !progressTextToggle;
            }

            @Override
            public void run() {
                // Alternate between the two progress labels every 5 seconds while the dialog is shown
                while (downloadDialog != null && downloadDialog.isShowing() && !downloadFailed) {
                    try {
                        if (progressTick >= 5000) {
                            runOnUiThread(() -> toggleProgressText());
                            progressTick = 0;
                        } else {
                            progressTick += 100;
                        }
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!downloadFailed) {
                    progressText.setVisibility(View.INVISIBLE);
                    uploadText.setVisibility(View.INVISIBLE);
                }
            }
        }.start();
    }

    /**
     * Advances the local-save fill by 10 per step. Starting from 0 it posts 10, 20, … 100, one
     * step every 50 ms, so the fill takes 10 steps over about 500 ms. At 100 it shows the done
     * state and dismisses 500 ms later. A start at 95 gives 105 and goes straight to done.
     */
    private void animateDownloadProgress(int progress) {
        int next = progress + 10;

        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress.setProgress(next);
                progressText.setText(next + "%");
            }
        });

        if (next < 100) {
            handler.postDelayed(() -> stepDownloadProgress(next), 50);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressText.setVisibility(View.GONE);
                    resultImage.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    statusText.setText(R.string.ota_downlaod_done);
                    Toast.makeText(HistoricalVideosSupportSDCardPro.this,
                            R.string.ota_downlaod_done, Toast.LENGTH_LONG).show();
                }
            });
            handler.postDelayed(() -> hideDownloadDialogDelayed(), 500);
        }
    }

    /**
     * Receives SD card file lists, storage endpoints, device updates, delete results and new event broadcasts.
     */
    class EventReceiver extends BroadcastReceiver {

        /**
         * Runs on the main thread, so it updates views directly in most branches.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DoorbellApplication.listFilesAction.equals(intent
                    .getAction())) {
                // Any file-list answer, good or bad, cancels the pending day retries.
                handler.removeMessages(18);
                handler.removeMessages(19);
                String result = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(result)
                        && result.contains("err_no")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int errcode = object.getInt("err_no");
                        // Error -3 from a device that does not need waking shows the busy dialog
                        // and ends handling of this broadcast.
                        // exiting stops onDestroy from closing the SD session.
                        if (errcode == -3 && !DoorbellApplication.needsWakeup(deviceList.get(0))) {
                            exiting = true;
                            runOnUiThread(() -> {
                                onDeviceBusy();
                            });
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only results that contain a type are parsed. Error 0 is accepted, and so is -3
                // from a device that needs waking; other error codes are skipped.
                if (!TextUtils.isEmpty(result) && result.contains("type")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int errCode = object.getInt("err_no");
                        if (errCode == 0 || (DoorbellApplication.needsWakeup(deviceList.get(0))
                                && errCode == -3)) {

                            String deviceId = object.getString("udid");
                            int type = object.getInt("type");
                            mLoading.setVisibility(View.GONE);
                            if (type == 0) { // No SD card in device
                                runOnUiThread(() -> onNoSdCard());
                            } else if (type == 1) {
                                JSONArray array = object.getJSONArray("files");
                                AppLog.logDebug(">>>视频数组长度", "length=" + array.length());
                                if (array != null && array.length() > 0) {
                                    if (object.getInt("page") == 0) {
                                        allVideos.clear();
                                    }
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject json = array.getJSONObject(i);
                                        String name = json.getString("name");
                                        long size = json.getLong("size");
                                        int du = json.getInt("du");

                                        HistoryFile video = new HistoryFile();
                                        video.setUdid(deviceId);
                                        video.setName(name);
                                        video.setSize(size);
                                        video.setDuration(du);
                                        // Lower-cased names without ".mp4" are split on "_": parts
                                        // 0 and 1 joined give yyyyMMddHHmmss, part 3 is the level,
                                        // and part 4 is the type. A name with fewer than five
                                        // parts, or with a time that won't parse, is left out
                                        // of the list.
                                        name = name.toLowerCase(Locale.US).replace(".mp4", "");
                                        String[] nameArray = name.split("_");
                                        if (nameArray.length < 5) {
                                            continue;
                                        }
                                        String date = nameArray[0] + nameArray[1];
                                        Date date2 = fileNameFormat.parse(date, new ParsePosition(0));
                                        if (date2 == null) {
                                            continue;
                                        }
                                        displayFormat.format(date2);
                                        video.setTime(displayFormat
                                                .format(date2));

                                        // 通过name来判断，0为正常 1为重要
                                        String level = nameArray[3];
                                        if ("0".equals(level)) {
                                            video.setImportant(false);
                                        } else {
                                            video.setImportant(true);
                                        }
                                        // 根据type筛选，p为pir,k为按钮，w为call
                                        String type2 = nameArray[4];
                                        if ("p".equals(type2)) {
                                            video.setType(VideoType.PIR);
                                        } else if ("w".equals(type2)) {
                                            video.setType(VideoType.Phone);
                                        } else if ("k".equals(type2)) {
                                            video.setType(VideoType.Doorbell);
                                        } else {
                                            continue;
                                        }
                                        // The local file name is the lower-cased name without
                                        // underscores, followed by the udid and .livehome. Its
                                        // presence on disk marks the item as downloaded.
                                        String name_ = name.replace("_", "") + deviceId + ".livehome";

                                        String mp4path = AppUtils.getStorageDir(HistoricalVideosSupportSDCardPro.this) + ApiClient.VIDEO_DIR + name_;
                                        video.setLocalPath(mp4path);
                                        if (new File(mp4path).exists()) {
                                            video.setDownloadState(DownloadState.Downloaded);
                                        }
                                        video.setThumbName(nameArray[0] + "_"
                                                + nameArray[1] + ".jpg");

                                        if (new File(MediaFileUtils.getSavedPathFor(deviceList.get(0).getSn(), video.getTime())).exists()) {
                                            video.setSaved(true);
                                        }

                                        // Duplicates by HistoryFile.equals are skipped, so
                                        // repeated pages do not double the list.
                                        if (!allVideos.contains(video)) {
                                            allVideos.add(video);
                                        }
                                    }
                                    // A new list leaves edit mode and clears select-all, so checks
                                    // do not carry over to the new list.
                                    editMode = false;
                                    videoAdapter.setSelectMode(false);
                                    allSelected = false;
                                    mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                                    mEditViews.setVisibility(View.GONE);
                                    mRightBtn.setText(R.string.tv_select);
                                    filterVideosByType(videoFilter);
                                } else {
                                    // Empty day list: the count shows 0 and a no-file toast
                                    // appears. The visible list was already emptied by
                                    // loadDayVideos before the request.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int count = 0;
                                            videoAdapter.notifyDataSetChanged();

                                            mVideoCount.setText(String.format(
                                                    getResources().getString(R.string.his_video_count), count));
                                            Toast.makeText(
                                                    HistoricalVideosSupportSDCardPro.this,
                                                    R.string.message_no_file, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                                // The first successful day list triggers exactly one request for
                                // the current month's event days.
                                if (!monthLoaded) {
                                    DeviceApi.getSdFileList(deviceList
                                            .get(0).getSn(), 0, 10, 0, currentMonth);
                                    yearMonth = currentMonth;
                                    monthLoaded = true;
                                }
                            } else {
                                // Any other type is a month answer, and each name in it is a day
                                // number. For example, name "7" with yearMonth YYYY-03 becomes
                                // YYYY-03-07, which is added to the calendar's event days and sets
                                // the event count of strip day YYYY0307.
                                String year = "";
                                if (selectedMonth < 10) {
                                    year = selectedYear + "-0" + selectedMonth;
                                } else {
                                    year = selectedYear + "-" + selectedMonth;
                                }
                                JSONArray array = object.getJSONArray("files");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject json = array.getJSONObject(i);
                                        String name = json.getString("name");
                                        if (!TextUtils.isEmpty(name)) {
                                            String date = "";
                                            if (name.length() == 1) {
                                                date = yearMonth + "-0" + name;
                                            } else {
                                                date = yearMonth + "-" + name;
                                            }
                                            eventDays.add(date);
                                            for (int j = 0; j < weekDays.size(); j++) {
                                                if (weekDays.get(j).getDate().equals(date.replace("-", ""))) {
                                                    weekDays.get(j).setEventCount(1);
                                                }
                                            }
                                            runOnUiThread(() -> {
                                                refreshEventDays();
                                            });
                                        }
                                    }
                                }

                                // When the month being shown is the current month and the strip
                                // starts in the previous month, that previous month is requested
                                // next. previousMonth is then cleared so the request happens only
                                // once.
                                if (currentMonth.equals(year)
                                        && !TextUtils.isEmpty(previousMonth)) {
                                    DeviceApi.getSdFileList(deviceList
                                            .get(0).getSn(), 0, 10, 0, previousMonth);
                                    yearMonth = previousMonth;
                                    previousMonth = "";
                                }
                                refreshDayLabels();
                            }
                            DoorbellApplication.currentSn = deviceList
                                    .get(0).getSn();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (DoorbellApplication.cloudFileDownloadAction.equals(intent.getAction())) {
                mLoading.setVisibility(View.GONE);
                String result = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(result) && awaitingEndpoint) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("endpoint")) {
                            String endpoint = object.getString("endpoint");
                            String bucket = object.getString("bucket");
                            awaitingEndpoint = false;
                            currentRecord.setEndpoint(endpoint);
                            currentRecord.setBucket(bucket);
                            downloadPresenter = new CloudDownloadPresenter(HistoricalVideosSupportSDCardPro.this, currentRecord, HistoricalVideosSupportSDCardPro.this);
                            startDownloadFlow(currentRecord);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("ACTION_FINISH_ACTIVITY".equals(intent.getAction())) {
                closeDialogsAndFinish();
            } else if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                ArrayList<Device> list = intent.getParcelableArrayListExtra("devices");
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Device loadDevice = list.get(i);
                        if (deviceList.contains(loadDevice)) {
                            int index = deviceList.indexOf(loadDevice);
                            deviceList.get(index).setStatus(loadDevice.getStatus());
                            deviceList.get(index).setConnectionState(loadDevice.getConnectionState());
                            startDevicePolling();
                        }
                    }
                }
            } else if (intent.getAction().equals(DoorbellApplication.deleteFileResultAction)) {
                int err_code = intent.getIntExtra("err_no", -1);
                mLoading.setVisibility(View.GONE);
                if (err_code == 0) {
                    visibleVideos.removeAll(deleteBatch);
                    allVideos.removeAll(deleteBatch);
                    videoAdapter.notifyDataSetChanged();
                    selectedForDelete.removeAll(deleteBatch);
                    if (selectedForDelete.size() == 0) {
                        BackExitProgressDialog.dismissDialog();
                    } else {
                        requestDeleteVideos();
                    }
                } else {
                    Toast.makeText(HistoricalVideosSupportSDCardPro.this,
                            R.string.net_error, Toast.LENGTH_LONG).show();
                }
            } else if (intent.getAction().equals(
                    "ACTION_NEW_EVENT_BD")) {
                activeFlag = false;
                pendingNewEvent = true;
                if (playbackState == 0) {
                    player.pause();
                    mPlayOrPause.setImageResource(R.mipmap.play_play);
                }
                newEventSn = intent.getStringExtra("sn");
                Intent it = new Intent(HistoricalVideosSupportSDCardPro.this, IncomingTelegram.class);
                it.putExtra("sn", newEventSn);
                it.putExtra("wakeup_type", intent.getStringExtra("wakeup_type"));
                startActivity(it);
            } else if (intent.getAction().equals(
                    "TO_DISMISS_NEW_EVENT_DIALOG")) {
                // Closes HistoricalVideosForPlayOnline instances unless the broadcast carries
                // isClose set to false.
                if (intent.getBooleanExtra("isClose", true)) {
                    AppActivityManager.getInstance().finishActivitiesOfClass(
                            HistoricalVideosForPlayOnline.class);
                }
            }
        }

        /**
         * Busy answer: hides the spinner and shows the busy dialog.
         */
        private void onDeviceBusy() {
            mLoading.setVisibility(View.GONE);
            showDeviceBusyDialog();
        }

        /**
         * A device with no SD card leaves this screen after the toast.
         */
        private void onNoSdCard() {
            Toast.makeText(HistoricalVideosSupportSDCardPro.this,
                    R.string.device_no_sdCard, Toast.LENGTH_LONG).show();
            closeDialogsAndFinish();
        }

        /**
         * Hands the accumulated event days to the calendar to be marked.
         */
        private void refreshEventDays() {
            mCalendar.setExpireStatus(eventDays, R.mipmap.his_event_bg);
        }
    }

    /**
     * Builds the last seven days, oldest first.
     */
    private void initWeekDays() {
        // For i from 0 to 6 it goes back 6 - i days, so i = 0 is six days ago and i = 6 is today,
        // each written as yyyyMMdd. The oldest day's yyyy-MM becomes previousMonth, or stays empty
        // when it equals currentMonth. The list is appended to, never cleared, so this runs only
        // once.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        for (int i = 0; i < 7; i++) {
            Calendar calendar = Calendar
                    .getInstance(Locale.US);//获取日历对象
            int day = 6 - i;
            calendar.setTime(new Date());//设置当前日期
            calendar.add(Calendar.DATE, -day);
            Date time = calendar.getTime();
            String timeS = simpleDateFormat.format(time);
            if (i == 0) {
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM", Locale.US);
                previousMonth = simpleDateFormat2.format(time);
                if (previousMonth.equals(currentMonth)) {
                    previousMonth = "";
                }
                AppLog.logInfo("mPreMonthStr", "mPreMonthStr=" + previousMonth + " _mCurrentMonthStr=" + currentMonth);
            }
            DayInfo info = new DayInfo();
            info.setDate(timeS);
            weekDays.add(info);
        }
    }

    /**
     * Bridges player events into the activity: it stores the state, moves the seek bar, sets the
     * duration and handles completion.
     */
    public class PlaybackCallback extends com.dravivia.doorbell.player.PlaybackCallback {
        /**
         * Playback state changed.
         *
         * @param playbackState (int).
         */
        @Override
        public void onStateChanged(int playbackState) {
            // 更新状态值
            HistoricalVideosSupportSDCardPro.this.playbackState = playbackState;
            // Stores the state before anything else reads it; playOrPause and the hide timer
            // depend on this field.
            onLogUpdated(String.format("onStateChanged(%s)", com.dravivia.doorbell.player.PlaybackCallback.stateToString(playbackState)));
        }

        @Override
        public void onLogUpdated(String message) {

        }

        /**
         * Playback position changed.
         *
         * @param p (int).
         */
        @Override
        public void onPositionChanged(int p) {
            // Position updates are ignored while the user is dragging, so the bar does not jump
            // back under the thumb.
            if (!seeking) {
                runOnUiThread(() -> updateSeekBar(p));
            }
        }

        private void updateSeekBar(int p) {
            mSeekBar.setProgress(p);
            playPosition = p;
            mTimePro.setText(AppUtils.formatTime(p / 1000f));
        }

        /**
         * Media loaded; duration is known.
         *
         * @param duration (int).
         */
        @Override
        public void onDurationChanged(int duration) {
            AppLog.logInfo("下载完成", "开始播放 playback duration=" + duration);
            // The seek bar's range becomes the clip length in milliseconds, which the forward-skip
            // clamp also uses.
            mSeekBar.setMax(duration);
            videoDuration = duration;
            mPlayOrPause.setImageResource(R.mipmap.play_pause);
            mDuration.setText(AppUtils.formatTime(videoDuration / 1000f));
        }

        @Override
        public void onPlaybackCompleted() {
            // Parks the position at the end so the bar shows a full track; resetPlaybackView then
            // leaves the controls visible.
            playPosition = videoDuration;
            resetPlaybackView();
        }
    }

}
