/*
 * Lists the cloud recordings of one day for one or more doorbell devices and lets the user filter
 * them by device and type, pick a day from a month calendar that marks days with events, play a
 * recording, save it as an MP4 and delete recordings on the server. onCreate reads the device
 * list, and initViews builds the lists and calendar and asks for the month's event dates.
 * loadFilesForToday and calendar clicks call loadFileList, which parses the server reply into
 * allVideos; filterVideos then refills filteredVideos, which the list adapter shows, and makes the
 * first entry currentVideo. playVideo and clickDownload each build an OSS client on a worker
 * thread, then post streamVideo (bytes fed to EZCloudTSPlayer) or saveVideoToMuxer (bytes fed to
 * EZCloudTSMuxer) to the main-thread handler. Network and player callbacks arrive off the UI
 * thread and share currentVideo, player, muxer, ossClient and the two video lists with the UI, so
 * list and view changes go through runOnUiThread.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.coderfly.mediacodec.EZCloudTSMuxer;
import cn.coderfly.mediacodec.EZCloudTSPlayer;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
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
import com.dravivia.doorbell.adapter.HistoryAdapter;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoRecord;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.dravivia.doorbell.widget.SignCalendar;
import com.dravivia.doorbell.widget.SpaceItemDecoration;
import com.ren68.rexing.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for taps in the recording list (HistoryAdapter) and for picks in the device
 * filter list (DeviceFilterAdapter).
 */
public class HistoricalVideos extends BaseActivity implements HistoryAdapter.HistoryActionListener, DeviceFilterAdapter.DeviceSelectListener
{
    /**
     * Day whose files are listed, as "yyyy-MM-dd"; set from the clock in initViews and by
     * onCalendarDateClicked, and its hyphens are removed before it goes into the file list URL.
     */
    private String currentDate;

    /**
     * Replaced in onCreate by the "FROM_WHERE" extra, so it is null when the caller gave none;
     * "FROM_LIVE_VIEW" makes navigateBack reopen a live view, and "FROM_CUSTOMER_SERVICE" is
     * handed to HistoryAdapter as a flag.
     */
    private String fromWhere = "FROM_DEVICES";

    // @formatter:off
    @BindView(R.id.type_all) ImageButton mTypeAll;
    @BindView(R.id.type_doorbell) ImageButton mTypeDoorbell;
    @BindView(R.id.type_phone) ImageButton mTypePhone;
    @BindView(R.id.type_pir) ImageButton mTypePir;
    /**
     * The four underline views mark the chosen type tab; selectTypeTab hides all of them and then
     * shows the chosen one.
     */
    @BindView(R.id.type_all_line) View mTypeAllLine;
    @BindView(R.id.type_doorbell_line) View mTypeDoorbellLine;
    @BindView(R.id.type_phone_line) View mTypePhoneLine;
    @BindView(R.id.type_pir_line) View mTypePirLine;

    /**
     * Total length text of the current video; updateProgress treats playback as ended once the
     * position text equals this text.
     */
    @BindView(R.id.total_duration) TextView mDuration;
    @BindView(R.id.time_pro) TextView mTimePro;
    @BindView(R.id.imageViewPlayImg) ImageView mImageViewPlayImg;
    @BindView(R.id.calendar_date) TextView mCalendarDate;
    @BindView(R.id.calendar_viewpager) SignCalendar mCalendar;
    /**
     * Its Surface is captured in surfaceCreated and given to each new player by preparePlayer.
     */
    @BindView(R.id.history_sf) SurfaceView mSF;

    @BindView(R.id.tv_top_center) TextView mTitle;
    @BindView(R.id.tv_top_right) ImageButton mRightBtn;
    @BindView(R.id.tv_current_date) TextView mDateTitle;
    @BindView(R.id.tv_select_device) TextView mCategoryTitle;

    /**
     * Device filter drop-down; it and the calendar panel are opened one at a time, because opening
     * either one hides the other.
     */
    @BindView(R.id.category_views) RelativeLayout mCategoryViews;
    @BindView(R.id.list_devices) RecyclerView mRecycleViewForDevices;
    @BindView(R.id.left_category) ImageView mImgDeviceInditor;
    @BindView(R.id.left_date) ImageView mImgDateInditor;
    @BindView(R.id.calendar_viewpager_layout) RelativeLayout mCalendarViews;

    @BindView(R.id.list_view_historical_messages) RecyclerView mRecycleView;
    @BindView(R.id.play_views) RelativeLayout mPlayViews;
    @BindView(R.id.all_actions_view) LinearLayout mActionViews;
    @BindView(R.id.type_actions) LinearLayout mTypeViews;
    @BindView(R.id.top_view) RelativeLayout mTitleView;
    @BindView(R.id.top_layout) RelativeLayout mTopViews;
    @BindView(R.id.edite_actions_view) RelativeLayout mEditViews;
    @BindView(R.id.type_layout) RelativeLayout mTypePIRViews;
    @BindView(R.id.layout_action_devices_view) RelativeLayout mActionViewsDevices;
    @BindView(R.id.layout_action_date_view) RelativeLayout mActionViewsDate;
    @BindView(R.id.full_screen) ImageButton mFullScreen;
    @BindView(R.id.select_all) ImageButton mSelectAll;
    @BindView(R.id.play_or_pause) ImageButton mPlayOrPause;
    @BindView(R.id.pb_progress) ProgressBar mProgress;
    // @formatter:on

    LinearLayoutManager videoLayoutManager;
    LinearLayoutManager deviceLayoutManager;

    /**
     * Built over the filteredVideos list object itself, so that list is cleared and refilled in
     * place and every change must be followed by notifyDataSetChanged.
     */
    HistoryAdapter videoAdapter;
    DeviceFilterAdapter deviceAdapter;

    /**
     * Created while the activity is being constructed, so it is bound to the main looper and the
     * runnables posted from worker threads (streamVideo, saveVideoToMuxer, dialog dismissal) run
     * on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * True while the list is in selection mode; toggleEditMode flips it and a fresh file list in
     * loadFileList forces it off.
     */
    boolean editMode = false;

    /**
     * True while the player is running unpaused; set from onPlaying and cleared by pause,
     * stopPlayer and onPlaybackEnded.
     */
    boolean playing = false;

    /**
     * Stays true until the player reports onPlaying; while it is true, the play button starts a
     * new stream of currentVideo instead of pausing or resuming, and onPlaybackEnded sets it back.
     */
    boolean needsStart = true;

    /**
     * Current state of the select-all toggle; it applies only to filteredVideos and is cleared
     * when a new file list arrives.
     */
    boolean allSelected = false;

    /**
     * Videos selected for deletion
     */
    List<VideoRecord> pendingDeletes = new ArrayList<>();

    /**
     * Comes from the intent extra or the application-wide list; the device filter list has an
     * extra "all devices" row at position 0, so device i sits at list position i + 1.
     */
    private List<Device> devices = new ArrayList<>();
    /**
     * Every record of the loaded day across all devices; filterVideos sorts it in place before
     * deriving filteredVideos.
     */
    private List<VideoRecord> allVideos = new ArrayList<>();

    /**
     * The records matching videoType and selectedDevice, in the order of allVideos; select-all,
     * delete and the thumbnail loaders all work on this list.
     */
    private List<VideoRecord> filteredVideos = new ArrayList<>();
    private VideoType videoType = VideoType.All;

    /**
     * Year and Month of events
     */
    int year, month;
    /**
     * Checked after each file list reply: requestFileInfo is sent only when fileIndex is below
     * zero, pendingFileName is not empty and no request has been made yet, and fileNameRequested
     * then blocks a second request.
     */
    String pendingFileName;
    boolean fileNameRequested = false;
    int fileIndex;
    /**
     * Set by checkPirDevices before initViews runs; when false, initViews hides the PIR type tab.
     */
    boolean hasPirDevice = false;
    /**
     * playbackStart holds the first position onPlaying reports after onStart resets it to zero,
     * and playbackPosition is measured from it; reports of 12.5 and then 15.0 give a start of 12.5
     * and positions 0 and 2.5.
     */
    float playbackStart = 0.0f;
    float playbackPosition = 0.0f;

    /**
     * Null means every device; filterVideos compares records with it by device name, not by serial
     * number.
     */
    private Device selectedDevice = null;

    /**
     * Makes filterVideos pick and highlight its first entry only once; a delete that removes
     * currentVideo clears it so the next filter picks again.
     */
    boolean firstItemSelected = false;
    /**
     * Days of the shown month that have recordings, as "yyyy-MM-dd", filled from the event dates
     * reply and handed to the calendar for marking.
     */
    List<String> eventDates = new ArrayList<String>();
    /**
     * Written at the start of every cached thumbnail file by downloadThumbnail; both readers skip
     * exactly this many bytes before decoding the image.
     */
    byte[] liveHomeMarker = new String("LiveHome").getBytes();

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" label that parseVideoRecord builds from a file name, in the
     * default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Listens for the device-deleted broadcast; registered in onCreate and unregistered in
     * onDestroy.
     */
    DeviceDeletedReceiver deleteReceiver = new DeviceDeletedReceiver();

    /**
     * Recomputed by each playVideo from the device's chip model; it decides which format flag and
     * key streamVideo and saveVideoToMuxer pass before feeding bytes.
     */
    boolean isVia = false;

    /**
     * True while streamVideo's copy loop runs; stopPlayer clears it, which ends the loop after its
     * current read.
     */
    boolean streaming = false;

    /**
     * The selected record that play, download, cancel and the delete checks act on; null after its
     * own deletion until filterVideos picks a new one.
     */
    VideoRecord currentVideo;

    /**
     * Opened by createOutputFile before each stream and written by streamVideo; it stays null when
     * external storage is not mounted or the file cannot be opened.
     */
    RandomAccessFile outputFile;
    EZCloudTSPlayer player;

    /**
     * Last video size passed to adjustSurfaceSize, 1280x720 until it is called;
     * onConfigurationChanged reuses these values to refit the surface after a rotation.
     */
    int videoWidth = 1280;
    int videoHeight = 720;

    /**
     * Set false by startSaving and true by stopSaving; the muxer's finishRecording marks a record
     * saved only while it is still false, so a cancelled save is never marked. The setter is
     * synchronized because the flag is touched from several threads.
     */
    boolean downloadFinished = false;
    /**
     * True while saveVideoToMuxer is copying bytes; cancelDownload clears it, which makes the loop
     * stop at its next read, and cancels downloadTask.
     */
    boolean downloading = false;

