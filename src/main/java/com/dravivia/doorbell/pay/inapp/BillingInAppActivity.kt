/*
 * Shows a screen listing purchasable in-app items and already-bought items awaiting use, and
 * starts a purchase when a purchasable row is tapped. onCreate builds a SkuAdapter over the shared
 * skuItems list, shows a loading dialog, reads the Device from the intent and starts a
 * PayPresenter with a SkuQueryCallback. That callback appends incoming rows to skuItems and posts
 * an adapter redraw to the UI thread; onServiceInfo fills a summary panel about the current
 * service. Tapping a row with store details marks only that row selected and passes its SkuDetails
 * to the presenter's billing flow.
 */
package com.dravivia.doorbell.pay.inapp

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.dravivia.doorbell.R.id
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.presenter.PayPresenter
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.widget.ColorDividerDecoration
import com.dravivia.doorbell.widget.PaymentProgressDialog
import com.ren68.rexing.R

class BillingInAppActivity : BaseActivity() {

    /**
     * Receives every to-be-used item from onQueueLoaded; the same items are also appended to
     * skuItems, which is what the adapter draws.
     */
    val skuToBeUsedList = mutableListOf<SkuToBeUsedItem>()
    lateinit var skuAdapter : SkuAdapter
    lateinit var presenter : PayPresenter
    lateinit var device : Device
    /**
     * Holds the SkuDetails of the last row tapped that had store details; it is handed to
     * launchBillingFlow.
     */
    var selectedSkuDetails : SkuDetails? = null
    /**
     * The adapter keeps a reference to this same list, so rows appear only after items are added
     * here and notifyDataSetChanged is called.
     */
    val skuItems: MutableList<InAppItem> = arrayListOf()
    lateinit var itemDecoration : RecyclerView.ItemDecoration
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val decorView: View = window.decorView
        // Assigning the flag replaces any other system UI flags on the decor view, leaving only
        // light status bar mode.
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option

        setContentView(R.layout.activity_billing_in_app)
        skuAdapter = SkuAdapter(skuItems, object : SkuAdapter.SkuClickListener{
            override fun onSkuSelected(skuDetailItem: SkuDetailItem) {
                // Rows without SkuDetails still show their defaultPrice but cannot start a
                // purchase; a toast is shown instead.
                if(skuDetailItem.skuDetails != null) {
                    selectedSkuDetails = skuDetailItem.skuDetails!!
                    // SkuDetailItem does not override equals, so == compares identity and exactly
                    // the tapped row ends up selected.
                    for (item in skuItems) {
                        if (item is SkuDetailItem) {
                            item.selected = item == skuDetailItem
                        }
                    }
                    // A full redraw is used because both the newly selected row and the previously
                    // selected one change background.
                    skuAdapter.notifyDataSetChanged()
                    presenter.launchBillingFlow(this@BillingInAppActivity, selectedSkuDetails)
                } else {
                    Toast.makeText(this@BillingInAppActivity, R.string.not_available_for_purchase, Toast.LENGTH_LONG).show()
                }
            }
        })
        val titleText = findViewById<TextView>(id.activity_title)
        titleText.text = getText(R.string.cloud_storage_service);
        itemDecoration = ColorDividerDecoration(this,  R.color.trans_color, 15)
        findViewById<RecyclerView>(id.recycle_view_to_be_used).setHasFixedSize(true)
        findViewById<RecyclerView>(id.recycle_view_to_be_used).addItemDecoration(itemDecoration);
        findViewById<RecyclerView>(id.recycle_view_to_be_used).adapter = skuAdapter
        findViewById<RecyclerView>(id.recycle_view_to_be_used).layoutManager = LinearLayoutManager(this)
        // In this class only onProductsLoaded dismisses this dialog.
        PaymentProgressDialog.showPaymentProgress(this, R.string.loading)

