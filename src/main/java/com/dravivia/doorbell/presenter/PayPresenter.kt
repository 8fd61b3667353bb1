/*
 * Sells and delivers service plans for one device through in-app purchases. start() stores the
 * activity and the two callbacks, then asks the server for the device's current service, queued
 * plans and purchasable products. When products exist, a billing client is connected and Play
 * SkuDetails are attached to them. A completed purchase is saved as the single pending record in
 * preferences, confirmed on the server, re-saved with PENDING status and then consumed; consuming
 * clears the record. initBilling() is a separate entry point that builds its own client, retries
 * the saved record and rescans purchases that are not yet acknowledged.
 */
package com.dravivia.doorbell.presenter

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import app.device.request.DoorbellApi
import app.device.request.EventSink
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.PurchaseInfo
import com.dravivia.doorbell.pay.inapp.BillingInAppActivity
import com.dravivia.doorbell.pay.inapp.SkuDetailItem
import com.dravivia.doorbell.pay.inapp.SkuToBeUsedItem
import com.dravivia.doorbell.util.AppActivityManager
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.doorbell.widget.PaymentProgressDialog
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.ren68.rexing.R
import java.util.ArrayList
import java.util.Objects
import org.json.JSONArray
import org.json.JSONObject

class PayPresenter {

    /**
     * Set by initBillingClient or initBilling. retryUnconfirmedOrders and queryPurchases check
     * isInitialized first; launchBillingFlow, consumePurchase and querySkuDetails use it directly,
     * so one of the two init methods must have run before they do.
     */
    private lateinit var billingClient: BillingClient

    private lateinit var purchasesUpdatedListener: PurchasesUpdatedListener

    /**
     * The activity used for server calls, toasts, preferences and UI-thread posting. start() and
     * initBilling() both overwrite it, so the later call wins.
     */
    private lateinit var context: Activity
    private lateinit var skuQueryCallback: SkuQueryCallback
    private lateinit var payResultCallback: PayResultCallback

    /**
     * Must be set through setDevice before start(), because fetchServiceInfo and every order save
     * read device.sn.
     */
    private lateinit var device: Device

    /**
     * Rebuilt on each server reply from the "purchase" array; querySkuDetails later fills in each
     * item's skuDetails in place.
     */
    val inAppProducts: MutableList<SkuDetailItem> = ArrayList()
    /**
     * Rebuilt from curr_service.queue, which lists plans already bought and waiting to run after
     * the current one.
     */
    val queueItems: MutableList<SkuToBeUsedItem> = ArrayList()
    private lateinit var currentPurchaseInfo: String

    private var isFree = 0
    private var leftDays = 0
    private var cycleDays = 0
    private var serviceDays = 0

