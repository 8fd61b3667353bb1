/*
 * Runs a firmware upgrade screen for one device. onCreate reads the device, download URL and
 * versions from the intent. startUpgrade then either sends the upgrade command or, when the intent
 * says the upgrade is already running, only starts watching. A Handler polls the device every 5
 * seconds and the server every 10 seconds, while UpgradeReceiver turns start, progress and
 * device-state broadcasts into the download, unzip and install rows. The fields upgradeState,
 * progress, upgradeDone and upgradeFailed are shared by the handler, the receiver and the show
 * methods, and they decide which later events still count.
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
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.BaseActivity;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.util.ServerApi;
import com.ren68.rexing.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OTAUpgrade extends BaseActivity
{

    @BindView(R.id.activity_title)
    TextView mTitle;
    @BindView(R.id.new_version_info)
    TextView mNewVersionInfo;
    @BindView(R.id.btn_right)
    ImageButton mRight;
    @BindView(R.id.ota_upgrade_result_img)
    ImageView mImgResult;
    @BindView(R.id.ota_upgrade_btn)
    Button mBtn;

     /**
      * Both branches call finish, so the button closes the screen after success and after failure
      * alike.
      */
     @OnClick(R.id.ota_upgrade_btn) void UpgradeBtnClick()
    {
        if(upgradeDone)
            finish();
        else
            finish();
    }

    @BindView(R.id.ota_upgrade_status_top)
    TextView mStatusTop;
    @BindView(R.id.ota_upgrade_status_tips)
    TextView mRelaDownload;
    @BindView(R.id.ota_upgrade_download_pro)
    ProgressBar mProgressBarDownload;
    @BindView(R.id.ota_upgrade_download_result)
    ImageView mImgDownloadResult;
    @BindView(R.id.ota_upgrade_download_tv)
    TextView mTVDownload;

    @BindView(R.id.ota_upgrade_status_unzip)
    RelativeLayout mRelaUnzip;
    @BindView(R.id.ota_upgrade_unzip_pro)
    ProgressBar mProgressBarUnzip;
    @BindView(R.id.ota_upgrade_unzip_result)
    ImageView mImgUnzipResult;
    @BindView(R.id.ota_upgrade_unzip_tv)
    TextView mTVUnzip;

    @BindView(R.id.ota_upgrade_status_update)
    RelativeLayout mRelaUpdate;
    @BindView(R.id.ota_upgrade_update_pro)
    ProgressBar mProgressBarUpdate;
    @BindView(R.id.ota_upgrade_update_result)
    ImageView mImgUpdateResult;
    @BindView(R.id.ota_upgrade_update_tv)
    TextView mTVUpdate;
    @BindView(R.id.doorbell_big)
    ImageView mDeviceBig;

    @BindView(R.id.ota_upgrade_complete_views)
    RelativeLayout mUpgradeCompleteViews;
    @BindView(R.id.ota_upgrade_step_views)
    RelativeLayout mUpgradeStepViews;

    /**
     * It is built as an activity field on the main thread, so the no-argument constructor ties it
     * to the main looper and handleMessage may touch views. Message 16 reschedules itself every 5
     * seconds and message 17 every 10 seconds until they are removed.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // polls the device for its upgrade progress every 5 seconds
                case 16:
                    DeviceApi.queryUpgradeProgress(device.getUdid());
                    handler.sendEmptyMessageDelayed(16, 5000);
                    break;
                // asks the server whether a firmware version is still pending
                case 17:
                    // Only a reply with resultCode 0 moves on. If its content still has
                    // firmware_ver, the check repeats in 10 seconds; no content, or content
                    // without that key, ends in runUpgradeDone. Any other resultCode, a missing
                    // resultCode or unparsable JSON schedules nothing, so the server check stops
                    // there while message 16 goes on polling.
                    ServerApi.getUpgradeInfo(OTAUpgrade.this, device.getUdid(), new ServerApi.ResultCallback()
                    {
                        @Override
                        public void onResult(int result, Object object)
                        {
                            try {
                                JSONObject jsonObject = new JSONObject(object.toString());
                                System.out.println(">>>>>>>>>>jsonObject=" + jsonObject);
                                // Once failed, or once the screen is gone, the reply is dropped: no
                                // further poll is scheduled and the screen is never switched to done.
                                if(upgradeFailed || isDestroyed())
                                    return;
                                if(jsonObject.has("resultCode"))
                                {
                                    int resultCode = jsonObject.getInt("resultCode");
                                    if(resultCode == 0)
                                    {
                                        if(jsonObject.has("content")) {
                                            JSONObject content = jsonObject.getJSONObject("content");
                                            if(content.has("firmware_ver"))
                                            {
                                                handler.sendEmptyMessageDelayed(17, 10000);
                                            }else
                                                runUpgradeDone();
                                        }
                                        else
                                            runUpgradeDone();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * This is the end state for failure. It clears upgradeDone and sets upgradeFailed, which makes
     * later server replies and device-state broadcasts return early. It cancels both polls, then
     * shows the error image and a Back button.
     */
    private void showUpgradeFailed()
    {
        upgradeDone = false;
        upgradeFailed = true;
        handler.removeMessages(16);
        handler.removeMessages(17);
        mStatusTop.setText(R.string.ota_install_failed);
        mImgResult.setImageResource(R.mipmap.upgrade_err);
        mImgResult.setVisibility(View.VISIBLE);

        mBtn.setVisibility(View.VISIBLE);
        mBtn.setText(R.string.back);
    }

    private void showDownloadDone()
    {
        mTVDownload.setText(R.string.ota_downlaod_done);
        mProgressBarDownload.setVisibility(View.INVISIBLE);
        mImgDownloadResult.setVisibility(View.VISIBLE);
    }

    private void showUnzipDone()
    {
        mRelaUnzip.setVisibility(View.VISIBLE);
        mProgressBarUnzip.setVisibility(View.INVISIBLE);
        mImgUnzipResult.setVisibility(View.VISIBLE);
        mTVUnzip.setText(R.string.ota_uncompression_done);
    }

    /**
     * Announces completion to the rest of the app through upgradeDoneAction with the udid and
     * cancels both polls. It then marks download, unzip and install as finished, whatever step
     * states were reported before.
     */
    private void showUpgradeDone()
    {
        upgradeDone = true;

        Intent intent = new Intent();
        intent.putExtra("udid", device.getUdid());
        intent.setAction(DoorbellApplication.upgradeDoneAction);
        sendBroadcast(intent);

        handler.removeMessages(16);
        handler.removeMessages(17);
        showDownloadDone();
        showUnzipDone();
        mRelaUpdate.setVisibility(View.VISIBLE);
        mTVUpdate.setText(R.string.update_done);
        mImgUpdateResult.setVisibility(View.VISIBLE);

        mUpgradeCompleteViews.setVisibility(View.VISIBLE);
    }

    /**
     * started comes from the extra_upgrade_state extra. upgradeState is reset to 0 first, so the
     * exit check below and the device-state receiver treat the device as not yet reporting.
     * Nothing is sent or scheduled unless the udid, URL, stored session_id and both version
     * strings are present; onCreate accepts either version extra alone, but both must be non-empty
     * here.
     */
    private void startUpgrade(boolean started)
    {
        upgradeState = 0;
        String sessionId = PrefsStore.getPrefString(OTAUpgrade.this, "session_id", "");
        if(device.getUdid() == null || TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(sessionId)
                || TextUtils.isEmpty(mcuVersion) || TextUtils.isEmpty(firmwareVersion))
            return;

        // An upgrade already in progress needs no command, so both polls fire after 1 ms.
        if(started)
        {
            handler.sendEmptyMessageDelayed(16, 1);
            handler.sendEmptyMessageDelayed(17, 1);
            showDownloading();
            Toast.makeText(this, "device is upgrading ...", Toast.LENGTH_LONG).show();
        }
        else
        {
            // On a fresh start the command carries "firmware" and "1.0.0" with the intent values.
            // The first device poll is delayed to 5 seconds and the first server check to 10
            // seconds.
            DeviceApi.sendUpgradeCommand(device.getUdid(), "firmware", "1.0.0", downloadUrl, sessionId, mcuVersion, firmwareVersion);
            handler.sendEmptyMessageDelayed(16, 5000);
            handler.sendEmptyMessageDelayed(17, 10000);

            // leave the screen if the device has not reported any progress after 25 seconds
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    if (upgradeState == 0 && !upgradeDone) {
                        finish();
                    }
                }
            }, 25*1000);
        }
    }

    /**
     * The same instance is registered in registerReceivers and unregistered in onDestroy.
     */
    UpgradeReceiver receiver6 = new UpgradeReceiver();

    /**
     * Highest step state the device has reported, where 0 means none yet. Apart from the reset in
     * startUpgrade it only rises, because lower states are ignored.
     */
    int upgradeState = 0;
    /**
     * Set when the low-power dialog appears; it then blocks later start broadcasts and a second
     * dialog.
     */
    boolean lowPowerShown = false;
    /**
     * Latches true at the first state above 5 other than 19, and after that progress is pinned at
     * 100.
     */
    boolean upgradeStarted = false;

    class UpgradeReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each of the three actions is matched against this screen's device udid before it
            // changes anything.
            if(DoorbellApplication.upgradeStartAction.equals(intent.getAction()))
            {
                if (lowPowerShown) return;
                String receiver_device_id = intent.getStringExtra("udid");
                if("".equals(receiver_device_id)) return;

                // A matching start broadcast reports state 1 to the server and resets the download
                // row.
                if(receiver_device_id.equals(device.getUdid()))
                {
                    ServerApi.reportUpgradeState(OTAUpgrade.this, device, 1);
                    showDownloading();
                }
            }
            else if(DoorbellApplication.upgradeProgressAction.equals(intent.getAction()))
            {
                // A broadcast without err_no reads as -1 and counts as failure, unless it names
                // another device.
                int errno = intent.getIntExtra("err_no", -1);
                String failedDeviceId = intent.getStringExtra("udid");
                // Failure needs a negative err_no, no success yet, and either no udid or this
                // device's udid. Any other broadcast is read as a state update.
                if(errno < 0 && !upgradeDone && (failedDeviceId == null || failedDeviceId.equals(device.getUdid())))
                {
                    showUpgradeFailed();
                }else
                {
                    String receiver_device_id = intent.getStringExtra("udid");
                    if("".equals(receiver_device_id)) return;

                    if(receiver_device_id.equals(device.getUdid()))
                    {
                        // A missing state defaults to 3, the downloading case, and a missing
                        // progress defaults to 0.
                        int state = intent.getIntExtra("state", 3);
                        int pro = intent.getIntExtra("progress", 0);
                        // progress only grows, so a late lower percentage cannot move the shown
                        // value back.
                        if(pro > progress)
                            progress = pro;
                        // States that arrive out of order are dropped. With upgradeState at 8, a
                        // late state 3 returns here and the unzip row stays.
                        if(state < upgradeState)
                            return;
                        upgradeState = state;
                        // Example: state 3 with progress 40 shows the downloading text with 40%; a
                        // later state 8 latches upgradeStarted and sets progress to 100. State 19
                        // never latches.
                        if(upgradeState > 5 && upgradeState != 19)
                            upgradeStarted = true;
                        if(upgradeStarted)
                            progress = 100;
                        // Cases 5, 10, 11 and 14 end in showUpgradeFailed, and 16 and 18 end in
                        // runUpgradeDone. Cases 3, 8, 12 and 13 only advance the step rows, and
                        // other values change nothing on screen.
                        switch (state)
                        {
                            case 3:
                                mTVDownload.setText(getResources().getString(R.string.firmware_downloading) + progress + "%");
                                break;
                            case 5:
                                mTVDownload.setText(getResources().getString(R.string.ota_downlaod_failed));
                                showUpgradeFailed();
                                break;
                            case 8:
                                showDownloadDone();
                                mRelaUnzip.setVisibility(View.VISIBLE);
                                mTVUnzip.setText(R.string.uncompression);
                                break;
                            case 11:
                            case 14:
                                showDownloadDone();
                                showUnzipDone();
                                showUpgradeFailed();
                                break;
                            case 10:
                                showDownloadDone();
                                mTVUnzip.setText(R.string.uncompression_failed);
                                mImgUnzipResult.setImageResource(R.mipmap.upgrade_err);
                                showUpgradeFailed();
                                break;
                            case 12:
                            case 13:
                                showDownloadDone();
                                showUnzipDone();
                                mRelaUpdate.setVisibility(View.VISIBLE);
                                mTVUpdate.setText(R.string.installing);
                                break;
                            case 16:
                            case 18:
                                runUpgradeDone();
                                break;
                            // battery too low for the upgrade
                            case 19:
                                if(lowPowerShown)
                                    return;
                                lowPowerShown = true;
                                // Reports state 0 to the server, then shows a dialog that touching
                                // outside cannot close; its OK button closes the screen.
                                // ACTION_DEVICE_UPDATE_ERROR is broadcast to any other listeners.
                                ServerApi.reportUpgradeState(OTAUpgrade.this, device, 0);
                                final AlertDialog alertDialog = new AlertDialog.Builder(OTAUpgrade.this).create();
                                alertDialog.setMessage(getResources().getString(R.string.ota_low_power));
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, OTAUpgrade.this.getString(R.string.OK), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        alertDialog.dismiss();
                                        finish();
                                    }
                                });
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.show();
                                OTAUpgrade.this.sendBroadcast(new Intent("ACTION_DEVICE_UPDATE_ERROR"));
                                break;
                        }
                    }
                }
            }else if(intent.getAction().equals(DoorbellApplication.deviceStateAction))
            {
                // Device-state lists are ignored once the upgrade has failed.
                if(upgradeFailed)
                    return;
                ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
                if(devices == null || devices.size() <= 0)
                    return;
                for(int i = 0; i < devices.size(); i ++)
                {
                    Device d = devices.get(i);
                    if(d.getUdid().equals(device.getUdid()))
                    {
                        device.setStatus(d.getStatus());
                        // Status 2, with no step reported and no success yet, restarts the upgrade
                        // when all the fields startUpgrade checks are present.
                        if(device.getStatus() == 2
                                && upgradeState == 0 && !upgradeDone)
                        {
                            String sessionId = PrefsStore.getPrefString(OTAUpgrade.this, "session_id", "");
                            if(device.getUdid() != null && !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(sessionId)
                                    && !TextUtils.isEmpty(mcuVersion) && !TextUtils.isEmpty(firmwareVersion))
                            {
                                // This clears all pending handler work, including the 25-second
                                // exit check posted by startUpgrade, before the command is resent
                                // and both polls are rescheduled.
                                handler.removeCallbacksAndMessages(null);
                                DeviceApi.sendUpgradeCommand(device.getUdid(), "firmware", "1.0.0", downloadUrl, sessionId, mcuVersion, firmwareVersion);
                                handler.sendEmptyMessageDelayed(16, 5000);
                                handler.sendEmptyMessageDelayed(17, 10000);
                            }
                        }
                        // Reached only after showUpgradeDone has run and some step was reported.
                        // Status 2 then replaces the step rows with the final success view and
                        // title.
                        if(device.getStatus() == 2
                                && upgradeState > 0 && upgradeDone)
                        {
                            upgradeDone = true;
                            mTVUpdate.setText(R.string.ota_install_done);
                            mImgUpdateResult.setVisibility(View.VISIBLE);

                            mImgResult.setVisibility(View.VISIBLE);
                            mBtn.setVisibility(View.VISIBLE);

                            mUpgradeStepViews.setVisibility(View.GONE);

                            mStatusTop.setText(R.string.update_done);
                            mStatusTop.setTextColor(getResources().getColor(R.color.blue));
                            mTitle.setText(R.string.update_success);
                            return;
                        }
                        // The first matching device ends the scan.
                        return;
                    }
                }
            }
        }
    }

    void registerReceivers()
    {
        // One filter covers all three actions the receiver handles.
        IntentFilter infilter = new IntentFilter();
        infilter.addAction(DoorbellApplication.upgradeStartAction);
        infilter.addAction(DoorbellApplication.deviceStateAction);
        infilter.addAction(DoorbellApplication.upgradeProgressAction);
        registerReceiver(receiver6, infilter);
    }

    /**
     * Percentage shown after the downloading text; showDownloading resets it.
     */
    int progress = 0;
    /**
     * upgradeDone is set only by showUpgradeDone and cleared by showDownloading and
     * showUpgradeFailed. upgradeFailed is set only by showUpgradeFailed and is never cleared, so a
     * failure is final for this screen.
     */
    boolean upgradeDone = false;
    boolean upgradeFailed = false;

    /**
     * Used for a fresh start broadcast and for an upgrade that is already running. It clears
     * upgradeDone and restarts progress at 0.
     */
    private void showDownloading()
    {
        upgradeDone = false;
        progress = 0;

        mRelaDownload.setVisibility(View.VISIBLE);
        mTVDownload.setText(R.string.firmware_downloading);
    }

    /**
     * Posts showUpgradeDone to the main thread, so server callbacks and the receiver can both call
     * it.
     */
    private void runUpgradeDone()
    {
        runOnUiThread(() -> showUpgradeDone());
    }

    @OnClick(R.id.btn_left) void onBackClick()
    {
        finish();
    }

    Device device;
    String downloadUrl, mcuVersion, firmwareVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_ota_upgrade);
        ButterKnife.bind(this);

        mRight.setVisibility(View.INVISIBLE);
        mTitle.setText(R.string.firmware_update);

        // Setup runs only when the intent has at least one version extra plus the URL, device and
        // extra_upgrade_state. Otherwise device stays null and the views keep their layout
        // defaults, but the receivers are still registered.
        Intent i = getIntent();
        if((i.hasExtra("MCU_VER_EXTRA")
                || i.hasExtra("FIRMWARE_VER_EXTRA"))
                && i.hasExtra("DOWNLOAD_URL_EXTRA")
                && i.hasExtra("DEVICE_EXTRA")
                && i.hasExtra("extra_upgrade_state"))
        {
            mcuVersion = i.getStringExtra("MCU_VER_EXTRA");
            firmwareVersion = i.getStringExtra("FIRMWARE_VER_EXTRA");
            downloadUrl = i.getStringExtra("DOWNLOAD_URL_EXTRA");
            device = i.getParcelableExtra("DEVICE_EXTRA");
            // This local boolean shadows the upgradeState field; it tells whether the upgrade is
            // already running.
            boolean upgradeState = i.getBooleanExtra("extra_upgrade_state", false);
            startUpgrade(upgradeState);

            // The device type's icon serves as both the placeholder and the error image while
            // Glide loads the device picture.
            RequestOptions options = new RequestOptions();
            options.placeholder(DoorbellApplication.getDeviceIconRes(device.getDeviceType(), true));
            options.error(DoorbellApplication.getDeviceIconRes(device.getDeviceType(), true));
            Glide.with(this)
            .load(device.getImageUrl())
            .apply(options)
            .into(mDeviceBig);
            mNewVersionInfo.setText(device.getName() + "(" + firmwareVersion + ")");
        }
        // devicesLoading stays true while this screen is open and is cleared again in onDestroy.
        DoorbellApplication.devicesLoading = true;
        registerReceivers();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        DoorbellApplication.devicesLoading = false;
        // Unregistering the receiver and removing both polls keeps broadcasts and poll messages
        // from reaching the views after destruction.
        unregisterReceiver(receiver6);
        handler.removeMessages(16);
        handler.removeMessages(17);
    }

}