        val closeButton = findViewById<ImageButton>(id.btn_left)
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The !! throws if the activity is started without a DEVICE_EXTRA parcelable.
        device = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        presenter = PayPresenter()
        presenter.setDevice(device)
        presenter.start(this, object: PayPresenter.SkuQueryCallback{
                override fun onQueueLoaded(code: Int, queueItems: List<SkuToBeUsedItem>?) {
                    // Only code 0 is handled; any other code leaves the list unchanged.
                    if(code == 0) {
                        if (queueItems != null && queueItems.isNotEmpty()) {
                            for (item in queueItems) {
                                AppLog.logInfo(">>>S", item.label)
                            }
                            skuToBeUsedList.addAll(queueItems)
                            skuItems.addAll(queueItems)
                            // The redraw is posted to the UI thread so the callback may arrive on
                            // any thread.
                            this@BillingInAppActivity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    skuAdapter.notifyDataSetChanged()
                                }

                            })
                        }
                    }
                }

                override fun onServiceInfo(itemLabel: String, statusCode: Int, remainingDays: Int, skuCount: Int, folderId: Int) {
                    // TextUtils.isEmpty is true for an empty label, in which case the summary
                    // panel stays hidden and untouched.
                    if(!TextUtils.isEmpty(itemLabel)) {
                        this@BillingInAppActivity.runOnUiThread(object : Runnable {
                            override fun run() {
                                val topView = findViewById<LinearLayout>(id.top_view)
                                topView.visibility = View.VISIBLE
                            }
                        })
                        setStatusCode(statusCode)
                        setRemainingDays(remainingDays)

                        setSkuId(skuCount)
                        setExtraValue(folderId)
                        val currentSkuNameText = findViewById<TextView>(id.current_sku_name)
                        // Prefixing "" makes this a CharSequence, so setText does not read the Int
                        // as a resource id.
                        currentSkuNameText.text = "" + skuCount
                        val currentSkuDetailText = findViewById<TextView>(id.current_sku_detail)
                        currentSkuDetailText.text = itemLabel
                        val currentSkuTimeText = findViewById<TextView>(id.current_sku_remain_time)
                        val format = resources.getString(R.string.days_left)
                        // The days_left format receives remainingDays as its argument, for example
                        // 5.
                        currentSkuTimeText.text = String.format(format, remainingDays)
                        // With statusCode 0, a remainingDays of 0 or less shows the expired label
                        // and 1 or more the purchased label; any other status hides the
                        // remaining-time label and value.
                        if(statusCode == 0) {
                            if(remainingDays < 1) {
                                findViewById<TextView>(id.current_sku_name_label).setText(R.string.purchase_expired)
                            } else {
                                findViewById<TextView>(id.current_sku_name_label).setText(R.string.cloud_service_purchased)
                            }
                        } else {
                            findViewById<TextView>(id.current_sku_time_label).visibility = View.GONE
                            findViewById<TextView>(id.current_sku_remain_time).visibility = View.GONE
                        }
                    }
                }

                override fun onProductsLoaded(code: Int, productList: List<SkuDetailItem>?) {
                    // The dialog is dismissed and purchases are retried and re-queried whatever
                    // the code is; only the list update depends on code 0.
                    PaymentProgressDialog.dismissDialog()
                    presenter.retryUnconfirmedOrders()
                    presenter.queryPurchases("inapp")
                    if(code == 0) {
                        try {
                            if (productList != null) {
                                skuItems.addAll(productList)
                            }
                        }catch(ex: Exception) {}
                        this@BillingInAppActivity.runOnUiThread(object : Runnable {
                            override fun run() {
                                skuAdapter.notifyDataSetChanged()
                            }

                        })
                    }
                }

        }, NoOpPresenterCallback())

        // The right-hand header button re-runs the "inapp" purchase query on demand and is made
        // visible here.
        val queryButton = findViewById<ImageButton>(id.btn_right)

        queryButton.setOnClickListener( object: View.OnClickListener{
            override fun onClick(v: View?) {
                presenter.queryPurchases("inapp")
            }
        })
        queryButton.visibility = View.VISIBLE
        val layout = object : LinearSmoothScroller(this) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }

    }

    fun setSkuId(skuId: Int) {}

    fun setStatusCode(statusCode: Int) {}

    fun setRemainingDays(remainingDays: Int) {}

    fun setExtraValue(extraValue: Int) {}


}