    /**
     * Fetches the device's service state. On success it reports the current plan, then the queue,
     * then the products; the product result comes later through billing unless the list is empty.
     */
    private fun fetchServiceInfo() {
        DoorbellApi.getInstance().getServiceInfo(context, device.sn, object :
            EventSink {
            override fun onEvent(eventCode: Int, data: Any?) {
                // An event code of -1 is the failure signal; the screen gets SKU_QUERY_RESULT_FAIL
                // on the UI thread and the loading dialog is closed.
                if (eventCode == -1) {
                    context.runOnUiThread {
                        ProgressDialogManager.dismissDialog()
                        skuQueryCallback.onProductsLoaded(
                            -1,
                            null
                        )
                    }
                    return
                }
                try {

                    // A missing key or a wrong type makes the getString or getInt calls throw. The
                    // empty catch below then ends the handler, and the screen gets no product
                    // callback.
                    val jsonRet = data as JSONObject
                    queueItems.clear()
                    if (jsonRet.has("curr_service")) {
                        val jsonItem = jsonRet.getJSONObject("curr_service")
                        currentPurchaseInfo = jsonItem.getString("info")
                        isFree = jsonItem.getInt("is_free")
                        leftDays = jsonItem.getInt("left_days")
                        cycleDays = jsonItem.getInt("cycle_days")
                        serviceDays = jsonItem.getInt("service_days")
                        // Called directly on the thread running the sink, unlike the failure
                        // paths, which post to the UI thread.
                        skuQueryCallback.onServiceInfo(
                            currentPurchaseInfo,
                            isFree,
                            leftDays,
                            cycleDays,
                            serviceDays
                        )

                        // onQueueLoaded fires whenever the "queue" key exists, even with an empty
                        // array; it then receives an empty list with result 0.
                        if (jsonItem.has("queue")) {
                            val queusJsonArray: JSONArray = jsonItem.getJSONArray("queue")
                            if (queusJsonArray.length() > 0) {
                                for (i in 0 until queusJsonArray.length()) {
                                    val skuToBeUsedItem = SkuToBeUsedItem()
                                    val queueJson = queusJsonArray[i] as JSONObject
                                    skuToBeUsedItem.label = queueJson.getString("info")
                                    skuToBeUsedItem.count = queueJson.getInt("cycle_days")
                                    skuToBeUsedItem.days = queueJson.getInt("service_days")
                                    // The queue's start_time is stored in description and its
                                    // end_time in orderId, so readers of SkuToBeUsedItem find the
                                    // dates in those fields.
                                    skuToBeUsedItem.description =
                                        queueJson.getString("start_time")
                                    skuToBeUsedItem.orderId = queueJson.getString("end_time")
                                    skuToBeUsedItem.skuId = queueJson.getString("os_pay_id")
                                    queueItems.add(skuToBeUsedItem)
                                }
                            }
                            skuQueryCallback.onQueueLoaded(
                                0,
                                queueItems
                            )
                        }
                    }
                    // Cleared before refilling so that a second start() does not duplicate the
                    // products.
                    inAppProducts.clear()
                    if (jsonRet.has("purchase")) {
                        val jsonArray = jsonRet.getJSONArray("purchase")
                        for (i in 0 until jsonArray.length()) {
                            val jsonItem = jsonArray[i] as JSONObject
                            AppLog.logInfo(">>>", jsonItem.getString("os_pay_id"))
                            val d = SkuDetailItem()
                            d.title = jsonItem.getString("title")
                            d.description = jsonItem.getString("info")
                            d.duration = jsonItem.getInt("cycle_days")
                            d.days = jsonItem.getInt("service_duration")
                            d.skuId = jsonItem.getString("os_pay_id")
                            d.defaultPrice = jsonItem.getString("price")
                            d.type = jsonItem.getInt("level")
                            inAppProducts.add(d)
                        }
                    }
                    // The billing client is started only when the server lists products. If the
                    // list is empty, the screen hears that nothing can be bought.
                    if (inAppProducts.size > 0) {
                        initBillingClient()
                    } else {
                        // Reported as a failure (-1) so the screen treats "no products" the same
                        // way as a failed load.
                        context.runOnUiThread { skuQueryCallback.onProductsLoaded(-1, null) }
                    }
                } catch (ex: Exception) {
                }
            }
        })

    }


    /**
     * Only purchases that are PURCHASED and not acknowledged go on to the server; any other
     * purchase is ignored here.
     */
    private fun processPurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                // The payment dialog is shown only when the billing screen is on top and no dialog
                // is already open, so background rescans from queryPurchases stay silent.
                if (AppActivityManager.getInstance()
                        .getTopActivity() != null && AppActivityManager.getInstance()
                        .getTopActivity() is BillingInAppActivity
                    && !PaymentProgressDialog.isDialogShowing()
                ) {
                    try {
                        context.runOnUiThread { PaymentProgressDialog.showPaymentProgress(context, R.string.loading) }
                    } catch (e: Exception) {

                    }
                }
                // Uses the first SKU or an empty string. An empty sku makes loadUnconfirmedOrder
                // reject the saved record, so such an order is not retried later.
                val sku: String
                if (purchase.skus != null && purchase.skus.size > 0) {
                    sku = purchase.skus[0]
                } else {
                    sku = ""
                }

