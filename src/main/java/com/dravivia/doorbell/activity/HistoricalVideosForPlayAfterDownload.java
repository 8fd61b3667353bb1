/*
 * Shows a day's recorded doorbell videos from the cloud service, filtered by date, device and
 * event type, and plays or saves a chosen record through a local temporary copy. The screen loads
 * its device list in onCreate, then fetches the week summary, the month calendar and the file list
 * for the selected date over HTTP; responses are parsed into VideoRecord objects, held in
 * allVideos, and filtered into visibleVideos, which backs the list adapter. Choosing a record
 * calls downloadOrPlay: if the temp file already exists it is played or copied to the save folder,
 * otherwise CloudVideoPresenter downloads it and reports back through onProgress2 and onFinished.
 * Playback runs through a PlaybackController whose PlaybackListener updates shared fields
 * (playState, progress, duration) that the play, seek and skip buttons read. Network callbacks run
 * off the UI thread and post every view or list change back with runOnUiThread.
 */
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.device.request.DoorbellApi;
import app.device.request.EventSink;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.adapter.DeviceFilterAdapter;
import com.dravivia.doorbell.adapter.HistoryAdapter;
import com.dravivia.doorbell.model.DayInfo;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DownloadState;
import com.dravivia.doorbell.model.VideoRecord;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.player.MediaPlayerHolder;
import com.dravivia.doorbell.player.PlaybackCallback;
import com.dravivia.doorbell.player.PlaybackController;
import com.dravivia.doorbell.presenter.CloudVideoPresenter;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.MediaFileUtils;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.util.ScreenUtils;
import com.dravivia.doorbell.widget.CircleProgressBar;
import com.dravivia.doorbell.widget.ColorDividerDecoration;
import com.dravivia.doorbell.widget.ProgressDialogManager;
import com.dravivia.doorbell.widget.SignCalendar;
import com.dravivia.doorbell.widget.SpaceItemDecoration;
import com.ren68.rexing.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list-row listener, device-filter listener and download callback, so the adapters
 * and the presenter all call back into the same shared lists and currentVideo.
 */
public class HistoricalVideosForPlayAfterDownload extends BaseActivity implements HistoryAdapter.HistoryActionListener, DeviceFilterAdapter.DeviceSelectListener, CloudVideoPresenter.VideoCallback {

    /**
     * Registered in onCreate and unregistered in onDestroy; closes this screen when the only
     * device it shows is removed.
     */
    DeviceDeletedReceiver deviceDeletedReceiver = new DeviceDeletedReceiver();

    @BindView(R.id.tv_title)
    TextView mTitle;

    @BindView(R.id.imagebutton_selectall)
    ImageButton mSelectAll;

    @BindView(R.id.textview_right)
    TextView mRightBtn;
    /**
     * Picks between the cached temp copy and a fresh download for currentVideo. With a valid temp
     * file, download=true copies it to the save path unless a file is already there and marks the
     * record saved in both lists, while download=false plays it straight away. Without the temp
     * file it shows the progress dialog, pauses any playback and hands the record and the flag to
     * the presenter, whose onFinished later calls onDownloadFinished with the same meaning of the
     * flag.
     */
    private void downloadOrPlay(boolean download) {
        if (currentVideo == null) return;

        String tempFilePath = MediaFileUtils.getTempFilePath(this, currentVideo);
        if (MediaFileUtils.isValidFile(tempFilePath)) {

            if (download) {
                File toFile = new File(MediaFileUtils.getSavePath(currentVideo));
                if (!toFile.exists()) {

                    MediaFileUtils.copyFile(HistoricalVideosForPlayAfterDownload.this, new File(tempFilePath),
                            toFile);

                    // The record is looked up in visibleVideos first; when it is not visible
                    // (filtered out), neither list is updated and the adapter is not refreshed.
                    int i = visibleVideos.indexOf(currentVideo);
                    if (i > -1) {
                        visibleVideos.get(i).setSaved(true);
                        allVideos.get(allVideos.indexOf(currentVideo)).setSaved(true);
                        videoAdapter.notifyDataSetChanged();
                    }
                }

                // The completion toast is shown even when the save file already existed and
                // nothing was copied.
                Toast.makeText(
                        HistoricalVideosForPlayAfterDownload.this,
                        R.string.ota_downlaod_done, Toast.LENGTH_LONG).show();

            } else {
                playFile(tempFilePath);

            }
        } else {
            // The dialog must exist before the presenter starts, since onProgress2 and onFinished
            // only touch it while it is showing.
            showDownloadDialog();
            if (player != null && player.isPlaying()) {
                player.pause();
                mPlayOrPause.setImageResource(R.mipmap.video_play);
            }

            presenter.startDownload(currentVideo, download);
        }
    }

    /**
     * Download button on a list row: makes the row's record current, shows its length (duration is
     * in milliseconds, so 95000 becomes 95 seconds before formatting) and saves it.
     */
    @Override
    public void onDownload(VideoRecord item) {
        currentVideo = item;
        new Device().setSn(item.getDeviceSn());
        mDuration.setText(AppUtils.formatHourMinute(currentVideo.getDuration() / 1000));
        downloadOrPlay(true);
    }

    @Override
    public void onShare(final VideoRecord his) {
    }

