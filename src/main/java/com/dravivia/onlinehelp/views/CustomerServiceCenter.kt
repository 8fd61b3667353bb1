/*
 * Runs a device's support chat in up to four tabs, screens 0 to 3, each with its own message list,
 * ChatAdapter, unread count and page counter. onCreate creates the presenter before initViews,
 * which hides tabs by device.serviceTabs, picks the starting tab and calls selectTab; selectTab
 * requests page 1 for an empty list. The presenter replies through presenterCallback:
 * onTalksLoaded appends page 1 or prepends older pages, and onMessageReceived appends live
 * messages and raises badges on tabs not in view. Photos go out through OssUploader and
 * presenter.sendText, and redeem codes and promotion changes go out through DoorbellApi.
 */
package com.dravivia.onlinehelp.views

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.chat.list.ChatAdapter
import app.device.request.DoorbellApi
import app.device.request.EventSink

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.activity.HistoricalVideosForPlayOnline
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.VideoRecord
import com.dravivia.doorbell.pay.inapp.BillingInAppActivity
import com.dravivia.doorbell.util.ApiClient
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.MediaFileUtils
import com.dravivia.doorbell.util.OssUploader
import com.dravivia.doorbell.util.PermissionUtils
import com.dravivia.doorbell.util.ScreenUtils
import com.dravivia.doorbell.widget.ColorDividerDecoration
import com.dravivia.doorbell.widget.DeviceHelper
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.dravivia.onlinehelp.bean.CloudStorage
import com.dravivia.onlinehelp.bean.Message
import com.dravivia.onlinehelp.presenter.CustomerServiceCenterPresenter
import com.dravivia.onlinehelp.widget.KeyboardHeightWatcher

import org.json.JSONException
import org.json.JSONObject

import java.io.File
import java.util.ArrayList
import java.util.Locale
import kotlin.concurrent.thread

class CustomerServiceCenter : BaseActivity() {
    /**
     * Backing list of serviceAdapter. New messages are appended at the end and older pages are
     * inserted at index 0, so the last position is the newest message. The btn_right handler
     * reassigns this field to serviceAdapter.talks.
     */
    var messagesForService = ArrayList<Message>()
    /**
     * The evaluation, advertise and satisfaction lists follow the same order rules as the service
     * list, each backing its own adapter.
     */
    var messagesForEvaluation = ArrayList<Message>()
        private set
    var messagesForAdvertise = ArrayList<Message>()
        private set
    var messagesForSatisfaction = ArrayList<Message>()
        private set
    /**
     * Badge counts per tab. They are seeded from device.unreadCounts in initViews, raised in
     * onMessageReceived for tabs not in view, and reset to 0 by selectTab.
     */
    var serviceUnreadCount = 0
    var evaluationUnreadCount = 0
    var advertiseUnreadCount = 0
    var satisfactionUnreadCount = 0
    /**
     * Index of the visible tab, 0 to 3. It picks the list that toggleMessageSelection and
     * ServiceResponseCallback touch and the screen that presenter.sendText posts to. selectTab
     * copies it to presenter.currentScreen.
     */
    var currentScreen = 0
        private set
    /**
     * Sum of the enabled flags in device.serviceTabs. When the input panels close, the navigation
     * bar is shown again only if this is above 1.
     */
    var navigationCount = 0
        private set
    /**
     * The service tab has its own listener class, while evaluation and advertise share
     * PagedScrollListener. onTalksLoaded switches a listener off once its tab runs out of pages.
     */
    lateinit var serviceScrollListener: ServiceScrollListener
    lateinit var evaluationScrollListener: PagedScrollListener
    lateinit var advertiseScrollListener: PagedScrollListener
    /**
     * Set by captureImageWithCamera before the camera starts. onActivityResult checks
     * isInitialized, so a code-1 result with no capture in this instance is ignored.
     */
    lateinit var tempPhotoPath: String
    lateinit var imageUri: Uri
    /**
     * Set in onDestroy and read by the upload threads, which skip sending once it is true.
     */
    var destroyed = false
        private set
    /**
     * Last recording returned by the picker for request 10001.
     */
    private var replayMessage: VideoRecord? = null
    lateinit var presenter: CustomerServiceCenterPresenter
    /**
     * Set when selectTab first requests a tab's messages. onMessageReceived appends live messages
     * only to tabs already marked loaded, and a message for an unopened tab only raises its badge.
     * Tab 3 has no such flag.
     */
    var serviceLoaded = false
        private set
    var evaluationLoaded = false
        private set
    var advertiseLoaded = false
        private set
    /**
     * Each adapter wraps one of the message lists above, so any change to a list needs a notify
     * call on its adapter before the screen shows it.
     */
    private lateinit var serviceAdapter: ChatAdapter
    private lateinit var evaluationAdapter: ChatAdapter
    private lateinit var advertiseAdapter: ChatAdapter
    private lateinit var satisfactionAdapter: ChatAdapter
    private lateinit var serviceLayoutManager: LinearLayoutManager
    private lateinit var evaluationLayoutManager: LinearLayoutManager
    private lateinit var advertiseLayoutManager: LinearLayoutManager
    /**
     * Created in initViews, and used only to keep the newest service message visible when the
     * keyboard opens.
     */
    lateinit var keyboardObserver: KeyboardHeightWatcher
    lateinit var device: Device
    /**
     * Each callback posts its work with runOnUiThread before touching lists or views, so the
     * presenter may call it from any thread.
     */
    private val presenterCallback: CustomerServiceCenterPresenter.DialoguePresenterCallback = object : CustomerServiceCenterPresenter.DialoguePresenterCallback {
        // For each screen, page 1 appends the list, scrolls to the last item and marks the newest
        // ten read. A later page holds older messages and is inserted at the top without
        // scrolling. The page counter advances after every reply, so a reply to page 1 makes the
        // next request ask for page 2. The loading dialog from onCreate is dismissed here.
        override fun onTalksLoaded(screen: Int, list: List<Message>?) {
            runOnUiThread {
                ProgressDialogManager.dismissDialog()

                if (screen == 0) {
                    if (serviceCurrentPage == 1) {
                        if (list != null) {
                            messagesForService.addAll(list)
                            serviceAdapter.notifyDataSetChanged()
                            val recyclerView = findViewById<RecyclerView>(R.id.recycle_view)
                            recyclerView.scrollToPosition(messagesForService.size - 1)
                            refreshRecentTalksRead(messagesForService)
                        }
                    } else {
                        if (list != null) {
                            // addAll at index 0 keeps the page's own order and places it above the
                            // messages already shown.
                            messagesForService.addAll(0, list)
                            serviceAdapter.notifyDataSetChanged()
                        }
                    }

                    // A null or empty page means there is no older history, so scrolling to the
                    // top stops asking the presenter for this tab.
                    if (list == null || list.isEmpty()) {
                        serviceScrollListener.setLoadEnabled(false)
                    }
                    serviceCurrentPage++
                } else if (screen == 1) {
                    if (evaluationCurrentPage == 1) {
                        if (list != null) {
                            messagesForEvaluation.addAll(list)
                            evaluationAdapter.notifyDataSetChanged()
                            val recyclerView = findViewById<RecyclerView>(R.id.recycle_view_appraisal)
                            recyclerView.scrollToPosition(messagesForEvaluation.size - 1)
                            refreshRecentTalksRead(messagesForEvaluation)
                        }
                    } else {
                        if (list != null) {
                            messagesForEvaluation.addAll(0, list)
                            evaluationAdapter.notifyDataSetChanged()
                        }
                    }

                    if (list == null || list.isEmpty()) {
                        evaluationScrollListener.setLoadEnabled(false)
                    }
                    evaluationCurrentPage++
                } else if (screen == 2) {
                    if (advertiseCurrentPage == 1) {
                        if (list != null) {
                            messagesForAdvertise.addAll(list)
                            advertiseAdapter.notifyDataSetChanged()
                            val recyclerView = findViewById<RecyclerView>(R.id.recycle_view_advertise)
                            recyclerView.scrollToPosition(messagesForAdvertise.size - 1)
                            refreshRecentTalksRead(messagesForAdvertise)
                        }
                    } else {
                        if (list != null) {
                            messagesForAdvertise.addAll(0, list)
                            advertiseAdapter.notifyDataSetChanged()
                        }
                    }

                    if (list == null || list.isEmpty()) {
                        advertiseScrollListener.setLoadEnabled(false)
                    }
                    advertiseCurrentPage++
                } else if (screen == 3) {
                    if (satisfactionCurrentPage == 1) {
                        if (list != null) {
                            messagesForSatisfaction.addAll(list)
                            satisfactionAdapter.notifyDataSetChanged()
                            val recyclerView = findViewById<RecyclerView>(R.id.recycle_view_appraisal)
                            recyclerView.scrollToPosition(messagesForSatisfaction.size - 1)
                            refreshRecentTalksRead(messagesForSatisfaction)
                        }
                    } else {
                        if (list != null) {
                            messagesForSatisfaction.addAll(0, list)
                            satisfactionAdapter.notifyDataSetChanged()
                        }
                    }

                    // Tab 3 has no scroll listener, so only its counter moves here.
                    satisfactionCurrentPage++
                }
            }
        }

        // Appends the message to its tab's list when that tab has been loaded, then scrolls to it.
        // If another tab is in view, that tab's badge goes up by one. Tab 3 messages are appended
        // whether or not the tab was opened.
        override fun onMessageReceived(message: Message, isCurrentlyViewing: Boolean) {
            runOnUiThread {
                if (message.getScreen() == 0) {
                    if (serviceLoaded) {
                        messagesForService.add(message)
                        serviceAdapter.notifyDataSetChanged()
                        val recyclerView = findViewById<RecyclerView>(R.id.recycle_view)
                        recyclerView.scrollToPosition(messagesForService.size - 1)
                    }

                    if (currentScreen != 0) {
                        serviceUnreadCount += 1
                        val navigationServiceNum = findViewById<TextView>(R.id.navigation_service_num)
                        navigationServiceNum.setVisibility(View.VISIBLE)
                        navigationServiceNum.setText("" + serviceUnreadCount)
                    }
                } else if (message.getScreen() == 1) {
                    if (evaluationLoaded) {
                        messagesForEvaluation.add(message)
                        evaluationAdapter.notifyDataSetChanged()
                        val recyclerView = findViewById<RecyclerView>(R.id.recycle_view_appraisal)
                        recyclerView.scrollToPosition(messagesForEvaluation.size - 1)
                    }

                    if (currentScreen != 1) {
                        evaluationUnreadCount += 1
                        val navigationEvaluationNum = findViewById<TextView>(R.id.navigation_evaluation_num)
                        navigationEvaluationNum.setVisibility(View.VISIBLE)
                        navigationEvaluationNum.setText("" + evaluationUnreadCount)
                    }
                } else if (message.getScreen() == 2) {
                    if (advertiseLoaded) {
                        messagesForAdvertise.add(message)
                        advertiseAdapter.notifyDataSetChanged()
                        val recyclerView = findViewById<RecyclerView>(R.id.recycle_view_advertise)
                        recyclerView.scrollToPosition(messagesForAdvertise.size - 1)
                    }

                    if (currentScreen != 2) {
                        advertiseUnreadCount += 1
                        val navigationAdvertiseNum = findViewById<TextView>(R.id.navigation_advertise_num)
                        navigationAdvertiseNum.setVisibility(View.VISIBLE)
                        navigationAdvertiseNum.setText("" + advertiseUnreadCount)
                    }
                } else if (message.getScreen() == 3) {
                    if (currentScreen != 3) {
                        satisfactionUnreadCount += 1
                        val navigationSatisfactionNum = findViewById<TextView>(R.id.navigation_satisfaction_num)
                        navigationSatisfactionNum.setVisibility(View.VISIBLE)
                        navigationSatisfactionNum.setText("" + satisfactionUnreadCount)
                    }

                    messagesForSatisfaction.add(message)
                    satisfactionAdapter.notifyDataSetChanged()
                    val recyclerView = findViewById<RecyclerView>(R.id.recycle_view_appraisal)
                    recyclerView.scrollToPosition(messagesForSatisfaction.size - 1)
                }

                // When the presenter reports that the user is not viewing the message, this
                // broadcasts action_refresh_unread_count. The broadcast carries the device serial,
                // the screen and isRead true.
                if (!isCurrentlyViewing) {
                    val unreadIntent = Intent("action_refresh_unread_count")
                    unreadIntent.putExtra("deviceSN", device.sn)
                    unreadIntent.putExtra("screen", message.getScreen())
                    unreadIntent.putExtra("isRead", true)
                    sendBroadcast(unreadIntent)
                }
            }
        }
    }