                // Only a paid (PURCHASED) purchase gets here; a PENDING one is not paid yet. The
                // record is saved before the server call. This way an order that never reaches the server is
                // sent again by retryUnconfirmedOrders. Only one order is kept: each save replaces
                // the previous record.
                saveUnconfirmedOrder(
                    context, device.sn, purchase.orderId, purchase.purchaseToken,
                    purchase.packageName, sku, Purchase.PurchaseState.PURCHASED
                )
                confirmOrderOnServer(
                    purchase.orderId,
                    purchase.purchaseToken, purchase.packageName, sku
                )
            }
        }
    }

    /**
     * The callback carries the same four values so that a server success can rewrite the saved
     * record without the Purchase object.
     */
    private fun confirmOrderOnServer(
        orderId: String,
        purchaseToken: String, packageName: String, sku: String
    ) {
        DoorbellApi.getInstance()
            .confirmOrder(
                context,
                device.sn,
                orderId,
                purchaseToken,
                packageName,
                sku,
                ConfirmOrderCallback(orderId, purchaseToken, packageName, sku)
            )
    }

    /**
     * Stores one JSON record under a fixed preferences key. For example, status 1 (PURCHASED)
     * means "not yet confirmed by the server" and status 2 (PENDING) means "confirmed but not yet
     * consumed"; both pass the > 0 check in loadUnconfirmedOrder.
     */
    fun saveUnconfirmedOrder(
        context: Activity,
        deviceSN: String,
        orderID: String,
        purchaseToken: String,
        packageName: String,
        sku: String,
        orderStatus: Int
    ) {
        val jsonRet = JSONObject()
        jsonRet.put("deviceSN", deviceSN)
        jsonRet.put("orderID", orderID)
        jsonRet.put("purchaseToken", purchaseToken)
        jsonRet.put("packageName", packageName)
        jsonRet.put("sku", sku)
        jsonRet.put("orderStatus", orderStatus)
        PrefsStore.putPrefString(
            context,
            "CLIENT_UNCONFIRMED_ORDER",
            jsonRet.toString()
        )
    }

    fun setDevice(device: Device) {
        this.device = device
    }


    /**
     * Both arguments are asserted non-null. The returned code only says whether the purchase sheet
     * could open; the actual purchase result arrives later in purchasesUpdatedListener.
     */
    fun launchBillingFlow(
        activity: Activity?, skuDetails: SkuDetails?
    ) {
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails!!)
            .build()
        val responseCode = billingClient.launchBillingFlow(activity!!, flowParams).responseCode
        // Only these five codes show a toast with the code's name; OK and any other code are just
        // logged.
        if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(context, "ITEM_ALREADY_OWNED", Toast.LENGTH_LONG).show()
        } else if (responseCode == BillingResponseCode.ERROR) {
            Toast.makeText(context, "ERROR", Toast.LENGTH_LONG).show()
        } else if (responseCode == BillingResponseCode.USER_CANCELED) {
            Toast.makeText(context, "USER_CANCELED", Toast.LENGTH_LONG).show()
        } else if (responseCode == BillingResponseCode.BILLING_UNAVAILABLE) {
            Toast.makeText(context, "BILLING_UNAVAILABLE", Toast.LENGTH_LONG).show()
        } else if (responseCode == BillingResponseCode.ITEM_UNAVAILABLE) {
            Toast.makeText(context, "ITEM_UNAVAILABLE", Toast.LENGTH_LONG).show()
        }
        AppLog.logInfo("DevicesPresenter", "responseCode=" + responseCode)
    }


    /**
     * Called only after the server product list is non-empty. It builds a client whose listener
     * reports the pay result and processes purchases, then queries SkuDetails once connected.
     */
    fun initBillingClient() {
        purchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult: BillingResult, purchases: List<Purchase?>? ->
                AppLog.logInfo(
                    "DevicesPresenter",
                    "billingResult.responseCode()=" + billingResult.responseCode
                )
                if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
                    // SUCCESS is reported to the screen before each purchase is sent to the
                    // server, so it means payment succeeded, not that the plan was delivered.
                    payResultCallback.onPayResult(
                        PayResultCallback.PAY_RESULT_SUCCESS,
                        null
                    )
                    for (purchase in purchases) {
                        AppLog.logInfo(
                            "DevicesPresenter",
                            "purchase.toString()=$purchase"
                        )
                        processPurchase(purchase!!)
                    }
                } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
                    payResultCallback.onPayResult(
                        PayResultCallback.PAY_RESULT_CANCEL,
                        null
                    )
                } else {
                    payResultCallback.onPayResult(
                        PayResultCallback.PAY_RESULT_ERROR,
                        null
                    )
                }
            }
        val billingClientBuilder =
            BillingClient.newBuilder(context)
        val billingClient =
            billingClientBuilder.enablePendingPurchases().setListener(purchasesUpdatedListener)
                .build()
        this.billingClient = billingClient
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                AppLog.logInfo(
                    "DevicesPresenter",
                    "onBillingSetupFinished,billingResult.getResponseCode()=" + billingResult.responseCode
                )
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    querySkuDetails()
                } else {
                    // A failed setup ends the product load with -1, so the screen stops waiting
                    // for products.
                    skuQueryCallback.onProductsLoaded(
                        -1,
                        null
                    )
                }
            }

            // A disconnect is only logged; nothing reconnects, and later calls on billingClient
            // use the dropped connection.
            override fun onBillingServiceDisconnected() {
                AppLog.logInfo(
                    "DevicesPresenter",
                    "onBillingServiceDisconnected"
                )
            }
        })
    }

    /**
     * Fields are assigned before fetchServiceInfo because its server reply invokes
     * skuQueryCallback and may start billing, which needs context and payResultCallback.
     */
    fun start(
        context: Activity,
        querySkuDetailCallBack: SkuQueryCallback,
        payResultCallBack: PayResultCallback
    ) {
        this.context = context
        this.skuQueryCallback = querySkuDetailCallBack
        this.payResultCallback = payResultCallBack

        fetchServiceInfo()
    }

    /**
     * The final step of a purchase: consuming lets the same product be bought again, and success
     * here removes the saved record.
     */
    fun consumePurchase(purchaseToken: String) {
        val params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        billingClient.consumeAsync(
            params,
            object : ConsumeResponseListener {
                override fun onConsumeResponse(
                    billingResult: BillingResult,
                    p1: String
                ) {
                    AppLog.logInfo(
                        "DevicesPresenter",
                        "消耗商品结果：" + billingResult.responseCode + "_p1=" + p1
                    )
                    // Any non-negative code clears the record. For example, OK (0) and
                    // ITEM_NOT_OWNED (8) both clear it, while SERVICE_DISCONNECTED (-1) keeps it
                    // for the next retry.
                    if (billingResult.responseCode >= 0) {
                        PrefsStore.putPrefString(
                            context,
                            "CLIENT_UNCONFIRMED_ORDER",
                            ""
                        )
                        // Other screens listening for this action refresh the device list after a
                        // completed purchase.
                        context.sendBroadcast(Intent("ACTION_UPDATE_DEVICES_LIST_AFTER_BUY"))
                    }
                    // Runs on every response, so the payment dialog closes even when the record is
                    // kept.
                    PaymentProgressDialog.dismissDialog()
                }
            })
    }

    /**
     * Returns null when nothing is stored, when the record was cleared to an empty string, when
     * any text field is empty, or when the status is not positive.
     */
    fun loadUnconfirmedOrder(context: Activity): PurchaseInfo? {
        val pInfo =
            PurchaseInfo()
        val json =
            PrefsStore.getPrefString(
                context,
                "CLIENT_UNCONFIRMED_ORDER",
                ""
            )
        if (!TextUtils.isEmpty(json)) {
            val jsonRet = JSONObject(json)
            val deviceSN = jsonRet.getString("deviceSN")
            val orderID = jsonRet.getString("orderID")
            val purchaseToken = jsonRet.getString("purchaseToken")
            val packageName = jsonRet.getString("packageName")
            val sku = jsonRet.getString("sku")
            val orderStatus = jsonRet.getInt("orderStatus")
            if (!TextUtils.isEmpty(deviceSN) && !(TextUtils.isEmpty(orderID) ||
                        TextUtils.isEmpty(purchaseToken)) && !(TextUtils.isEmpty(packageName) ||
                        TextUtils.isEmpty(sku)) && orderStatus > 0
            ) {
                pInfo.deviceSN = deviceSN
                pInfo.orderID = orderID
                pInfo.purchaseToken = purchaseToken
                pInfo.packageName = packageName
                pInfo.sku = sku
                pInfo.status = orderStatus
                return pInfo
            }
        }
        return null
    }

    /**
     * Resumes a purchase from wherever it stopped. PURCHASED means the server never confirmed it,
     * so the order is sent again; PENDING means the server confirmed it, so only the consume is
     * repeated.
     */
    fun retryUnconfirmedOrders() {
        // Both retry paths end in consumePurchase, which needs a client.
        if (!::billingClient.isInitialized) return
        val p = loadUnconfirmedOrder(context)
        if (p != null) {
            if (p.status == Purchase.PurchaseState.PURCHASED) {
                confirmOrderOnServer(p.orderID, p.purchaseToken, p.packageName, p.sku)
            } else if (p.status == Purchase.PurchaseState.PENDING) {
                consumePurchase(p.purchaseToken)
            }
        }
    }

    /**
     * Entry point used without start(); it sets only context, so payResultCallback and device must
     * already be set when a purchase update or a retry arrives.
     */
    fun initBilling(context: Activity) {
        this.context = context
        purchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult: BillingResult, purchases: List<Purchase?>? ->
                AppLog.logInfo(
                    "DevicesPresenter",
                    "billingResult.responseCode()=" + billingResult.responseCode
                )
                // Unlike initBillingClient, this listener reports only success; cancel and error
                // results produce no callback.
                if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
                    payResultCallback.onPayResult(
                        PayResultCallback.PAY_RESULT_SUCCESS,
                        null
                    )
                    for (purchase in purchases) {
                        AppLog.logInfo(
                            "DevicesPresenter",
                            "purchase.toString()=$purchase"
                        )
                        processPurchase(purchase!!)
                    }
                }
            }
        val billingClientBuilder =
            BillingClient.newBuilder(context)
        val billingClient =
            billingClientBuilder.enablePendingPurchases().setListener(purchasesUpdatedListener)
                .build()
        this.billingClient = billingClient
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                AppLog.logInfo(
                    "DevicesPresenter",
                    "onBillingSetupFinished,billingResult.getResponseCode()=" + billingResult.responseCode
                )
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    // The saved record is retried before the rescan. A purchase confirmed but not
                    // consumed is acknowledged, so the rescan skips it and does not confirm it
                    // twice.
                    retryUnconfirmedOrders()
                    queryPurchases(BillingClient.SkuType.INAPP)
                }
            }

            override fun onBillingServiceDisconnected() {
                AppLog.logInfo(
                    "DevicesPresenter",
                    "onBillingServiceDisconnected"
                )
            }
        })
    }

    /**
     * Uses the synchronous queryPurchases of this billing library version, which returns purchases
     * the client already knows about without a callback.
     */
    fun queryPurchases(skuType: String) {
        if (!::billingClient.isInitialized) return
        val purchasesResult = billingClient.queryPurchases(skuType)
        val purchases = purchasesResult.purchasesList
        if (purchases != null && purchases.size > 0) {
            for (purchase in purchases) {
                AppLog.logInfo(
                    "DevicesPresenter",
                    "查询购买结果purchasesResult.toString()=" + purchasesResult.purchasesList
                )
                // Unacknowledged purchases that are now paid (a PENDING one once its payment
                // arrives) are handed on here.
                if (!purchase.isAcknowledged) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        processPurchase(purchase)
                    }
                }
            }
        }
    }

    /**
     * Asks Play for details of every product id from the server, then attaches each match to its
     * product before handing the whole list to the screen.
     */
    fun querySkuDetails() {
        val skuList: MutableList<String> = ArrayList()
        for (item in inAppProducts) {
            skuList.add(item.skuId)
        }
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(
            params.build()
        ) { billingResult, skuDetailsList ->
            AppLog.logInfo(
                "DevicesPresenter",
                "onSkuDetailsResponse,billingResult.getResponseCode()=" +
                        billingResult.responseCode + "_list.size=" + skuDetailsList?.size
            )
            if (billingResult.responseCode == BillingResponseCode.OK) {
                if (skuDetailsList != null && skuDetailsList.size > 0) {
                    var i = 0
                    val l = inAppProducts.size
                    // Each product takes the first returned SkuDetails with an equal sku. For
                    // example, products [A, B, C] with results [C, A] give A and C their details
                    // while B keeps skuDetails unset; all three products are still reported.
                    while (i < l) {
                        for (skuDetails in skuDetailsList) {
                            val skuId = inAppProducts[i].skuId
                            if (skuId == skuDetails.sku) {
                                inAppProducts[i].skuDetails = skuDetails
                                break
                            }
                        }
                        ++i
                    }
                    skuQueryCallback.onProductsLoaded(
                        0,
                        inAppProducts
                    )
                } else {
                    // OK with an empty or null list is treated as a failure, just like a non-OK
                    // code.
                    skuQueryCallback.onProductsLoaded(
                        -1,
                        null
                    )
                }
            } else {
                skuQueryCallback.onProductsLoaded(
                    -1,
                    null
                )
            }
        }
    }

    /**
     * The screen's side of the product load: service state, queued plans and purchasable products,
     * each delivered separately.
     */
    interface SkuQueryCallback {
        fun onQueueLoaded(
            loadResult: Int,
            queueOrders: List<SkuToBeUsedItem>?
        )

        fun onServiceInfo(
            info: String,
            isFree: Int,
            leftDays: Int,
            cycleDays: Int,
            serviceDays: Int
        )

        fun onProductsLoaded(
            loadResult: Int, skuDetails: List<SkuDetailItem>?
        )

        companion object {
            // The presenter passes the literal values 0 and -1 rather than these names; they must
            // stay equal.
            const val SKU_QUERY_RESULT_SUCCESS = 0
            const val SKU_QUERY_RESULT_FAIL = -1
        }
    }

    interface PayResultCallback {
        /**
         * data is always passed as null in the code that calls it.
         */
        fun onPayResult(resultCode: Int, data: Objects?)

        companion object {
            // Sent as SUCCESS, ERROR or CANCEL by initBillingClient's listener; initBilling's
            // listener sends only SUCCESS.
            const val PAY_RESULT_SUCCESS = 0x00
            const val PAY_RESULT_ERROR = -0x01
            const val PAY_RESULT_CANCEL = -0x02
        }
    }

    /**
     * Handles the server's answer to an order confirmation for one purchase, identified by the
     * four captured values.
     */
    private inner class ConfirmOrderCallback(
        private val orderId: String,
        private val purchaseToken: String,
        private val packageName: String,
        private val sku: String
    ) : EventSink {
        override fun onEvent(eventCode: Int, data: Any?) {
            // On a network failure the record stays with status PURCHASED, so the next
            // retryUnconfirmedOrders sends the confirmation again.
            if (eventCode == -1) {
                context.runOnUiThread {
                    ProgressDialogManager.dismissDialog()
                    Toast.makeText(
                        context,
                        R.string.net_error, Toast.LENGTH_LONG
                    ).show()
                }
                return
            }
            try {
                val jsonRet = data as JSONObject
                AppLog.logInfo("DevicesPresenter", "确认购买结果=$jsonRet")
                // A reply without resultCode counts as -1. Only the dialog closes in that case,
                // and the record stays PURCHASED for a retry.
                var resultCode = -1
                if (jsonRet.has("resultCode")) {
                    resultCode = jsonRet.getInt("resultCode")
                }
                val finalResultCode = resultCode
                context.runOnUiThread {
                    ProgressDialogManager.dismissDialog()
                    if (finalResultCode == 0) {
                        Toast.makeText(
                            context,
                            R.string.successful_purchase, Toast.LENGTH_LONG
                        ).show()
                        // The record is rewritten as PENDING before consuming, so a consume that
                        // never completes is retried as a consume rather than a second server
                        // confirmation.
                        saveUnconfirmedOrder(
                            context,
                            device.sn,
                            orderId,
                            purchaseToken,
                            packageName,
                            sku,
                            Purchase.PurchaseState.PENDING
                        )
                        consumePurchase(purchaseToken)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

}