    /**
     * Stays null until surfaceCreated runs, so a player prepared before that is given a null
     * surface.
     */
    Surface surface;
    SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        // Window features must be requested before setContentView, which follows further down;
        // Android throws if the order is reversed.
        w.requestFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= 21)
        {
            // raw flag value: translucent bar bits plus stable, full-screen, immersive and light status bar layout
            getWindow().getDecorView().setSystemUiVisibility(201340160);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Devices with an on-screen navigation bar also get sticky immersive mode, so the bar
        // hides again after the user swipes it in.
        if (AppUtils.hasNavigationBar(getApplicationContext()))
        {
            final WindowManager.LayoutParams lp = w.getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            w.setAttributes(lp);
        }

        setContentView(R.layout.activity_historical_msgs);
        ButterKnife.bind(this);

        // The layout draws behind the transparent status bar, so the top bar is pushed down by the
        // status bar height to stay visible.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTopViews.getLayoutParams();
        lp.topMargin = DoorbellApplication.statusBarHeight;
        mTopViews.setLayoutParams(lp);

        Intent devicesIntent = getIntent();

        // An explicit device list in the intent wins; otherwise the application-wide list is used.
        // Either may be null or empty, which the check below handles.
        if (devicesIntent.hasExtra(DoorbellApplication.intentDevicesAction))
        {
            devices = devicesIntent.getParcelableArrayListExtra(DoorbellApplication.intentDevicesAction);
        }
        else
        {
            devices = DoorbellApplication.devices;
        }
        // Must run before initViews, which reads hasPirDevice; it tolerates a null list, so it can
        // run before the emptiness check.
        checkPirDevices();

        // Chooses the pixel format later given to each muxer; a failure to create the decoder
        // surfaces as a RuntimeException and ends onCreate.
        detectColorFormat();

        fromWhere = devicesIntent.getStringExtra("FROM_WHERE");

        // With no devices there is nothing to list, so the screen closes before any view or
        // receiver is set up; onDestroy copes with the receiver then being unregistered.
        if (devices == null || devices.size() == 0)
        {
            finish();
            return;
        }

        mTitle.setText(R.string.message_title);

        initViews();

        // downloadThumbnail creates files in the thumbnail directory without making it, so both
        // cache directories must exist before any list loads; the liveHome directory is emptied
        // again in onDestroy.
        File thumbnailDir = new File(AppUtils.getExternalCachePath(this) + ApiClient.thumbnailDir);

        if (!thumbnailDir.exists()) thumbnailDir.mkdirs();

        File liveHomeDir = new File(AppUtils.getExternalCachePath(this) + ApiClient.liveHomeDir);

        if (!liveHomeDir.exists()) liveHomeDir.mkdirs();

        registerDeleteReceiver();

        // Reads currentDate, which initViews has just set to today.
        loadFilesForToday();

        surfaceHolder = mSF.getHolder();
        // Only surfaceCreated keeps state; the surface is never cleared when it is destroyed.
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
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // unregisterReceiver throws when the receiver was never registered, which happens when
        // onCreate finished early for lack of devices, so the exception is swallowed.
        try
        {
            unregisterReceiver(deleteReceiver);
        }
        catch (Exception e)
        {

        }

        File liveHomeDir = new File(AppUtils.getExternalCachePath(this) + ApiClient.liveHomeDir);

        // Empties the liveHome cache directory each time the screen is destroyed, so its contents
        // live only as long as this screen.
        if (liveHomeDir.exists())
        {
            AppUtils.deleteDirectoryContents(AppUtils.getExternalCachePath(this) + ApiClient.liveHomeDir);
        }
    }

    @Override
    protected void onPause()
    {
        // Stops and releases the player before the activity finishes, so leaving this screen in
        // any way, including when another activity covers it, closes it.
        stopPlayer();
        super.onPause();
        finish();
    }

    /**
     * Select the current tab for video type
     *
     * @param selectedType
     *            - Tab to select for device category
     */
    void selectTypeTab(int selectedType)
    {
        // All four tabs are first reset to their plain look, then only the tab matching
        // selectedType is highlighted; an id outside the four highlights nothing and leaves
        // videoType unchanged.
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeAll.setImageResource(R.mipmap.his_type_all);
        mTypeAllLine.setVisibility(View.INVISIBLE);

        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell);
        mTypeDoorbellLine.setVisibility(View.INVISIBLE);

        mTypePir.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePir.setImageResource(R.mipmap.his_type_pir);
        mTypePirLine.setVisibility(View.INVISIBLE);

        mTypePhone.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePhone.setImageResource(R.mipmap.his_type_phone);
        mTypePhoneLine.setVisibility(View.INVISIBLE);

        switch (selectedType)
        {
            case R.id.type_all:
            {
                mTypeAll.setBackgroundColor(getResources().getColor(R.color.his_checked_bg));
                mTypeAll.setImageResource(R.mipmap.his_type_all_check);
                mTypeAllLine.setVisibility(View.VISIBLE);
                videoType = VideoType.All;
                break;
            }
            case R.id.type_doorbell:
            {
                mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.his_checked_bg));
                mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_check);
                mTypeDoorbellLine.setVisibility(View.VISIBLE);
                videoType = VideoType.Doorbell;
                break;
            }
            case R.id.type_phone:
            {
                mTypePhone.setBackgroundColor(getResources().getColor(R.color.his_checked_bg));
                mTypePhone.setImageResource(R.mipmap.his_type_phone_check);
                mTypePhoneLine.setVisibility(View.VISIBLE);
                videoType = VideoType.Phone;
                break;
            }
            case R.id.type_pir:
            {
                mTypePir.setBackgroundColor(getResources().getColor(R.color.his_checked_bg));
                mTypePir.setImageResource(R.mipmap.his_type_pir_check);
                mTypePirLine.setVisibility(View.VISIBLE);
                videoType = VideoType.PIR;
                break;
            }
        }
        // The list is refiltered at once with the new type, keeping the current device choice, and
        // the device drop-down is closed.
        filterVideos(videoType);

        mCategoryViews.setVisibility(View.GONE);
    }

    @OnClick(R.id.type_all)
    void clickActionDevicesAll()
    {
        selectTypeTab(R.id.type_all);
    }

    @OnClick(R.id.type_doorbell)
    void clickActionDevicesDoor()
    {
        selectTypeTab(R.id.type_doorbell);
    }

    @OnClick(R.id.type_pir)
    void clickActionDevicesPir()
    {
        selectTypeTab(R.id.type_pir);
    }

    @OnClick(R.id.type_phone)
    void clickActionDevicesPhone()
    {
        selectTypeTab(R.id.type_phone);
    }

    @OnClick(R.id.layout_action_date_view)
    void clickActionViewsDate()
    {
        // Opening the calendar also closes the device drop-down and turns its arrow down, so at
        // most one panel shows at a time.
        if (mCalendarViews.getVisibility() == View.VISIBLE)
        {
            mCalendarViews.setVisibility(View.GONE);

            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
        }
        else
        {
            mCalendarViews.setVisibility(View.VISIBLE);

            mCategoryViews.setVisibility(View.GONE);

            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up);
        }
    }

    @OnClick(R.id.layout_action_devices_view)
    void clickActionViewsDevices()
    {
        // With a single device there is nothing to filter, so the drop-down never opens.
        if (devices.size() > 1)
        {
            if (mCategoryViews.getVisibility() == View.VISIBLE)
            {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
            }
            else
            {
                mCategoryViews.setVisibility(View.VISIBLE);

                mCalendarViews.setVisibility(View.GONE);

                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_up);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
            }
        }
    }

    @OnClick(R.id.tv_top_left)
    void back()
    {
        navigateBack();
    }

    @OnClick(R.id.tv_top_right)
    void clickSelectBtn()
    {
        toggleEditMode();
    }

    @OnClick(R.id.select_all)
    void clickSelectAll()
    {
        // The new state is applied to every record in filteredVideos; records hidden by the
        // current filter keep their old check state.
        allSelected = !allSelected;

        if (allSelected)
        {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        }
        else
        {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }

        for (VideoRecord hm : filteredVideos)
        {
            hm.setChecked(allSelected);
        }

        videoAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.action_delete)
    void clickDelete()
    {
        // Collects every checked record in filteredVideos into pendingDeletes and joins their file
        // names with commas; checked "a.ts2" and "b.ts2" give "a.ts2,b.ts2".
        pendingDeletes.clear();
        StringBuilder fileNames = new StringBuilder();
        boolean selectedOldVideo = false;
        boolean selectPlayingVideo = false;

        for (int i = 0; i < filteredVideos.size(); i++)
        {
            VideoRecord hm = filteredVideos.get(i);

            if (hm.isChecked())
            {
                if (!hm.canDelete())
                {
                    selectedOldVideo = true;
                }

                // The first name is appended without a leading comma, every later name with one.
                if ("".equals(fileNames.toString()))
                {
                    fileNames.append(hm.getFileName());
                }
                else
                {
                    fileNames.append("," + hm.getFileName());
                }

                // Only matters while playback runs; a selected but stopped currentVideo may be
                // deleted.
                if (currentVideo != null && playing)
                {
                    if (hm.equals(currentVideo))
                    {
                        selectPlayingVideo = true;
                    }
                }

                pendingDeletes.add(hm);
            }
        }
        // One record that canDelete refuses, or the playing record, blocks the whole request with
        // a toast; only when neither applies and something is checked is the server call made, and
        // with nothing checked a hint toast is shown.
        if (selectedOldVideo)
        {
            Toast.makeText(HistoricalVideos.this, R.string.message_not_delete, Toast.LENGTH_SHORT).show();
        }
        else if (selectPlayingVideo)
        {
            Toast.makeText(HistoricalVideos.this, R.string.message_play_del, Toast.LENGTH_SHORT).show();
        }
        else if (pendingDeletes.size() > 0)
        {
            ProgressDialogManager.showProgress(HistoricalVideos.this, R.string.loading);
            deleteRemoteFiles(fileNames.toString());
        }
        else
        {
            Toast.makeText(HistoricalVideos.this, R.string.message_delete_tips, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.action_dowload)
    void clickDownload()
    {
        // Saving acts on currentVideo, so nothing happens until a record is selected.
        if (currentVideo == null)
        {
            return;
        }
        // stop the current download
        stopSaving();

        startSaving();
        showDownloadDialog();
        // Playback is paused while a save runs, and the play button shows the play icon again.
        if (playing)
        {
            playing = false;
            player.pause(true);
            mPlayOrPause.setImageResource(R.mipmap.video_play);
        }

        // The worker thread replaces the shared credentialProvider and ossClient fields with ones
        // for currentVideo's bucket and endpoint, then posts saveVideoToMuxer to the main handler
        // after 200 ms. The signer signs each request with the access key and secret ApiClient
        // returns for that bucket.
        new Thread()
        {

            @Override
            public void run()
            {
                credentialProvider = new OSSCustomSignerCredentialProvider()
                {

                    @Override
                    public String signContent(String content)
                    {
                        return OSSUtils.sign(ApiClient.getAccessKey(currentVideo.getBucket()), ApiClient.getAccessSecret(currentVideo.getBucket()), content);
                    }

                };

                ossClient = new OSSClient(getApplicationContext(), currentVideo.getEndpoint(), credentialProvider);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveVideoToMuxer(currentVideo.getObjectKey(), currentVideo);
                    }
                }, 200);
            }

        }.start();
    }

    @OnClick(R.id.full_screen)
    @SuppressLint("SourceLockedOrientationActivity")
    void goFullScreen()
    {
        // Only the requested orientation is switched here; the layout change itself happens in
        // onConfigurationChanged.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @OnClick(R.id.play_or_pause)
    void playOrPause()
    {
        // The button has three states: while needsStart is true it restarts currentVideo from the
        // beginning on a new player; while playing it pauses; otherwise it resumes. pause receives
        // true to pause and false to resume.
        if (needsStart)
        {
            if (currentVideo == null)
            {
                return;
            }

            stopPlayer();

            mImageViewPlayImg.setVisibility(View.GONE);

            playVideo(currentVideo);
        }
        else if (playing)
        {
            playing = false;
            player.pause(!playing);
            mPlayOrPause.setImageResource(R.mipmap.video_play);
        }
        else
        {
            mPlayOrPause.setImageResource(R.mipmap.video_pause);
            playing = true;
            player.pause(!playing);
        }
    }

    @OnClick(R.id.left_category)
    void setCategoryGone()
    {
        mCategoryViews.setVisibility(View.GONE);

        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
    }

    @OnClick(R.id.left_date)
    void setCalendarGone()
    {
        mCalendarViews.setVisibility(View.GONE);

        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * In edit mode a tap toggles the record's check mark; otherwise it stops any current playback,
     * hides the preview image and streams the tapped record.
     */
    @Override
    public void onItemClick(VideoRecord hm)
    {
        if (editMode)
        {
            hm.setChecked(!hm.isChecked());

            videoAdapter.notifyDataSetChanged();
        }
        else
        {
            stopPlayer();

            mImageViewPlayImg.setVisibility(View.GONE);

            playVideo(hm);
        }
    }

    @Override
    public void onDownload(VideoRecord hm)
    {

    }

    @Override
    public void onShare(VideoRecord hm)
    {

    }

    /**
     * Initialize views and variables
     */
    private void initViews()
    {
        // Without a PIR-capable device the PIR type tab is hidden.
        if (!hasPirDevice)
        {
            mTypePIRViews.setVisibility(View.GONE);
        }
        // The play area gets a 16:9 height from the screen width with integer division; a width of
        // 1080 px gives 607 px.
        int width = ScreenUtils.getScreenSize(HistoricalVideos.this)[0];
        int videHeight = width * 9 / 16;

        RelativeLayout.LayoutParams playViewLayoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
        playViewLayoutParams.height = videHeight;
        mPlayViews.setLayoutParams(playViewLayoutParams);
        Calendar calendar = Calendar.getInstance();

        // Builds today as "yyyy-MM-dd" with zero-padded month and day; month 3 and day 7 give
        // "-03-07". Calendar.MONTH counts from 0, hence the +1.
        currentDate = calendar.get(Calendar.YEAR) + "";
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10)
        {
            currentDate += ("-0" + month);
        }
        else
        {
            currentDate += "-" + month;
        }
        int day = calendar.get(Calendar.DATE);
        if (day < 10)
        {
            currentDate += ("-0" + day);
        }
        else
        {
            currentDate += "-" + day;
        }

        mDateTitle.setText(currentDate);

        // year and month track the month shown by the calendar, with month counted from 1;
        // loadEventDates and onCalendarDateClicked compare against them.
        year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        updateCalendarDate();

        videoAdapter = new HistoryAdapter(this, filteredVideos, this, "FROM_CUSTOMER_SERVICE".equals(fromWhere), false);

        videoLayoutManager = new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(videoLayoutManager);
        mRecycleView.setAdapter(videoAdapter);
        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, thumbnails are fetched for the visible rows not yet
                // downloaded. An empty list reports -1 for both positions, so the difference is 0
                // and nothing is fetched.
                if (newState == (RecyclerView.SCROLL_STATE_IDLE)){
                    // load thumbnails of the items now on screen
                    int firstVisibleItem = videoLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = videoLayoutManager.findLastVisibleItemPosition();
                    if(lastVisibleItem-firstVisibleItem>0){
                        for (int i=firstVisibleItem;i<=lastVisibleItem;i++){
                            if (filteredVideos.get(i).getDownloadState() != DownloadState.Downloaded){

                                // The thumbnail name comes from the video name by swapping the
                                // extension for ".jpg": "dev/clip.ts2" becomes "dev/clip.jpg". A
                                // name with none of the three extensions is used unchanged.
                                String filePath = filteredVideos.get(i).getFileName();
                                String remoteFileName = null;
                                if (filePath.contains(".v6ts"))
                                {
                                    remoteFileName = filePath.replace(".v6ts", ".jpg");
                                }
                                else if (filePath.contains(".ts2"))
                                {
                                    remoteFileName = filePath.replace(".ts2", ".jpg");
                                }
                                else
                                {
                                    remoteFileName = filePath.replace(".mAudioTS", ".jpg");
                                }
                                downloadThumbnail(remoteFileName,filteredVideos.get(i));
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView,dx,dy);
            }
        });
        // The device adapter receives the raw device list; onDeviceSelected accounts for its extra
        // "all devices" row.
        deviceAdapter = new DeviceFilterAdapter(this, devices, this);

        deviceLayoutManager = new LinearLayoutManager(this);
        mRecycleViewForDevices.setLayoutManager(deviceLayoutManager);
        mRecycleViewForDevices.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(this, 1)));
        mRecycleViewForDevices.setAdapter(deviceAdapter);

        // A single device that cannot record hides the select button, so edit mode cannot be
        // entered through it.
        if (devices != null && devices.size() == 1)
        {
            Device dev = devices.get(0);

            if (!dev.isRecordable())
            {
                mRightBtn.setVisibility(View.GONE);
            }
        }

        // Calendar listeners are attached before the current month's event dates are requested.
        bindCalendarListeners();

        loadEventDates(devices);
    }

    private void checkPirDevices()
    {
        // Stops at the first PIR-capable device; a null or empty list leaves hasPirDevice false.
        if (devices != null && devices.size() > 0)
        {
            for (int i = 0; i < devices.size(); i++)
            {
                Device d = devices.get(i);

                if (d.isPirCapable())
                {
                    hasPirDevice = true;
                    break;
                }
            }
        }
    }

    private void bindCalendarListeners()
    {
        // Date clicks reload the file list, and month changes reload the event marks and the month
        // title.
        mCalendar.setOnCalendarClickListener((pYear, pMonth, pDate) -> onCalendarDateClicked(pYear, pMonth, pDate));

        mCalendar.setOnCalendarDateChangedListener((pYear, pMonth) -> onCalendarMonthChanged(pYear, pMonth));
    }

    /**
     * When a date is selected
     *
     * @param pYear  - year
     * @param pMonth - month
     * @param pDate  - date
     */
    void onCalendarDateClicked(int pYear, int pMonth, String pDate)
    {
        // currentDate is updated even when the clicked day lies outside the shown month, but the
        // title and file list change only for days inside it.
        currentDate = pDate;

        // The date string is "yyyy-MM-dd", so part 0 is the year and part 1 the month;
        // "yyyy-05-09" is reloaded as "yyyy0509".
        String[] ymd = pDate.split("-");

        int clickedMonth = Integer.parseInt(ymd[1]);
        int clickedYear = Integer.parseInt(ymd[0]);

        if (clickedMonth == month && clickedYear == year)
        {
            mDateTitle.setText(currentDate);

            mCalendarViews.setVisibility(View.GONE);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);

            // Both lists are cleared before the request so the old day's records disappear; the
            // progress dialog stays until loadFileList's callback or filterVideos closes it.
            allVideos.clear();
            filteredVideos.clear();

            ProgressDialogManager.showProgress(this, R.string.loading);

            loadFileList(currentDate.replace("-", ""), devices);
        }
    }

    /**
     * When the date of the calendar was changed
     *
     * @param pYear  - year
     * @param pMonth - month
     */
    private void onCalendarMonthChanged(int pYear, int pMonth)
    {
        // The stored year and month must be updated first, because loadEventDates and
        // updateCalendarDate read them.
        year = pYear;
        month = pMonth;

        loadEventDates(devices);

        updateCalendarDate();
    }

    private void cancelDownload(View view)
    {
        // Clearing downloading ends saveVideoToMuxer's loop, and the OSS task is cancelled;
        // stopSaving then marks the save finished, so the muxer's stop callback will not mark the
        // record saved.
        if (downloading)
        {
            downloading = false;
            downloadTask.cancel();
        }
        stopSaving();
        // The partial MP4 is found with the same name rule startSaving used: device name,
        // underscore, timestamp with spaces and colons turned into hyphens, so "Door" and "10:15
        // AM" give "Door_10-15-AM.mp4" in recordDir.
        String ts = System.currentTimeMillis() + "";

        if (!TextUtils.isEmpty(currentVideo.getTimestamp()))
        {
            ts = currentVideo.getTimestamp();
        }

        String fileName = currentVideo.getDeviceName() + "_" + ts.replace(" ", "-").replace(":", "-");
        deleteMediaFile(this, true, ApiClient.recordDir + fileName + ".mp4");

        // The saved mark is cleared in both lists, and the list is refreshed only when the record
        // is still in filteredVideos.
        int idx = filteredVideos.indexOf(currentVideo);

        if (idx > -1)
        {
            filteredVideos.get(idx).setSaved(false);

            videoAdapter.notifyDataSetChanged();

            allVideos.get(allVideos.indexOf(currentVideo)).setSaved(false);
        }
        downloadDialog.dismiss();
    }

    private void createOutputFile()
    {
        // Only when external storage is mounted; every stream reuses the same "vx.ts2" file in the
        // cache directory and writes it again from offset 0.
        boolean sdPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdPresent)
        {
            String targetPath = AppUtils.getExternalStoragePath() + ApiClient.cacheDir;
            File targetDir = new File(targetPath);
            if (!targetDir.exists()) targetDir.mkdirs();
            File targetFile = new File(targetPath + "/vx.ts2");
            try {
                outputFile = new RandomAccessFile(targetFile, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateCalendarDate()
    {
        // The month is zero-padded, so month 3 shows "-03".
        if (month < 10)
        {
            mCalendarDate.setText(year + "-0" + month);
        }
        else
        {
            mCalendarDate.setText(year + "-" + month);
        }
    }

    private void filterVideos(VideoType videoType)
    {
        // allVideos is sorted in place with VideoRecord::compareNewestFirst, so the filtered list
        // keeps that order.
        Collections.sort(allVideos, VideoRecord::compareNewestFirst);

        filteredVideos.clear();
        if (allVideos != null && allVideos.size() > 0)
        {
            for (VideoRecord hm : allVideos)
            {
                switch (videoType)
                {
                    // All
                    case All:
                    {
                        // With a device chosen, records must also match its name; without one,
                        // every record passes the device test.
                        if (selectedDevice != null) // but device has been selected
                        {
                            if (hm.getDeviceName().equals(selectedDevice.getName()))
                            {
                                filteredVideos.add(hm);
                            }
                        }
                        else
                        {
                            filteredVideos.add(hm);
                        }
                        break;
                    }
                    // By Type
                    case PIR:
                    case Phone:
                    case Doorbell:
                    {
                        if (selectedDevice != null) // but device has been selected
                        {
                            if (hm.getDeviceName().equals(selectedDevice.getName()) && hm.getType() == videoType)
                            {
                                filteredVideos.add(hm);
                            }
                        }
                        else
                        {
                            if (hm.getType() == videoType)
                            {
                                filteredVideos.add(hm);
                            }
                        }
                        break;
                    }
                }
            }
        }

        // The adapter is refreshed first, then thumbnails are fetched for roughly the first
        // screenful of the new list.
        videoAdapter.notifyDataSetChanged();

        downloadVisibleThumbnails();

        // Only on the first filter after a load or a delete of currentVideo: the first record is
        // highlighted, becomes currentVideo and its length is shown; a length of 65000 ms is
        // passed as 65 seconds.
        if (filteredVideos != null && filteredVideos.size() > 0 && !firstItemSelected)
        {
            firstItemSelected = true;
            filteredVideos.get(0).setHighlighted(true);
            currentVideo = filteredVideos.get(0);
            mDuration.setText(AppUtils.formatHourMinute(currentVideo.getDuration() / 1000));

            // The cached thumbnail is shown at once only when the preview is visible and the file
            // is already downloaded; otherwise applyDownloadedThumbnail shows it and closes the
            // progress dialog when the download ends.
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE && currentVideo.getDownloadState() == DownloadState.Downloaded)
            {
                byte[] images = AppUtils.readFileBytes(currentVideo.getLocalPath());
                // The cached thumbnail file starts with the liveHomeMarker bytes, so decoding
                // skips them. "LiveHome" is 8 bytes, so a 10,008-byte file decodes 10,000 bytes
                // starting at offset 8. This offset must match what downloadThumbnail writes in
                // front of the image. A missing or shorter file leaves the preview as it is.
                if (images != null && images.length >= liveHomeMarker.length)
                {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(images, liveHomeMarker.length, images.length - liveHomeMarker.length);
                    mImageViewPlayImg.setImageBitmap(bitmap);
                }

                if (ProgressDialogManager.isDialogShowing()) ProgressDialogManager.dismissDialog();
            }
        }
        else
        {
            // With no records, or once a first item was already picked, the loading dialog is
            // simply closed.
            runOnUiThread(() -> ProgressDialogManager.dismissDialog());
        }
    }

    private void downloadVisibleThumbnails()
    {
        // Estimates how many rows fit from the list height and a 93 dp row, plus one for a partial
        // row; 1200 px over 279 px rows gives 4 + 1 = 5. Before layout the height is 0, which
        // gives a single row.
        int recycleViewHeight = mRecycleView.getHeight();
        int itemHeight = ScreenUtils.dpToPx(this, 93);
        int last = recycleViewHeight / itemHeight + 1;

        // The estimate is capped at the list size, so a short list is never indexed past its end.
        if (filteredVideos.size() <= last)
        {
            last = filteredVideos.size();
        }

        for (int i = 0; i < last; i++)
        {
            if (filteredVideos.get(i).getDownloadState() != DownloadState.Downloaded)
            {
                String filePath = filteredVideos.get(i).getFileName();
                String remoteFileName = null;

                if (filePath.contains(".v6ts"))
                {
                    remoteFileName = filePath.replace(".v6ts", ".jpg");
                }
                else if (filePath.contains(".ts2"))
                {
                    remoteFileName = filePath.replace(".ts2", ".jpg");
                }
                else
                {
                    remoteFileName = filePath.replace(".mAudioTS", ".jpg");
                }
                downloadThumbnail(remoteFileName, filteredVideos.get(i));
            }
        }
    }

    /**
     * muxer is non-null only between startSaving and stopSaving, and the byte loops compare a
     * local copy against it to notice when it has been replaced. ossClient and credentialProvider
     * are shared by playback and saving, and whichever thread builds them last wins. downloadTask
     * keeps the save request so cancelDownload can cancel it.
     */
    EZCloudTSMuxer muxer;
    String outputPath;
    int pixelFormat = 19;
    OSS ossClient;
    OSSAsyncTask downloadTask;
    OSSCustomSignerCredentialProvider credentialProvider;

    void navigateBack()
    {
        // When opened from a live view, the live view for the first device is reopened before this
        // screen finishes; the target class depends on the device check helpers and, for supported
        // firmware, on device kind 1.
        if ("FROM_LIVE_VIEW".equals(fromWhere))
        {
            Intent backToLiveViewIntent = new Intent();
            if (DoorbellApplication.isAstonDevice(devices.get(0)))
            {
                backToLiveViewIntent.setClass(this, LiveViewForAMBADevice.class);
            }
            else if (DoorbellApplication.isFirmwareSupported(devices.get(0)))
            {
                if (devices.get(0).getDeviceKind() == 1)
                {
                    backToLiveViewIntent.setClass(this, LiveViewForTwoWayIntercom.class);
                }
                else
                {
                    backToLiveViewIntent.setClass(this, LiveViewForArgus.class);
                }
            }
            else
            {
                backToLiveViewIntent.setClass(this, LiveView.class);
            }
            backToLiveViewIntent.putExtra("DEVICE_EXTRA", devices.get(0));

            startActivity(backToLiveViewIntent);
        }

        finish();
    }

    /////////////////////////////// Playing Code //////////////////////////////////

    /**
     * Start streaming the given video from the cloud into the player
     *
     * @param hm - video to play
     */
    private void playVideo(VideoRecord hm)
    {
        // A new player is created and bound to the surface before anything else, so a stream still
        // running for the previous player stops at its player check.
        preparePlayer();

        AppLog.logError(">>>*", "historicalMsg.pk=" + (TextUtils.isEmpty(hm.getPk()) ? "<empty>" : "<hidden>"));

        currentVideo = hm;

        // A Device carrying only the serial number is the lookup key for indexOf in the
        // application-wide list.
        Device d = new Device();

        mDuration.setText(AppUtils.formatHourMinute(currentVideo.getDuration() / 1000));

        d.setSn(hm.getDeviceSn());

        isVia = false;

        if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0 && DoorbellApplication.devices.indexOf(d) >= 0)
        {
            Device dev = DoorbellApplication.devices.get(DoorbellApplication.devices.indexOf(d));

            // A chip model containing "via" in any letter case marks the stream as VIA, which
            // changes the format flag set in streamVideo.
            if (dev != null && !TextUtils.isEmpty(dev.getChipModel()) && dev.getChipModel().toLowerCase(Locale.US).contains("via"))
            {
                isVia = true;
                AppLog.logError(">>>>>", "isVIATS = " + isVia);
            }
        }

        if (!ProgressDialogManager.isDialogShowing())
        {
            ProgressDialogManager.showProgress(this, R.string.loading);
        }

        // The worker thread builds the signer and client for this record's bucket and endpoint
        // into the shared fields, then posts streamVideo to the main handler after 500 ms.
        new Thread()
        {

            @Override
            public void run()
            {
                credentialProvider = new OSSCustomSignerCredentialProvider()
                {

                    @Override
                    public String signContent(String content)
                    {
                        return OSSUtils.sign(ApiClient.getAccessKey(hm.getBucket()), ApiClient.getAccessSecret(hm.getBucket()), content);
                    }

                };

                ossClient = new OSSClient(getApplicationContext(), hm.getEndpoint(), credentialProvider);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        streamVideo(hm.getObjectKey(), hm);
                    }
                }, 500);
            }

        }.start();
    }

    /**
     * Reset the surface and attach a new player to it
     */
    void preparePlayer()
    {
        // Hiding and showing the surface view again resets it before a new player is attached; the
        // surface passed may still be null if surfaceCreated has not run.
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);

        initPlayer();

        player.setSurface(surface);
    }

    /**
     * Initialize the player
     */
    void initPlayer()
    {
        // Every call makes a fresh player and listener; listener callbacks come from the player's
        // own threads, so UI work is posted with runOnUiThread.
        player = new EZCloudTSPlayer();
        player.setListener(new EZCloudTSPlayer.Listener() {

            @Override
            public void onCheckoutInfo(int format, int cid, final float position) {
                AppLog.logError(">>>>>$$", "onCheckoutInfo duration=" + (position / 1000));

                // Position reports from onCheckoutInfo update the progress as absolute positions,
                // with no start offset.
                runOnUiThread(() -> updatePlaybackProgress(position));
            }

            @Override
            public void onComplete() {
                AppLog.logError(">>>>>$$", "onComplete_1");

                runOnUiThread(() -> onPlaybackComplete());
            }

            @Override
            public void onError(int error_code, String msg)
            {
                AppLog.logError(">>>>>", "onError");
            }

            @Override
            public void onPerpare() {
                AppLog.logError(">>>>>$$", "onPerpare");
            }

            @Override
            public void onPlaying(final float position) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zero means no start recorded yet; if the first report is exactly 0, the
                        // next report becomes the start instead.
                        if (playbackStart == 0.0f) {
                            playbackStart = position;
                        }

                        playbackPosition = position - playbackStart;

                        AppLog.logError(">>>>>$$", "onPlaying=" + playbackPosition + "_position=" + position);

                        needsStart = false;
                        mPlayOrPause.setEnabled(true);
                        playing = true;
                        mPlayOrPause.setImageResource(R.mipmap.video_pause);

                        // The first onPlaying also marks the stream as started, so later button
                        // presses pause and resume instead of restarting.
                        updateProgress(playbackPosition, playbackStart);
                    }
                });
            }

            @Override
            public void onStart() {
                playbackStart = 0.0f;
                AppLog.logError(">>>>>$$", "onStart");
            }

            @Override
            public void onStop() {
                AppLog.logError(">>>>>$$", "onStop");
            }

            private void onPlaybackComplete()
            {
                onPlaybackEnded();
            }

            private void updatePlaybackProgress(float position)
            {
                updateProgress(position, 0);
            }
        });
    }

    /**
     * Reset the play button and the progress once playback has ended
     */
    private void onPlaybackEnded(){

        // Resets the play state so the next button press restarts the video, and shows the full
        // length with a full bar.
        needsStart = true;
        playing = false;
        mPlayOrPause.setImageResource(R.mipmap.video_play);

        if (currentVideo != null)
        {
            mTimePro.setText(AppUtils.formatHourMinute(currentVideo.getDuration() / 1000));
        }
        mProgress.setProgress(100);
    }

    /**
     * Calculate and appropriate size for the playback view
     *
     * @param width - width of the video
     * @param height - height of the video
     */
    private void adjustSurfaceSize(int width, int height){

        // The size is stored even when it is too small to use, and an area of 1 or less leaves the
        // layout unchanged.
        videoWidth = width;
        videoHeight = height;
        if (width * height <= 1)
            return;

        int Device_W = getWindow().getDecorView().getWidth();
        int Device_H = getWindow().getDecorView().getHeight();
        boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        // The window size is swapped when it disagrees with the reported orientation, so width is
        // the long side in landscape and the short side in portrait.
        if ((Device_W > Device_H && isPortrait) || (Device_W < Device_H && !isPortrait)) {
            int tempValue = Device_W;
            Device_W = Device_H;
            Device_H = tempValue;
        }
        int Video_W = videoWidth;
        int Video_H = videoHeight;
        float video_Radio = Video_W / (float) Video_H;
        float device_Radio = Device_W / (float) Device_H;
        int Surface_W = Device_W;
        int Surface_H = Device_H;
        // The surface is fitted inside the window at the video's aspect ratio: a 2340x1080
        // landscape window and a 1280x720 video (ratio 1.78 against 2.17) give a 1920x1080
        // surface.
        if (device_Radio < video_Radio) {
            Surface_H = (int) (Device_W / video_Radio);
        } else {
            Surface_W = (int) (Device_H * video_Radio);
        }
        // The surface buffer keeps the video's own size while the view's layout size sets how
        // large it appears.
        if (surfaceHolder!=null)
            surfaceHolder.setFixedSize(Video_W, Video_H);
        ViewGroup.LayoutParams layoutParams = mSF.getLayoutParams();
        layoutParams.width = Surface_W;
        layoutParams.height = Surface_H;
        mSF.setLayoutParams(layoutParams);
        mSF.invalidate();
    }

    /**
     * Stop the player about and release it
     */
    protected void stopPlayer()
    {
        // Clearing streaming and nulling player both end streamVideo's loop, whose condition
        // checks the flag and whether its player is still the current one.
        streaming = false;
        playing = false;

        if (player != null)
        {
            player.stop();
            player.release();

        }
        player = null;
        System.gc();
    }

    /////////////////////////////// MUXER CODE //////////////////////////////////

    Dialog downloadDialog;
    ProgressBar downloadProgress;
    TextView downloadProgressText;

    private void showDownloadDialog()
    {
        // At most one dialog shows at a time; it cannot be dismissed by back or outside touch, and
        // its close button runs cancelDownload.
        if (downloadDialog != null && downloadDialog.isShowing())
        {
            return;
        }

        downloadDialog = new Dialog(this, R.style.tips_dialog);
        downloadDialog.setCancelable(false);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_download_video, null);
        downloadDialog.setContentView(root);
        Window dialogWindow = downloadDialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dpToPx(this, 320); // 宽度
        lp.height = ScreenUtils.dpToPx(this, 150); // 高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

        downloadProgress = (ProgressBar) root.findViewById(R.id.progress_bar);
        downloadProgressText = (TextView) root.findViewById(R.id.progress_tv);

        root.findViewById(R.id.dialog_close).setOnClickListener(view -> cancelDownload(view));

        downloadDialog.show();
    }

    public void streamVideo(String localFileName, VideoRecord hm)
    {
        // GetObjectRequest takes the bucket name first and the object key second, so the value
        // from getObjectKey is used as the bucket and the record's file name as the key.
        final GetObjectRequest get = new GetObjectRequest(localFileName, hm.getFileName());

        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                OSSLog.logDebug("getobj_progress: " + currentSize+"  total_size: " + totalSize, false);
            }
        });

        // 异步获取
        ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>(){

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.dismissDialog();
                    }
                });

                // A VIA stream and a ".ts2" file each get their own format flag plus the record's
                // key; any other file starts the player with neither call.
                if (isVia)
                {
                    player.setFormatFlag(2);
                    AppLog.logError(">>>>>", "setFormatFlag DBCloudTSPlayerFormatFlagVIAv6TS");
                    player.setPKey(hm.getPk());
                }
                else if (hm.getFileName().contains(".ts2"))
                {
                    player.setFormatFlag(1);
                    player.setPKey(hm.getPk());
                    AppLog.logError(">>>>>", "setFormatFlag DBCloudTSPlayerFormatFlagTS2");
                }
                // The player is captured locally; the loop stops at end of stream, when stopPlayer
                // clears streaming, or when a newer player has replaced this one.
                final EZCloudTSPlayer p = player;
                p.start();

                streaming = true;

                // Each chunk is also written to the cache file at increasing offsets: reads of
                // 1024, 1024 and 300 bytes land at 0, 1024 and 2048, for 2348 bytes in all.
                createOutputFile();
                final RandomAccessFile out = outputFile;

                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[1024];
                int len = 0;

                long offset = 0;
                try
                {
                    while ((len = inputStream.read(buffer)) != -1 && streaming && p == player)
                    {
                        AppLog.logError(">>>*HMS", "***********下载中：" + len);
                        p.readData(buffer, len);
                        byte[] buffertemp = new byte[len];
                        System.arraycopy(buffer, 0, buffertemp, 0, len);
                        out.seek(offset);
                        out.write(buffer, 0, len);
                        offset += len;
                    }
                    //Add end of stream flag
                    if (p == player)
                    {
                        // Only a player that is still current gets the end-of-stream call, which
                        // lets it finish the last data and report completion.
                        p.readData(null,0);
                        streaming = false;
                    }
                    try {
                        if (out!=null)
                            out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    AppUtils.closeQuietly(inputStream);
                }
            }

            // A failed request is only logged.
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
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

    public void saveVideoToMuxer(String localFileName, VideoRecord hm)
    {
        // Built like streamVideo's request, with getObjectKey as bucket and the file name as key;
        // the returned task is kept in downloadTask so the save can be cancelled.
        final GetObjectRequest get = new GetObjectRequest(localFileName, hm.getFileName());

        get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                // 进度回调
                OSSLog.logDebug("getobj_progress: " + currentSize+"  total_size: " + totalSize, false);
            }
        });

        // 异步获取
        downloadTask = ossClient.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>(){

            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.dismissDialog();
                    }
                });
                // The muxer is captured locally; null means the save was cancelled before the
                // reply arrived, and nothing is read then.
                final EZCloudTSMuxer m = muxer;
                if (m == null)
                {
                    return;
                }
                // Same choice as in streamVideo: a VIA stream and a ".ts2" file replace the flag
                // and key startSaving set, and other files keep startSaving's settings.
                if (isVia)
                {
                    m.setFormatFlag(3);
                    AppLog.logError(">>>*HMS", "setFormatFlag DBCloudTSPlayerFormatFlagVIAv6TS");
                    m.setPKey(hm.getPk());
                }
                else if (hm.getFileName().contains(".ts2"))
                {
                    m.setFormatFlag(1);
                    m.setPKey(hm.getPk());
                    AppLog.logError(">>>*HMS", "setFormatFlag DBCloudTSMuxerFormatFlagTS2");
                }

                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[1024];
                int len = 0;
                // Set only once the reply arrives, so a cancel before this point goes only through
                // the task cancel and stopSaving.
                downloading = true;

                try
                {
                    // After each read the loop checks for a cancel or a replaced muxer and stops
                    // before handing over that chunk.
                    while ((len = inputStream.read(buffer)) != -1)
                    {
                        if (!downloading || m != muxer)
                        {
                            break;
                        }
                        m.readData(buffer, len);
                    }
                    // Tells the muxer the input has ended. After a cancel the muxer has already
                    // been stopped and released, so nothing is sent then.
                    if (m == muxer)
                    {
                        m.readData(null,0);
                    }

                    downloading = false;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    AppUtils.closeQuietly(inputStream);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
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

    protected void startSaving()
    {
        // Only one muxer exists at a time; callers stop the old one first, since this method
        // returns while one remains.
        if (muxer != null)
        {
            return;
        }

        setDownloadFinished(false);

        String ts = System.currentTimeMillis() + "";

        if (currentVideo != null && !TextUtils.isEmpty(currentVideo.getTimestamp()))
        {
            ts = currentVideo.getTimestamp();
        }

        // The MP4 name is device name, underscore and timestamp with spaces and colons replaced by
        // hyphens; cancelDownload and parseVideoRecord rebuild the same name to delete it or to
        // detect a saved copy.
        String fileName = currentVideo.getDeviceName() + "_" + ts.replace(" ", "-").replace(":", "-");

        AppUtils.AppUtilsNoop();

        outputPath = ApiClient.recordDir + fileName + ".mp4";

        muxer = new EZCloudTSMuxer(outputPath);
        // Flag, pixel format from detectColorFormat and key are set before start; saveVideoToMuxer
        // may change the flag and key again when the data arrives.
        muxer.setFormatFlag(3);
        muxer.setPixelFormat(pixelFormat);
        muxer.setPKey(currentVideo.getPk());
        muxer.setListener(new EZCloudTSMuxer.Listener()
        {

            private void updateRecordProgress(float position)
            {
                if (downloadDialog != null && downloadDialog.isShowing())
                {
                    if (currentVideo != null)
                    {
                        // Progress is the muxed position in seconds over the length in whole
                        // seconds: 12 s of a 30000 ms video gives 40%. Under one second of length
                        // the divisor is 0, the float result is infinite, its int cast is the
                        // largest int, and the cap brings it to 100.
                        int percent = (int) (position * 100 / (currentVideo.getDuration() / 1000));

                        if (percent > 100) percent = 100;

                        downloadProgress.setProgress(percent);
                        downloadProgressText.setText(percent + "%");
                    }
                }
            }

            // Runs on the UI thread after the muxer stops; only an uncancelled save marks the
            // record saved in both lists, registers the MP4 in the MediaStore and shows 100%, and
            // stopSaving then releases the muxer.
            private void finishRecording()
            {
                if (!downloadFinished)
                {
                    int idx = filteredVideos.indexOf(currentVideo);

                    if (idx > -1)
                    {
                        filteredVideos.get(idx).setSaved(true);
                        videoAdapter.notifyDataSetChanged();
                        allVideos.get(allVideos.indexOf(currentVideo)).setSaved(true);
                    }
                    File file = new File(outputPath);
                    addToMediaStore(HistoricalVideos.this, true, file, System.currentTimeMillis());
                    downloadProgress.setProgress(100);
                    downloadProgressText.setText("100%");
                }

                stopSaving();
            }

            private void dismissDownloadDialog()
            {
                downloadDialog.dismiss();
            }

            @Override
            public void onRunning(float position)
            {
                AppLog.logError(">>>*HMS", "on running: " + position);
                runOnUiThread(() -> updateRecordProgress(position));
            }

            @Override
            public void onStart(int i, String s)
            {
                AppLog.logError(">>>*HMS", "on start: " + (s==null? "NULL":s));
            }

            @Override
            public void onStop()
            {
                AppLog.logError(">>>*HMS", "on stop");

                runOnUiThread(() -> finishRecording());

                // The dialog closes 300 ms later so the final percentage can be seen.
                handler.postDelayed(() -> dismissDownloadDialog(), 300);
            }
        });

        muxer.start();
    }

    /**
     * Synchronized because the flag is written from the UI thread and read in callbacks posted
     * from the muxer's thread.
     */
    protected synchronized void setDownloadFinished(boolean b)
    {
        downloadFinished = b;
    }

    protected void stopSaving()
    {
        // Does nothing without a muxer; the finished flag is set before stop so any stop callback
        // that follows skips the saved marking.
        if (muxer == null)
        {
            return;
        }

        setDownloadFinished(true);
        muxer.stop();
        muxer.release();
        muxer = null;
    }

    /**
     * Monitor the playback progress and on start, finish or stop playback events
     *
     * @param position - Current playback position
     * @param time - N/A
     */
    void updateProgress(float position, float time){

        // The position is in seconds and is capped at the length in seconds; the percentage
        // multiplies by 1000 to compare with the length in milliseconds, so 45 s of a 90000 ms
        // video gives 50.
        if (currentVideo != null)
        {
            float max_posi = currentVideo.getDuration() / 1000;
            if (position > max_posi) {
                position = max_posi;
            }
            mTimePro.setText(AppUtils.formatHourMinute(position));
            int progress = (int) (position * 1000 * 100 / currentVideo.getDuration());
            if (progress > 100) {
                progress = 100;
            }
            mProgress.setProgress(progress);
        }
        else
        {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
            mProgress.setProgress(0);
        }

        String timeNow = mTimePro.getText().toString();
        String timeTotal = mDuration.getText().toString();

        // Playback counts as ended at 100% or when the shown position text equals the total length
        // text, and the play controls are reset then.
        if (mProgress.getProgress() == 100 || (!TextUtils.isEmpty(timeTotal) && timeTotal.equals(timeNow))){

            onPlaybackEnded();
        }
    }

    /**
     * Delete a file and ask the media scanner to rescan it
     *
     * @param context
     *            - required for the media scanner broadcast
     * @param isVideo
     *            - is the file a video or not
     * @param filePath
     *            - path to the file
     */
    public void deleteMediaFile(Context context, boolean isVideo, String filePath)
    {
        // The file is deleted only when it exists, and a media scanner broadcast for its path
        // follows so galleries drop their entry.
        if (!TextUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if (file.exists())
            {
                file.delete();

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
            }
        }
    }

    public void downloadThumbnail(String localFileName, VideoRecord hm)
    {
        // Each thumbnail gets its own thread and OSS client built for that record's bucket and
        // endpoint, so it does not touch the shared client used for playback and saving.
        new Thread()
        {

            @Override
            public void run()
            {
                // The record's getObjectKey value is the bucket and the ".jpg" name the object
                // key.
                final GetObjectRequest get = new GetObjectRequest(hm.getObjectKey(), localFileName);

                OSSProgressCallback<GetObjectRequest> callback = new OSSProgressCallback<GetObjectRequest>() {
                    @Override
                    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                        OSSLog.logDebug("getobj_progress: " + currentSize+"  total_size: " + totalSize, false);
                    }
                };
                get.setProgressListener(callback);
                OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider()
                {

                    @Override
                    public String signContent(String content)
                    {
                        return OSSUtils.sign(ApiClient.getAccessKey(hm.getBucket()), ApiClient.getAccessSecret(hm.getBucket()), content);
                    }

                };

                OSS oss = new OSSClient(getApplicationContext(), hm.getEndpoint(), credentialProvider);
                oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>()
                {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result)
                    {
                        InputStream inputStream = result.getObjectContent();
                        byte[] buffer = new byte[2048];
                        int len = 0;
                        try
                        {
                            // The local path is the ".livehome" name parseVideoRecord set; any old
                            // file there is replaced.
                            File f = new File(hm.getLocalPath());

                            if (f.exists())
                            {
                                f.delete();
                            }
                            f.createNewFile();

                            // The marker bytes go first, then the image; both streams are closed
                            // when the block ends, even after an error.
                            try (InputStream in = inputStream; FileOutputStream fout = new FileOutputStream(f))
                            {
                                fout.write(liveHomeMarker);

                                while ((len = in.read(buffer)) != -1)
                                {
                                    fout.write(buffer, 0, len);
                                }
                                fout.flush();
                            }

                            // Only a complete write reaches this point; after an IOException the
                            // record stays undownloaded, so a later scroll or filter asks for it
                            // again.
                            runOnUiThread(() -> applyDownloadedThumbnail(hm));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Marks the record downloaded, and shows its image in the preview only when
                    // the preview is visible and the record is currentVideo, closing the loading
                    // dialog filterVideos left open.
                    private void applyDownloadedThumbnail(VideoRecord hm)
                    {
                        hm.setDownloadState(DownloadState.Downloaded);

                        if (mImageViewPlayImg.getVisibility() == View.VISIBLE)
                        {
                            if (hm.equals(currentVideo))
                            {
                                byte[] images = AppUtils.readFileBytes(hm.getLocalPath());

                                // A file shorter than the marker gives a null bitmap, which clears
                                // the preview.
                                Bitmap bitmap = images.length < liveHomeMarker.length ? null : BitmapFactory.decodeByteArray(images, liveHomeMarker.length, images.length - liveHomeMarker.length);

                                mImageViewPlayImg.setImageBitmap(bitmap);

                                if (ProgressDialogManager.isDialogShowing()) ProgressDialogManager.dismissDialog();
                            }
                        }

                        videoAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException)
                    {
                        if (clientExcepion != null)
                        {
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null)
                        {
                            AppLog.logDebug("ErrorCode", serviceException.getErrorCode());
                            AppLog.logDebug("RequestId", serviceException.getRequestId());
                            AppLog.logDebug("HostId", serviceException.getHostId());
                            AppLog.logDebug("RawMessage", serviceException.getRawMessage());
                        }
                    }
                });
            }
        }.start();
    }

    public void detectColorFormat()
    {
        try
        {
            // Creates an AVC decoder only to read its colour formats; pixelFormat keeps its
            // default unless the list includes COLOR_FormatYUV420SemiPlanar, and the decoder is
            // released afterwards.
            MediaCodec mediaCodec = MediaCodec.createDecoderByType("video/avc");
            MediaCodecInfo codecInfo = mediaCodec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
            for (int i = 0; i < capabilities.colorFormats.length; i++)
            {
                int format = capabilities.colorFormats[i];
                if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                {
                    pixelFormat = format;
                    break;
                }
            }
            mediaCodec.release();
        }
        catch (IOException e)
        {
            throw new RuntimeException(
                    "failed init encoder", e);
        }
    }

    /////////////////////////// Import Videos Into Media Store ///////////////////////////

    public void addToMediaStore(Context context, boolean isVideo, File file, long time)
    {
        // A time of 0 means now; the row points at the file's absolute path, and isVideo chooses
        // the video or image table, the MIME type, and whether an orientation of 0 is added.
        final ContentResolver cr = context.getContentResolver();
        final long modified = time == 0 ? System.currentTimeMillis() : time;

        ContentValues info = new ContentValues();
        info.put(MediaStore.Files.FileColumns.TITLE, file.getName());
        info.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
        info.put(MediaStore.Files.FileColumns.DATE_TAKEN, modified);
        info.put(MediaStore.Files.FileColumns.DATE_MODIFIED, System.currentTimeMillis());
        info.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis());
        if (!isVideo)
            info.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);

        info.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
        info.put(MediaStore.Files.FileColumns.SIZE, file.length());
        info.put(MediaStore.Files.FileColumns.MIME_TYPE, isVideo?"video/mp4":"image/jpeg");

        cr.insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI:MediaStore.Images.Media.EXTERNAL_CONTENT_URI, info);
    }

    ////////////////////////////////// Handlers //////////////////////////////////

    /**
     * Handle device selection in the Filter List View
     *
     * @param position -
     *            Item Position in List View
     */
    @Override
    public void onDeviceSelected(int position)
    {
        // Position 0 is the "all devices" row, so the others map one lower: position 2 selects
        // devices.get(1).
        if (position == 0)
        {
            selectedDevice = null;
            mCategoryTitle.setText(R.string.message_all_device);
        }
        else
        {
            selectedDevice = devices.get(position - 1);
            mCategoryTitle.setText(selectedDevice.getName());
        }

        mCategoryViews.setVisibility(View.GONE);

        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
        filterVideos(videoType);
    }

    /**
     * Handle the back button being pressed
     */
    @Override
    public void onBackPressed()
    {
        // In landscape, back returns to portrait first; only in portrait does it leave the screen.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            navigateBack();
        }
    }

    /**
     * Handle changes of device orientation
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Landscape makes the player fill the screen and hides the title, actions, type tabs,
        // list, both drop-downs and, in edit mode, the edit bar; portrait restores the 16:9 player
        // below the title and shows them again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setFullScreenUi(false);

            RelativeLayout.LayoutParams playViewLayoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int [] screenWH = ScreenUtils.getScreenSize(this);
            playViewLayoutParams.height = screenWH[1];
            playViewLayoutParams.width = screenWH[0];
            playViewLayoutParams.removeRule(RelativeLayout.BELOW);

            playViewLayoutParams.topMargin = 0;
            playViewLayoutParams.bottomMargin = 0;

            mTitleView.setVisibility(View.GONE);
            mActionViews.setVisibility(View.GONE);
            mTypeViews.setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);

            if (mCategoryViews.getVisibility() == View.VISIBLE)
            {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
            }

            if (mCalendarViews.getVisibility() == View.VISIBLE)
            {
                mCalendarViews.setVisibility(View.GONE);

                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
            }

            if (editMode) mEditViews.setVisibility(View.GONE);

            mFullScreen.setImageResource(R.mipmap.his_full_screen_out);
        }
        else
        {
            setFullScreenUi(true);
            int width = ScreenUtils.getScreenSize(HistoricalVideos.this)[0];
            int videHeight = width * 9 / 16;
            RelativeLayout.LayoutParams playViewLayoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            playViewLayoutParams.height = videHeight;
            playViewLayoutParams.width = width;
            playViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(playViewLayoutParams);

            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mTypeViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);

            if (editMode) mEditViews.setVisibility(View.VISIBLE);

            mFullScreen.setImageResource(R.mipmap.his_full_screen);
        }

        // After either change the surface is refitted to the stored video size.
        adjustSurfaceSize(videoWidth, videoHeight);
    }

    void setFullScreenUi(boolean showTransView)
    {
        // true restores the translucent layout used in portrait; false hides the status bar with
        // sticky immersive mode for landscape.
        if (showTransView)
        {
            // raw flag value: translucent bar bits plus stable, full-screen and immersive layout
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        else
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /////////////////////////////// Network Calls //////////////////////////////////

    /**
     * Call the API to delete the specified files from the cloud
     *
     * @param fileNames
     *            - A comma separated list of file names to delete
     */
    private void deleteRemoteFiles(String fileNames)
    {
        // Sends the comma-joined names as one form field; success requires resultCode 0 and a
        // "content" entry.
        FormBody formBody = new FormBody.Builder().add("fileNames", fileNames).build();

        Request request = ApiClient.requestBuilder().url(ApiClient.deleteFilesUrl).post(formBody).build();

        ApiClient.getHttpClient(this).newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.dismissDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // The body is read on OkHttp's thread, and list and view changes are posted to the
                // UI thread.
                final String result = response.body().string();
                try
                {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getInt("resultCode") == 0 && jsonObject.has("content"))
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both lists drop the pending records by equality before the
                                // adapter is refreshed.
                                allVideos.removeAll(pendingDeletes);
                                filteredVideos.removeAll(pendingDeletes);

                                // If the selected record was deleted, the progress and preview are
                                // reset and firstItemSelected is cleared, so filterVideos picks a
                                // new first record when any remain.
                                if (pendingDeletes.contains(currentVideo))
                                {
                                    firstItemSelected = false;

                                    updateProgress(0, 0);

                                    currentVideo = null;

                                    mImageViewPlayImg.setVisibility(View.VISIBLE);

                                    mImageViewPlayImg.setImageResource(R.mipmap.view_default);

                                    videoAdapter.notifyDataSetChanged();
                                    if (allVideos.size() > 0)
                                    {
                                        filterVideos(videoType);
                                    }
                                }

                                // The delete button sits in the edit bar, so edit mode is on here
                                // and this call turns it off; leaving edit mode is allowed even
                                // with an empty list.
                                toggleEditMode();

                                pendingDeletes.clear();

                                ProgressDialogManager.dismissDialog();
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogManager.dismissDialog();
                            }
                        });
                    }
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogManager.dismissDialog();
                        }
                    });
                }
            }
        });
    }

    /**
     * Switch the video list in or out of selection mode
     */
    private void toggleEditMode()
    {
        // With an empty list, edit mode cannot be entered.
        if (!editMode && filteredVideos.size() <= 0)
        {
            return;
        }

        // The editing flag is set on every record in allVideos, including records the filter
        // hides.
        editMode = !editMode;

        for (VideoRecord hm : allVideos)
        {
            hm.setEditing(editMode);
        }

        videoAdapter.setSelectMode(editMode);
        videoAdapter.notifyDataSetChanged();

        if (editMode)
        {
            mEditViews.setVisibility(View.VISIBLE);

            mRightBtn.setImageResource(R.mipmap.select_cancel);
        }
        else
        {
            mRightBtn.setImageResource(R.mipmap.select_sel);

            mEditViews.setVisibility(View.GONE);
        }
    }

    /**
     * Request the info of a file by its name and select it in the list
     *
     * @param fileName
     *            - full name of the file
     */
    private void requestFileInfo(String fileName)
    {
        // Asks for one file by name with the session id and the last fetch time; the shared
        // lastFetchTime is reset to 0 on failure and on any reply.
        String seesionID = PrefsStore.getPrefString(this, "session_id", "");

        String path = ApiClient.fileInfoUrl + seesionID + "/" + fileName + "/" + DoorbellApplication.lastFetchTime;
        Request request = ApiClient.requestBuilder().url(path).get().build();
        // The log line puts a placeholder where the session id goes.
        AppLog.logWarning(">>>*", "request:path" + ApiClient.fileInfoUrl + "<session>/" + fileName + "/" + DoorbellApplication.lastFetchTime);
        ApiClient.getHttpClient(this).newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                DoorbellApplication.lastFetchTime = 0;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DoorbellApplication.lastFetchTime = 0;
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    AppLog.logWarning(">>>*", "onResponse: jsonObject" + jsonObject.toString());
                    if (jsonObject.getInt("resultCode") ==0) {

                        if (jsonObject.has("content")) {
                            JSONObject content = jsonObject.getJSONObject("content");
                            if (content != null) {
                                if (content.has("deviceSn") && content.has("fileName")) {

                                    // A record parsed from the reply is looked up in
                                    // filteredVideos by equality, and the adapter selects it when
                                    // found.
                                    VideoRecord record = parseVideoRecord(content);
                                    if (record != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (filteredVideos != null && filteredVideos.size() > 0) {
                                                    int idx = filteredVideos.indexOf(record);
                                                    if (idx >= 0) {
                                                        videoAdapter.selectItem(idx);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Call the API to fetch a list of days which have recordings
     *
     * @param devices
     *            - List of devices to get recorded days from
     *
     */
    private void loadEventDates(List<Device> devices)
    {
        // Builds the month key as "yyyyMM", zero-padding months under 10, so month 7 gives
        // "yyyy07".
        String month = "" + this.year;

        if (this.month < 10)
        {
            month = month + "0" + this.month;
        }
        else
        {
            month = month + this.month;
        }

        // Old marks are cleared before the request, so a month whose request fails or returns
        // nothing shows no marks.
        eventDates.clear();

        mCalendar.clearExpireStatus();

        StringBuilder deviceSns = new StringBuilder();

        for (Device d : devices)
        {
            if ("".equals(deviceSns.toString()))
            {
                deviceSns.append(d.getSn());
            }
            else
            {
                deviceSns.append("," + d.getSn());
            }
        }

        String eventsSeesionID = PrefsStore.getPrefString(this, "session_id", "");

        // Without a session id no request is sent, leaving the calendar unmarked.
        if (TextUtils.isEmpty(eventsSeesionID))
        {
            return;
        }

        String eventsUrl = ApiClient.eventDatesUrl + eventsSeesionID + "/" + month + "/" + deviceSns.toString();
        Request eventsRequest = ApiClient.requestBuilder().url(eventsUrl).get().build();
        ApiClient.getHttpClient(this).newCall(eventsRequest).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String result = response.body().string();
                try
                {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.has("resultCode") &&  jsonObject.getInt("resultCode") == 0)
                    {
                        JSONArray eventDates = jsonObject.getJSONArray("content");

                        if (eventDates != null && eventDates.length() > 0)
                        {
                            for (int i = 0; i < eventDates.length(); i++)
                            {
                                String date = eventDates.getString(i);

                                // Each reply date "yyyyMMdd" becomes "yyyy-MM-dd", the form the
                                // calendar marks use, so "yyyy0705" becomes "yyyy-07-05".
                                date = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);

                                HistoricalVideos.this.eventDates.add(date);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dates are collected on the network thread and handed to
                                    // the calendar on the UI thread.
                                    mCalendar.setExpireStatus(HistoricalVideos.this.eventDates, R.mipmap.his_event_bg);
                                }
                            });
                        }
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        });
    }

    /**
     * Get the list of files in a day, from a group of devices
     *
     * @param date
     *            - date in string format
     * @param devices
     *            - List of devices
     */
    private void loadFileList(String date, List<Device> devices)
    {
        // The URL ends with the day as "yyyyMMdd" and the device serial numbers joined with
        // commas.
        StringBuilder deviceSns = new StringBuilder();

        for (Device d : devices)
        {
            if ("".equals(deviceSns.toString()))
            {
                deviceSns.append(d.getSn());
            }
            else
            {
                deviceSns.append("," + d.getSn());
            }
        }

        String fileListsessionID = PrefsStore.getPrefString(this, "session_id", "");

        String fileListUrl = ApiClient.fileListUrl + fileListsessionID + "/" + date + "/" + deviceSns.toString();
        Request fileListRequest = ApiClient.requestBuilder().url(fileListUrl).get().build();

        ApiClient.getHttpClient(this).newCall(fileListRequest).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.dismissDialog();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String result = response.body().string();
                try
                {
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0)
                    {
                        AppLog.logWarning(">>>:get file list", jsonObject.toString());
                        JSONArray fileList = jsonObject.getJSONArray("content");
                        if (fileList != null && fileList.length() > 0)
                        {
                            final List<VideoRecord> loaded = new ArrayList<VideoRecord>();
                            for (int i = 0; i < fileList.length(); i++)
                            {
                                JSONObject msgObj = fileList.getJSONObject(i);
                                VideoRecord hm = parseVideoRecord(msgObj);
                                // Records are collected here, off the UI thread, and moved into
                                // allVideos on the UI thread, replacing its contents.
                                if (hm != null) loaded.add(hm);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // mDateTitle shows the day of the latest request, so a reply
                                    // for an earlier day is dropped.
                                    if (!date.equals(mDateTitle.getText().toString().replace("-", ""))) return;
                                    allVideos.clear();
                                    allVideos.addAll(loaded);
                                    // A new list replaces the old records, so edit mode,
                                    // select-all and the edit bar are reset before filtering.
                                    editMode = false;
                                    videoAdapter.setSelectMode(false);
                                    allSelected = false;
                                    mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                                    mEditViews.setVisibility(View.GONE);
                                    mRightBtn.setImageResource(R.mipmap.select_sel);
                                    filterVideos(videoType);
                                }
                            });
                        }
                        else
                        {
                            // An empty day shows a toast and closes the dialog; the lists keep
                            // whatever they held, and a calendar click has already cleared them.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(HistoricalVideos.this, R.string.message_no_file, Toast.LENGTH_LONG).show();
                                    ProgressDialogManager.dismissDialog();
                                }
                            });
                        }
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogManager.dismissDialog();
                            }
                        });
                    }
                }
                catch (JSONException ex)
                {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogManager.dismissDialog();
                        }
                    });
                }

                // Runs after every reply, whatever its result, so requestFileInfo is sent only on
                // the conditions described at its fields and at most once.
                if (fileIndex < 0 && !TextUtils.isEmpty(pendingFileName) && !fileNameRequested)
                {
                    if (fileIndex < 0)
                    {
                        fileNameRequested = true;
                        requestFileInfo(pendingFileName);
                    }
                }
            }
        });
    }

    /**
     * Load all files for 'today' from all devices
     */
    private void loadFilesForToday()
    {
        // The dialog is shown on the UI thread before the worker thread starts the request;
        // loadFileList itself only queues the call.
        ProgressDialogManager.showProgress(HistoricalVideos.this, R.string.loading);

        new Thread()
        {
            @Override
            public void run()
            {
                if (devices != null)
                {
                    loadFileList(currentDate.replace("-", ""), devices);
                }
            }
        }.start();

        // With fewer than two devices the device drop-down arrow is hidden, matching
        // clickActionViewsDevices, which never opens for a single device.
        if (devices.size() < 2)
        {
            mImgDeviceInditor.setVisibility(View.GONE);
        }
    }

    /**
     * Parse a JSONObject and return a VideoRecord
     *
     * @param msgObj
     *            - Parse msgObj to a VideoRecord
     * @return A video record if the parsing was a success
     */
    VideoRecord parseVideoRecord(JSONObject msgObj)
    {
        // deviceSn, fileName, length and type are required and any missing one makes the method
        // return null; duration, pk, bucket, endpoint and accept are optional.
        VideoRecord hm = null;
        String fileName;
        try
        {
            hm = new VideoRecord();

            String deviceSn = msgObj.getString("deviceSn");
            hm.setDeviceSn(deviceSn);

            Device d = new Device();
            d.setSn(deviceSn);

            if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0)
            {
                int idx = DoorbellApplication.devices.indexOf(d);

                if (idx >= 0)
                {
                    // The recordable flag comes from the matching device in the application-wide
                    // list, found by serial number.
                    hm.setRecordable(DoorbellApplication.devices.get(idx).isRecordable());
                }
            }

            if (msgObj.has("deviceName"))
            {
                hm.setDeviceName(msgObj.getString("deviceName"));
            }

            fileName = msgObj.getString("fileName");
            hm.setFileName(fileName);

            long length = msgObj.getLong("length");
            hm.setLength(length);

            // "pir" maps to PIR, "wifi" to Phone, and any other type to Doorbell.
            if ("pir".equals(msgObj.getString("type")))
            {
                hm.setType(VideoType.PIR);
            }
            else if ("wifi".equals(msgObj.getString("type")))
            {
                hm.setType(VideoType.Phone);
            }
            else
            {
                hm.setType(VideoType.Doorbell);
            }

            if (msgObj.has("duration"))
            {
                hm.setDuration(msgObj.getLong("duration"));
            }

            if (msgObj.has("pk"))
            {
                hm.setPk(msgObj.getString("pk"));
            }

            if (msgObj.has("bucket"))
            {
                hm.setBucket(msgObj.getString("bucket"));
            }

            if (msgObj.has("endpoint"))
            {
                hm.setEndpoint(msgObj.getString("endpoint"));
            }

            if (msgObj.has("accept"))
            {
                hm.setAccept(msgObj.getInt("accept"));
            }

        }
        catch (JSONException e)
        {
            return null;
        }

        try
        {
            // Only the last path segment names the local thumbnail, with its extension replaced by
            // ".livehome"; an existing file marks the thumbnail as downloaded so it is not fetched
            // again.
            String[] fileNames = fileName.split("/");

            String remoteFileName = null;
            if (fileNames[fileNames.length - 1].contains(".v6ts"))
            {
                remoteFileName = fileNames[fileNames.length - 1].replace(".v6ts", ".livehome");
            }
            else if (fileNames[fileNames.length - 1].contains(".ts2"))
            {
                remoteFileName = fileNames[fileNames.length - 1].replace(".ts2", ".livehome");
            }
            else
            {
                remoteFileName = fileNames[fileNames.length - 1].replace(".mAudioTS", ".livehome");
            }

            hm.setLocalPath(AppUtils.getExternalCachePath(this) + ApiClient.thumbnailDir + remoteFileName);

            if (new File(AppUtils.getExternalCachePath(this) + ApiClient.thumbnailDir + remoteFileName).exists())
            {
                hm.setDownloadState(DownloadState.Downloaded);
            }

            String videoDate = "";
            if (fileNames[fileNames.length - 1].contains(".v6ts"))
            {
                videoDate = fileNames[fileNames.length - 1].replace(".v6ts", "");
            }
            if (fileNames[fileNames.length - 1].contains(".ts2"))
            {
                videoDate = fileNames[fileNames.length - 1].replace(".mAudioTS", "");
            }
            if (fileNames[fileNames.length - 1].contains(".mAudioTS"))
            {
                videoDate = fileNames[fileNames.length - 1].replace(".mAudioTS", "");
            }

            // The first 14 characters of the name, as yyyyMMddHHmmss, become "yyyy-MM-dd
            // HH:mm:ss"; a shorter name throws, and the outer catch then returns null, dropping
            // the record.
            String dateLabel = videoDate.substring(0, 4) + "-" + videoDate.substring(4, 6) + "-" + videoDate.substring(6, 8) + " " + videoDate.substring(8, 10) + ":" + videoDate.substring(10, 12) + ":" + videoDate.substring(12, 14);

            hm.setDateLabel(dateLabel);

            // A label that fails to parse leaves date and timestamp unset, so the saved-file name
            // below falls back to the current time in milliseconds.
            try
            {
                Date date = dateFormat.parse(dateLabel);

                hm.setDate(date);

                String timestamp = AppUtils.formatClockTime(date, this);

                hm.setTimestamp(timestamp);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

            String ts = System.currentTimeMillis() + "";

            if (!TextUtils.isEmpty(hm.getTimestamp()))
            {
                ts = hm.getTimestamp();
            }

            // Rebuilds startSaving's MP4 name; an existing file there marks the record as already
            // saved.
            String recordName = hm.getDeviceName() + "_" + ts.replace(" ", "-").replace(":", "-");

            String path = ApiClient.recordDir + recordName + ".mp4";
            File file = new File(path);

            if (file.exists())
            {
                hm.setSaved(true);
            }
        }
        catch (Exception ex)
        {
            return null;
        }
        return hm;
    }

    public void registerDeleteReceiver()
    {
        // Listens for the plain action string that the device-deleted broadcast uses.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");

        registerReceiver(deleteReceiver, filter);
    }

    /**
     * Closes this screen when its only device has been deleted
     */
    private class DeviceDeletedReceiver extends BroadcastReceiver
    {
        /**
         * Reacts only when this screen shows exactly one device whose serial number equals the
         * "udid" extra; if another activity is on top the screen finishes silently, otherwise a
         * dialog naming the device is shown and its OK button closes the screen.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(action))
            {
                String udid = intent.getStringExtra("udid");

                if (devices == null || devices.size() != 1) return;

                Device d = devices.get(0);

                if (d.getSn().equals(udid))
                {
                    Activity top = AppActivityManager.getInstance().getTopActivity();

                    if (top == null || !(top instanceof HistoricalVideos))
                    {
                        finish();
                        return;
                    }
                    AlertDialog dialog = new AlertDialog.Builder(HistoricalVideos.this).create();

                    String deviceName = "";

                    // The name is looked up in the application-wide list by serial number and
                    // stays empty when no device matches.
                    if (DoorbellApplication.devices != null && DoorbellApplication.devices.size() > 0)
                    {
                        Device device = new Device();
                        device.setSn(udid);

                        int idx = DoorbellApplication.devices.indexOf(device);

                        if (idx >= 0)
                        {
                            device = DoorbellApplication.devices.get(idx);
                            deviceName = device.getName();
                        }
                    }

                    dialog.setTitle(getResources().getString(R.string.dev_manager_remove) + deviceName);

                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            dialog.dismiss();
                            finish();
                        }
                    });

                    // Outside touches do not close the dialog, so the screen ends only through the
                    // OK button.
                    dialog.setCanceledOnTouchOutside(false);

                    dialog.show();
                }
            }
        }
    }
}
