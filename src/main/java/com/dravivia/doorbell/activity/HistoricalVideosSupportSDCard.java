/*
 * Shows the recordings of the first device in the device list for one day, lets the user filter
 * them by type, pick a day from a month calendar, select and delete files, and open one for
 * playback. Requests go out through DeviceApi and their answers come back as broadcasts that
 * HistoryReceiver parses. Type 1 answers fill allFiles, which applyCategoryFilter sorts and copies
 * into displayedFiles, the list the adapter shows; type 0 closes the screen, and other types mark
 * days on the calendar. The first day list is requested only once the device reports status 2 or
 * connect mode 5, and that request starts a heartbeat repeating every 8 seconds until onDestroy.
 * Playing a file with no valid local copy first asks the server for an OSS endpoint and bucket,
 * and playback starts only when a matching broadcast arrives.
 */
package com.dravivia.doorbell.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.adapter.HistoryAdapter2;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.HistoryFile;
import com.dravivia.doorbell.model.VideoRecord;
import com.dravivia.doorbell.model.VideoType;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.MediaFileUtils;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.widget.BackExitProgressDialog;
import com.dravivia.doorbell.widget.ColorDividerDecoration;
import com.dravivia.doorbell.widget.SignCalendar;
import com.ren68.rexing.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's listener, so row taps from HistoryAdapter2 arrive in onSelect and
 * onDownload.
 */
