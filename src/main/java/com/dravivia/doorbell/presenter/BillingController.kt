/*
 * Resumes billing for an unconfirmed order that PayPresenter finds, handing it a Device that
 * carries only that order's serial number before initBilling runs. requestInfo passes straight
 * through to the shared DoorbellApi.
 */
package com.dravivia.doorbell.presenter

import android.app.Activity
import android.content.Context
import com.dravivia.doorbell.model.Device
import app.device.request.DoorbellApi
import app.device.request.EventSink

class BillingController {
    /**
     * Set only by startBilling, so reading it before that call throws.
     */
    lateinit var mBillingInAPPPresenter: PayPresenter

    fun startBilling(context: Activity){
        mBillingInAPPPresenter = PayPresenter()
        val purchaseInfo = mBillingInAPPPresenter.loadUnconfirmedOrder(context)
        if (purchaseInfo!=null){
            val mDevice = Device()
            mDevice.sn = purchaseInfo.deviceSN
            mBillingInAPPPresenter.setDevice(mDevice)
            mBillingInAPPPresenter.initBilling(context)
        }
    }

    fun requestInfo(context: Context, id:Int, requestCallBack: EventSink){
        val task = DoorbellApi.getInstance()
        task.getServiceInfo(context, id, requestCallBack)
    }
}