    /**
     * Next page to request per tab, starting at 1. onTalksLoaded tells the first page from older
     * ones by the value 1, so a counter must not return to 1 while its list holds messages.
     */
    var serviceCurrentPage = 1
    var evaluationCurrentPage = 1
    var advertiseCurrentPage = 1
    var satisfactionCurrentPage = 1

    /**
     * Carries only the delayed task from onResume, and onDestroy clears it.
     */
    private val handler = Handler()

    /**
     * Maps a tab's container view id to its screen number. Ids not listed here are ignored.
     */
    private fun onNavigationClicked(numTag: Int) {
        when (numTag) {
            com.ren68.rexing.R.id.navigation_advertise_views -> this.selectTab(2)
            com.ren68.rexing.R.id.navigation_evaluation_views -> this.selectTab(1)
            com.ren68.rexing.R.id.navigation_satisfaction_views -> this.selectTab(3)
            com.ren68.rexing.R.id.navigation_service_views -> this.selectTab(0)
        }
    }

    /**
     * The pick result arrives in onActivityResult under request code 2, the same code the storage
     * permission request uses.
     */
    private fun startGalleryPick() {
        val intent = Intent("android.intent.action.PICK", null as Uri?)
        intent.setDataAndNormalize(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, 2)
    }

    /**
     * Marks at most the last ten messages read. A list of 25 gives markMessagesRead(15, 24) and a
     * list of 4 gives (0, 3). A null or empty list does nothing.
     */
    private fun refreshRecentTalksRead(talks: List<Message>?) {
        if (talks != null) {
            if (!talks.isEmpty()) {
                this.markMessagesRead(if (talks.size > 10) talks.size - 10 else 0, talks.size - 1, talks)
            }
        }
    }

    /**
     * Spaces are removed, and a code that is not exactly 12 characters long is dropped with no
     * message. For example, "ab12 cd34 ef56" becomes "ab12cd34ef56" and is sent as "AB12CD34EF56"
     * for the current device. The callback gets the unspaced code before upper-casing, plus the
     * message and its position.
     */
    private fun redeemDeviceCode(message: Message, redeemCode: String?, position: Int) {
        if (TextUtils.isEmpty(redeemCode)) {
            return
        }

        val safeCode = redeemCode!!.replace(" ", "")

        if (safeCode.length != 12) {
            return
        }

        // ServiceResponseCallback dismisses this dialog when the request answers.
        ProgressDialogManager.showDimmableProgress(this, com.ren68.rexing.R.string.loading, true)
        val redeemSafeCode = safeCode.toUpperCase(Locale.US)
        val callback = ServiceResponseCallback(safeCode, position, message)
        val apiInstance = DoorbellApi.getInstance()
        val deviceSn = device.sn
        apiInstance.redeemCode(this, redeemSafeCode, deviceSn, callback)
    }

    /**
     * On Android Q and later the photo target is a new MediaStore row under DCIM. Earlier versions
     * use a file in ApiClient.IMAGE_DIR and create the folder if needed. Both branches set
     * tempPhotoPath and imageUri before the camera intent is sent, because onActivityResult needs
     * them for request code 1.
     */
    private fun captureImageWithCamera() {
        val fileName = System.currentTimeMillis().toString() + ".jpeg"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put("description", "AIWIT_PICTURE")
            values.put("_display_name", fileName)
            values.put("mime_type", "image/jpg")
            values.put("title", fileName)
            values.put("relative_path", Environment.DIRECTORY_DCIM)
            // insert can return null, and the !! then throws.
            imageUri = this.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            tempPhotoPath = MediaFileUtils.getFilePathByUri(this, imageUri)
        } else {
            val directory = File(ApiClient.IMAGE_DIR)
            if (!directory.exists()) {
                directory.mkdirs()
            }

            val photoFile = File(directory, fileName)
            tempPhotoPath = photoFile.getAbsolutePath()
            imageUri = MediaFileUtils.getUriForFile(this, photoFile)
        }

