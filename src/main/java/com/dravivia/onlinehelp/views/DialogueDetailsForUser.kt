/*
 * An Android support-chat screen that opens a help conversation for one device and lets the user
 * exchange text and pictures with support. onCreate copies the device into question and shows a
 * progress dialog. It then posts the question through DoorbellApi. On success the reply fills in
 * the server's fields, and a DialoguePresenter is built on the main thread. The presenter's stored
 * talks are shown, and newer ones are fetched and arrive through presenterCallback. Camera and
 * gallery pictures are uploaded on background threads with OssUploader, then sent as "img[...]"
 * messages once the network is ready. Many handlers use dialoguePresenter, which is set only after
 * the question is created.
 */
package com.dravivia.onlinehelp.views

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.list.TalkAdapter
import app.device.request.DoorbellApi
import app.device.request.EventSink
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.ApiClient
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.MediaFileUtils
import com.dravivia.doorbell.util.OssUploader
import com.dravivia.doorbell.util.PermissionUtils
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.doorbell.widget.ColorDividerDecoration
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.dravivia.onlinehelp.bean.Question
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.presenter.DialoguePresenter
import com.dravivia.onlinehelp.widget.KeyboardHeightWatcher
import java.io.File
import kotlin.concurrent.thread
import org.json.JSONObject

class DialogueDetailsForUser : BaseActivity() {
    /**
     * Read from the "DEVICE_EXTRA" intent extra in onCreate; the !! there throws if the extra is
     * absent.
     */
    lateinit var device: Device
    lateinit var keyboardWatcher: KeyboardHeightWatcher
    /**
     * Filled in stages: device fields in onCreate, request fields in buildQuestionMap, then the
     * server's id, firmware, oem and name in createQuestion. The presenter receives this same
     * instance.
     */
    var question: Question = Question()
    /**
     * Set by onScrolled from the sign of the latest dy, so older history is paged in only when the
     * last movement was toward the top.
     */
    var scrolledUp = false
    /**
     * tempPhotoPath and imageUri are assigned by takePhoto and read back in onActivityResult
     * request code 1.
     */
    lateinit var tempPhotoPath: String
    lateinit var imageUri: Uri
    /**
     * Volatile because the upload threads read it in their wait loops while onDestroy writes it on
     * the main thread.
     */
    @Volatile var destroyed = false
    lateinit var dialoguePresenter: DialoguePresenter
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var talkInfoAdapter: TalkAdapter
    lateinit var endlessScrollListener: EndlessRecyclerOnScrollListener
    /**
     * Backing list of talkInfoAdapter. Every mutation shown happens on the main thread and is
     * followed by notifyDataSetChanged.
     */
    val talks = ArrayList<Talk>()

