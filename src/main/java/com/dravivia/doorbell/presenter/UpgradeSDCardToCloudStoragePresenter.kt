/*
 * Runs a firmware upgrade for one device from an Activity and listens for the result. The
 * constructor registers a receiver for device-state and upgrade-start broadcasts. Device-state
 * broadcasts update mDevice's status and mode, and startUpgrade checks those values before it asks
 * DoorbellApi for upgrade info. A good reply is reported through DeviceApi and saved as JSON, and
 * the progress dialog stays open. When an upgrade-start broadcast for this device arrives, it
 * closes the dialog, broadcasts DEVICE_PROPERTIES_FINISH and finishes the Activity. Every failure
 * path dismisses the dialog and shows a toast.
 */
package com.dravivia.doorbell.presenter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.widget.Toast
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.command.DeviceApi
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.ren68.rexing.R
import app.device.request.DoorbellApi
import app.device.request.EventSink
import org.json.JSONObject

class UpgradeSDCardToCloudStoragePresenter(context : Activity, device: Device) {

    lateinit var mContext: Activity
    lateinit var mDevice: Device
    lateinit var stateReceiver: StateReceive

    /**
     * Registration happens during construction, so each instance needs exactly one
     * unregisterStateReceiver call, or the Activity leaks the receiver.
     */
    init {
        mContext = context
        mDevice = device
        stateReceiver = StateReceive()
        registerStateReceiver()
    }

    fun registerStateReceiver(){
        val filter = IntentFilter()
        filter.addAction(DoorbellApplication.deviceStateAction)
        filter.addAction(DoorbellApplication.upgradeStartAction)
        mContext.registerReceiver(stateReceiver,filter)
    }

    /**
     * Stores the details as one JSON string in DoorbellApplication.lastSsid, replacing any earlier
     * value, e.g. {"deviceSN":"A1","downloadUrl":"u","mcuVer":"2","firmwareVer":"3"}.
     */
    fun saveUpgradeInfo(deviceSN:String,downloadUrl:String,mcuVer:String,firmwareVer:String){
        val obj = JSONObject()
        obj.put("deviceSN", deviceSN)
        obj.put("downloadUrl",downloadUrl)
        obj.put("mcuVer",mcuVer)
        obj.put("firmwareVer",firmwareVer)
        DoorbellApplication.lastSsid = obj.toString()
    }

    /**
     * A second call makes Android throw, because the receiver is no longer registered by then.
     */
    fun unregisterStateReceiver(){
        if(stateReceiver!=null){
            mContext.unregisterReceiver(stateReceiver)
        }
    }

    fun startUpgrade(deviceSN:String) {

        // Goes ahead only when status is 2 and mode is 3, values that StateReceive keeps current;
        // e.g. status 2 with mode 1 shows the busy toast and sends no request.
        if(2 != mDevice.status || 3 != mDevice.mode) {
            var toast = Toast.makeText(mContext, R.string.device_busy, Toast.LENGTH_LONG)
            toast.show()
        } else {
            ProgressDialogManager.showProgress(mContext, R.string.loading)
            val api = DoorbellApi.getInstance()
            api.getUpgradeInfo(mContext, deviceSN, object : EventSink {
                override fun onEvent(eventID: Int, data: Any?) {
                    // An eventID of 0 means success, and any other value takes the failure path.
                    if (0 == eventID){
                        // 获取升级信息成功
                        try {
                            // A null or non-JSON payload, or a missing mcu_ver, firmware_ver or
                            // download_url key, throws here, and the catch below turns that into a
                            // failure.
                            val rspJson = data as JSONObject
                            if (rspJson.has("content")) {
                                val contentJson = rspJson.getJSONObject("content")
                                val mcu_version = contentJson.getString("mcu_ver")
                                val firmware_version = contentJson.getString("firmware_ver")
                                val downloadUrl = contentJson.getString("download_url")
                                val sessionId = PrefsStore.getPrefString(mContext, "session_id", "")
                                // The report and the save only happen when all three fields and
                                // the stored session id are non-empty. Otherwise the progress
                                // dialog is dismissed and the update-failed toast is shown.
                                if (!TextUtils.isEmpty(mcu_version) && !TextUtils.isEmpty(firmware_version)
                                        && !TextUtils.isEmpty(downloadUrl)
                                        && !TextUtils.isEmpty(sessionId)) {
                                    // The progress dialog stays open after this call and is
                                    // dismissed only when StateReceive gets an upgrade-start
                                    // broadcast for this serial number.
                                    DeviceApi.reportFirmwareUpgrade(mDevice.sn, "firmware", "1.0.0", downloadUrl,
                                            sessionId,mcu_version,firmware_version)
                                    saveUpgradeInfo(mDevice.sn,downloadUrl,mcu_version,firmware_version)
                                } else {
                                    showUpgradeFailed()
                                }

                            } else {
                                showUpgradeFailed()
                            }
                        }  catch (e:Exception){
                            showUpgradeFailed()
                        }
                    } else {
                        showUpgradeFailed()
                    }
                }
            })
        }
    }

    /** Dismisses the progress dialog and shows the update-failed toast, on the main thread. */
    private fun showUpgradeFailed() {
        mContext.runOnUiThread {
            ProgressDialogManager.dismissDialog()
            Toast.makeText(mContext, R.string.update_failed, Toast.LENGTH_LONG).show()
        }
    }

    inner class StateReceive : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            // Throws if the intent is null, and the next line throws if a device-state intent has
            // no devices extra.
            if (intent!!.action == DoorbellApplication.deviceStateAction){
                val deviceList = intent.getParcelableArrayListExtra<Device>("devices")!!
                var cmd = intent.getStringExtra("cmd")
                if (deviceList!=null && deviceList.size>0){
                    for (item in deviceList){
                        // Matches by Device.equals and copies only status and mode into mDevice;
                        // startUpgrade reads these on its next call.
                        if (mDevice==item){
                            mDevice.status = item.status
                            mDevice.mode = item.mode
                            AppLog.logInfo(">>>>>","mDevice.status="+mDevice.status+"--mDevice.mode="+mDevice.mode)
                        }
                    }
                }
            }else if (intent.action == DoorbellApplication.upgradeStartAction){
                val udid = intent.getStringExtra("udid")
                val ret = intent.getIntExtra("mode",0)
                // Broadcasts for other serial numbers are ignored. For this one, the dialog
                // closes, DEVICE_PROPERTIES_FINISH is broadcast and the Activity finishes.
                if (mDevice.sn.equals(udid)){
                    ProgressDialogManager.dismissDialog()
                    this@UpgradeSDCardToCloudStoragePresenter.mContext.runOnUiThread(object :Runnable{
                        override fun run() {

                            this@UpgradeSDCardToCloudStoragePresenter.mContext.sendBroadcast(Intent("DEVICE_PROPERTIES_FINISH"))
                            this@UpgradeSDCardToCloudStoragePresenter.mContext.finish()
                        }
                    })

                }
            }
        }

    }
}