        val captureIntent = Intent("android.media.action.IMAGE_CAPTURE")
        // Passing an output URI makes the camera write the full picture there instead of returning
        // a thumbnail.
        captureIntent.putExtra("output", imageUri)
        startActivityForResult(captureIntent, 1)
    }

    // serviceTabs flags which of the four tabs (service, evaluation, advertise, satisfaction) the device shows
    private fun initViews(unreadCounts: IntArray?) {
        // Counts are taken only from a four-element array. Null or any other length keeps the zero
        // defaults.
        if (unreadCounts != null && unreadCounts.size == 4) {
            serviceUnreadCount = unreadCounts[0]
            evaluationUnreadCount = unreadCounts[1]
            advertiseUnreadCount = unreadCounts[2]
            satisfactionUnreadCount = unreadCounts[3]
        }

        // The array is edited in place, so a four-element array has its satisfaction flag set to 0
        // and that tab is hidden. A null array, or one with two or fewer entries, skips all tab
        // setup and leaves every tab visible.
        val serviceTabs = device.serviceTabs
        if (serviceTabs != null && serviceTabs.size > 2) {
            if (serviceTabs.size == 4) {
                serviceTabs[3] = 0
            }
            if (serviceTabs[0] == 0) {
                findViewById<RelativeLayout>(R.id.navigation_service_views).setVisibility(View.GONE)
            }
            if (serviceTabs[1] == 0) {
                findViewById<RelativeLayout>(R.id.navigation_evaluation_views).setVisibility(View.GONE)
            }
            if (serviceTabs[2] == 0) {
                findViewById<RelativeLayout>(R.id.navigation_advertise_views).setVisibility(View.GONE)
            }
            if (serviceTabs.size < 4 || serviceTabs[3] == 0) {
                findViewById<RelativeLayout>(R.id.navigation_satisfaction_views).setVisibility(View.GONE)
            }

            // Flags are summed as 0 or 1. For example, [1,0,1,0] gives 2, and [1,1,1,1] gives 3
            // after the forced zero.
            for (i in 0 until serviceTabs.size) {
                navigationCount += serviceTabs[i]
            }

            // A count of one hides the whole bar. A count of two resizes the two remaining inner
            // layouts through resetLayoutWidth. Three keeps the default layout.
            if (navigationCount < 3) {
                if (navigationCount == 1) {
                    findViewById<LinearLayout>(R.id.navigation_layout).setVisibility(View.GONE)
                } else if (navigationCount == 2) {
                    // Tracks whether an earlier enabled tab was already resized, and is passed to
                    // resetLayoutWidth for each later tab.
                    var hasPreviousTab: Boolean
                    if (serviceTabs[0] == 1) {
                        resetLayoutWidth(false, findViewById(R.id.navigation_service_views_inner))
                        hasPreviousTab = true
                    } else {
                        hasPreviousTab = false
                    }
                    if (serviceTabs[1] == 1) {
                        resetLayoutWidth(hasPreviousTab, findViewById(R.id.navigation_evaluation_views_inner))
                        hasPreviousTab = true
                    }
                    if (serviceTabs[2] == 1) {
                        resetLayoutWidth(hasPreviousTab, findViewById(R.id.navigation_advertise_views_inner))
                        hasPreviousTab = true
                    }
                    if (serviceTabs.size > 3 && serviceTabs[3] == 1) {
                        resetLayoutWidth(hasPreviousTab, findViewById(R.id.navigation_satisfaction_views_inner))
                    }
                }
            }

            if (serviceTabs[0] == 0) {
                findViewById<RecyclerView>(R.id.recycle_view).setVisibility(View.GONE)
            }
            if (serviceTabs[1] == 0) {
                findViewById<RecyclerView>(R.id.recycle_view_appraisal).setVisibility(View.GONE)
            }

            // Starts on the first enabled tab, so [0,1,1,0] starts on tab 1. An enabled index 0
            // leaves currentScreen at its default of 0.
            for (index in 0 until serviceTabs.size) {
                if (serviceTabs[index] == 1) {
                    if (index == 1) {
                        currentScreen = 1
                    } else if (index == 2) {
                        currentScreen = 2
                    } else if (index == 3) {
                        currentScreen = 3
                    }
                    break
                }
            }
        }

        if (serviceUnreadCount > 0) {
            val navigationServiceNum = findViewById<TextView>(R.id.navigation_service_num)
            navigationServiceNum.setVisibility(View.VISIBLE)
            navigationServiceNum.setText("" + serviceUnreadCount)
        }
        if (evaluationUnreadCount > 0) {
            val navigationEvaluationNum = findViewById<TextView>(R.id.navigation_evaluation_num)
            navigationEvaluationNum.setVisibility(View.VISIBLE)
            navigationEvaluationNum.setText("" + evaluationUnreadCount)
        }
        if (advertiseUnreadCount > 0) {
            val navigationAdvertiseNum = findViewById<TextView>(R.id.navigation_advertise_num)
            navigationAdvertiseNum.setVisibility(View.VISIBLE)
            navigationAdvertiseNum.setText("" + advertiseUnreadCount)
        }
        if (satisfactionUnreadCount > 0) {
            val navigationSatisfactionNum = findViewById<TextView>(R.id.navigation_satisfaction_num)
            navigationSatisfactionNum.setVisibility(View.VISIBLE)
            navigationSatisfactionNum.setText("" + satisfactionUnreadCount)
        }

        // A tab with unread messages overrides the choice above, checked in tab order. For
        // example, counts [0,2,5,0] open tab 1.
        if (serviceUnreadCount > 0) {
            currentScreen = 0
        } else if (evaluationUnreadCount > 0) {
            currentScreen = 1
        } else if (advertiseUnreadCount > 0) {
            currentScreen = 2
        } else if (satisfactionUnreadCount > 0) {
            currentScreen = 3
        }
        // selectTab calls the presenter, so onCreate must create it before calling initViews.
        selectTab(currentScreen)

        findViewById<RelativeLayout>(R.id.navigation_service_views).setOnClickListener {
            onNavigationClicked(com.ren68.rexing.R.id.navigation_service_views)
        }
        findViewById<RelativeLayout>(R.id.navigation_evaluation_views).setOnClickListener {
            onNavigationClicked(com.ren68.rexing.R.id.navigation_evaluation_views)
        }
        findViewById<RelativeLayout>(R.id.navigation_advertise_views).setOnClickListener {
            onNavigationClicked(com.ren68.rexing.R.id.navigation_advertise_views)
        }
        findViewById<RelativeLayout>(R.id.navigation_satisfaction_views).setOnClickListener {
            onNavigationClicked(com.ren68.rexing.R.id.navigation_satisfaction_views)
        }

        keyboardObserver = KeyboardHeightWatcher(this)
        keyboardObserver.setOnKeyboardListener(object : KeyboardHeightWatcher.OnKeyboardListener {
            override fun onKeyboardHidden(height: Int) {
                AppLog.debug(">>>kb", "hide=" + height)
            }

            // Keeps the newest service message in view while the keyboard takes screen space.
            override fun onKeyboardShown(height: Int) {
                AppLog.debug(">>>kb", "show=" + height)
                if (messagesForService != null && messagesForService.size > 0) {
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(messagesForService.size - 1)
                }
            }
        })

        findViewById<TextView>(R.id.activity_title).setText(getResources().getString(com.ren68.rexing.R.string.customer_service))
        val rightButton = findViewById<TextView>(R.id.btn_right)
        // btn_right stays hidden until onTalkAction turns selection mode on.
        rightButton.setVisibility(View.INVISIBLE)

        val options = RequestOptions()
        options.placeholder(DoorbellApplication.getDeviceImageRes(device.deviceType, false))
        options.error(DoorbellApplication.getDeviceImageRes(device.deviceType, false))
        // Glide shows the device type's default image while loading and whenever the URL fails.
        Glide.with(this).load(device.imageUrl).apply(options).into(findViewById<ImageView>(R.id.device_img))

        findViewById<TextView>(R.id.device_version).setText(device.name + "(" + device.version + ")")
        findViewById<TextView>(R.id.app_version).setText(DoorbellApplication.appVersion)
        findViewById<TextView>(R.id.device_sn).setText(device.sn)

        findViewById<ImageButton>(R.id.btn_left).setOnClickListener {
            finish()
        }
        // Ends selection mode: hides the selection bar and this button, brings back the input bar,
        // and clears every selection flag in the service list.
        rightButton.setOnClickListener {
            serviceAdapter.selectionMode = false
            findViewById<RelativeLayout>(R.id.select_more_views).setVisibility(View.GONE)
            findViewById<TextView>(R.id.btn_right).setVisibility(View.GONE)
            findViewById<RelativeLayout>(R.id.send_msg_views).setVisibility(View.VISIBLE)
            val iterator = serviceAdapter.talks.iterator()
            while (iterator.hasNext()) {
                iterator.next().setSelected(false)
            }
            messagesForService = serviceAdapter.talks
            serviceAdapter.notifyDataSetChanged()
        }
        findViewById<RelativeLayout>(R.id.select_more_views).setOnClickListener {
            deleteCheckedTalks()
        }
        // Blank input is not sent. The text goes to the tab in view, and the field is cleared
        // right after the call.
        findViewById<ImageButton>(R.id.send).setOnClickListener {
            val editText = findViewById<EditText>(R.id.edit_text)
            val content = editText.getText().toString()
            if (!TextUtils.isEmpty(content)) {
                presenter.sendText(currentScreen, content)
                findViewById<EditText>(R.id.edit_text).setText("")
            }
        }
        // Tapping the input closes the picker panel and shows the navigation bar again when more
        // than one tab is enabled.
        findViewById<EditText>(R.id.edit_text).setOnClickListener {
            val sendImageViews = findViewById<RelativeLayout>(R.id.send_image_views)
            if (sendImageViews.getVisibility() == View.VISIBLE) {
                sendImageViews.setVisibility(View.GONE)
            }
            if (navigationCount > 1) {
                findViewById<LinearLayout>(R.id.navigation_layout).setVisibility(View.VISIBLE)
            }
        }
        findViewById<RecyclerView>(R.id.recycle_view).setOnClickListener {
            DeviceHelper.hideKeyboardInActivity(this)
        }

        // All four adapters share this listener shape. A card whose text starts with CODESN:, in
        // any case, opens the redeem dialog with the rest of the text upper-cased, so
        // "codesn:ab12" gives "AB12". Any other card tap toggles that message's selection.
        serviceAdapter = ChatAdapter(messagesForService, object : ChatAdapter.ChatActionListener {
            override fun onCardAction(position: Int, content: String) {
                if (!TextUtils.isEmpty(content)) {
                    val upperContent = content.toUpperCase(Locale.US)
                    if (upperContent.startsWith("CODESN:", true)) {
                        val redeemCode = content.toUpperCase(Locale.US).replace("CODESN:", "")
                        // The position indexes this tab's own list, so adapter positions and list
                        // indexes must stay in step.
                        val message = messagesForService.get(position)
                        val deviceName = device.name
                        showRedeemDialog(message, deviceName, redeemCode, position)
                        return
                    }
                }
                toggleMessageSelection(position)
            }

            override fun onPromotionToggled(promotionState: Int) {
                updatePromotionState(promotionState)
            }

            override fun onPurchaseClick(cloudStorage: CloudStorage) {
                // A device with cloudState 1 and a non-empty cloudPlan gets a toast instead of the
                // purchase screen. The other tabs open the purchase screen without this check.
                if (device != null && device.cloudState == 1 && !TextUtils.isEmpty(device.cloudPlan)) {
                    Toast.makeText(this@CustomerServiceCenter, com.ren68.rexing.R.string.cloud_service_purchased, Toast.LENGTH_LONG).show()
                } else {
                    val intent = Intent(this@CustomerServiceCenter, BillingInAppActivity::class.java)
                    intent.putExtra("cloudStorage", cloudStorage)
                    intent.putExtra("DEVICE_EXTRA", device)
                    startActivity(intent)
                }
            }

            // Message actions from the service list are ignored, while the other tabs pass theirs
            // to onTalkAction.
            override fun onMessageAction(talk: Message, actionType: Int, position: Int) {
            }
        }, this)
        serviceAdapter.contextMenuEnabled = true
        // ServiceScrollListener always loads screen 0. Evaluation uses PagedScrollListener with
        // its default screen 1, and advertise passes screen 2.
        serviceScrollListener = ServiceScrollListener()
        val serviceRecyclerView = findViewById<RecyclerView>(R.id.recycle_view)
        serviceRecyclerView.addOnScrollListener(serviceScrollListener)
        serviceLayoutManager = LinearLayoutManager(this)
        serviceRecyclerView.setHasFixedSize(true)
        serviceRecyclerView.setLayoutManager(serviceLayoutManager)
        serviceRecyclerView.addItemDecoration(ColorDividerDecoration(this, com.ren68.rexing.R.color.trans_color, 15))
        serviceRecyclerView.setAdapter(serviceAdapter)

        evaluationAdapter = ChatAdapter(messagesForEvaluation, object : ChatAdapter.ChatActionListener {
            override fun onCardAction(position: Int, content: String) {
                if (!TextUtils.isEmpty(content)) {
                    val upperContent = content.toUpperCase(Locale.US)
                    if (upperContent.startsWith("CODESN:", true)) {
                        val redeemCode = content.toUpperCase(Locale.US).replace("CODESN:", "")
                        val message = messagesForEvaluation.get(position)
                        val deviceName = device.name
                        showRedeemDialog(message, deviceName, redeemCode, position)
                        return
                    }
                }
                toggleMessageSelection(position)
            }

            override fun onPromotionToggled(promotionState: Int) {
                updatePromotionState(promotionState)
            }

            override fun onMessageAction(talk: Message, actionType: Int, position: Int) {
                onTalkAction(talk, actionType, position)
            }

            override fun onPurchaseClick(cloudStorage: CloudStorage) {
                val intent = Intent(this@CustomerServiceCenter, BillingInAppActivity::class.java)
                intent.putExtra("cloudStorage", cloudStorage)
                intent.putExtra("DEVICE_EXTRA", device)
                startActivity(intent)
            }
        }, this)
        evaluationAdapter.contextMenuEnabled = true
        evaluationScrollListener = PagedScrollListener()
        val evaluationRecyclerView = findViewById<RecyclerView>(R.id.recycle_view_appraisal)
        evaluationRecyclerView.addOnScrollListener(evaluationScrollListener)
        evaluationLayoutManager = LinearLayoutManager(this)
        evaluationRecyclerView.setHasFixedSize(true)
        evaluationRecyclerView.setLayoutManager(evaluationLayoutManager)
        evaluationRecyclerView.addItemDecoration(ColorDividerDecoration(this, com.ren68.rexing.R.color.trans_color, 15))
        evaluationRecyclerView.setAdapter(evaluationAdapter)

        advertiseAdapter = ChatAdapter(messagesForAdvertise, object : ChatAdapter.ChatActionListener {
            override fun onCardAction(position: Int, content: String) {
                if (!TextUtils.isEmpty(content)) {
                    val upperContent = content.toUpperCase(Locale.US)
                    if (upperContent.startsWith("CODESN:", true)) {
                        val redeemCode = content.toUpperCase(Locale.US).replace("CODESN:", "")
                        val message = messagesForAdvertise.get(position)
                        val deviceName = device.name
                        showRedeemDialog(message, deviceName, redeemCode, position)
                        return
                    }
                }
                toggleMessageSelection(position)
            }

            override fun onPromotionToggled(promotionState: Int) {
                updatePromotionState(promotionState)
            }

            override fun onMessageAction(talk: Message, actionType: Int, position: Int) {
                onTalkAction(talk, actionType, position)
            }

            override fun onPurchaseClick(cloudStorage: CloudStorage) {
                val intent = Intent(this@CustomerServiceCenter, BillingInAppActivity::class.java)
                intent.putExtra("cloudStorage", cloudStorage)
                intent.putExtra("DEVICE_EXTRA", device)
                startActivity(intent)
            }
        }, this)
        advertiseAdapter.contextMenuEnabled = true
        // Screen 2 makes this listener read advertiseCurrentPage and messagesForAdvertise.
        advertiseScrollListener = PagedScrollListener(2)
        val advertiseRecyclerView = findViewById<RecyclerView>(R.id.recycle_view_advertise)
        advertiseRecyclerView.addOnScrollListener(advertiseScrollListener)
        advertiseLayoutManager = LinearLayoutManager(this)
        advertiseRecyclerView.setHasFixedSize(true)
        advertiseRecyclerView.setLayoutManager(advertiseLayoutManager)
        advertiseRecyclerView.addItemDecoration(ColorDividerDecoration(this, com.ren68.rexing.R.color.trans_color, 15))
        advertiseRecyclerView.setAdapter(advertiseAdapter)

        // The satisfaction adapter gets no scroll listener, so its pages are requested only by
        // selectTab.
        satisfactionAdapter = ChatAdapter(messagesForSatisfaction, object : ChatAdapter.ChatActionListener {
            override fun onCardAction(position: Int, content: String) {
                if (!TextUtils.isEmpty(content)) {
                    val upperContent = content.toUpperCase(Locale.US)
                    if (upperContent.startsWith("CODESN:", true)) {
                        val redeemCode = content.toUpperCase(Locale.US).replace("CODESN:", "")
                        val message = messagesForSatisfaction.get(position)
                        val deviceName = device.name
                        showRedeemDialog(message, deviceName, redeemCode, position)
                        return
                    }
                }
                toggleMessageSelection(position)
            }

            override fun onPromotionToggled(promotionState: Int) {
                updatePromotionState(promotionState)
            }

            override fun onMessageAction(talk: Message, actionType: Int, position: Int) {
                onTalkAction(talk, actionType, position)
            }

            override fun onPurchaseClick(cloudStorage: CloudStorage) {
                val intent = Intent(this@CustomerServiceCenter, BillingInAppActivity::class.java)
                intent.putExtra("cloudStorage", cloudStorage)
                intent.putExtra("DEVICE_EXTRA", device)
                startActivity(intent)
            }
        }, this)
        satisfactionAdapter.contextMenuEnabled = true

        // The picker panel and the navigation bar swap places. Opening the panel hides the bar,
        // and closing it shows the bar again when more than one tab is enabled. The keyboard is
        // hidden either way.
        findViewById<ImageButton>(R.id.send_image).setOnClickListener {
            val sendImageViews = findViewById<RelativeLayout>(R.id.send_image_views)
            if (sendImageViews.getVisibility() == View.GONE) {
                findViewById<LinearLayout>(R.id.navigation_layout).setVisibility(View.GONE)
                sendImageViews.setVisibility(View.VISIBLE)
            } else {
                if (navigationCount > 1) {
                    findViewById<LinearLayout>(R.id.navigation_layout).setVisibility(View.VISIBLE)
                }
                sendImageViews.setVisibility(View.GONE)
            }
            DeviceHelper.hideKeyboardInActivity(this)
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            val sendImageViews = findViewById<RelativeLayout>(R.id.send_image_views)
            if (sendImageViews.getVisibility() == View.VISIBLE) {
                sendImageViews.setVisibility(View.GONE)
            }
            if (navigationCount > 1) {
                findViewById<LinearLayout>(R.id.navigation_layout).setVisibility(View.VISIBLE)
            }
        }
        // Capture needs camera permission, and storage permission before Android Q. Request code 1
        // is handled in onRequestPermissionsResult.
        findViewById<ImageView>(R.id.take_picture_img).setOnClickListener {
            val capturePermissions = PermissionUtils.capturePermissions()
            if (capturePermissions.all { ContextCompat.checkSelfPermission(this, it) == 0 }) {
                captureImageWithCamera()
            } else {
                ActivityCompat.requestPermissions(this, capturePermissions, 1)
            }
        }
        findViewById<ImageView>(R.id.select_picture_img).setOnClickListener {
            // Request code 2 comes back in onRequestPermissionsResult, which opens the gallery
            // once the permission is granted.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                ActivityCompat.requestPermissions(this, arrayOf("android.permission.READ_EXTERNAL_STORAGE"), 2)
            } else {
                startGalleryPick()
            }
        }
        // A recording of this device, picked in its cloud recordings, comes back as request 10001.
        findViewById<ImageView>(R.id.select_video_img).setOnClickListener {
            val intent = Intent(this, HistoricalVideosForPlayOnline::class.java)
            intent.putParcelableArrayListExtra(DoorbellApplication.intentDevicesAction, arrayListOf(device))
            intent.putExtra("FROM_WHERE", "FROM_CUSTOMER_SERVICE")
            startActivityForResult(intent, 10001)
        }

        // currentScreen here is the tab chosen above. The switch sends state 0 when checked and 1
        // when unchecked. Its initial check follows DoorbellApplication.promotionState, and the
        // notice is shown only when that state is not 0.
        if (currentScreen == 2) {
            val promotionSwitch = findViewById<Switch>(R.id.promotion_sw)
            promotionSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
                compoundButton.isPressed
                updatePromotionState(if (!isChecked) 1 else 0)
            }
            if (DoorbellApplication.promotionState == 0) {
                findViewById<LinearLayout>(R.id.promotion_layout).setVisibility(View.GONE)
                promotionSwitch.setChecked(true)
            } else {
                findViewById<LinearLayout>(R.id.promotion_layout).setVisibility(View.VISIBLE)
                promotionSwitch.setChecked(false)
            }
        } else {
            findViewById<LinearLayout>(R.id.promotion_layout).setVisibility(View.GONE)
        }
    }

    // Tabs: 0 service, 1 evaluation, 2 advertise, 3 satisfaction
    private fun selectTab(screen: Int) {
        // Shows only the chosen tab's list, marks its icon and label as selected, and clears its
        // badge. It then requests the current page if the list is empty and marks the newest ten
        // messages read. Every other tab's list is hidden.
        this.currentScreen = screen
        if (screen == 0) {
            serviceUnreadCount = 0
            val navigationServiceNum = findViewById<TextView>(R.id.navigation_service_num)
            navigationServiceNum.setVisibility(View.INVISIBLE)
            val recyclerViewService = findViewById<RecyclerView>(R.id.recycle_view)
            recyclerViewService.setVisibility(View.VISIBLE)
            val navigationServiceImg = findViewById<ImageView>(R.id.navigation_service_img)
            navigationServiceImg.setImageResource(com.ren68.rexing.R.drawable.navigation_service_selected)
            val navigationEvaluationImg = findViewById<ImageView>(R.id.navigation_evaluation_img)
            navigationEvaluationImg.setImageResource(com.ren68.rexing.R.drawable.navigation_evaluation_unselect)
            val navigationAdvertiseImg = findViewById<ImageView>(R.id.navigation_advertise_img)
            navigationAdvertiseImg.setImageResource(com.ren68.rexing.R.drawable.navigation_advertise_unselect)
            val navigationSatisfactionImg = findViewById<ImageView>(R.id.navigation_satisfaction_img)
            navigationSatisfactionImg.setImageResource(com.ren68.rexing.R.drawable.navigation_satisfaction_unselect)
            val navigationServiceTv = findViewById<TextView>(R.id.navigation_service_tv)
            navigationServiceTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.btn_red))
            val navigationEvaluationTv = findViewById<TextView>(R.id.navigation_evaluation_tv)
            navigationEvaluationTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.share_date_txt_color))
            val navigationAdvertiseTv = findViewById<TextView>(R.id.navigation_advertise_tv)
            navigationAdvertiseTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.share_date_txt_color))
            val navigationSatisfactionTv = findViewById<TextView>(R.id.navigation_satisfaction_tv)
            navigationSatisfactionTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.share_date_txt_color))

            // The loaded flag becomes true when the request is sent, before the reply, so live
            // messages that arrive meanwhile are already appended to the list.
            if (this.messagesForService == null || this.messagesForService.size == 0) {
                presenter.loadTalks(0, 0L, this.serviceCurrentPage)
                serviceLoaded = true
            }

            refreshRecentTalksRead(this.messagesForService)
        } else {
            val recyclerViewService = findViewById<RecyclerView>(R.id.recycle_view)
            recyclerViewService.setVisibility(View.GONE)
        }

        if (screen == 1) {
            evaluationUnreadCount = 0
            val navigationEvaluationNum = findViewById<TextView>(R.id.navigation_evaluation_num)
            navigationEvaluationNum.setVisibility(View.INVISIBLE)
            val recyclerViewEvaluation = findViewById<RecyclerView>(R.id.recycle_view_appraisal)
            recyclerViewEvaluation.setVisibility(View.VISIBLE)
            val navigationServiceImg = findViewById<ImageView>(R.id.navigation_service_img)
            navigationServiceImg.setImageResource(com.ren68.rexing.R.drawable.navigation_service_unselect)
            val navigationEvaluationImg = findViewById<ImageView>(R.id.navigation_evaluation_img)
            navigationEvaluationImg.setImageResource(com.ren68.rexing.R.drawable.navigation_evaluation_selected)
            val navigationAdvertiseImg = findViewById<ImageView>(R.id.navigation_advertise_img)
            navigationAdvertiseImg.setImageResource(com.ren68.rexing.R.drawable.navigation_advertise_unselect)
            val navigationSatisfactionImg = findViewById<ImageView>(R.id.navigation_satisfaction_img)
            navigationSatisfactionImg.setImageResource(com.ren68.rexing.R.drawable.navigation_satisfaction_unselect)
            val navigationServiceTv = findViewById<TextView>(R.id.navigation_service_tv)
            navigationServiceTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.share_date_txt_color))
            val navigationEvaluationTv = findViewById<TextView>(R.id.navigation_evaluation_tv)
            navigationEvaluationTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.btn_red))
            val navigationAdvertiseTv = findViewById<TextView>(R.id.navigation_advertise_tv)
            navigationAdvertiseTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.share_date_txt_color))
            val navigationSatisfactionTv = findViewById<TextView>(R.id.navigation_satisfaction_tv)
            navigationSatisfactionTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.share_date_txt_color))
            if (this.messagesForEvaluation == null || this.messagesForEvaluation.size == 0) {
                presenter.loadTalks(1, 0L, this.evaluationCurrentPage)
                evaluationLoaded = true
            }

            refreshRecentTalksRead(this.messagesForEvaluation)
        } else {
            val recyclerViewEvaluation = findViewById<RecyclerView>(R.id.recycle_view_appraisal)
            recyclerViewEvaluation.setVisibility(View.GONE)
        }

        if (screen == 2) {
            val recyclerViewAdvertise = findViewById<RecyclerView>(R.id.recycle_view_advertise)
            recyclerViewAdvertise.setVisibility(View.VISIBLE)
            advertiseUnreadCount = 0
            val navigationAdvertiseNum = findViewById<TextView>(R.id.navigation_advertise_num)
            navigationAdvertiseNum.setVisibility(View.INVISIBLE)
            val navigationServiceImg = findViewById<ImageView>(R.id.navigation_service_img)
            navigationServiceImg.setImageResource(com.ren68.rexing.R.drawable.navigation_service_unselect)
            val navigationEvaluationImg = findViewById<ImageView>(R.id.navigation_evaluation_img)
            navigationEvaluationImg.setImageResource(com.ren68.rexing.R.drawable.navigation_evaluation_unselect)
            val navigationAdvertiseImg = findViewById<ImageView>(R.id.navigation_advertise_img)
            navigationAdvertiseImg.setImageResource(com.ren68.rexing.R.drawable.navigation_advertise_unselected)
            val navigationSatisfactionImg = findViewById<ImageView>(R.id.navigation_satisfaction_img)
            navigationSatisfactionImg.setImageResource(com.ren68.rexing.R.drawable.navigation_satisfaction_unselect)
            val navigationServiceTv = findViewById<TextView>(R.id.navigation_service_tv)
            navigationServiceTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.share_date_txt_color))
            val navigationEvaluationTv = findViewById<TextView>(R.id.navigation_evaluation_tv)
            navigationEvaluationTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.share_date_txt_color))
            val navigationAdvertiseTv = findViewById<TextView>(R.id.navigation_advertise_tv)
            navigationAdvertiseTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.btn_red))
            val navigationSatisfactionTv = findViewById<TextView>(R.id.navigation_satisfaction_tv)
            navigationSatisfactionTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.share_date_txt_color))

            if (this.messagesForAdvertise == null || this.messagesForAdvertise.size == 0) {
                presenter.loadTalks(2, 0L, this.advertiseCurrentPage)
                advertiseLoaded = true
            }

            refreshRecentTalksRead(this.messagesForAdvertise)
        } else {
            val recyclerViewAdvertise = findViewById<RecyclerView>(R.id.recycle_view_advertise)
            recyclerViewAdvertise.setVisibility(View.GONE)
        }

        if (screen == 3) {
            satisfactionUnreadCount = 0
            val navigationSatisfactionNum = findViewById<TextView>(R.id.navigation_satisfaction_num)
            navigationSatisfactionNum.setVisibility(View.INVISIBLE)
            val navigationServiceImg = findViewById<ImageView>(R.id.navigation_service_img)
            navigationServiceImg.setImageResource(com.ren68.rexing.R.drawable.navigation_service_unselect)
            val navigationEvaluationImg = findViewById<ImageView>(R.id.navigation_evaluation_img)
            navigationEvaluationImg.setImageResource(com.ren68.rexing.R.drawable.navigation_evaluation_unselect)
            val navigationAdvertiseImg = findViewById<ImageView>(R.id.navigation_advertise_img)
            navigationAdvertiseImg.setImageResource(com.ren68.rexing.R.drawable.navigation_advertise_unselect)
            val navigationSatisfactionImg = findViewById<ImageView>(R.id.navigation_satisfaction_img)
            navigationSatisfactionImg.setImageResource(com.ren68.rexing.R.drawable.navigation_satisfaction_selected)
            val navigationServiceTv = findViewById<TextView>(R.id.navigation_service_tv)
            navigationServiceTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.share_date_txt_color))
            val navigationEvaluationTv = findViewById<TextView>(R.id.navigation_evaluation_tv)
            navigationEvaluationTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.share_date_txt_color))
            val navigationAdvertiseTv = findViewById<TextView>(R.id.navigation_advertise_tv)
            navigationAdvertiseTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.share_date_txt_color))
            val navigationSatisfactionTv = findViewById<TextView>(R.id.navigation_satisfaction_tv)
            navigationSatisfactionTv.setTextColor(this.getResources().getColor(com.ren68.rexing.R.color.btn_red))

            if (this.messagesForSatisfaction == null || this.messagesForSatisfaction.size == 0) {
                presenter.loadTalks(3, 0L, this.satisfactionCurrentPage)
            }
            refreshRecentTalksRead(this.messagesForSatisfaction)
        }

        // The visible tab is copied to the presenter on every switch.
        this.presenter.currentScreen = this.currentScreen

        // The promotion notice appears only on tab 2, and only while promotionState is not 0.
        if (screen == 2) {
            if (DoorbellApplication.promotionState == 0) {
                val noticeLayout = findViewById<LinearLayout>(R.id.promotion_layout)
                noticeLayout.setVisibility(View.GONE)
            } else {
                val noticeLayout = findViewById<LinearLayout>(R.id.promotion_layout)
                noticeLayout.setVisibility(View.VISIBLE)
            }
        } else {
            val noticeLayout = findViewById<LinearLayout>(R.id.promotion_layout)
            noticeLayout.setVisibility(View.GONE)
        }

    }

    /**
     * Switches the tab's inner layout to wrap its content (-2 is WRAP_CONTENT) with a left margin
     * of 10 dp.
     */
    private fun resetLayoutWidth(hasPreviousTab: Boolean, layout: RelativeLayout) {
        val params = layout.getLayoutParams() as RelativeLayout.LayoutParams
        params.width = -2
        params.leftMargin = ScreenUtils.dpToPx(this, 10.0f)
        layout.setLayoutParams(params)
    }

    /**
     * Request codes: 1 is a camera capture, 2 is a gallery pick, and 10001 is a recording chosen
     * in the recordings screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The camera result is used only with RESULT_OK and both lateinit fields set, and then
        // only if the file exists at tempPhotoPath.
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK
                && this::tempPhotoPath.isInitialized && this::imageUri.isInitialized) {
            AppLog.info(">><<<", tempPhotoPath)

            val imageFile = File(tempPhotoPath)

            if (!TextUtils.isEmpty(tempPhotoPath) && imageFile.exists()) {
                val sendViews = findViewById<RelativeLayout>(R.id.send_image_views)
                sendViews.setVisibility(View.GONE)
                if (this.navigationCount > 1) {
                    val navigationLayout = findViewById<LinearLayout>(R.id.navigation_layout)
                    navigationLayout.setVisibility(View.VISIBLE)
                }

                // The upload runs off the UI thread. Its result is wrapped as img[...] and sent as
                // a text message to whichever tab is in view when the upload ends, unless the
                // activity has been destroyed.
                thread {
                    val talkContent = "img[" + OssUploader(this@CustomerServiceCenter, imageUri).upload(tempPhotoPath) + "]"
                    if (!destroyed) {
                        Thread.sleep(20L)
                        presenter.sendText(currentScreen, talkContent)
                    }
                }
            }
        } else if (requestCode == 2) {
            val imageUri = data?.getData()
            AppLog.info(">><<<", imageUri.toString())

            // A cancelled pick brings no data, so nothing is sent.
            if (imageUri == null) {
                return
            }

            // The URI is turned into a file path, and an empty path means nothing is uploaded.
            val imagePath = MediaFileUtils.getFilePathByUri(this, imageUri)
            if (!TextUtils.isEmpty(imagePath)) {
                AppLog.info(">><<<", imagePath)

                val sendViews = findViewById<RelativeLayout>(R.id.send_image_views)
                sendViews.setVisibility(View.GONE)
                if (this.navigationCount > 1) {
                    val navigationLayout = findViewById<LinearLayout>(R.id.navigation_layout)
                    navigationLayout.setVisibility(View.VISIBLE)
                }

                thread {
                    val talkContent = "img[" + OssUploader(this@CustomerServiceCenter, imageUri).upload(imagePath) + "]"
                    if (!destroyed) {
                        Thread.sleep(20L)
                        presenter.sendText(currentScreen, talkContent)
                    }
                }
            }
        } else if (requestCode == 10001 && data != null) {
            // The chosen VideoRecord comes back under "msg" and is handed to
            // MediaFileUtils.handleReplayRecord.
            this.replayMessage = data.getParcelableExtra<VideoRecord>("msg")
            val message = this.replayMessage
            if (message != null) {
                AppLog.info(">><<<", "从回放来的——" + message.getFileName())
                MediaFileUtils.handleReplayRecord(this, message)
                val sendViews = findViewById<RelativeLayout>(R.id.send_image_views)
                sendViews.setVisibility(View.GONE)
                if (this.navigationCount > 1) {
                    val navigationLayout = findViewById<LinearLayout>(R.id.navigation_layout)
                    navigationLayout.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    /**
     * The DEVICE_EXTRA parcelable is required, and its absence throws at the !!. presenterCallback
     * is a property initializer, so it already exists when the presenter is built. The presenter
     * is built before initViews because selectTab calls into it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(com.ren68.rexing.R.layout.activity_customer_service_center)
        this.getWindow().getDecorView().setSystemUiVisibility(8192)
        this.device = this.getIntent().getParcelableExtra<Device>("DEVICE_EXTRA")!!
        val unreadCounts = this.device.unreadCounts
        this.getIntent().getBooleanExtra("has_new_unread_talk", false)
        // True while this screen is alive; onDestroy resets it to false.
        DoorbellApplication.isInCustomerService = true
        ProgressDialogManager.showProgress(this, com.ren68.rexing.R.string.loading)
        this.presenter = CustomerServiceCenterPresenter(this.device, this, presenterCallback)
        presenter.fetchLatestMessages()
        initViews(unreadCounts)
    }

    /**
     * Sets destroyed so pending upload threads skip sending, then unregisters the presenter's
     * receiver and broadcasts TO_GET_UNREAD_CUSTOMER_SERVICE_MSG. It also drops the delayed
     * onResume task and stops the timers of all four adapters.
     */
    override fun onDestroy() {
        super.onDestroy()
        DoorbellApplication.isInCustomerService = false
        this.destroyed = true
        this.presenter.unregisterReceiver()
        this.sendBroadcast(Intent("TO_GET_UNREAD_CUSTOMER_SERVICE_MSG"))
        this.handler.removeCallbacksAndMessages(null)
        this.serviceAdapter.stopTimers()
        this.evaluationAdapter.stopTimers()
        this.advertiseAdapter.stopTimers()
        this.satisfactionAdapter.stopTimers()
    }

    /**
     * Code 1 asked for camera, and for storage first before Android Q, and 0 is
     * PERMISSION_GRANTED. Capture is retried only when all of them are granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> if (grantResults.isNotEmpty() && grantResults.all { it == 0 }) {
                this.captureImageWithCamera()
            }
            // Code 2 asked only for storage reading, so only the first result is checked.
            2 -> if (grantResults.isNotEmpty() && grantResults[0] == 0) {
                this.startGalleryPick()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Posted on the handler that onDestroy clears, so it never runs after destruction.
        this.handler.postDelayed({
            val recyclerView = this@CustomerServiceCenter.findViewById<RecyclerView>(R.id.recycle_view)
            val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
            layoutManager.findLastVisibleItemPosition()
            layoutManager.findFirstVisibleItemPosition()
        }, 1000L)
    }

    /**
     * The progress dialog is posted to the UI thread, then DoorbellApi is asked to store the
     * state. On result 0, the state is saved in DoorbellApplication.promotionState and broadcast
     * with ACTION_PROMOTION_CHANGED. One second later the notice and switch are updated, the
     * advertise list is redrawn and the dialog is closed. Any other result closes the dialog,
     * shows save_failed and leaves the stored state unchanged.
     */
    fun updatePromotionState(promotionState: Int) {
        this.runOnUiThread {
            ProgressDialogManager.showDimmableProgress(this, com.ren68.rexing.R.string.loading, true)
        }
        DoorbellApi.getInstance().setPromotion(this, promotionState, object : EventSink {
            override fun onEvent(resultCode: Int, args: Any?) {
                if (resultCode == 0) {
                    DoorbellApplication.promotionState = promotionState
                    val intent = Intent(DoorbellApplication.ACTION_PROMOTION_CHANGED)
                    intent.putExtra("promotion", DoorbellApplication.promotionState)
                    sendBroadcast(intent)
                    this@CustomerServiceCenter.runOnUiThread {
                        // Created inside runOnUiThread, so the no-argument Handler binds to the
                        // main looper.
                        Handler().postDelayed({
                            if (DoorbellApplication.promotionState == 0) {
                                val noticeLayout = this@CustomerServiceCenter.findViewById<LinearLayout>(R.id.promotion_layout)
                                noticeLayout.setVisibility(View.GONE)
                            } else {
                                val notificationSwitch = this@CustomerServiceCenter.findViewById<Switch>(R.id.promotion_sw)
                                notificationSwitch.setChecked(false)
                                if (currentScreen == 2) {
                                    val noticeLayout = findViewById<LinearLayout>(R.id.promotion_layout)
                                    noticeLayout.setVisibility(View.VISIBLE)
                                }
                            }

                            advertiseAdapter.notifyDataSetChanged()
                            ProgressDialogManager.dismissDialog()
                        }, 1000L)
                    }
                } else {
                    this@CustomerServiceCenter.runOnUiThread {
                        ProgressDialogManager.dismissDialog()
                        Toast.makeText(this@CustomerServiceCenter, com.ren68.rexing.R.string.save_failed, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * The title replaces {deviceName} in the string template. The positive button (-1) calls
     * redeemDeviceCode with the code and position, and the negative button (-2) only dismisses the
     * dialog.
     */
    fun showRedeemDialog(talk: Message, deviceName: String, redeemCode: String, position: Int) {
        val alertDialog = AlertDialog.Builder(this).create()
        val titleTemplate = this.getResources().getString(com.ren68.rexing.R.string.exchange_dialog_title)
        val titleText = titleTemplate.replace("{deviceName}", deviceName.toString())
        alertDialog.setTitle(titleText)
        alertDialog.setButton(-1, this.getString(com.ren68.rexing.R.string.exchange_comfirm), DialogInterface.OnClickListener { dialog, which ->
            this@CustomerServiceCenter.redeemDeviceCode(talk, redeemCode, position)
        })
        alertDialog.setButton(-2, this.getString(com.ren68.rexing.R.string.cancel), DismissDialogListener5(alertDialog))
        alertDialog.show()
    }

    /**
     * Action 0 copies the text and action 1 asks to delete the message. Action 2 toggles
     * multi-select on the service adapter only, swapping the input bar for the selection bar and
     * btn_right. Action 3 opens the redeem dialog with CODESN: stripped from the upper-cased text.
     * menuIndex becomes the position that the redeem callback updates.
     */
    fun onTalkAction(talk: Message, actionType: Int, menuIndex: Int) {
        if (actionType == 0) {
            val content = talk.getContentTXT()
            val clipboard = this.getSystemService("clipboard") as ClipboardManager
            val clip = ClipData.newPlainText("text/plain", content)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, com.ren68.rexing.R.string.copy_device_sn_success, Toast.LENGTH_SHORT).show()
        } else if (actionType == 1) {
            this.deleteSingleTalk(talk)
        } else if (actionType == 2) {
            val selectionMode = !this.serviceAdapter.selectionMode
            this.serviceAdapter.selectionMode = selectionMode

            if (selectionMode) {
                val chatInputBar = findViewById<RelativeLayout>(R.id.send_msg_views)
                chatInputBar.setVisibility(View.GONE)
                val selectionBar = findViewById<RelativeLayout>(R.id.select_more_views)
                selectionBar.setVisibility(View.VISIBLE)
                val deleteButton = findViewById<TextView>(R.id.btn_right)
                deleteButton.setVisibility(View.VISIBLE)
            } else {
                val selectionBar = findViewById<RelativeLayout>(R.id.select_more_views)
                selectionBar.setVisibility(View.GONE)
                val deleteButton = findViewById<TextView>(R.id.btn_right)
                deleteButton.setVisibility(View.GONE)
                val chatInputBar = findViewById<RelativeLayout>(R.id.send_msg_views)
                chatInputBar.setVisibility(View.VISIBLE)
            }
        } else if (actionType == 3) {
            val redeemText = talk.getContentTXT().toUpperCase(Locale.US)
            val redeemCode = redeemText.replace("CODESN:", "")
            val deviceName = this.device.name
            this.showRedeemDialog(talk, deviceName, redeemCode, menuIndex)
        }
    }

    /**
     * After the success title, the service list is redrawn so the redeemed card shows its cleared
     * isAsync flag.
     */
    fun showTipDialog(talk: Message, titleResId: Int) {
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle(this.getResources().getString(titleResId))
        alertDialog.setButton(-1, this.getString(com.ren68.rexing.R.string.OK), DialogInterface.OnClickListener { dialog, which ->
            alertDialog.dismiss()
            if (titleResId == com.ren68.rexing.R.string.cd_key_tips_success) {
                this@CustomerServiceCenter.runOnUiThread { this@CustomerServiceCenter.serviceAdapter.notifyDataSetChanged() }
            }
        })
        alertDialog.show()
    }

    /**
     * Passes the position range to the presenter, then sets read on each message from the returned
     * list that indexOf finds in targetList; messages not found are skipped. The range is used
     * only when lastVisibleItem is at most the list size, so a list of 25 accepts 15 to 24.
     */
    fun markMessagesRead(firstVisibleItem: Int, lastVisibleItem: Int, targetList: List<Message>) {
        if (targetList.size > 0 && targetList.size >= lastVisibleItem && !targetList.isEmpty()) {
            val updatedMessages = this.presenter.markMessagesRead(firstVisibleItem, lastVisibleItem, targetList)
            if (updatedMessages.size > 0) {
                for (i in 0 until updatedMessages.size) {
                    val index = targetList.indexOf(updatedMessages.get(i))
                    if (index > -1) {
                        targetList.get(index).setRead(true)
                    }
                }
            }
        }
    }

    /**
     * Flips the selection flag of the item at that position in the visible tab's list and redraws
     * the whole adapter. The position must be valid for that list.
     */
    fun toggleMessageSelection(position: Int) {
        runOnUiThread {
            val talks = when (currentScreen) { 1 -> messagesForEvaluation; 2 -> messagesForAdvertise; 3 -> messagesForSatisfaction; else -> messagesForService }
            val adapter = when (currentScreen) { 1 -> evaluationAdapter; 2 -> advertiseAdapter; 3 -> satisfactionAdapter; else -> serviceAdapter }
            val currentSelectionState = talks.get(position).isSelected()
            talks.get(position).setSelected(!currentSelectionState)

            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Only the service list is searched for selected items. With none selected a toast appears;
     * otherwise the confirm button removes every selected message through removeTalks.
     */
    fun deleteCheckedTalks() {
        var hasCheckedTalk = false

        for (talk in this.serviceAdapter.talks) {
            if (talk.isSelected()) {
                hasCheckedTalk = true
                break
            }
        }

        if (hasCheckedTalk) {
            val alertDialog = AlertDialog.Builder(this).create()
            alertDialog.setTitle(com.ren68.rexing.R.string.delete_talk)
            alertDialog.setMessage(this.getString(com.ren68.rexing.R.string.delete_checked_talk))
            alertDialog.setButton(-1, this.getResources().getString(com.ren68.rexing.R.string.OK), DialogInterface.OnClickListener { _, _ -> removeTalks { it.isSelected() } })
            alertDialog.setButton(-2, this.getString(com.ren68.rexing.R.string.cancel), DismissDialogListener2(alertDialog))
            alertDialog.show()
        } else {
            Toast.makeText(this, com.ren68.rexing.R.string.checked_delete_talks, Toast.LENGTH_SHORT).show()
        }
    }

    /** Removes the messages that match from the lists shown; the chat server keeps its copy. */
    private fun removeTalks(match: (Message) -> Boolean) {
        // Removal edits each adapter's own talks list, and only adapters that lost an item are
        // redrawn.
        for (adapter in listOf(serviceAdapter, evaluationAdapter, advertiseAdapter)) {
            if (adapter.talks.removeAll(match)) adapter.notifyDataSetChanged()
        }
    }

    fun deleteSingleTalk(talk: Message) {
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle(com.ren68.rexing.R.string.delete_talk)
        alertDialog.setMessage(this.getString(com.ren68.rexing.R.string.delete_sigle_talk))
        // Matching is by identity (===), so only this exact object is removed, not equal copies.
        alertDialog.setButton(-1, this.getResources().getString(com.ren68.rexing.R.string.OK), DialogInterface.OnClickListener { _, _ -> removeTalks { it === talk } })
        alertDialog.setButton(-2, this.getString(com.ren68.rexing.R.string.cancel), DismissDialogListener4(alertDialog))
        alertDialog.show()
    }

    /**
     * onScrolled records the direction of the last movement. When a drag starts (state 1), the
     * last visible position is saved. When scrolling stops (state 0), an upward scroll that leaves
     * position 0 fully visible asks for the next older page while loads are enabled. The range
     * from the first visible position up to the saved one is then marked read.
     */
    inner class ServiceScrollListener : RecyclerView.OnScrollListener() {
        private var scrollingUp = false
        private var slidingStartPosition = 0
        private var loadEnabled = true

        /**
         * onTalksLoaded calls this with false once a page comes back empty, and no code shown
         * turns loading back on.
         */
        fun setLoadEnabled(enabled: Boolean) {
            this.loadEnabled = enabled
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            this.scrollingUp = dy < 0
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            AppLog.info("onScrollStateChanged", "onScrollStateChanged=" + newState)
            val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager?

            if (newState == 0) {
                val firstCompletelyVisible = layoutManager!!.findFirstCompletelyVisibleItemPosition()
                if (firstCompletelyVisible == 0 && this.scrollingUp && this.loadEnabled) {
                    presenter.loadTalks(0, 0L, serviceCurrentPage)
                }

                if (this.scrollingUp) {
                    val fistVisiblePos = layoutManager.findFirstVisibleItemPosition()
                    val lastVisiblePos = layoutManager.findLastVisibleItemPosition()
                    AppLog.info("onScrollStateChanged", "slidingStartLastVisiblePos=" + this.slidingStartPosition + ",fistVisiblePos=" + fistVisiblePos + ",lastVisiblePos=" + lastVisiblePos)

                    // For example, a drag that starts with 40 as last visible and ends with 30
                    // first visible marks 30 to 40 read. A difference of 0 or less marks nothing.
                    if (this.slidingStartPosition - fistVisiblePos > 0) {
                        markMessagesRead(fistVisiblePos, this.slidingStartPosition, messagesForService)
                    }
                }
            } else if (newState == 1) {
                this.slidingStartPosition = layoutManager!!.findLastVisibleItemPosition()
            }
        }
    }

    /**
     * Same paging and read-marking logic as ServiceScrollListener, for the evaluation tab (1) or
     * the advertise tab (2).
     */
    inner class PagedScrollListener(private val screen: Int = 1) : RecyclerView.OnScrollListener() {
        private var scrollingUp = false
        private var slidingStartPosition = 0
        private var loadEnabled = true

        fun setLoadEnabled(enabled: Boolean) {
            this.loadEnabled = enabled
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            this.scrollingUp = dy < 0
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            AppLog.info("onScrollStateChanged", "onScrollStateChanged=" + newState)
            val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager?

            if (newState == 0) {
                val firstCompletelyVisible = layoutManager!!.findFirstCompletelyVisibleItemPosition()
                if (firstCompletelyVisible == 0 && this.scrollingUp && this.loadEnabled) {
                    // The page number is read from the tab's own counter at the moment scrolling
                    // stops.
                    presenter.loadTalks(screen, 0L, if (screen == 2) advertiseCurrentPage else evaluationCurrentPage)
                }

                if (this.scrollingUp) {
                    val fistVisiblePos = layoutManager.findFirstVisibleItemPosition()
                    val lastVisiblePos = layoutManager.findLastVisibleItemPosition()
                    AppLog.info("onScrollStateChanged", "slidingStartLastVisiblePos=" + this.slidingStartPosition + ",fistVisiblePos=" + fistVisiblePos + ",lastVisiblePos=" + lastVisiblePos)

                    if (this.slidingStartPosition - fistVisiblePos > 0) {
                        markMessagesRead(fistVisiblePos, this.slidingStartPosition, if (screen == 2) messagesForAdvertise else messagesForEvaluation)
                    }
                }
            } else if (newState == 1) {
                this.slidingStartPosition = layoutManager!!.findLastVisibleItemPosition()
            }
        }
    }

    /**
     * 处理绑定key码请求的返回结果
     */
    internal inner class ServiceResponseCallback(
        private val sn: String?,
        private val position: Int,
        private val message: Message
    ) :
        EventSink {
        /**
         * Only transport code 0 parses data as a JSONObject and reads resultCode. Any other
         * transport code shows cd_key_tips_fail in a toast.
         */
        override fun onEvent(code: Int, data: Any?) {
            runOnUiThread { ProgressDialogManager.dismissDialog() }
            if (code == 0) {
                // The failure text stays when resultCode is missing or unlisted. Result 0 means
                // success, 10006 and 10100 mean the session expired, and 10203 and 10079 mean a
                // wrong code.
                var keyCode = R.string.cd_key_tips_fail


                try {
                    val responseData = data as JSONObject
                    if (responseData.has("resultCode")) {
                        val resultCode = responseData.getInt("resultCode")
                        when (resultCode) {
                            0 -> {
                                keyCode = R.string.cd_key_tips_success
                                // 0 表示key码可用 success

                                // 收到成功，清除前端对key码的缓存
                                DoorbellApplication.devicesJsonCache
                                    .remove("CODESN:" + sn!!.uppercase(Locale.US))

                                // The card at the stored position in the tab now in view has
                                // isAsync cleared and is redrawn. The position comes from the list
                                // shown when the dialog was opened.
                                runOnUiThread(java.lang.Runnable {
                                    if (this@CustomerServiceCenter.currentScreen == 0) {
                                        val talk = this@CustomerServiceCenter.serviceAdapter.talks
                                            .get(position)
                                        (talk as Message).isAsync = false
                                        this@CustomerServiceCenter.serviceAdapter
                                            .notifyItemChanged(position)
                                    } else if (this@CustomerServiceCenter.currentScreen == 1) {
                                        val talk = this@CustomerServiceCenter.evaluationAdapter
                                            .talks[position]
                                        (talk as Message).isAsync = false
                                        this@CustomerServiceCenter.evaluationAdapter
                                            .notifyItemChanged(position)
                                    } else if (this@CustomerServiceCenter.currentScreen == 2) {
                                        val talk = this@CustomerServiceCenter.advertiseAdapter
                                            .talks[position]
                                        (talk as Message).isAsync = false
                                        this@CustomerServiceCenter.advertiseAdapter
                                            .notifyItemChanged(position)
                                    } else if (this@CustomerServiceCenter.currentScreen == 3) {
                                        val talk = this@CustomerServiceCenter.satisfactionAdapter
                                            .talks[position]
                                        (talk as Message).isAsync = false
                                        this@CustomerServiceCenter.satisfactionAdapter
                                            .notifyItemChanged(position)
                                    }
                                })
                            }

                            10006, 10100 -> keyCode = R.string.session_wrong_time_out
                            // 10006 10100 表示session wrong 时间过期

                            10203 -> keyCode = R.string.cd_key_tips_wrong

                            10079 -> keyCode = R.string.cd_key_tips_wrong
                        }
                    }

                    // The tip dialog follows every parsed reply, success or not. A JSONException
                    // skips it.
                    runOnUiThread(java.lang.Runnable {
                        this@CustomerServiceCenter.showTipDialog(message, keyCode)
                    })
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                runOnUiThread { Toast.makeText(this@CustomerServiceCenter, R.string.cd_key_tips_fail, Toast.LENGTH_LONG).show() }
            }
        }

    }

    /**
     * Each of these listeners dismisses the dialog it was built with, whichever button fired it.
     * DismissDialogListener2, 4 and 5 back the cancel buttons of the delete and redeem dialogs.
     */
    internal class DismissDialogListener1(private val dialog: AlertDialog) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            this.dialog.dismiss()
        }
    }

    internal class DismissDialogListener2(private val dialog: AlertDialog) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            this.dialog.dismiss()
        }
    }

    internal class DismissDialogListener3(private val dialog: AlertDialog) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            this.dialog.dismiss()
        }
    }

    internal class DismissDialogListener4(private val dialog: AlertDialog) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            this.dialog.dismiss()
        }
    }

    internal class DismissDialogListener5(private val dialog: AlertDialog) :
        DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {
            dialog.dismiss()
        }

    }
}