    /**
     * Only reacts when this screen was opened for exactly one device and that device's serial
     * matches the broadcast extra; with several devices the broadcast is ignored.
     */
    private class DeviceDeletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(action)) {
                String sn = intent.getStringExtra("udid");
                if (devices != null && devices.size() == 1 && devices.get(0).getSn().equals(sn)) {
                    // If this activity is in front, the user is told with a dialog that cannot be
                    // dismissed by touching outside and whose OK button closes the screen;
                    // otherwise the screen finishes silently.
                    Activity activity = AppActivityManager.getInstance().getCurrentActivity();
                    if (activity != null && activity instanceof HistoricalVideosForPlayAfterDownload) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HistoricalVideosForPlayAfterDownload.this);
                        final AlertDialog alert = builder.create();
                        String deviceName = "";
                        // The display name comes from the global device list via indexOf on a
                        // Device carrying only the serial; when no match is found the title shows
                        // the removal text with an empty name.
                        if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
                            Device vrDevice = new Device();
                            vrDevice.setSn(sn);
                            int i = DoorbellApplication.deviceList.indexOf(vrDevice);
                            if (i >= 0) {
                                deviceName = DoorbellApplication.deviceList.get(i).getName();
                            }
                        }
                        alert.setTitle(getResources().getString(
                                R.string.dev_manager_remove)
                                + deviceName);

                        alert.setButton(AlertDialog.BUTTON_POSITIVE,
                                getString(R.string.OK),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        alert.dismiss();
                                        finish();
                                    }
                                });
                        alert.setCanceledOnTouchOutside(false);
                        alert.show();
                    } else {
                        finish();
                    }
                }
            }
        }

    }

    @BindView(R.id.main_days_action)
    RelativeLayout mActionViews;
    @BindView(R.id.main_edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.main_play_views)
    RelativeLayout mPlayViews;

    @BindView(R.id.relativelayout_activity_video_records_list_play_top_views)
    RelativeLayout mTopViews;

    @BindView(R.id.activity_video_counts_views)
    RelativeLayout mVideoCountViews;

    @BindView(R.id.activity_video_counts_views_rv)
    RecyclerView mRecycleView;
    @BindView(R.id.activity_video_category_views_rv)
    RecyclerView mRecycleViewForDevices;

    @BindView(R.id.play_mp_sf_fore_view)
    View mClickView;
    @BindView(R.id.activity_video_hour_pro_time)
    TextView mTimePro;
    @BindView(R.id.title_view)
    RelativeLayout mTitleView;

    @BindView(R.id.activity_video_calendar_views)
    RelativeLayout mCalendarViews;

    @BindView(R.id.imageview_img)
    ImageView mImageViewPlayImg;

    @BindView(R.id.main_action_date_title)
    TextView mDateTitle;
    @BindView(R.id.main_action_dates_views)
    RelativeLayout mActionViewsDate;
    @BindView(R.id.imageview_date_inditor)
    ImageView mImgDateInditor;
    @BindView(R.id.imagebutton_fullscreen)
    ImageButton mFullScreen;
    @BindView(R.id.imagebutton_play_back)
    ImageButton mPlayBack5;
    @BindView(R.id.imagebutton_play_font)
    ImageButton mPlayFont5;

    @BindView(R.id.main_action_dates_views_play)
    RelativeLayout mPlayBottomViews;

    @BindView(R.id.main_action_devices_title)
    TextView mCategoryTitle;
    @BindView(R.id.main_action_devices_views)
    RelativeLayout mActionViewsDevices;
    @BindView(R.id.imageview_device_inditor)
    ImageView mImgDeviceInditor;
    @BindView(R.id.activity_video_category_views)
    RelativeLayout mCategoryViews;

    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;

    @BindView(R.id.activity_video_calendar_title)
    TextView mCalendarDate;
    @BindView(R.id.activity_video_calendar_widget)
    SignCalendar mCalendar;

    @BindView(R.id.relativelayout_day1)
    RelativeLayout mDayViews1;
    @BindView(R.id.ic_bg1)
    ImageView mDayBG1;
    @BindView(R.id.ic_day1)
    TextView mDayTV1;
    @BindView(R.id.day_pro1)
    View mDot1;

    @BindView(R.id.relativelayout_day2)
    RelativeLayout mDayViews2;
    @BindView(R.id.ic_bg2)
    ImageView mDayBG2;
    @BindView(R.id.ic_day2)
    TextView mDayTV2;
    @BindView(R.id.day_pro2)
    View mDot2;

    @BindView(R.id.relativelayout_day3)
    RelativeLayout mDayViews3;
    @BindView(R.id.ic_bg3)
    ImageView mDayBG3;
    @BindView(R.id.ic_day3)
    TextView mDayTV3;
    @BindView(R.id.day_pro3)
    View mDot3;

    @BindView(R.id.relativelayout_day4)
    RelativeLayout mDayViews4;
    @BindView(R.id.ic_bg4)
    ImageView mDayBG4;
    @BindView(R.id.ic_day4)
    TextView mDayTV4;
    @BindView(R.id.day_pro4)
    View mDot4;

    @BindView(R.id.relativelayout_day5)
    RelativeLayout mDayViews5;
    @BindView(R.id.ic_bg5)
    ImageView mDayBG5;
    @BindView(R.id.ic_day5)
    TextView mDayTV5;
    @BindView(R.id.day_pro5)
    View mDot5;

    @BindView(R.id.relativelayout_day6)
    RelativeLayout mDayViews6;
    @BindView(R.id.ic_bg6)
    ImageView mDayBG6;
    @BindView(R.id.ic_day6)
    TextView mDayTV6;
    @BindView(R.id.day_pro6)
    View mDot6;

    @BindView(R.id.relativelayout_day7)
    RelativeLayout mDayViews7;
    @BindView(R.id.ic_bg7)
    ImageView mDayBG7;
    @BindView(R.id.ic_day7)
    TextView mDayTV7;
    @BindView(R.id.day_pro7)
    View mDot7;

    @BindView(R.id.tv_video_count)
    TextView mVideoCount;
    @BindView(R.id.tv_duration)
    TextView mDuration;

    @BindView(R.id.seekbar)
    SeekBar mSeekBar;

    @BindView(R.id.imagebutton_play_or_pause)
    ImageButton mPlayOrPause;
    /**
     * Layout manager of the video list, also used by the scroll listener to find which rows are on
     * screen.
     */
    LinearLayoutManager listLayoutManager;
    @BindView(R.id.activity_video_record_layout_sf)
    SurfaceView mSF;

    /**
     * Adapter bound to visibleVideos; every change to that list must be followed by a notify call
     * on the UI thread.
     */
    HistoryAdapter videoAdapter;

    /**
     * Main-thread handler used for the delayed hide of the play controls and the delayed dialog
     * updates in onFinished.
     */
    Handler handler = new Handler() {};

    /**
     * editMode shows the checkboxes and delete bar; allSelected is the state of the select-all
     * toggle and is reset whenever a new list is loaded.
     */
    boolean editMode = false, allSelected = false;

    /**
     * Filled by clickDelete and read again when the delete response arrives, so it must not be
     * changed between the two.
     */
    List<VideoRecord> videosToDelete = new ArrayList<VideoRecord>();

    /**
     * Devices this screen covers, from the intent or the global list; element 0 is used as the
     * default filter device and for the sync and broadcast in onCreate.
     */
    private List<Device> devices = new ArrayList<Device>();
    /**
     * Every record parsed for the selected date; visibleVideos is the sorted and filtered subset
     * shown in the list.
     */
    private List<VideoRecord> allVideos = new ArrayList<VideoRecord>();
    private List<VideoRecord> visibleVideos = new ArrayList<VideoRecord>();
    private VideoType filterType = VideoType.All;

    private String selectedDate;

    /**
     * True while the user drags the seek bar, so position reports from the player do not move the
     * thumb under the finger.
     */
    private boolean seeking = false;
    boolean hasPirDevice = false;
    PlaybackListener playbackListener = new PlaybackListener();
    /**
     * Makes filterVideos pick the first visible record as currentVideo only once; deleteFiles
     * clears it when the current record is removed so the next filter picks a new one.
     */
    boolean firstVideoLoaded = false;
    // -1 before anything was played, otherwise the last state reported by the player
    int playState = -1;
    private Device selectedDevice = null;
    VideoRecord currentVideo;
    /**
     * Both in milliseconds, as reported by PlaybackListener; progress is also updated from user
     * seek bar changes and drives the 5-second skip buttons.
     */
    int duration, progress;
    /**
     * Month currently shown by the calendar widget, with month counted from 1.
     */
    int year, month;
    /**
     * Days of the shown month that have recordings, as yyyy-MM-dd strings, marked on the calendar.
     */
    List<String> calendarDates = new ArrayList<String>();
    CloudVideoPresenter presenter;
    // marker written in front of the image data of cached thumbnails
    byte[] headerPrefix = new String("LiveHome").getBytes();
    /**
     * dateFormat parses the time taken from a file name; shortDateFormat builds the display text,
     * both with US locale so digits are not localised.
     */
    SimpleDateFormat dateFormat, shortDateFormat;

    {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        shortDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
    }
    LinearLayoutManager deviceLayoutManager;
    DeviceFilterAdapter deviceAdapter;
    /**
     * Together with pendingFileName and infoRequested, controls the one-time file info request
     * made after the file list loads.
     */
    int fileIndex;
    String pendingFileName;
    boolean infoRequested;
    /**
     * Download progress dialog and its child views, created anew by showDownloadDialog each time
     * one is needed.
     */
    Dialog dialog;
    CircleProgressBar progressBar;
    TextView progressText, savingText;
    View closeButton;
    ImageView resultImage;
    /**
     * Last video size handed to adjustSurfaceSize; the defaults are used when the orientation
     * changes before any size is known.
     */
    int videoWidth = 1280, videoHeight = 720;
    Surface surface;
    /**
     * Set by the surface callback in onCreate; playFile passes it to the player as the display.
     */
    SurfaceHolder surfaceHolder;
    private PlaybackController player;
    /**
     * Posted with a 3-second delay after playback starts or controls are shown, and removed
     * whenever the controls must stay visible.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hidePlayControls();
        }
    };

    /**
     * Reloads the list for a newly chosen date: closes the calendar, empties both lists and
     * requests the files, turning 2024-03-15 into the path segment 20240315.
     */
    private void resetDateViews() {
        mDateTitle.setText(selectedDate.replace("-", "/"));
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);

        allVideos.clear();
        visibleVideos.clear();

        ProgressDialogManager.showProgress(HistoricalVideosForPlayAfterDownload.this,
                R.string.loading);
        mVideoCountViews.setVisibility(View.GONE);

        loadVideoList(selectedDate.replace("-", ""), devices);
    }


    /**
     * Pads single-digit months, so year 2024 and month 3 show as 2024-03 and month 11 as 2024-11.
     */
    private void updateCalendarDateText() {
        if (month < 10) {
            mCalendarDate.setText(year + "-0" + month);
        } else {
            mCalendarDate.setText(year + "-" + month);
        }
    }

    /**
     * Rebuilds visibleVideos from allVideos: sorts allVideos with VideoRecord.compareNewestFirst,
     * then keeps records whose device name equals the selected device's name (or any when no
     * device is selected) and, for a type other than All, whose type matches. For example with
     * Doorbell and a selected device, a PIR record of that device is dropped.
     */
    private void filterVideos(VideoType type) {
        Collections.sort(allVideos, new Comparator<VideoRecord>() {
            @Override
            public int compare(VideoRecord v1, VideoRecord v2) {
                return VideoRecord.compareNewestFirst(v1, v2);
            }
        });

        visibleVideos.clear();
        if (allVideos != null && allVideos.size() > 0) {
            for (VideoRecord v : allVideos) {
                switch (type) {
                    case All:
                        if (selectedDevice != null) {
                            if (v.getDeviceName().equals(
                                    selectedDevice.getName()))
                                visibleVideos.add(v);
                        } else {
                            visibleVideos.add(v);
                        }
                        break;
                    case Doorbell:
                    case Phone:
                    case PIR:
                        if (selectedDevice != null) {
                            if (v.getDeviceName().equals(
                                    selectedDevice.getName())) {
                                if(v.getType() == type)
                                    visibleVideos.add(v);
                            }

                        } else {
                            if(v.getType() == type)
                                visibleVideos.add(v);
                        }
                        break;
                }
            }
        }

        // Thumbnails are requested right after the list is rebuilt so the first screenful of rows
        // gets images before any scrolling.
        loadThumbnails();
        if (visibleVideos != null && visibleVideos.size() > 0 && !firstVideoLoaded) {
            firstVideoLoaded = true;
            this.currentVideo = visibleVideos.get(0);

            mDuration.setText(AppUtils.formatHourMinute(currentVideo.getDuration() / 1000));
            // The preview image is only filled when the placeholder is still showing and the
            // thumbnail has already been cached.
            if (mImageViewPlayImg.getVisibility() == View.VISIBLE && currentVideo.getDownloadState() == DownloadState.Downloaded) {

                byte[] bitmapData = AppUtils.readFileBytes(currentVideo.getThumbnailPath());
                // Cached thumbnail files start with the marker bytes, so decoding begins after
                // them. With an 8-byte marker, a 5008-byte file decodes bytes 8 to 5007, which is
                // 5000 bytes of image data. A missing or shorter file leaves the placeholder.
                if (bitmapData != null && bitmapData.length >= headerPrefix.length) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, headerPrefix.length,
                            bitmapData.length - headerPrefix.length);
                    mImageViewPlayImg.setImageBitmap(bitmap);
                }

                if (ProgressDialogManager.isDialogShowing())
                    ProgressDialogManager.dismissDialog();
            }
        } else
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ProgressDialogManager.dismissDialog();
                }
            });
        try {
            // Marks only the row equal to currentVideo as playing so the adapter can highlight it.
            if (visibleVideos != null && visibleVideos.size() > 0 && currentVideo != null) {
                for (int i = 0; i < visibleVideos.size(); i++) {
                    visibleVideos.get(i).setPlaying(currentVideo.equals(visibleVideos.get(i)));
                }
            }
        } catch (Exception e) {

        }
        // The count shows the filtered size, so with 12 records loaded and 4 matching the filter
        // it reports 4.
        mVideoCountViews.setVisibility(View.VISIBLE);
        int count = visibleVideos == null ? 0 : visibleVideos.size();
        mVideoCount.setText(String.format(getResources().getString(
                R.string.his_video_count), count));

        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart2() {
    }

    /**
     * Highlights the week strip day equal to selectedDate: all seven backgrounds are hidden and
     * texts set black first, then the matching day gets a visible background, white text and its
     * dot hidden. The comparison strips dashes, so 2024-03-15 matches a DayInfo date of 20240315.
     */
    private void updateDayViews() {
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

        // Reads all seven dayInfos entries, so it relies on updateWeekDots having checked that the
        // list holds exactly seven.
        for (int i = 0; i < 7; i++) {
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-", "").equals(dayInfos.get(i).getDate())) {
                switch (i) {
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

    /**
     * Fills the week strip from dayInfos only when it holds exactly seven days: each label is the
     * day of month taken from characters 6 to 8 of the yyyyMMdd date, so 20240305 shows as 5, and
     * a dot is shown for days with a positive count. Dots are only ever made visible here;
     * updateDayViews then hides the dot of the selected day.
     */
    private void updateWeekDots() {
        if (dayInfos.size() == 7) {
            mDayTV1.setText("" + Integer.parseInt(dayInfos.get(0).getDate().substring(6, 8)));// 显示日期
            if (dayInfos.get(0).getCount() > 0) {
                mDot1.setVisibility(View.VISIBLE);
            }

            mDayTV2.setText("" + Integer.parseInt(dayInfos.get(1).getDate().substring(6, 8)));// 显示日期
            if (dayInfos.get(1).getCount() > 0) {
                mDot2.setVisibility(View.VISIBLE);
            }

            mDayTV3.setText("" + Integer.parseInt(dayInfos.get(2).getDate().substring(6, 8)));// 显示日期
            if (dayInfos.get(2).getCount() > 0) {
                mDot3.setVisibility(View.VISIBLE);
            }

            mDayTV4.setText("" + Integer.parseInt(dayInfos.get(3).getDate().substring(6, 8)));// 显示日期
            if (dayInfos.get(3).getCount() > 0) {
                mDot4.setVisibility(View.VISIBLE);
            }

            mDayTV5.setText("" + Integer.parseInt(dayInfos.get(4).getDate().substring(6, 8)));// 显示日期
            if (dayInfos.get(4).getCount() > 0) {
                mDot5.setVisibility(View.VISIBLE);
            }

            mDayTV6.setText("" + Integer.parseInt(dayInfos.get(5).getDate().substring(6, 8)));// 显示日期
            if (dayInfos.get(5).getCount() > 0) {
                mDot6.setVisibility(View.VISIBLE);
            }

            mDayTV7.setText("" + Integer.parseInt(dayInfos.get(6).getDate().substring(6, 8)));// 显示日期
            if (dayInfos.get(6).getCount() > 0) {
                mDot7.setVisibility(View.VISIBLE);
            }

            updateDayViews();
        }
    }



    @Override
    public void onFailure2() {
    }

    /**
     * Puts the controls into the stopped look when playback reaches the end: cancels the pending
     * auto-hide so they stay on screen, shows the play icon and sets the time label to the full
     * length in seconds.
     */
    private void resetPlaybackUi() {
        handler.removeCallbacks(hideControlsTask);

        mSeekBar.setProgress(progress);
        mPlayOrPause.setImageResource(R.mipmap.play_play);
        if (this.currentVideo != null) {
            mTimePro.setText(AppUtils.formatHourMinute(this.currentVideo.getDuration() / 1000));
        }
        showPlayControls();
    }

    /**
     * Hides the bottom bar and the three centre buttons together; showPlayControls below restores
     * the same set.
     */
    private void hidePlayControls() {
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
        mPlayBack5.setVisibility(View.GONE);
        mPlayFont5.setVisibility(View.GONE);
    }

    private void showPlayControls() {
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
        mPlayBack5.setVisibility(View.VISIBLE);
        mPlayFont5.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the controls and restarts the hide timer, but only arms it while playState is 0, the
     * state in which playOrPause pauses; in other states the controls stay visible.
     */
    private void scheduleHidePlayControls() {
        showPlayControls();
        handler.removeCallbacks(hideControlsTask);
        if (playState == 0) {
            // auto hide controls in 3 sec
            handler.postDelayed(hideControlsTask, 3000);
        }
    }

    /**
     * Fits the surface to the screen keeping the video aspect ratio. The size is stored first so
     * onConfigurationChanged can redo the fit later; a zero size returns right after storing. For
     * a 1280x720 video on a 1080x1920 portrait screen, 1080/1920 = 0.5625 is below 1.778, so the
     * surface becomes 1080 wide and 1080/1.778 = 607 high.
     */
    private void adjustSurfaceSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (width * height <= 1) {
            return;
        }

        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();

        // The decor view size can lag behind the configuration, so width and height are swapped
        // when they disagree with the reported orientation.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if ((screenWidth > screenHeight && isPortrait)
                || (screenWidth < screenHeight && !isPortrait)) {
            int tmp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = tmp;
        }

        float initial = (float) width / height;
        float screen = (float) screenWidth / screenHeight;

        if (screen < initial) {
            height = (int) (screenWidth / initial);
            width = screenWidth;
        } else {
            width = (int) (screenHeight * initial);
            height = screenHeight;
        }

        // The buffer keeps the video's own size while the view's layout size below does the
        // scaling.
        if (surfaceHolder != null) {
            surfaceHolder.setFixedSize(videoWidth, videoHeight);
        }

        ViewGroup.LayoutParams lp = mSF.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mSF.setLayoutParams(lp);
        mSF.invalidate();
    }

    /**
     * Builds the 180x180 dp progress dialog and keeps references to its views for
     * updateDownloadProgress and onFinished; a dialog already showing is reused so repeated taps
     * do not stack dialogs.
     */
    private void showDownloadDialog() {
        if (dialog != null && dialog.isShowing()) return;

        dialog = new Dialog(HistoricalVideosForPlayAfterDownload.this, R.style.tips_dialog);
        // Not cancelable, so the close button, which also stops the download and deletes the
        // partial file, is the user's way out.
        dialog.setCancelable(false);

        RelativeLayout viewGroup = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.dialog_download_video_new, null);

        dialog.setContentView(viewGroup);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtils.dp2px(this, 180);
        lp.height = ScreenUtils.dp2px(this, 180);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

        progressBar = (CircleProgressBar) viewGroup.findViewById(R.id.progress_bar);
        progressText = (TextView) viewGroup.findViewById(R.id.progress_tv);
        closeButton = viewGroup.findViewById(R.id.dialog_close);
        savingText = (TextView) viewGroup.findViewById(R.id.saving);
        resultImage = (ImageView) viewGroup.findViewById(R.id.download_result_img);
        closeButton.setOnClickListener((v) -> onDialogClose(v));

        dialog.show();
    }

    /**
     * Presenter callback when a download ends, possibly off the UI thread: the list and player
     * work is posted to the UI thread, and if the dialog is up it switches to the done look after
     * 10 ms and is dismissed after 500 ms.
     */
    @Override
    public void onFinished(final String filePath, final boolean success) {
        runOnUiThread(() -> {
            onDownloadFinished(success, filePath);
        });

        if (dialog != null && dialog.isShowing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressText.setVisibility(View.GONE);
                    resultImage.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.GONE);
                    savingText.setText(R.string.ota_downlaod_done);
                }
            }, 10);
            handler.postDelayed(() -> { dismissDialog(); }, 500);
        }
    }

    /**
     * Presenter progress callback; the value is shown as a percentage, so 42 fills the ring to 42
     * and reads 42%.
     */
    @Override
    public void onProgress2(final int progress) {
        runOnUiThread(() -> {
            updateDownloadProgress(progress);
        });
    }

    /**
     * Requests thumbnails for the rows that fit on screen. The row estimate is the list height
     * divided by 93 dp plus one: a 1000 px list at 279 px per 93 dp gives 1000/279 = 3, plus 1 = 4
     * rows, capped at the number of visible records. Records with a cached thumbnail are skipped,
     * and the image name is the file name with its video extension replaced by .jpg.
     */
    private void loadThumbnails() {
        int baseOffsetHeightItem = ScreenUtils.dp2px(HistoricalVideosForPlayAfterDownload.this, 93);
        int itemCounts = (mRecycleView.getHeight() / baseOffsetHeightItem) + 1;
        int downloadItemCount = 0;
        if (visibleVideos.size() <= itemCounts) {
            downloadItemCount = visibleVideos.size();
        } else {
            downloadItemCount = itemCounts;
        }

        for (int i = 0; i < downloadItemCount; i++) {

            String imgPath = "";
            if (visibleVideos.get(i).getDownloadState() != DownloadState.Downloaded) {
                if (visibleVideos.get(i).getFileName().contains(".v6ts")) {
                    imgPath = visibleVideos.get(i).getFileName().replace(".v6ts", ".jpg");
                } else if (visibleVideos.get(i).getFileName().contains(".ts2")) {
                    imgPath = visibleVideos.get(i).getFileName().replace(".ts2", ".jpg");
                }else {
                    imgPath = visibleVideos.get(i).getFileName().replace(".mAudioTS", ".jpg");
                }
                downloadThumbnail(imgPath, visibleVideos.get(i));
            }



        }
    }

    /**
     * Starts one VideoDownloadThread per call for the given record and image path; callers skip
     * records whose thumbnail is already marked downloaded.
     */
    public void downloadThumbnail(String path, VideoRecord item) {
        new VideoDownloadThread(HistoricalVideosForPlayAfterDownload.this, item, path).start();
    }

    @OnClick(R.id.imagebutton_back)
    void back() {
        exitActivity();
    }

    /**
     * The four type buttons all go through selectType, which also refilters the list.
     */
    @OnClick(R.id.type_all)
    void clickActionDevicesAll() {
        selectType(R.id.type_all);
    }

    @OnClick(R.id.type_doorbell)
    void clickActionDevicesDoor() {
        selectType(R.id.type_doorbell);
    }

    @OnClick(R.id.type_phone)
    void clickActionDevicesPhone() {
        selectType(R.id.type_phone);
    }

    @OnClick(R.id.type_pir)
    void clickActionDevicesPir() {
        selectType(R.id.type_pir);
    }

    /**
     * Toggles the calendar panel; opening it closes the device panel so only one drop-down is open
     * at a time.
     */
    @OnClick(R.id.main_action_dates_views)
    void clickActionViewsDate() {
        if (mCalendarViews.getVisibility() == View.VISIBLE) {
            mCalendarViews.setVisibility(View.GONE);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
        } else {
            mCalendarViews.setVisibility(View.VISIBLE);
            mCategoryViews.setVisibility(View.GONE);
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up);
        }
    }

    /**
     * The device panel only opens when there is more than one device to choose from.
     */
    @OnClick(R.id.main_action_devices_views)
    void clickActionViewsDevices() {
        if (devices.size() > 1) {
            if (mCategoryViews.getVisibility() == View.VISIBLE) {
                mCategoryViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
            } else {
                mCategoryViews.setVisibility(View.VISIBLE);
                mCalendarViews.setVisibility(View.GONE);
                mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_up);
                mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
            }

        }
    }

    /**
     * Tapping the dimmed calendar background closes the panel, using INVISIBLE rather than GONE.
     */
    @OnClick(R.id.activity_video_calendar_views)
    void clickCalendarViewsBG() {
        mCalendarViews.setVisibility(View.INVISIBLE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
    }

    /**
     * Resets all four type buttons to their unselected look, then highlights the one matching
     * resId and stores its VideoType in filterType, which later reloads and device changes reuse.
     * An unknown id leaves every button unselected and filterType unchanged before refiltering.
     */
    void selectType(int resId) {
        mTypeAll.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeAll.setImageResource(R.mipmap.his_type_all);
        mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_2);
        mTypePir.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePir.setImageResource(R.mipmap.his_type_pir_2);
        mTypePhone.setBackgroundColor(getResources().getColor(R.color.trans_color));
        mTypePhone.setImageResource(R.mipmap.his_type_phone);
        switch (resId) {
            case R.id.type_all:
                mTypeAll.setBackgroundResource(R.drawable.blue_round_bg);
                mTypeAll.setImageResource(R.mipmap.his_type_all_check);
                filterType = VideoType.All;
                break;
            case R.id.type_doorbell:
                mTypeDoorbell.setBackgroundResource(R.drawable.blue_round_bg);
                mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_check);
                filterType = VideoType.Doorbell;
                break;
            case R.id.type_pir:
                mTypePir.setBackgroundResource(R.drawable.blue_round_bg);
                mTypePir.setImageResource(R.mipmap.his_type_pir_check);
                filterType = VideoType.PIR;
                break;
            case R.id.type_phone:
                mTypePhone.setBackgroundResource(R.drawable.blue_round_bg);
                mTypePhone.setImageResource(R.mipmap.his_type_phone_check);
                filterType = VideoType.Phone;
                break;

        }
        filterVideos(filterType);
        mCategoryViews.setVisibility(View.GONE);
    }

    @OnClick(R.id.textview_right)
    void clickSelectBtn() {
        toggleEditMode();
    }

    /**
     * Flips edit mode on every loaded record, not only the visible ones, and switches the header
     * button between Select and Cancel.
     */
    private void toggleEditMode() {
        // Edit mode is not entered when no records are visible.
        if (visibleVideos.size() > 0 || editMode) {
            editMode = !editMode;

            for (VideoRecord his : allVideos) {
                his.setEditMode(editMode);
            }
            videoAdapter.setSelectMode(editMode);
            videoAdapter.notifyDataSetChanged();

            if (editMode) {
                mEditViews.setVisibility(View.VISIBLE);
                mRightBtn.setText(R.string.cancel);
            } else {
                mRightBtn.setText(R.string.tv_select);
                mEditViews.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.imagebutton_selectall)
    void clickSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }

        for (VideoRecord his : visibleVideos) {
            his.setChecked(allSelected);
        }
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the checked visible records into videosToDelete and joins their file names with
     * commas, so two checked files a.v6ts and b.v6ts become a.v6ts,b.v6ts. A checked record that
     * is not deletable blocks the whole request, as does checking the record currently playing;
     * with nothing checked only a hint is shown.
     */
    @OnClick(R.id.imagebutton_delete)
    void clickDelete() {
        videosToDelete.clear();

        boolean show = false, hasSelected = false;
        StringBuilder builder = new StringBuilder();

        for (VideoRecord his : visibleVideos) {
            if (his.isChecked()) {
                if (!his.isDeletable()) {
                    show = true;

                }
                if ("".equals(builder.toString())) {
                    builder.append(his.getFileName());
                } else {
                    builder.append("," + his.getFileName());
                }
                if (currentVideo != null && player != null && player.isPlaying()) {
                    if (his.equals(currentVideo)) {
                        hasSelected = true;
                    }
                }
                videosToDelete.add(his);
            }
        }
        if (show) {
            Toast.makeText(HistoricalVideosForPlayAfterDownload.this,
                    R.string.message_not_delete, Toast.LENGTH_SHORT).show();

        } else if (hasSelected) {
            Toast.makeText(HistoricalVideosForPlayAfterDownload.this,
                    R.string.message_play_del, Toast.LENGTH_SHORT).show();
        } else {
            // The server call goes out only when nothing blocked it and at least one record was
            // checked; the lists are changed later, in the delete response.
            if (videosToDelete.size() > 0) {
                ProgressDialogManager.showProgress(HistoricalVideosForPlayAfterDownload.this,
                        R.string.loading);
                deleteFiles(builder.toString());
            } else {
                Toast.makeText(HistoricalVideosForPlayAfterDownload.this,
                        R.string.message_delete_tips, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Saves whatever record is current, which may be the one picked automatically by filterVideos.
     */
    @OnClick(R.id.imagebutton_download)
    void clickDownload() {
        downloadOrPlay(true);
    }

    /**
     * Row tap: in edit mode it toggles the row's check mark; otherwise the previous player is
     * released before the new record is played or downloaded.
     */
    @Override
    public void onItemClick(VideoRecord item) {

        if (editMode) {
            item.setChecked(!item.isChecked());
            videoAdapter.notifyDataSetChanged();
        } else {
            mImageViewPlayImg.setVisibility(View.GONE);
            if (player != null) {
                player.release();
            }
            playVideo(item);
        }

    }

    void exitActivity() {
        finish();
    }

    /**
     * Month arrows only move the calendar; the widget's date-changed listener then reloads that
     * month's marked days.
     */
    @OnClick(R.id.calendar_action_month_last)
    void eventMonthLastClick() {
        mCalendar.showPrevMonth();
    }

    @OnClick(R.id.calendar_action_month_next)
    void eventMonthNextClick() {
        mCalendar.showNextMonth();
    }

    /**
     * The seven day cells map to dayInfos indexes 0 to 6 in order.
     */
    @OnClick(R.id.relativelayout_day1)
    void dayViews1Click() {
        onDayClick(0);
    }

    @OnClick(R.id.relativelayout_day2)
    void dayViews2Click() {
        onDayClick(1);
    }

    @OnClick(R.id.relativelayout_day3)
    void dayViews3Click() {
        onDayClick(2);
    }

    @OnClick(R.id.relativelayout_day4)
    void dayViews4Click() {
        onDayClick(3);
    }

    @OnClick(R.id.relativelayout_day5)
    void dayViews5Click() {
        onDayClick(4);
    }

    @OnClick(R.id.relativelayout_day6)
    void dayViews6Click() {
        onDayClick(5);
    }

    @OnClick(R.id.relativelayout_day7)
    void dayViews7Click() {
        onDayClick(6);
    }

    @OnClick(R.id.imageview_date_inditor)
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
    }

    @OnClick(R.id.imageview_device_inditor)
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
    }

    /**
     * Toggles the requested orientation; the layout itself is rearranged in
     * onConfigurationChanged.
     */
    @OnClick(R.id.imagebutton_fullscreen)
    @SuppressLint("SourceLockedOrientationActivity")
    void goFullScreen() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Turns the tapped week day's yyyyMMdd date into yyyy-MM-dd, so 20240315 becomes 2024-03-15,
     * then redraws the strip and reloads the list; taps do nothing until all seven days are
     * loaded.
     */
    private void onDayClick(int index) {
        if (dayInfos.size() == 7) {
            DayInfo selectedDay = dayInfos.get(index);
            selectedDate = selectedDay.getDate().substring(0, 4) + "-" + selectedDay.getDate().substring(4, 6) + "-" + selectedDay.getDate().substring(6, 8);
            AppLog.log(">>>s", selectedDate);
            updateWeekDots();
            resetDateViews();
        }
    }

    /**
     * Listens for the device-removed broadcast handled by DeviceDeletedReceiver.
     */
    public void registerDeleteReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
        registerReceiver(deviceDeletedReceiver, filter);
    }

    /**
     * Sets system bar flags: true applies a numeric flag set and false applies immersive sticky
     * with fullscreen; both leave the status bar transparent.
     */
    void setFullscreenUi(boolean fullscreen) {
        if (fullscreen) {
            getWindow().getDecorView().setSystemUiVisibility(201331968);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Updates the time label and seek bar from a position in seconds against currentVideo's
     * duration in milliseconds. The position is capped at the length, so 30 s of a 120000 ms video
     * gives 30 * 1000 * 100 / 120000 = 25 percent. With no current video both labels read 00:00.
     * Reaching 100, or a time text equal to the duration text, resets the controls to the stopped
     * look.
     */
    void updateProgress(float position, float length) {
        int percent;
        if (currentVideo != null) {
            if (position > currentVideo.getDuration() / 1000L) {
                position = currentVideo.getDuration() / 1000L;
            }
            mTimePro.setText(AppUtils.formatHourMinute(position));
            percent = (int) (position * 1000.0F * 100.0F / currentVideo.getDuration());
        } else {
            mTimePro.setText("00:00");
            mDuration.setText("00:00");
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        mSeekBar.setProgress(percent);
        String currentText = mTimePro.getText().toString();
        String durationText = mDuration.getText().toString();
        if (mSeekBar.getProgress() == 100 || !TextUtils.isEmpty(durationText) && durationText.equals(currentText)) {
            resetPlaybackUi();
        }
    }

    /**
     * Position 0 of the device list is the all-devices entry, so the adapter positions are one
     * ahead of devices: position 2 selects devices.get(1). The current type filter is kept when
     * refiltering.
     */
    @Override
    public void onDeviceSelected(int position) {
        if (position == 0) {
            selectedDevice = null;
            mCategoryTitle.setText(R.string.message_all_device);
        } else {
            selectedDevice = devices.get(position - 1);
            mCategoryTitle.setText(selectedDevice.getName());
        }
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
        filterVideos(this.filterType);
    }

    /**
     * Requests the seven-day summary for the selected device. Each entry is a string such as
     * [20240305,2]; brackets are stripped and the rest split at the comma into the date and the
     * record count. Responses with any other number of entries are ignored, and a malformed entry
     * ends the loop through the catch.
     */
    private void loadWeekData() {
        DoorbellApi.Companion.getInstance().getWeekSummary(HistoricalVideosForPlayAfterDownload.this, selectedDevice.getSn(), new EventSink() {

            @Override
            public void onEvent(int eventId, @NotNull Object data) {
                try {
                    JSONObject response = (JSONObject) data;
                    if (response.has("content")) {
                        JSONArray dateJSONArray = response.getJSONArray("content");
                        if (dateJSONArray.length() == 7) {
                            for (int i = 0; i < dateJSONArray.length(); i++) {
                                String str = dateJSONArray.getString(i);
                                String dateInfos[] = str.replace("[", "").replace("]", "").split(",");
                                AppLog.log(">>>s", str);
                                DayInfo calendarItem = new DayInfo();
                                calendarItem.setDate(dateInfos[0]);
                                calendarItem.setCount(Integer.parseInt(dateInfos[1]));
                                dayInfos.add(calendarItem);
                                // A redraw is posted after each added day, but updateWeekDots only
                                // draws once dayInfos holds seven entries.
                                runOnUiThread(() -> updateWeekDots());
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        });
    }

    /**
     * Asks the server for one file's details and, if the record it describes is in the visible
     * list, selects that row in the adapter. The URL ends with DoorbellApplication.lastFetchTime,
     * which is reset to 0 whether the call fails or succeeds.
     */
    private void loadVideoInfo(String fileName) {
        String sessionId = PrefsStore.getString(this, "session_id", "");
        String path = ApiClient.FILE_INFO_URL + sessionId + "/" + fileName + "/" + DoorbellApplication.lastFetchTime;
        Request request = ApiClient.requestBuilder().url(path).get().build();
        AppLog.d(">>>*", "request:path" + path);
        ApiClient.getClient(HistoricalVideosForPlayAfterDownload.this).newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {

                DoorbellApplication.lastFetchTime = 0L;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                DoorbellApplication.lastFetchTime = 0L;
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    AppLog.d(">>>*", "onResponse: jsonObject" + jsonObject.toString());
                    if (jsonObject.getInt("resultCode") == 0 && jsonObject.has("content")) {

                        JSONObject json = jsonObject.getJSONObject("content");
                        // Both deviceSn and fileName must be present because parseVideoItem reads
                        // them without a presence check.
                        if (json != null && json.has("deviceSn") && json.has("fileName")) {
                            VideoRecord video = parseVideoItem(json);
                            if (video != null)
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (visibleVideos != null && visibleVideos.size() > 0) {
                                            // The match uses indexOf, so it depends on
                                            // VideoRecord's equals rather than on object identity
                                            // with the parsed copy.
                                            int index = visibleVideos.indexOf(video);
                                            if (index >= 0) {
                                                videoAdapter.selectItem(index);
                                            }
                                        }
                                    }
                                });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Plays a local file on the surface. A new player is created on every call, so the caller
     * releases the previous one; surfaceHolder must already be set by the surface callback.
     * Controls auto-hide after 3 seconds.
     */
    void playFile(String path) {
        mImageViewPlayImg.setVisibility(View.GONE);
        mSF.setVisibility(View.INVISIBLE);
        mSF.setVisibility(View.VISIBLE);

        this.initPlayer();
        player.setDataSource(path);
        player.setDisplay(surfaceHolder);
        player.play();

        handler.postDelayed(hideControlsTask, 3000);
    }

    /**
     * Makes the record current, shows its length and plays it, downloading first when no temp copy
     * exists.
     */
    private void playVideo(VideoRecord item) {
        AppLog.e(">>>*", "historicalMsg.pk=" + item.getPk());

        this.currentVideo = item;
        Device device = new Device();
        device.setSn(item.getDeviceSn());

        mDuration.setText(AppUtils.formatHourMinute(currentVideo.getDuration() / 1000));
        downloadOrPlay(false);

    }

    /**
     * Fetches the days of the shown month that have recordings for all devices. The month is
     * zero-padded into yyyyMM (2024 and 3 give 202403) and the serials are joined with commas, so
     * two devices give SN1,SN2 in the path. Old marks are cleared before the request so a month
     * never shows another month's days.
     */
    private void loadCalendarDates(List<Device> devices) {
        String yearAndMonth = year + "";
        if (month < 10) {
            yearAndMonth = yearAndMonth + "0" + month;
        } else {
            yearAndMonth = yearAndMonth + month;
        }
        calendarDates.clear();
        mCalendar.clearExpireStatus();
        StringBuilder builder = new StringBuilder();

        for (Device device : devices) {
            if ("".equals(builder.toString())) {
                builder.append(device.getSn());
            } else {
                builder.append("," + device.getSn());
            }
        }
        String sessionId = PrefsStore.getString(HistoricalVideosForPlayAfterDownload.this,
                "session_id", "");
        String path = ApiClient.CALENDAR_URL + sessionId + "/" + yearAndMonth + "/" + builder.toString();
        Request request = ApiClient.requestBuilder().url(path).get().build();
        ApiClient.getClient(HistoricalVideosForPlayAfterDownload.this).newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        String result = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.has("resultCode")
                                    || jsonObject.getInt("resultCode") != 0) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                    }
                                });
                            } else {

                                JSONArray dateJSONArray = jsonObject
                                        .getJSONArray("content");
                                if (dateJSONArray != null
                                        && dateJSONArray.length() > 0) {

                                    // Each returned yyyyMMdd entry is reformatted, so 20240315 is
                                    // stored as 2024-03-15 to match the calendar widget.
                                    for (int j = 0; j < dateJSONArray.length(); j++) {
                                        String str = dateJSONArray.getString(j);
                                        String dateFormat = str.substring(0, 4) + "-"
                                                + str.substring(4, 6) + "-"
                                                + str.substring(6, 8);
                                        calendarDates.add(dateFormat);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mCalendar.setExpireStatus(calendarDates, R.mipmap.his_event_bg);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * Fetches the records of one day, date given as yyyyMMdd, for the comma-joined device serials.
     * A non-zero or missing resultCode and an unparsable body just close the loading dialog. An
     * empty content array shows a count of 0 and a no-file toast; otherwise the parsed records
     * replace allVideos on the UI thread.
     */
    private void loadVideoList(String date, List<Device> devices) {
        StringBuilder builder = new StringBuilder();

        for (Device device : devices) {
            if ("".equals(builder.toString())) {
                builder.append(device.getSn());
            } else {
                builder.append("," + device.getSn());
            }
        }
        String sessionId = PrefsStore.getString(HistoricalVideosForPlayAfterDownload.this,
                "session_id", "");
        String path = ApiClient.FILE_LIST_URL + sessionId + "/" + date + "/"
                + builder.toString();
        Request request = ApiClient.requestBuilder().url(path).get().build();
        ApiClient.getClient(HistoricalVideosForPlayAfterDownload.this).newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogManager.dismissDialog();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        String result = response.body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (!jsonObject.has("resultCode")
                                    || jsonObject.getInt("resultCode") != 0) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        ProgressDialogManager.dismissDialog();
                                    }
                                });
                            } else {
                                AppLog.d(">>>:get file list", jsonObject.toString());
                                JSONArray deviceJSONArray = jsonObject
                                        .getJSONArray("content");
                                if (deviceJSONArray != null
                                        && deviceJSONArray.length() > 0) {

                                    final List<VideoRecord> loaded = new ArrayList<VideoRecord>();
                                    for (int j = 0; j < deviceJSONArray.length(); j++) {
                                        JSONObject json = deviceJSONArray.getJSONObject(j);
                                        VideoRecord video = parseVideoItem(json);
                                        if (video != null) {
                                            // Records are collected here, off the UI thread, and
                                            // moved into allVideos on the UI thread, replacing
                                            // its contents so a reload does not duplicate entries.
                                            loaded.add(video);
                                        }
                                    }
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Drops a response for a date that is no longer
                                            // selected: if the user picks 20240501 and then
                                            // 20240502, a late reply for 20240501 is discarded
                                            // instead of overwriting the newer list.
                                            if (!date.equals(selectedDate.replace("-", ""))) return;
                                            allVideos.clear();
                                            allVideos.addAll(loaded);
                                            // A new list always leaves edit mode and clears
                                            // select-all, since the old check marks belonged to
                                            // records that are gone.
                                            editMode = false;
                                            videoAdapter.setSelectMode(false);
                                            allSelected = false;
                                            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                                            mEditViews.setVisibility(View.GONE);
                                            mRightBtn.setText(R.string.tv_select);
                                            filterVideos(filterType);
                                            if(ProgressDialogManager.isDialogShowing())
                                                ProgressDialogManager.dismissDialog();
                                        }
                                    });

                                } else {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            mVideoCountViews
                                                    .setVisibility(View.VISIBLE);
                                            mVideoCount
                                                    .setText(String
                                                            .format(getResources()
                                                                            .getString(
                                                                                    R.string.his_video_count),
                                                                    0));
                                            Toast.makeText(
                                                    HistoricalVideosForPlayAfterDownload.this,
                                                    R.string.message_no_file,
                                                    Toast.LENGTH_LONG).show();
                                            ProgressDialogManager.dismissDialog();
                                        }
                                    });
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ProgressDialogManager.dismissDialog();
                                }
                            });
                        }
                        // Runs after every file list response, including failed ones, but only
                        // requests file info while fileIndex is negative and a pending file name
                        // is set; infoRequested limits it to a single request.
                        if (fileIndex < 0 && !TextUtils.isEmpty(pendingFileName)
                                && !infoRequested && fileIndex < 0) {
                            infoRequested = true;
                            loadVideoInfo(pendingFileName);
                        }
                    }
                });

    }

    /**
     * Receives player events. Positions and durations arrive in milliseconds, and the state is
     * stored in playState, which the play button and the auto-hide logic read.
     */
    public class PlaybackListener extends PlaybackCallback {
        /**
         * Moves the seek bar, stores the position in progress for the skip buttons and shows it in
         * seconds, so 65000 ms shows as 65 s formatted.
         */
        private void setSeekUi(int position) {
            mSeekBar.setProgress(position);
            progress = position;
            mTimePro.setText(AppUtils.formatHourMinute(position / 1000f));
        }

        @Override
        public void onLogUpdated(String log) {
            AppLog.log(">>>*HMS", log);
        }

        @Override
        public void onStateChanged(int state) {
            playState = state;
            onLogUpdated(String.format("onStateChanged(%s)", PlaybackCallback.stateToString(state)));
        }

        /**
         * The seek bar maximum becomes the duration in milliseconds, which is what lets seek bar
         * values be passed straight to seekTo.
         */
        @Override
        public void onDurationChanged(int duration) {
            mSeekBar.setMax(duration);
            HistoricalVideosForPlayAfterDownload.this.duration = duration;
            Log.d(">>>*HMS", String.format("setPlaybackDuration: setMax(%d)", duration));
            mPlayOrPause.setImageResource(R.mipmap.play_pause);
        }

        @Override
        public void onPositionChanged(int position) {
            // Position reports are ignored while the user drags, so the thumb stays where the
            // finger is.
            if (!seeking) {
                runOnUiThread(() -> setSeekUi(position));
                Log.d(">>>*HMS", String.format("setPlaybackPosition: setProgress(%d)", position));
            }
        }

        /**
         * Setting progress to the full duration leaves the bar at its end, and a following forward
         * skip clamps there too.
         */
        @Override
        public void onPlaybackCompleted() {
            progress = duration;
            resetPlaybackUi();
        }
    }

    /**
     * Sets hasPirDevice as soon as one device supports PIR; it must run before initViews, which
     * hides the PIR filter button when it is false.
     */
    private void checkPirSupport() {
        if (devices != null && devices.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                if (device.supportsPir()) {
                    hasPirDevice = true;
                    break;
                }

            }
        }
    }

    /**
     * Sets up the views once devices are known: hides filters that do not apply, sizes the player
     * to 16:9 of the first screen dimension (1080 gives 1080 * 9 / 16 = 607), sets today as
     * selectedDate and the calendar month, and wires both lists. It ends by requesting the month's
     * calendar marks.
     */
    private void initViews() {

        if (!hasPirDevice) {
            mTypePir.setVisibility(View.GONE);
        }

        int height = ScreenUtils.getScreenSize(this)[0] * 9 / 16;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews
                .getLayoutParams();
        lp.height = height;
        mPlayViews.setLayoutParams(lp);

        // selectedDate is built zero-padded as yyyy-MM-dd, so the 5th of March 2024 gives
        // 2024-03-05, the form every date comparison on this screen expects.
        Calendar calendar = Calendar.getInstance();
        selectedDate = calendar.get(Calendar.YEAR) + "";
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            selectedDate = selectedDate + "-0" + month;
        } else {
            selectedDate = selectedDate + "-" + month;
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            selectedDate = selectedDate + "-0" + day;
        } else {
            selectedDate = selectedDate + "-" + day;
        }

        mDateTitle.setText(selectedDate.replace("-", "/"));

        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        updateCalendarDateText();

        videoAdapter = new HistoryAdapter(this, visibleVideos, this, false, false);

        listLayoutManager = new LinearLayoutManager(this);
        mRecycleView.addItemDecoration(new ColorDividerDecoration(this,
                R.color.trans_color, 8));
        mRecycleView.setLayoutManager(listLayoutManager);
        mRecycleView.setAdapter(videoAdapter);

        mRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                // When scrolling stops, thumbnails are requested for each visible row lacking a
                // cached one, for example rows 3 to 7; with a single visible row (first equal to
                // end) nothing is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = listLayoutManager.findFirstVisibleItemPosition();
                    int end = listLayoutManager.findLastVisibleItemPosition();
                    if (end - first > 0) {
                        for (int i = first; i <= end; i++) {
                            String imgPath = "";

                            if (visibleVideos.get(i).getDownloadState() != DownloadState.Downloaded) {
                                if (visibleVideos.get(i).getFileName().contains(".v6ts")) {
                                    imgPath = visibleVideos.get(i).getFileName().replace(".v6ts", ".jpg");
                                } else if (visibleVideos.get(i).getFileName().contains(".ts2")) {
                                    imgPath = visibleVideos.get(i).getFileName().replace(".ts2", ".jpg");
                                }else {
                                    imgPath = visibleVideos.get(i).getFileName().replace(".mAudioTS", ".jpg");
                                }

                                downloadThumbnail(imgPath,
                                        visibleVideos.get(i));
                            }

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

        // A single device that the user does not own hides the Select button, so edit mode and
        // delete cannot be reached.
        if (this.devices != null && this.devices.size() == 1) {
            if (!devices.get(0).isOwner())
                mRightBtn.setVisibility(View.GONE);
        }
        setCalendarListeners();

        // The doorbell type filter is hidden when the first device's model is not a doorbell
        // model.
        if (!DoorbellApplication.isDoorbellModel(devices.get(0).getModel())) {
            mTypeDoorbell.setVisibility(View.GONE);
        }
        loadCalendarDates(devices);
    }

    /**
     * Creates a fresh MediaPlayerHolder bound to the shared listener; it replaces player without
     * releasing the previous one, which is left to callers such as onItemClick.
     */
    private void initPlayer() {
        MediaPlayerHolder playbackController = new MediaPlayerHolder(this);
        Log.d(">>>*HMS", "initializePlaybackController: created MediaPlayerHolder");
        playbackController.setPlaybackInfoListener(playbackListener);
        player = playbackController;
        Log.d(">>>*HMS", "initializePlaybackController: MediaPlayerHolder progress callback set");
    }

    /**
     * Drag handling: starting a drag pauses playback and cancels the auto-hide, each user change
     * seeks at once and is remembered in lastProgress, and releasing seeks there again, resumes
     * and rearms the hide timer when playState is 0. All of it is skipped while no record is
     * current or no player exists.
     */
    private void initSeekBar() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean isSeekbar) {

                if (currentVideo != null && player != null) {
                    HistoricalVideosForPlayAfterDownload.this.progress = progress;

                    // Only user changes seek; changes made in code, such as setSeekUi, update
                    // progress without seeking.
                    if (isSeekbar) {
                        lastProgress = progress;
                        player.seekTo(lastProgress);
                        mTimePro.setText(AppUtils.formatHourMinute(lastProgress / 1000f));

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (currentVideo != null && player != null) {
                    seeking = true;
                    player.pause();
                    mPlayOrPause.setImageResource(R.mipmap.play_play);
                    handler.removeCallbacks(hideControlsTask);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentVideo != null && player != null) {
                    seeking = false;
                    player.seekTo(lastProgress);
                    player.play();
                    mPlayOrPause.setImageResource(R.mipmap.play_pause);
                    mTimePro.setText(AppUtils.formatHourMinute(lastProgress / 1000f));
                    if(playState == 0) {
                        handler.postDelayed(hideControlsTask, 3000);
                    }
                }
            }

        });
    }

    /**
     * Shows the loading dialog and starts the first list load for today on a separate thread;
     * loadVideoList enqueues its own network call, so the thread only issues the request. With
     * fewer than two devices the device drop-down arrow is hidden.
     */
    private void loadDevices() {
        ProgressDialogManager.showProgress(HistoricalVideosForPlayAfterDownload.this,
                R.string.loading);

        new Thread() {

            @Override
            public void run() {
                if (devices != null) {
                    loadVideoList(selectedDate.replace("-", ""), devices);
                }
            }

        }.start();

        if (devices.size() < 2) {
            mImgDeviceInditor.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the comma-joined file names to the delete endpoint. The local lists are changed only
     * when resultCode is 0 and content is present; every other outcome just closes the loading
     * dialog.
     */
    private void deleteFiles(String fileNames) {
        FormBody formBody = new FormBody.Builder()
                .add("fileNames", fileNames).build();
        Request request = ApiClient.requestBuilder().url(ApiClient.DELETE_FILES_URL)
                .post(formBody).build();
        ApiClient.getClient(HistoricalVideosForPlayAfterDownload.this).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialogManager.dismissDialog();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("resultCode") == 0) {
                        if (jsonObject.has("content"))
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    allVideos.removeAll(videosToDelete);
                                    visibleVideos.removeAll(videosToDelete);

                                    // If the current record was deleted, the player area goes back
                                    // to the placeholder and the first visible record will be
                                    // picked again by the next filter, which only runs when
                                    // records remain.
                                    if (videosToDelete
                                            .contains(currentVideo)) {
                                        firstVideoLoaded = false;
                                        updateProgress(0f, 0f);
                                        currentVideo = null;

                                        mImageViewPlayImg.setVisibility(View.VISIBLE);
                                        mImageViewPlayImg.setImageResource(R.mipmap.view_default);

                                        videoAdapter.notifyDataSetChanged();


                                        if (allVideos.size() > 0) {


                                            filterVideos(filterType);
                                        }
                                    }

                                    // Delete is reached from edit mode, so this switches it back
                                    // off, also when no visible records remain.
                                    toggleEditMode();
                                    videosToDelete.clear();

                                    ProgressDialogManager.dismissDialog();

                                }
                            });
                        else
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialogManager.dismissDialog();
                                }
                            });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialogManager.dismissDialog();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Close button of the download dialog: stops the presenter, removes the partial temp file for
     * currentVideo and closes the dialog.
     */
    private void onDialogClose(View view) {
        presenter.stopDownload();
        MediaFileUtils.deleteFile(MediaFileUtils.getTempFilePath(this, currentVideo));
        dialog.dismiss();
    }

    private void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Ignores updates once the dialog is gone or no record is current, since late progress reports
     * can arrive after the dialog was closed.
     */
    private void updateDownloadProgress(int progress) {
        if (dialog != null && dialog.isShowing() && currentVideo != null) {
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }
    }

    /**
     * A true flag means the save branch: the record is marked saved in both lists and the dialog
     * shows 100%. A false flag takes the playback branch and plays the file at the reported path.
     */
    private void onDownloadFinished(boolean success, String tempFilePath) {
        if(success) {
            int index = visibleVideos.indexOf(currentVideo);
            if (index > -1) {
                visibleVideos.get(index).setSaved(true);
                allVideos.get(allVideos.indexOf(currentVideo)).setSaved(true);
                videoAdapter.notifyDataSetChanged();
            }
            if (dialog != null && dialog.isShowing()) {
                if (progressBar != null && progressText != null) {
                    progressBar.setProgress(100);
                    progressText.setText("100%");
                }
            }
        } else {
            playFile(tempFilePath);
        }
    }

    /**
     * Builds a VideoRecord from one JSON entry, returning null when deviceSn, fileName, length or
     * type is missing. The type maps pir to PIR, wifi to Phone and anything else to Doorbell.
     * Deletion is allowed only when the matching device in the global list is owned by the user;
     * with no match the record keeps VideoRecord's default.
     */
    VideoRecord parseVideoItem(JSONObject json) {
        VideoRecord video;
        String fileName;
        try {
            video = new VideoRecord();
            String sn = json.getString("deviceSn");
            video.setDeviceSn(sn);

            Device vrDevice = new Device();
            vrDevice.setSn(sn);
            List<Device> devices = DoorbellApplication.deviceList;
            if (devices != null && devices.size() > 0) {
                int index = DoorbellApplication.deviceList.indexOf(vrDevice);
                if (index >= 0) {
                    video.setDeletable(DoorbellApplication.deviceList.get(index).isOwner());
                }
            }

            if (json.has("deviceName"))
                video.setDeviceName(json.getString("deviceName"));
            fileName = json.getString("fileName");
            video.setFileName(fileName);
            video.setLength(json.getLong("length"));
            if ("pir".equals(json.getString("type"))) {
                video.setType(VideoType.PIR);
            } else {
                if ("wifi".equals(json.getString("type"))) {
                    video.setType(VideoType.Phone);
                } else {
                    video.setType(VideoType.Doorbell);
                }
            }

            if (json.has("duration"))
                video.setDuration(json.getLong("duration"));
            if (json.has("pk"))
                video.setPk(json.getString("pk"));
            if (json.has("bucket"))
                video.setBucket(json.getString("bucket"));
            if (json.has("endpoint"))
                video.setEndpoint(json.getString("endpoint"));
            if (json.has("accept"))
                video.setAccept(json.getInt("accept"));
        } catch (JSONException e) {
            return null;
        }

        // The thumbnail cache name is the last path segment with its video extension changed to
        // .livehome, and an existing cache file marks the thumbnail as downloaded. The recording
        // time comes from the first 14 characters of the bare name, so 20240315083012.v6ts gives
        // 2024-03-15 08:30:12; a shorter name throws and the record is dropped.
        String time;
        try {
            String[] items = fileName.split("/");
            String filePathFullName = "";
            if (items[items.length - 1].contains(".v6ts")) {
                filePathFullName = items[items.length - 1].replace(".v6ts", ".livehome");
            } else if (items[items.length - 1].contains(".ts2")) {
                filePathFullName = items[items.length - 1].replace(".ts2", ".livehome");
            }else {
                filePathFullName = items[items.length - 1].replace(".mAudioTS", ".livehome");
            }

            video.setThumbnailPath(AppUtils.getExternalCachePath(this) + ApiClient.THUMB_DIR + filePathFullName);

            File filepath = new File(AppUtils.getExternalCachePath(this)
                    + ApiClient.THUMB_DIR + filePathFullName);
            if (filepath.exists()) {
                video.setDownloadState(DownloadState.Downloaded);
            }

            filePathFullName = "";
            if (items[items.length - 1].contains(".v6ts")) {
                filePathFullName = items[items.length - 1].replace(".v6ts", "");
            }
            if (items[items.length - 1].contains(".ts2")) {
                filePathFullName = items[items.length - 1].replace(".mAudioTS", "");
            }
            if (items[items.length - 1].contains(".mAudioTS")) {
                filePathFullName = items[items.length - 1].replace(".mAudioTS", "");
            }

            time = filePathFullName.substring(0, 4) + "-"
                    + filePathFullName.substring(4, 6) + "-"
                    + filePathFullName.substring(6, 8) + " "
                    + filePathFullName.substring(8, 10) + ":"
                    + filePathFullName.substring(10, 12) + ":"
                    + filePathFullName.substring(12, 14);
            video.setTime(time);
        } catch (Exception e) {
            return null;
        }

        // The time is parsed for sorting and shown as 2024/03/15 08:30. The saved copy is looked
        // for as SAVE_DIR plus device name, an underscore, the time with spaces and colons turned
        // into dashes (2024-03-15-08-30-12) and .mp4, and its presence marks the record saved.
        try {
            try {
                Date date = dateFormat.parse(time);
                video.setDate(date);
                video.setDisplayTime(shortDateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String videoTime = (System.currentTimeMillis() + "");
            String sub = "";
            if (TextUtils.isEmpty(video.getTime())) {
                sub = videoTime;
            } else {
                sub = video.getTime();
            }

            videoTime = sub.replace(" ", "-").replace(":", "-");

            String localPath_head = video.getDeviceName() + "_" + videoTime;
            String localPath = ApiClient.SAVE_DIR + localPath_head + ".mp4";

            if (new File(localPath).exists()) {
                video.setSaved(true);
            }
            return video;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The seven days of the week strip, in order, each with a yyyyMMdd date and a record count,
     * filled by loadWeekData.
     */
    List<DayInfo> dayInfos = new ArrayList<DayInfo>();


    /**
     * Calendar taps select a day; month changes reload the marked days.
     */
    private void setCalendarListeners() {
        mCalendar.setOnCalendarClickListener((int year, int month, String date) -> onCalendarClick(year, month, date));
        mCalendar.setOnCalendarDateChangedListener((int year, int month) -> onCalendarDateChanged(year, month));
    }

    /**
     * Stores the month the calendar now shows, then reloads its marked days and the header text.
     */
    private void onCalendarDateChanged(int year, int month) {
        HistoricalVideosForPlayAfterDownload.this.year = year;
        HistoricalVideosForPlayAfterDownload.this.month = month;
        loadCalendarDates(devices);
        updateCalendarDateText();
    }

    /**
     * The widget supplies the date already as yyyy-MM-dd, which is stored directly as
     * selectedDate.
     */
    private void onCalendarClick(int year, int month, String date) {
        selectedDate = date;
        updateWeekDots();
        resetDateViews();
    }

    /**
     * Tapping the video toggles the controls; showing them goes through scheduleHidePlayControls
     * so they hide again while playing.
     */
    @OnClick(R.id.play_mp_sf_fore_view)
    void onClickViewClick() {
        if (mPlayBottomViews.getVisibility() == View.GONE) {
            scheduleHidePlayControls();
        } else {
            hidePlayControls();
        }
    }

    /**
     * Landscape stretches the player to the full screen size, detaches it from the title bar,
     * hides the title, filters, list, any open panel and the edit bar, and spreads the skip
     * buttons to 90 dp margins. Portrait restores the 16:9 player below the title, shows those
     * views again and uses 50 dp margins. The surface is then refitted to the last known video
     * size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreenUi(false);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int[] popwh = ScreenUtils.getScreenSize(HistoricalVideosForPlayAfterDownload.this);
            lp.height = popwh[1];
            lp.width = popwh[0];
            lp.removeRule(RelativeLayout.BELOW);
            lp.topMargin = 0;
            lp.bottomMargin = 0;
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

            RelativeLayout.LayoutParams mPlayOrPause_lp = (RelativeLayout.LayoutParams) mPlayFont5
                    .getLayoutParams();
            mPlayOrPause_lp.leftMargin = ScreenUtils.dp2px(HistoricalVideosForPlayAfterDownload.this, 90);
            mPlayFont5.setLayoutParams(mPlayOrPause_lp);

            RelativeLayout.LayoutParams mPlayForward_lp = (RelativeLayout.LayoutParams) mPlayBack5
                    .getLayoutParams();
            mPlayForward_lp.rightMargin = ScreenUtils.dp2px(HistoricalVideosForPlayAfterDownload.this, 90);
            mPlayBack5.setLayoutParams(mPlayForward_lp);
        } else {
            setFullscreenUi(true);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
            int height = ScreenUtils.getScreenSize(this)[0] * 9 / 16;
            lp.height = height;
            lp.width = ScreenUtils.getScreenSize(this)[0];
            lp.addRule(RelativeLayout.BELOW, R.id.title_view);
            mPlayViews.setLayoutParams(lp);

            mTitleView.setVisibility(View.VISIBLE);
            mActionViews.setVisibility(View.VISIBLE);
            mRecycleView.setVisibility(View.VISIBLE);
            if (editMode) {
                mEditViews.setVisibility(View.VISIBLE);
            }
            mFullScreen.setImageResource(R.mipmap.his_full_screen);

            RelativeLayout.LayoutParams mPlayOrPause_lp = (RelativeLayout.LayoutParams) mPlayFont5
                    .getLayoutParams();
            mPlayOrPause_lp.leftMargin = ScreenUtils.dp2px(HistoricalVideosForPlayAfterDownload.this, 50);
            mPlayFont5.setLayoutParams(mPlayOrPause_lp);

            RelativeLayout.LayoutParams mPlayForward_lp = (RelativeLayout.LayoutParams) mPlayBack5
                    .getLayoutParams();
            mPlayForward_lp.rightMargin = ScreenUtils.dp2px(HistoricalVideosForPlayAfterDownload.this, 50);
            mPlayBack5.setLayoutParams(mPlayForward_lp);
        }

        adjustSurfaceSize(videoWidth, videoHeight);
    }

    /**
     * In landscape, Back returns to portrait first; a second press leaves the screen.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            exitActivity();
        }
    }

    /**
     * Acts on the last state the player reported: -1 means nothing has played yet, so the current
     * record is played or downloaded; in state 0 it pauses, and in states 1 and 3 it resumes and
     * arms the auto-hide.
     */
    @OnClick(R.id.imagebutton_play_or_pause)
    void playOrPause() {
        if(currentVideo == null) return;
        if(playState == -1) {
            playVideo(currentVideo);
        } else if(playState == 3) {
            player.play();
            mPlayOrPause.setImageResource(R.mipmap.play_pause);
            scheduleHidePlayControls();
        } else if(playState == 0) {
            player.pause();
            mPlayOrPause.setImageResource(R.mipmap.play_play);
        } else if(playState == 1) {
            player.play();
            scheduleHidePlayControls();
            mPlayOrPause.setImageResource(R.mipmap.play_pause);
        }
    }

    /**
     * Jumps back 5 seconds from progress, not below 0: 12000 ms becomes 7000 and 3000 becomes 0.
     * The player is paused, seeked and resumed so the new position takes effect at once.
     */
    @OnClick(R.id.imagebutton_play_back)
    void playBack5() {
        if(currentVideo != null && player != null) {
            int seekTo = progress - 5000;
            if(seekTo <= 0) seekTo = 0;
            mPlayOrPause.setImageResource(R.mipmap.play_play);
            player.pause();
            mSeekBar.setProgress(seekTo);
            player.seekTo(seekTo);
            player.play();
            mPlayOrPause.setImageResource(R.mipmap.play_pause);
            scheduleHidePlayControls();
        }
    }

    /**
     * Jumps forward 5 seconds, capped at the duration: at 58000 of a 60000 ms video it goes to
     * 60000.
     */
    @OnClick(R.id.imagebutton_play_font)
    void playFont5() {
        if(currentVideo != null && player != null) {
            int seekTo = progress + 5000;
            if(seekTo >= duration) seekTo = duration;
            mPlayOrPause.setImageResource(R.mipmap.play_play);
            player.pause();
            mSeekBar.setProgress(seekTo);
            player.seekTo(seekTo);
            player.play();
            mPlayOrPause.setImageResource(R.mipmap.play_pause);
            scheduleHidePlayControls();
        }
    }

    /**
     * Setup order matters: views must be bound before the top margin is set, devices must be known
     * before the early finish check, selectedDevice must be set before loadWeekData uses it, and
     * checkPirSupport must run before initViews. The thumbnail and temp folders are created before
     * any download can start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Requesting the no-title feature has to happen before setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(201340160);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        if (AppUtils.hasNavigationBar(getApplicationContext())) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.setAttributes(lp);
        }

        setContentView(R.layout.activity_historical_msgs_mediaplayer);
        ButterKnife.bind(this);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTopViews.getLayoutParams();
        lp.topMargin = DoorbellApplication.statusBarHeight;
        mTopViews.setLayoutParams(lp);

        Intent intent = getIntent();
        // Devices passed in the intent take precedence over the global device list.
        if (intent.hasExtra(DoorbellApplication.intentDevicesAction)) {
            devices = intent
                    .getParcelableArrayListExtra(DoorbellApplication.intentDevicesAction);
        } else {
            devices = DoorbellApplication.deviceList;
        }
        this.presenter = new CloudVideoPresenter(this, this.handler, this);
        checkPirSupport();

        intent.getStringExtra("FROM_WHERE");

        // Without devices there is nothing to show, so the screen closes before any request or
        // receiver registration; onDestroy's try around unregisterReceiver covers this case.
        if (devices == null || devices.size() == 0) {
            this.finish();
            return;
        }
        selectedDevice = devices.get(0);
        mCategoryTitle.setText(selectedDevice.getName());

        mTitle.setText(R.string.message_title);

        DoorbellApi.Companion.getInstance().syncDevice(this, this.devices.get(0).getSn(), (EventSink) (eventId, data) -> {
        });

        loadWeekData();
        initViews();

        File toFile = new File(AppUtils.getExternalCachePath(this) + ApiClient.THUMB_DIR);

        if (!toFile.exists()) {
            toFile.mkdirs();
        }

        File tempFile = new File(AppUtils.getExternalCachePath(this) + ApiClient.TEMP_DIR);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        registerDeleteReceiver();

        loadDevices();

        // The callback only stores the holder and surface; playFile cannot show video before
        // surfaceCreated has run.
        mSF.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder.getSurface();
                surfaceHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        initSeekBar();
        // Announces which device's history is open by sending the first device's serial with the
        // historical list action.
        Intent shareIntent = new Intent(DoorbellApplication.historicalListAction);
        shareIntent.putExtra("sn", this.devices.get(0).getSn());
        sendBroadcast(shareIntent);
    }

    /**
     * Deletes everything in the temp folder, so downloaded temp copies last only while this screen
     * exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(deviceDeletedReceiver);
        } catch(Exception e) {}

        if (new File(AppUtils.getExternalCachePath(this) + ApiClient.TEMP_DIR)
                .exists()) {
            AppUtils.deleteDirectoryContents(AppUtils
                    .getExternalCachePath(HistoricalVideosForPlayAfterDownload.this) + ApiClient.TEMP_DIR);
        }
    }

    /**
     * Leaving the screen stops any running download, deletes its partial file and finishes the
     * activity, so returning always starts a new instance.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (dialog != null && dialog.isShowing()) {
            presenter.stopDownload();
            MediaFileUtils.deleteFile(MediaFileUtils.getTempFilePath(this, currentVideo));
            dialog.dismiss();
        }
        finish();
    }

    /**
     * The player is kept across a rotation while it is playing; in every other stop it is
     * released.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (player == null) {
            return;
        }
        if (this.isChangingConfigurations() && player.isPlaying()) {
            Log.d(">>>*HMS", "onStop: don't release MediaPlayer as screen is rotating & playing");
        } else {
            player.release();
            Log.d(">>>*HMS", "onStop: release MediaPlayer");
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