    /**
     * Cleared once a history request returns null or an empty list; it is never set back, so
     * paging stops for the life of the screen.
     */
    var hasMoreHistory = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.ren68.rexing.R.layout.activity_online_help_dialogue_details_user)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        device = intent.getParcelableExtra("DEVICE_EXTRA")!!

        question.devName = device.name
        question.oem = device.oem
        question.deviceSN = device.deviceSN
        // Stays true while this screen exists; onDestroy sets it back to false.
        DoorbellApplication.firmwareFlag = true
        // The dialog stays up until the postQuestion callback dismisses it, on success and on
        // failure alike.
        ProgressDialogManager.showProgress(this, com.ren68.rexing.R.string.loading)
        // initViews runs after the request is sent, so its header still shows firmware as null,
        // for example "Cam(null)". The success callback rewrites device_version once dev_firmware
        // arrives.
        createQuestion()
        initViews()
    }

    /**
     * Only flag 0 builds the presenter. On any other flag dialoguePresenter is never set, so the
     * progress dialog is dismissed and the screen is closed.
     */
    private fun createQuestion() {
        val map = buildQuestionMap()
        DoorbellApi.getInstance().postQuestion(this, map,
            object : EventSink {
                override fun onEvent(flag: Int, obj: Any?) {
                    if (flag == 0) {
                        // The reply overwrites oem and devName as well as supplying firmware and
                        // question_id, so the header text comes from the server, not from the
                        // device extra.
                        val json = obj as JSONObject
                        AppLog.logInfo(">>>create question", json.toString())
                        question.devFirmware = json.getString("dev_firmware")
                        question.questionId = json.getInt("question_id")
                        question.oem = json.getString("oem")
                        question.devName = json.getString("dev_name")
                        runOnUiThread {
                            // Built on the main thread because the code right after it touches
                            // views and the adapter.
                            dialoguePresenter =
                                DialoguePresenter(
                                    question,
                                    this@DialogueDetailsForUser,
                                    presenterCallback
                                )
                            // Chat type 0 matches the "type" value sent in buildQuestionMap and
                            // the searchTalksByType(0) lookup below.
                            dialoguePresenter.chatType = 0
                            dialoguePresenter.reportAppStatus()
                            ProgressDialogManager.dismissDialog()
                            findViewById<TextView>(R.id.device_version).text =
                                question.devName + "(" + question.devFirmware + ")"
                            findViewById<TextView>(R.id.device_sn).text = question.deviceSN
                            val msgList = dialoguePresenter.searchTalksByType(0)
                            // Any locally stored talk clears awaitingGreeting, so onTalksLoaded
                            // will not send the greeting.
                            if (msgList != null && msgList.isNotEmpty()) {
                                awaitingGreeting = false
                                talks.addAll(msgList)
                                talkInfoAdapter.notifyDataSetChanged()
                                // Scrolls to the newest talk: with 5 talks this is position 4.
                                findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                            }
                            // Newer talks come back asynchronously through
                            // presenterCallback.onTalksLoaded.
                            dialoguePresenter.fetchNewerTalks()
                        }
                    } else {
                        // Any flag other than 0 closes the screen without building the presenter.
                        runOnUiThread {
                            ProgressDialogManager.dismissDialog()
                            finish()
                        }
                    }
                }
            })
    }

    /**
     * Builds the request body and mirrors the same values into question. devName and deviceSN must
     * already be set, because the !! calls throw on null.
     */
    private fun buildQuestionMap(): HashMap<String, String> {
        val sessionId = PrefsStore.getPrefString(
            this@DialogueDetailsForUser,
            "session_id", ""
        )
        return HashMap<String, String>().apply {
            this["session_id"] = sessionId
            this["title"] = question.devName!!
            this["content"] = question.devName!!
            this["device_sn"] = question.deviceSN!!
            this["os"] = "2"
            this["type"] = "0"
            this["app_version"] = DoorbellApplication.appVersionName
            // Inside run, the fields being written belong to question, so title and content both
            // become the device name.
            question.run {
                title = question.devName
                content = question.devName
                deviceSN = question.deviceSN
                type = 0
                appVersion = DoorbellApplication.appVersionName
            }
        }
    }

    /**
     * True until a talk is shown. onTalksLoaded uses it to send the greeting at most once, and
     * only when nothing has been loaded.
     */
    var awaitingGreeting = true

    private fun initViews() {
        // When the keyboard opens, the list jumps to its last talk so the newest message stays
        // visible.
        keyboardWatcher = KeyboardHeightWatcher(this)
        keyboardWatcher.setKeyboardCallback(object : KeyboardHeightWatcher.KeyboardCallback {
            override fun onKeyboardHidden(i: Int) {
                AppLog.logDebug(">>>kb", "hide=$i")
            }

            override fun onKeyboardShown(i: Int) {
                AppLog.logDebug(">>>kb", "show=$i")
                if (talks.size > 0) {
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)

                }
            }
        })
        // The title is the device name that buildQuestionMap copied into question during
        // createQuestion.
        findViewById<TextView>(R.id.activity_title).text = question.title
        findViewById<ImageButton>(R.id.btn_right).visibility = View.INVISIBLE
        // The icon for question.oem is used both while the image loads and when loading fails.
        Glide.with(this@DialogueDetailsForUser).load(device.iconUrl).apply(
            RequestOptions().placeholder(
                DoorbellApplication.getDeviceIconRes(question.oem, false)
            ).error(
                DoorbellApplication.getDeviceIconRes(question.oem, false)
            )
        ).into(findViewById<ImageView>(R.id.device_img))

        findViewById<TextView>(R.id.device_version).text =
            question.devName + "(" + question.devFirmware + ")"
        findViewById<TextView>(R.id.app_version).text = DoorbellApplication.appVersionName
        findViewById<TextView>(R.id.device_sn).text = question.deviceSN

        findViewById<ImageButton>(R.id.btn_left)
            .setOnClickListener {
                finish()
            }
        // Only empty text is ignored, so a message of spaces is still sent. The field is cleared
        // after the text is handed to the presenter.
        findViewById<ImageButton>(R.id.send).setOnClickListener {
            val editText = findViewById<EditText>(R.id.edit_text)
            val text = editText.text.toString()
            if (!TextUtils.isEmpty(text)) {
                dialoguePresenter.uploadMessage(text)
                editText.setText("")
            }
        }
        // All four listener methods are empty, so taps on list items do nothing on this screen.
        talkInfoAdapter = TalkAdapter(talks, object : TalkAdapter.TalkActionListener {
            override fun onContentClick(dialogId: Int, answerId: String) {
            }

            override fun onRedeemClick(dialogId: Int) {
            }

            override fun onJumpUrlClick(url: String) {
            }

            override fun onMenuAction(talk: Talk, menuType: Int) {
            }
        },
            TalkAdapter.MODE_DEFAULT
        )
        // Pages older history into the top of the list; see EndlessRecyclerOnScrollListener.
        endlessScrollListener = EndlessRecyclerOnScrollListener()
        findViewById<RecyclerView>(R.id.recycle_view).addOnScrollListener(endlessScrollListener)
        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycle_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = linearLayoutManager
        // Adds a divider of size 15 in the transparent color between items.
        findViewById<RecyclerView>(R.id.recycle_view).addItemDecoration(
            ColorDividerDecoration(
                this,
                com.ren68.rexing.R.color.trans_color, 15
            )
        )
        findViewById<RecyclerView>(R.id.recycle_view).adapter = talkInfoAdapter
        findViewById<ImageButton>(R.id.send_image).setOnClickListener {
            // Tapping send_image only opens the take/select panel; cancel and both panel choices
            // close it again.
            if (findViewById<RelativeLayout>(R.id.send_image_views).visibility == View.GONE) {
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.VISIBLE
            }
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            if (findViewById<RelativeLayout>(R.id.send_image_views).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
            }
        }
        // Taking a photo needs camera, and storage read before Android Q. Request code 1 is
        // matched in onRequestPermissionsResult.
        findViewById<TextView>(R.id.take_picture).setOnClickListener {
            findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
            val capturePermissions = PermissionUtils.capturePermissions()
            if (capturePermissions.all {
                    ContextCompat.checkSelfPermission(this@DialogueDetailsForUser, it) == PackageManager.PERMISSION_GRANTED
                }
            ) {
                takePhoto()
            } else {
                ActivityCompat.requestPermissions(this@DialogueDetailsForUser, capturePermissions, 1)
            }
        }
        // The gallery needs only storage read permission. Request code 2 is matched in
        // onRequestPermissionsResult.
        findViewById<TextView>(R.id.select_picture).setOnClickListener {
            findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
            if (ContextCompat.checkSelfPermission(
                    this@DialogueDetailsForUser,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this@DialogueDetailsForUser,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 2
                )
            } else {
                openImagePicker()
            }
        }
    }

    /**
     * Names the picture with the millisecond clock plus ".jpeg". On Android Q and later it inserts
     * a MediaStore row under DCIM and resolves that Uri to a path. Before Q it uses a file in
     * ApiClient.photoDirectory, which is created if missing. The camera writes to imageUri, and
     * request code 1 leads to onActivityResult.
     */
    private fun takePhoto() {
        val imageName = System.currentTimeMillis().toString() + ".jpeg"
        val currentapiVersion = Build.VERSION.SDK_INT
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (currentapiVersion >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.ImageColumns.DESCRIPTION, "HELPDESK_PICTURE")
                put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imageName)
                put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg")
                put(MediaStore.Images.ImageColumns.TITLE, imageName)
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            }
            // insert returns null when the row cannot be created, and the !! then throws.
            imageUri =
                contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )!!
            tempPhotoPath =
                MediaFileUtils.resolveFilePath(
                    this@DialogueDetailsForUser,
                    imageUri
                )
        } else {
            val storeDir = File(ApiClient.photoDirectory)
            if (!storeDir.exists()) {
                storeDir.mkdirs()
            }
            val imageFile = File(storeDir, imageName)
            tempPhotoPath = imageFile.absolutePath
            imageUri = MediaFileUtils.getFileUri(this@DialogueDetailsForUser, imageFile)
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the camera branch consults resultCode. The camera branch goes on only if the target
        // file exists, and the gallery branch only if a Uri came back.
        when (requestCode) {
            1 -> {
                // Nothing to read back if the activity was recreated while the camera was open.
                if (!::imageUri.isInitialized) return
                if (resultCode != RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Q and later, takePhoto inserted an empty MediaStore row ahead of
                        // time, and a cancelled capture deletes it. Before Q nothing was created
                        // up front.
                        contentResolver.delete(imageUri, null, null)
                    }
                    return
                }
                AppLog.logInfo(">><<<", tempPhotoPath)
                val file = File(tempPhotoPath)
                if (!TextUtils.isEmpty(tempPhotoPath) && file.exists()) {
                    // The upload runs off the main thread. Its result is wrapped as message text:
                    // an upload result of "a/b.jpg" becomes "img[a/b.jpg]".
                    thread {
                        var str = "img["
                        val ossUploadFile =
                            OssUploader(this@DialogueDetailsForUser, imageUri).uploadPicture(
                                tempPhotoPath
                            )
                        str += "$ossUploadFile]"
                        // wait for the connection before sending, until the screen is destroyed
                        while (true) {
                            if (!destroyed) {
                                // Polls every 20 ms until the network is ready or the screen is
                                // destroyed. In the destroyed case the picture is uploaded but
                                // never sent.
                                Thread.sleep(20)
                                if (DoorbellApplication.networkReady) {
                                    // Called from the background thread, not the main thread.
                                    dialoguePresenter.uploadMessage(str)
                                    break
                                }
                                continue
                            } else {
                                break
                            }
                        }
                    }
                }
            }
            // resultCode is not checked here; a cancelled pick returns no data Uri, so nothing
            // happens.
            2 -> {
                val uri: Uri? = data?.data
                AppLog.logInfo(">><<<", uri.toString())
                if (uri != null) {
                    val imgPath =
                        MediaFileUtils.resolveFilePath(
                            this@DialogueDetailsForUser,
                            uri
                        )
                    // A Uri that cannot be resolved to a path is skipped without any upload.
                    if (!TextUtils.isEmpty(imgPath)) {
                        AppLog.logInfo(">><<<", imgPath)
                        // Same upload, wait and send sequence as the camera branch.
                        thread {
                            val ossFile = OssUploader(this@DialogueDetailsForUser, uri)
                            val ossUploadFile = ossFile.uploadPicture(imgPath)
                            val str = "img[$ossUploadFile]"
                            while (true) {
                                if (!destroyed) {
                                    Thread.sleep(20)
                                    if (DoorbellApplication.networkReady) {
                                        dialoguePresenter.uploadMessage(str)
                                        break
                                    }
                                    continue
                                } else {
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each code repeats the action whose permission request failed its first check.
     */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Every result must be granted: camera, and storage first before Android Q.
            1 -> if (grantResults.isNotEmpty() &&
                grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            ) {
                takePhoto()
            }
            // Only the first result is checked because request code 2 asks for a single
            // permission.
            2 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker()
            }
        }
    }

    /**
     * ACTION_PICK on the external images collection. The chosen Uri returns in onActivityResult
     * under request code 2.
     */
    private fun openImagePicker() {
        val getImage = Intent(Intent.ACTION_PICK, null)
        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(getImage, 2)
    }

    /**
     * Setting destroyed ends any upload wait loops. The presenter exists only if createQuestion
     * succeeded, hence the isInitialized check before unregistering.
     */
    override fun onDestroy() {
        super.onDestroy()
        DoorbellApplication.firmwareFlag = false
        destroyed = true
        if (::dialoguePresenter.isInitialized) {
            dialoguePresenter.unregisterReceiver()
        }
    }

    /**
     * Loads older talks when scrolling settles with the first item fully visible after an upward
     * scroll, while history remains.
     */
    inner class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // A fully visible item at position 0 means the list has at least one talk, so
                // talks[0] below has an element.
                if (layoutManager!!.findFirstCompletelyVisibleItemPosition() == 0 && scrolledUp && hasMoreHistory) {
                    val newTalks =
                        dialoguePresenter.getTalks(0, talks[0].chatID)

                    if (newTalks != null && newTalks.isNotEmpty()) {
                        // Older talks are prepended at index 0, keeping the list in chronological
                        // order.
                        talks.addAll(
                            0,
                            newTalks as Collection<Nothing>
                        )
                        talkInfoAdapter.notifyDataSetChanged()
                    } else {
                        hasMoreHistory = false
                    }
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Downward scrolling sets this to false, so a load happens only when the final
            // movement before idle was upward.
            this@DialogueDetailsForUser.scrolledUp = dy < 0
        }
    }

    /**
     * Created with the activity, before onCreate, and passed to the presenter in createQuestion.
     * Each callback posts its work to the main thread, because talks and the adapter are touched
     * only there.
     */
    val presenterCallback: DialoguePresenter.DialogueCallback =
        object : DialoguePresenter.DialogueCallback {
            override fun onTalksLoaded(talkList: List<Talk>?) {
                runOnUiThread {
                    if (talkList != null && talkList.isNotEmpty()) {
                        awaitingGreeting = false
                        for (i in talkList.indices) {
                            // Talks already in the list are skipped using Talk's equality. A talk
                            // shown from local storage and returned again by fetchNewerTalks
                            // therefore appears once.
                            if (!talks.contains(talkList[i])) {
                                talks.add(talkList[i])
                            }
                        }
                        talkInfoAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                    } else {
                        if (awaitingGreeting) {
                            // Reached only when a load is empty and nothing has been shown yet;
                            // the flag is cleared right after so the greeting goes out once.
                            dialoguePresenter.sendMessage("Hi,this is support center,how can I help you?")
                            awaitingGreeting = false
                        }
                    }
                }
            }

            override fun onMessageRepealed(response: Talk) {
                runOnUiThread {
                    // Only a talk already in the list is removed; an unknown one leaves the list
                    // unchanged.
                    if (talks.contains(response)) {
                        talks.remove(response)
                        talkInfoAdapter.notifyDataSetChanged()

                        findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                    }
                }
            }

            override fun onMessageReceived(response: Talk) {
                runOnUiThread {
                    // Only messages with msgType 0 are appended; other types are ignored on this
                    // screen.
                    if (response.msgType == 0) {
                        talks.add(response)
                        talkInfoAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                    }
                }
            }
        }
}