public class HistoricalVideosSupportSDCard extends BaseActivity implements HistoryAdapter2.HistoryListener {
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.right_btn)
    ImageButton mRightBtn;
    @BindView(R.id.rl_category_views)
    RelativeLayout mCategoryViews;
    @BindView(R.id.action_category_views_all)
    RelativeLayout mActionViewsDevices;
    @BindView(R.id.img_devices_inditor)
    ImageView mImgDeviceInditor;
    @BindView(R.id.action_category_views_date)
    RelativeLayout mActionViewsDate;
    @BindView(R.id.img_date_inditor)
    ImageView mImgDateInditor;
    @BindView(R.id.txtViewForDevice)
    TextView textViewForDevice;
    @BindView(R.id.type_all)
    ImageButton mTypeAll;
    @BindView(R.id.type_all_line)
    View mTypeAllLine;
    @BindView(R.id.type_doorbell)
    ImageButton mTypeDoorbell;
    @BindView(R.id.type_doorbell_line)
    View mTypeDoorbellLine;
    @BindView(R.id.type_pir)
    ImageButton mTypePir;
    @BindView(R.id.type_pir_line)
    View mTypePirLine;
    @BindView(R.id.type_phone)
    ImageButton mTypePhone;
    @BindView(R.id.type_phone_line)
    View mTypePhoneLine;
    @BindView(R.id.rl_type_doorbell_views)
    RelativeLayout mTypeDoorbellViews;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.calendar_all)
    SignCalendar mCalendar;

    @BindView(R.id.calendar_date)
    TextView mCalendarDate;
    @BindView(R.id.rl_calendar_views)
    RelativeLayout mCalendarViews;
    @BindView(R.id.rl_edit_views)
    RelativeLayout mEditViews;
    @BindView(R.id.select_all)
    ImageButton mSelectAll;
    @BindView(R.id.text_date_title)
    TextView mDateTitle;

    /**
     * Shown when a list answer carries err_no -3; both closeActivity and the OK button set
     * isExiting while dismissing it, which makes onDestroy skip cancelFileList.
     */
    AlertDialog deviceBusyDialog;
    HistoryAdapter2 adapter;
    LinearLayoutManager layoutManager;
    /**
     * Registered in onCreate and unregistered in onDestroy; it is the only path by which device
     * answers reach this screen.
     */
    HistoryReceiver receiver3;
    HistoryFile selectedFile;
    /**
     * Kept as a field because a playback that waits for the OSS config is started later from the
     * receiver, which fills in endpoint and bucket on this same object.
     */
    VideoRecord playbackParams;
    boolean editMode = false;
    @SuppressLint("HandlerLeak")
    Handler pollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==17){
                DeviceApi.sendHeartbeat(PrefsStore.getPrefString(HistoricalVideosSupportSDCard.this,"login_username",""), devices.get(0).getSn());
                pollHandler.sendEmptyMessageDelayed(17,8000);
            }
        }
    };
    
    /**
     * Survives list reloads: each type 1 answer applies this same filter again, so the chosen tab
     * stays in effect.
     */
    private VideoType categoryFilter = VideoType.All;
    private Device selectedDevice = null;
    /**
     * year and month (1-based) are the month the calendar currently shows; day clicks outside it
     * are ignored, and day numbers from month answers are turned into full dates with them.
     */
    int year;
    int month;
    boolean listFilesSent = false;
    /**
     * allFiles holds every parsed file of the loaded day; displayedFiles is the filtered view and
     * is the same list object handed to the adapter, so it is cleared and refilled in place and
     * never replaced.
     */
    private List<HistoryFile> allFiles = new ArrayList<>();
    private List<HistoryFile> displayedFiles = new ArrayList<>();
    
    /**
     * Days with recordings in the shown month, as "yyyy-MM-dd" strings, handed to the calendar for
     * marking.
     */
    List<String> eventDates = new ArrayList<>();
    
    /**
     * fileNameFormat reads the 14-digit time built from a file name; displayFormat is the form
     * stored in each HistoryFile and parsed back by compareFilesByTime. Both use the default
     * locale.
     */
    SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The month list is fetched on the first calendar opening only; later months are fetched by
     * the month-change listener.
     */
    boolean calendarLoaded = false;
    /**
     * Set only when the server returns a non-empty endpoint and bucket; cloud download broadcasts
     * are ignored while it is unset, and it is cleared once a playback starts from one.
     */
    boolean waitingOssConfig = false;
    boolean isExiting = false;
    /**
     * Set just after starting the playback screen so that the onPause it causes does not close
     * this screen; onResume clears it again.
     */
    boolean returningFromPlayback=false;
    private List<Device> devices;
    boolean allSelected = false;
    /**
     * Filled by clickDelete and kept until the delete result arrives, so the same files can then
     * be removed from both lists.
     */
    List<HistoryFile> selectedFiles = new ArrayList<>();
    
    /**
     * "yyyy-MM-dd" day whose files are listed; today at start, then the last day clicked on the
     * calendar.
     */
    private String selectedDate;
    
    private void toggleEditMode() {
        // If list is empty, do nothing (avoid entering edit state)
        if (displayedFiles.size() > 0) {
            // Toggle edit mode
            editMode = !editMode;
            // Every loaded file gets the mode, not only the displayed ones, so files brought back
            // by a later filter show the same state.
            for(HistoryFile file:this.allFiles){
                file.setSelectMode(editMode);
            }
            adapter.setSelectMode(editMode);
            adapter.notifyDataSetChanged();
            if (editMode) {
                // Enter edit mode
                mEditViews.setVisibility(View.VISIBLE);
                mRightBtn.setImageResource(R.mipmap.select_cancel);
            } else {
                // Exit edit mode
                mRightBtn.setImageResource(R.mipmap.select_sel);
                mEditViews.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the back key, on onPause when not going to playback, on the finish broadcast and
     * when no SD card is reported. isExiting is set only if the busy dialog was open, so only then
     * does onDestroy skip cancelFileList.
     */
    private void closeActivity() {
        if(BackExitProgressDialog.isDialogShowing()){
            BackExitProgressDialog.dismissDialog();
        }
        if(deviceBusyDialog!=null&&deviceBusyDialog.isShowing()){
            deviceBusyDialog.dismiss();
            isExiting = true;
        }
        finish();
    }

    /**
     * Builds a GET of the API base URL, the session id, then fileName and tempUrl as path
     * segments; onSelect passes the device udid as tempUrl, so name "f.mp4" and udid "A1" give
     * base + session + "/f.mp4/A1". The callback runs on an OkHttp thread. A non-zero resultCode,
     * an empty endpoint or bucket, or bad JSON ends silently with no playback.
     */
    private void requestOssConfig(String tempUrl, final String fileName) {
        String token = PrefsStore.getPrefString(this, "session_id", "");
        String path = String.format("%s%s/%s/%s", ApiClient.apiBaseUrl, token, fileName, tempUrl);
        Request request = ApiClient.newRequestBuilder().url(path).get().build();
        // The session id is part of the path, so it is masked in the log
        AppLog.logWarning(">>>*", "request:path" + String.format("%s***/%s/%s", ApiClient.apiBaseUrl, fileName, tempUrl));
        ApiClient.getClient(this).newCall(request).enqueue(new okhttp3.Callback() {
            // A failed request shows a network error, and no playback follows.
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(HistoricalVideosSupportSDCard.this, R.string.net_error, Toast.LENGTH_LONG).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body can be read only once, so it is kept as a string for parsing.
                String str = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(str);
                    AppLog.logWarning(">>>:*", "onResponse: jsonObject" + jsonObject.toString());
                    if (jsonObject.getInt("resultCode") == 0) {
                        JSONObject jsonObj = jsonObject.getJSONObject("content");
                        JSONObject ossObject = jsonObj.getJSONObject("oss_config");
                        String endpoint = ossObject.getString("endpoint");
                        String bucket = ossObject.getString("bucket");
                        if (!TextUtils.isEmpty(endpoint) && !TextUtils.isEmpty(bucket)) {
                            // The current time in yyyyMMddHHmmss form goes to saveOssConfig along
                            // with the udid, file name, endpoint and bucket.
                            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                            DeviceApi.saveOssConfig(tempUrl, fileName, endpoint, bucket, time);
                            // Set from the network thread; the cloud download broadcast checks it
                            // on the main thread before starting playback.
                            waitingOssConfig = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    
    /**
     * Builds a "yyyy-MM" key from the shown month, e.g. month 3 gives "-03" and month 11 gives
     * "-11". Old marks are cleared first so only the new month's answer marks days. The same call
     * with a "yyyy-MM-dd" key fetches a day's files; the answer's type field decides how the
     * receiver treats it.
     */
    private void requestMonthList() {
        String data = year + "-";
        if (month < 10) {
            data += ("0" + month);
        } else {
            data += month;
        }
        eventDates.clear();
        mCalendar.clearExpireStatus();
        DeviceApi.requestFileList(devices.get(0).getSn(), 0, 10, 0, data);
    }
    
    private void setCalendarListeners() {
        // The lambda parameters shadow the year and month fields; the handlers below decide which
        // values are stored.
        mCalendar.setOnCalendarClickListener((year, month, date) -> {
            onCalendarDateClicked(year, month, date);
        });
        mCalendar.setOnCalendarDateChangedListener((year, month) -> {
            onCalendarMonthChanged(year, month);
        });
    }
    
    /**
     * Must run before any list answer arrives, since the receiver uses the adapter. The adapter is
     * given displayedFiles itself and a flag computed from the first device's firmware version and
     * model. selectedDate and the calendar month start at today.
     */
    private void initViews() {
        adapter = new HistoryAdapter2(this, this.devices.get(0), displayedFiles, this,
                DoorbellApplication.isVersionAtLeast(this.devices.get(0).getFirmwareVersion(),this.devices.get(0).getModel()));
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ColorDividerDecoration(this, R.color.gray_divider, 1));
        mRecyclerView.setAdapter(this.adapter);
        Calendar calendar = Calendar.getInstance();
        selectedDate = calendar.get(Calendar.YEAR) + "";
        // Calendar.MONTH counts from 0, hence the +1: March gives 2 + 1 = 3, written "-03"; day 9
        // is written "-09" and day 21 "-21".
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            selectedDate += ("-0" + month);
        } else {
            selectedDate += ("-" + month);
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            selectedDate += ("-0" + day);
        } else {
            selectedDate += ("-" + day);
        }
        year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        mDateTitle.setText(selectedDate);
        updateCalendarDateText();
        setCalendarListeners();
        // The select button exists only for devices that report history, and the doorbell tab is
        // hidden on non-standard models.
        mRightBtn.setVisibility(devices.get(0).hasHistory() ? View.VISIBLE : View.GONE);
        if (!DoorbellApplication.isStandardModel(devices.get(0).getModel())) {
            mTypeDoorbellViews.setVisibility(View.GONE);
        }
    }
    
    /**
     * The date arrives as "yyyy-MM-dd" and is stored before the check. Only a day in the loaded
     * month starts a request: with this.month 3, a click on "…-04-02" gives month_file 4 and
     * nothing is requested. Both lists are emptied before the request so the answer replaces the
     * old day.
     */
    private void onCalendarDateClicked(int year, int month, String date) {
        selectedDate = date;
        String[] items = date.split("-");
        int month_file = Integer.parseInt(items[1]);
        int year_file = Integer.parseInt(items[0]);
        if (month_file == this.month && year_file == this.year) {
            mDateTitle.setText(selectedDate);
            mCalendarViews.setVisibility(View.GONE);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
            allFiles.clear();
            this.displayedFiles.clear();
            BackExitProgressDialog.showBackExitProgress(HistoricalVideosSupportSDCard.this, 0);
            DeviceApi.requestFileList(this.devices.get(0).getSn(), 0, 10, 0, selectedDate);
        }
    }
    
    /**
     * Stores the new month first, because requestMonthList and updateCalendarDateText both read
     * the fields.
     */
    private void onCalendarMonthChanged(int year, int month) {
        this.year = year;
        this.month = month;
        BackExitProgressDialog.showBackExitProgress(this, 0);
        requestMonthList();
        updateCalendarDateText();
    }
    
    /**
     * Comparator for applyCategoryFilter; both times must be in displayFormat.
     */
    private int compareFilesByTime(HistoryFile a, HistoryFile b) {
        try {
            Date date1 = displayFormat.parse(a.getTime());
            Date date2 = displayFormat.parse(b.getTime());
            // Sorts newest first. Equal times compare as 0, and an unparsable time is
            // ordered as if it were newer.
            return date2.compareTo(date1);
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Sets isExiting before finishing so that onDestroy does not send cancelFileList.
     */
    private void onBusyDialogOk(DialogInterface dialog, int which) {
        deviceBusyDialog.dismiss();
        isExiting = true;
        finish();
    }
    
    private void registerReceivers3() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DoorbellApplication.listFilesAction);
        filter.addAction(DoorbellApplication.cloudFileDownloadAction);
        filter.addAction("ACTION_FINISH_ACTIVITY");
        filter.addAction(DoorbellApplication.deviceStateAction);
        filter.addAction(DoorbellApplication.deleteFileResultAction);
        // Registered as not exported, so broadcasts from other apps don't reach the receiver.
        ContextCompat.registerReceiver(this, receiver3, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    
    /**
     * Called from onCreate and from every matching device state broadcast; synchronized keeps the
     * check and the setting of listFilesSent together.
     */
    private synchronized void requestListIfReady() {
        AppLog.logInfo(">>>>>>>>>>>>>:", "hasSendListFiles=" + listFilesSent);
        // Status 2 or connect mode 5 requests the list only once, while listFilesSent is unset.
        // That request also starts the single heartbeat loop with message 17.
        if ((this.devices.get(0).getStatus() == 2
                || this.devices.get(0).getConnectMode() == 5) && !listFilesSent) {
            AppLog.logInfo(">>>>>>>>>>>>>:", "hasSendListFiles=" + listFilesSent);
            DeviceApi.requestFileList(this.devices.get(0).getSn(), 0, 10, 0, selectedDate);
            DeviceApi.sendHeartbeat(PrefsStore.getPrefString(this,"login_username",""), devices.get(0).getSn());
            listFilesSent = true;
            pollHandler.sendEmptyMessageDelayed(17,8000);
        }
    }
    
    /**
     * Shows the calendar month as "yyyy-MM", padding months below 10 with a zero.
     */
    private void updateCalendarDateText() {
        if (month < 10) {
            mCalendarDate.setText(year + "-0" + month);
        } else {
            mCalendarDate.setText(year + "-" + month);
        }
    }
    
    /**
     * Sorts allFiles in place newest first, then rebuilds displayedFiles. All keeps every file and
     * the three types keep only files of that type; when selectedDevice is set, only files whose
     * udid equals its serial pass. Example: a PIR file at 10:00 and a Doorbell file at 11:00 under
     * the PIR filter leave only the PIR file. With no files the list ends empty and the adapter is
     * still notified.
     */
    private void applyCategoryFilter(VideoType type) {
        Collections.sort(this.allFiles, (a, b) -> compareFilesByTime(a, b));
        this.displayedFiles.clear();
        if (this.allFiles != null && this.allFiles.size() > 0) {
            for (HistoryFile hf : this.allFiles) {
                switch (type) {
                    case All:
                        if (this.selectedDevice != null) {
                            if (hf.getUdid().equals(this.selectedDevice.getSn())) {
                                this.displayedFiles.add(hf);
                            }
                        } else {
                            this.displayedFiles.add(hf);
                        }
                        break;
                    case PIR:
                    case Phone:
                    case Doorbell:
                        if (this.selectedDevice != null) {
                            if (hf.getUdid().equals(this.selectedDevice.getSn())) {
                                if (hf.getType() == type) {
                                    this.displayedFiles.add(hf);
                                }
                            }
                        } else {
                            if (hf.getType() == type) {
                                this.displayedFiles.add(hf);
                            }
                        }
                        break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
    
    private void showDeviceBusyDialog() {
    
        // A new dialog is built only when none is showing, so repeated -3 answers don't stack
        // dialogs. Touching outside dismisses it without leaving the screen.
        if (deviceBusyDialog == null || !deviceBusyDialog.isShowing()) {
            deviceBusyDialog = new AlertDialog.Builder(this).create();
            deviceBusyDialog.setMessage(getString(R.string.device_busy));
            deviceBusyDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
                    (dialogInterface, i) -> onBusyDialogOk(dialogInterface, i));
            deviceBusyDialog.setCanceledOnTouchOutside(true);
            deviceBusyDialog.show();
        }
    }
    
    /**
     * Finishes without touching the dialogs or isExiting, so onDestroy sends cancelFileList.
     */
    @OnClick({R.id.back})
    void back() {
        finish();
    }
    
    // Highlight the chosen category tab and filter the list by it
    void selectCategory(int categoryId) {
        // Every tab is reset to its plain look first, and the switch then highlights one; an id
        // the switch doesn't know leaves all tabs plain and reapplies the previous filter.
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
        switch (categoryId) {
            case R.id.type_all:
                mTypeAll.setBackgroundColor(getResources().getColor(R.color.his_checked_bg));
                mTypeAll.setImageResource(R.mipmap.his_type_all_check);
                mTypeAllLine.setVisibility(View.VISIBLE);
                categoryFilter = VideoType.All;
                break;
            case R.id.type_doorbell:
                mTypeDoorbell.setBackgroundColor(getResources().getColor(R.color.his_checked_bg));
                mTypeDoorbell.setImageResource(R.mipmap.his_type_doorbell_check);
                mTypeDoorbellLine.setVisibility(View.VISIBLE);
                categoryFilter = VideoType.Doorbell;
                break;
            case R.id.type_pir:
                mTypePir.setBackgroundColor(getResources().getColor(R.color.his_checked_bg));
                mTypePir.setImageResource(R.mipmap.his_type_pir_check);
                mTypePirLine.setVisibility(View.VISIBLE);
                categoryFilter = VideoType.PIR;
                break;
            case R.id.type_phone:
                mTypePhone.setBackgroundColor(getResources().getColor(R.color.his_checked_bg));
                mTypePhone.setImageResource(R.mipmap.his_type_phone_check);
                mTypePhoneLine.setVisibility(View.VISIBLE);
                categoryFilter = VideoType.Phone;
                break;
        }
        applyCategoryFilter(categoryFilter);
        // Picking a category also closes the category panel.
        mCategoryViews.setVisibility(View.GONE);
    }
    
    @OnClick({R.id.type_all})
    void clickActionDevicesAll() {
        selectCategory(R.id.type_all);
    }
    
    @OnClick({R.id.type_doorbell})
    void clickActionDevicesDoor() {
        selectCategory(R.id.type_doorbell);
    }
    
    @OnClick({R.id.type_phone})
    void clickActionDevicesPhone() {
        selectCategory(R.id.type_phone);
    }
    
    @OnClick({R.id.type_pir})
    void clickActionDevicesPir() {
        selectCategory(R.id.type_pir);
    }
    
    /**
     * Toggles the calendar panel. Opening it closes the category panel, and the first opening also
     * fetches the month's marked days behind a progress dialog.
     */
    @OnClick({R.id.action_category_views_date})
    void clickActionViewsDate() {
        if (mCalendarViews.getVisibility() == View.VISIBLE) {
            mCalendarViews.setVisibility(View.GONE);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
        } else {
            mCalendarViews.setVisibility(View.VISIBLE);
            mCategoryViews.setVisibility(View.GONE);
            mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
            mImgDateInditor.setImageResource(R.mipmap.action_arrow_up);
            if (!calendarLoaded) {
                calendarLoaded = true;
                BackExitProgressDialog.showBackExitProgress(this, 0);
                requestMonthList();
            }
        }
    }
    
    /**
     * Collects checked files from displayedFiles only and sends their names as one JSON array; the
     * outcome arrives as a delete result broadcast. With nothing checked, only a hint toast is
     * shown.
     */
    @OnClick({R.id.delete})
    void clickDelete() {
        selectedFiles.clear();
        for(HistoryFile file:displayedFiles){
            if(file.isSelected()){
                selectedFiles.add(file);
            }
        }
        if (selectedFiles != null && selectedFiles.size() > 0) {
            BackExitProgressDialog.showBackExitProgress(this, R.string.loading);
            JSONArray filenames=new JSONArray();
            for(int ii=0;ii<selectedFiles.size();ii++){
                filenames.put(selectedFiles.get(ii).getFileName());
            }
            DeviceApi.deleteFiles(devices.get(0).getSn(),filenames);
        } else {
            Toast.makeText(this, R.string.message_delete_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips the select-all state and applies it to the displayed files only; files hidden by the
     * filter keep their marks.
     */
    @OnClick({R.id.select_all})
    void clickSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            mSelectAll.setImageResource(R.mipmap.his_all_check);
        } else {
            mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
        }
        for(HistoryFile file:displayedFiles){
            file.setSelected(allSelected);
        }
        adapter.notifyDataSetChanged();
    }
    
    @OnClick(R.id.right_btn)
    void clickSelectBtn() {
        toggleEditMode();
    }
    
    /**
     * Download taps from the adapter do nothing on this screen.
     */
    @Override
    public void onDownload(HistoryFile file) {
    }
    
    /**
     * In edit mode a tap selects that file and clears the mark on every other displayed file, so
     * taps keep one selection. Otherwise the tap builds playback parameters and either plays a
     * valid local copy at once or first asks for the OSS config.
     */
    @Override
    public void onSelect(HistoryFile file) {
        if (editMode) {
            file.setSelected(true);
            for(int ii=0;ii<displayedFiles.size();ii++){
                if(!displayedFiles.get(ii).equals(file)){
                    displayedFiles.get(ii).setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            selectedFile = file;
            playbackParams = new VideoRecord();
            playbackParams.setDeviceSn(selectedFile.getUdid());
            playbackParams.setBucket(selectedFile.getBucket());
            // The object key joins the udid and file name: udid "A1" and name "f.mp4" give
            // "download/A1/f.mp4".
            playbackParams.setObjectKey(String.format("download/%s/%s", selectedFile.getUdid(), selectedFile.getFileName()));
            playbackParams.setEndpoint(selectedFile.getEndpoint());
            playbackParams.setDuration(selectedFile.getDuration());
            playbackParams.setTime(selectedFile.getTime());
            playbackParams.setDeviceName(this.devices.get(0).getName());
            playbackParams.setSize(selectedFile.getSize());
            playbackParams.setType(selectedFile.getType());
            playbackParams.setToken("");
            String path = MediaFileUtils.getLocalPath(this, playbackParams);
            // A missing path or an invalid local file sends the request for the OSS config; the
            // receiver starts playback when the config comes back.
            if (!MediaFileUtils.hasContent(path) ||
                    !MediaFileUtils.isLocalFileValid(MediaFileUtils.getLocalPath(this, playbackParams), playbackParams)) {
                requestOssConfig(file.getUdid(), file.getFileName());
            } else {
                Intent intent = new Intent(HistoricalVideosSupportSDCard.this, HistoricalVideosSupportSDCardPlayback.class);
                intent.putExtra("extra_playback_his_msg", this.playbackParams);
                startActivity(intent);
                // Set after startActivity but before this screen's onPause runs, which keeps
                // onPause from closing it.
                returningFromPlayback=true;
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_historical_msgs_support_sd);
        ButterKnife.bind(this);
        
        Intent intent = getIntent();
        // Devices passed in the intent take precedence over the application's shared list; with
        // neither, the screen finishes before any view or receiver is set up.
        if (intent.hasExtra(DoorbellApplication.intentDevicesAction)) {
            devices = intent.getParcelableArrayListExtra(DoorbellApplication.intentDevicesAction);
        } else {
            devices = DoorbellApplication.devices;
        }
        if (devices == null || devices.size() == 0) {
            this.finish();
            return;
        }
        mTitle.setText(R.string.message_title);
        textViewForDevice.setText(devices.get(0).getName());
        // initViews runs before the receiver is registered, so the adapter exists when the first
        // answer arrives.
        initViews();
        receiver3 = new HistoryReceiver();
        registerReceivers3();
        // The progress dialog stays up until an answer dismisses it; if the device is not ready
        // yet, no request goes out until a state broadcast makes requestListIfReady send one.
        BackExitProgressDialog.showBackExitProgress(this, 0);
        requestListIfReady();
        // Announces that the history screen is open for this device serial.
        Intent broadcastHistory = new Intent(DoorbellApplication.historicalListAction);
        broadcastHistory.putExtra("sn", devices.get(0).getSn());
        sendBroadcast(broadcastHistory);
    }
    
    /**
     * Cancels a running file list unless the screen is leaving through the busy dialog, and stops
     * the heartbeat loop by removing every pending handler message.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isExiting && devices != null && devices.size() > 0) {
            DeviceApi.cancelFileList(devices.get(0).getSn());
        }
        // When onCreate returned early the receiver was never registered, and unregisterReceiver
        // then throws; the empty catch absorbs that.
        try {
            unregisterReceiver(receiver3);
        } catch (Exception e) {
        }
        pollHandler.removeCallbacksAndMessages(null);
    }
    
    /**
     * The back key is handled through closeActivity so open dialogs are dismissed first; returning
     * true keeps the default back handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Leaving for anything other than playback, such as switching apps, closes this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(!returningFromPlayback){
            closeActivity();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        returningFromPlayback=false;
    }
    
    /**
     * Tapping the calendar panel's background closes it and resets the arrow.
     */
    @OnClick({R.id.rl_calendar_views})
    void setCalendarGone() {
        mCalendarViews.setVisibility(View.GONE);
        mImgDateInditor.setImageResource(R.mipmap.action_arrow_down);
    }
    
    @OnClick({R.id.rl_category_views})
    void setCategoryGone() {
        mCategoryViews.setVisibility(View.GONE);
        mImgDeviceInditor.setImageResource(R.mipmap.action_arrow_down);
    }
    
    /**
     * Receives the broadcasts registered in registerReceivers3 on the main thread and updates the
     * lists, calendar and dialogs from them.
     */
    class HistoryReceiver extends BroadcastReceiver {
        
        private void showNoSdCardAndExit() {
            Toast.makeText(HistoricalVideosSupportSDCard.this, R.string.device_no_sdCard, Toast.LENGTH_LONG).show();
            closeActivity();
        }
        
        // Marks the days that have recordings on the calendar
        private void refreshEventMarks() {
            mCalendar.setExpireStatus(eventDates, R.mipmap.his_event_bg);
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // An err_no 0 list answer is split by type: 0 reports no SD card and closes the
            // screen, 1 carries a page of the day's files, and any other type carries day numbers
            // for the month. err_no -3 opens the busy dialog, and other codes are ignored. A
            // missing key or bad JSON throws and is only logged.
            if (DoorbellApplication.listFilesAction.equals(intent.getAction())) {
                String result = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        int resultCode = object.getInt("err_no");
                        if (resultCode == 0) {
                            String udid = object.getString("udid");
                            // These values are read but not kept; a missing key still throws and
                            // makes the whole answer count as failed.
                            object.getString("appid");
                            object.getInt("state");
                            object.getInt("mode");
                            int type = object.getInt("type");
                            
                            // The progress dialog is closed for every successful answer before its
                            // type is looked at.
                            BackExitProgressDialog.dismissDialog();
                            if (type == 0) {
                                runOnUiThread(()->showNoSdCardAndExit());
                            } else {
                                JSONArray files = object.getJSONArray("files");
                                if (files != null && files.length() > 0) {
                                    if (type == 1) {
                                        // Page 0 starts a fresh list and later pages append, so
                                        // after pages 0 and 1 allFiles holds both pages' files.
                                        int page = object.getInt("page");
                                        if (page == 0) {
                                            allFiles.clear();
                                        }
                                        for (int ii = 0; ii < files.length(); ii++) {
                                            JSONObject fileObject = files.getJSONObject(ii);
                                            String fileName = fileObject.getString("name");
                                            long size = fileObject.getLong("size");
                                            int duration = fileObject.getInt("du");
                                            HistoryFile file = new HistoryFile();
                                            file.setUdid(udid);
                                            file.setFileName(fileName);
                                            file.setSize(size);
                                            file.setDuration(duration);
                                            // File names are lower-cased, stripped of ".mp4" and
                                            // split on "_". Segments 0 and 1 together give the
                                            // yyyyMMddHHmmss time, segment 3 is the flag ("0"
                                            // means unflagged) and segment 4 is the type letter. A
                                            // name with fewer than five segments, or with a time
                                            // that won't parse, is left out of the list.
                                            String[] items = fileName.toLowerCase(Locale.US).replace(".mp4", "").split("_");
                                            if (items.length < 5) {
                                                continue;
                                            }
                                            String time = items[0] + items[1];
                                            // Segment 0 (yyyyMMdd) and segment 1 (HHmmss) join
                                            // into 14 digits; parsing with a ParsePosition returns
                                            // null on failure instead of throwing.
                                            Date date = fileNameFormat.parse(time, new ParsePosition(0));
                                            if (date == null) {
                                                continue;
                                            }
                                            displayFormat.format(date);
                                            file.setTime(displayFormat.format(date));
                                            if ("0".equals(items[3])) {
                                                file.setFlagged(false);
                                            } else {
                                                file.setFlagged(true);
                                            }
                                            // Letters p, w and k map to PIR, Phone and Doorbell;
                                            // any other letter drops the file.
                                            if ("p".equals(items[4])) {
                                                file.setType(VideoType.PIR);
                                            } else if ("w".equals(items[4])) {
                                                file.setType(VideoType.Phone);
                                            } else if ("k".equals(items[4])) {
                                                file.setType(VideoType.Doorbell);
                                            } else {
                                                continue;
                                            }
                                            allFiles.add(file);
                                        }
                                        // A new day list always leaves edit mode, clears
                                        // select-all and hides the edit bar, then reapplies the
                                        // current filter so the new files show.
                                        editMode = false;
                                        adapter.setSelectMode(false);
                                        allSelected = false;
                                        mSelectAll.setImageResource(R.mipmap.his_all_uncheck);
                                        mEditViews.setVisibility(View.GONE);
                                        mRightBtn.setImageResource(R.mipmap.select_sel);
                                        applyCategoryFilter(categoryFilter);
                                    } else {
                                        for (int ii = 0; ii < files.length(); ii++) {
                                            JSONObject obj = files.getJSONObject(ii);
                                            String day = obj.getString("name");
                                            if (TextUtils.isEmpty(day)) {
                                                continue;
                                            }
                                            // Day names become full dates in the shown month: day
                                            // "5" of month 3 gives "-03-05", day "15" gives
                                            // "-03-15".
                                            String data = year + "-";
                                            if (month < 10) {
                                                data += ("0" + month);
                                            } else {
                                                data += month;
                                            }
                                            if (day.length() == 1) {
                                                data += ("-0" + day);
                                            } else {
                                                data += ("-" + day);
                                            }
                                            eventDates.add(data);
                                            // The marks are refreshed after each day is added, so
                                            // the calendar ends with every day of the answer
                                            // marked.
                                            runOnUiThread(()->refreshEventMarks());
                                        }
                                    }
                                } else {
                                    // An empty day answer notifies the adapter, since a date click
                                    // emptied the lists, and shows a no-file toast; an empty month
                                    // answer changes nothing.
                                    if (type == 1) {
                                        adapter.notifyDataSetChanged();
                                        Toast.makeText(HistoricalVideosSupportSDCard.this, R.string.message_no_file, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            DoorbellApplication.lastDeviceSn = devices.get(0).getSn();
                        } else if (resultCode == -3) {
                            showDeviceBusyDialog();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (DoorbellApplication.cloudFileDownloadAction.equals(intent.getAction())) {
                // The progress dialog closes on every download broadcast, but playback starts only
                // while waitingOssConfig is set; the broadcast's endpoint and bucket overwrite
                // those on the parameters built by the last onSelect.
                BackExitProgressDialog.dismissDialog();
                String result = intent.getStringExtra("result");
                if (!TextUtils.isEmpty(result) && waitingOssConfig) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String endpoint = jsonObject.getString("endpoint");
                        String bucket = jsonObject.getString("bucket");
                        waitingOssConfig = false;
                        playbackParams.setEndpoint(endpoint);
                        playbackParams.setBucket(bucket);
                        Intent playIntent = new Intent(HistoricalVideosSupportSDCard.this, HistoricalVideosSupportSDCardPlayback.class);
                        playIntent.putExtra("extra_playback_his_msg", playbackParams);
                        startActivity(playIntent);
                        returningFromPlayback=true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else if ("ACTION_FINISH_ACTIVITY".equals(intent.getAction())) {
                closeActivity();
            } else if (intent.getAction().equals(DoorbellApplication.deviceStateAction)) {
                // Devices are matched by Device.equals; each match copies status and connect mode,
                // then requestListIfReady sends the first list request once the device reaches
                // status 2 or mode 5.
                List<Device> newStates = intent.getParcelableArrayListExtra("devices");
                if (newStates != null && newStates.size() > 0) {
                    for (int ii = 0; ii < newStates.size(); ii++) {
                        Device state = newStates.get(ii);
                        if (devices.contains(state)) {
                            int j = devices.indexOf(state);
                            devices.get(j).setStatus(state.getStatus());
                            devices.get(j).setConnectMode(state.getConnectMode());
                            requestListIfReady();
                        }
                    }
                }
            } else if (intent.getAction().equals(DoorbellApplication.deleteFileResultAction)){
                // A missing err_no reads as -1 and shows the error toast. On success the sent
                // files leave both lists and selectedFiles is emptied, while edit mode stays on.
                int errNo=intent.getIntExtra("err_no",-1);
                BackExitProgressDialog.dismissDialog();
                if(errNo==0){
                    displayedFiles.removeAll(selectedFiles);
                    allFiles.removeAll(selectedFiles);
                    adapter.notifyDataSetChanged();
                    selectedFiles.removeAll(selectedFiles);
                }else{
                    Toast.makeText(HistoricalVideosSupportSDCard.this,R.string.net_error,Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
