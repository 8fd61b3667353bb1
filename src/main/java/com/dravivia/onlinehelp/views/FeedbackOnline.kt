/*
 * Runs a support chat screen that shows Talk messages in a RecyclerView, sends typed text and
 * captured or picked photos through a DialoguePresenter, and merges what the presenter reports
 * back through presenterCallback. onCreate builds the presenter, wires the views and then loads
 * history, so setupViews must run before loadHistory and before any callback touches talkAdapter.
 * Callbacks are moved onto the main thread with runOnUiThread. Photo uploads run on background
 * threads that wait for a network flag and give up once destroyed is set. The shared talks list
 * backs the adapter, and each change to it is followed by notifyDataSetChanged.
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
import android.view.Window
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

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.ApiClient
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

class FeedbackOnline : BaseActivity() {
    /**
     * While true, an empty result in onTalksLoaded makes the presenter send a greeting and then
     * clears the flag; any non-empty load or stored history clears it too.
     */
    var awaitingReply: Boolean = false
    /**
     * Written by onScrolled on every scroll event; true means the last movement was toward older
     * messages (dy below zero).
     */
    var scrolledUp: Boolean = false
    lateinit var endlessScrollListener: EndlessScrollListener
    private lateinit var talkAdapter: TalkAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var keyboardListener: KeyboardHeightWatcher
    /**
     * tempPhotoPath and imageUri are set by launchCamera, read in onActivityResult, and saved in
     * onSaveInstanceState so they survive the activity being recreated while the camera app is
     * open.
     */
    lateinit var tempPhotoPath: String
    lateinit var imageUri: Uri
    lateinit var presenter: DialoguePresenter
    /**
     * Cleared the first time an older-page lookup comes back empty, so later scrolls to the top
     * stop querying the presenter.
     */
    var historyEnabled: Boolean = true
    /**
     * Volatile because upload threads read it in their wait loops while onDestroy writes it on the
     * main thread; the private setter leaves onDestroy as the only writer.
     */
    @Volatile var destroyed: Boolean = false
        private set

    /**
     * Backing list shared with talkAdapter, with the newest message at the end, which is why
     * scroll targets use talks.size - 1.
     */
    val talks: ArrayList<Talk> = ArrayList()
    /**
     * questionId is filled from the stored login user id in onCreate before the presenter is built
     * with this object.
     */
    private val question = Question()
    private val presenterCallback = object : DialoguePresenter.DialogueCallback {
        override fun onMessageReceived(talk: Talk) {
            runOnUiThread {
                // Only msgType 2 messages are added, matching chatType 2; any other type is
                // dropped without a refresh.
                if (talk.msgType == 2) {
                    talks.add(talk)
                    talkAdapter.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                }
            }
        }

        override fun onTalksLoaded(messageList: List<Talk>?) {
            runOnUiThread {
                if (!messageList.isNullOrEmpty()) {
                    awaitingReply = false
                    for (i in messageList.indices) {
                        // contains relies on Talk.equals, so a message already listed is not added
                        // again; loading 3 talks into a list of 10 makes 3 scans of up to 10
                        // items.
                        if (!talks.contains(messageList[i])) {
                            talks.add(messageList[i])
                        }
                    }
                    talkAdapter.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                } else if (awaitingReply) {
                    presenter.sendMessage("Hi,this is support center,how can I help you?")
                    awaitingReply = false
                }
            }
        }

        override fun onMessageRepealed(talk: Talk) {
            runOnUiThread {
                // The contains guard means a repeal for a message not shown causes no refresh or
                // scroll.
                if (talks.contains(talk)) {
                    talks.remove(talk)
                    talkAdapter.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring these before anything else lets a camera result that arrives after recreation
        // still find its path and uri; each is set only when present, leaving the lateinit unset
        // otherwise.
        savedInstanceState?.getString("tempPhotoPath")?.let { tempPhotoPath = it }
        savedInstanceState?.getParcelable<Uri>("imageUri")?.let { imageUri = it }
        setContentView(com.ren68.rexing.R.layout.activity_online_feedback)
        val window: Window = window
        val decorView = window.decorView
        // Requests dark status bar icons for a light background.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // The progress dialog stays up until loadHistory dismisses it at the end of onCreate.
        ProgressDialogManager.showProgress(this, com.ren68.rexing.R.string.loading)
        // Falls back to 0 when no user id is stored.
        question.questionId = PrefsStore.getPrefInt(this, "login_user_id", 0)
        presenter = DialoguePresenter(question, this, presenterCallback)
        // Chat type 2 matches the msgType filter in onMessageReceived and the searchTalksByType(2)
        // lookup in loadHistory.
        presenter.chatType = 2
        presenter.reportAppStatus()
        // setupViews creates talkAdapter, which loadHistory uses right away, so this order must
        // hold.
        setupViews()
        loadHistory()
        PermissionUtils.helper.requestPermissions(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The isInitialized checks skip photo state that was never set, since reading an unset
        // lateinit throws.
        if (::tempPhotoPath.isInitialized) outState.putString("tempPhotoPath", tempPhotoPath)
        if (::imageUri.isInitialized) outState.putParcelable("imageUri", imageUri)
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        // destroyed is set before the receiver is unregistered so pending upload threads leave
        // their wait loops.
        presenter.unregisterReceiver()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var uri: Uri? = null
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> {
                if (resultCode != RESULT_OK) return
                val mPath1 = tempPhotoPath
                AppLog.logInfo(">><<<", "$mPath1")
                val mFile = File(tempPhotoPath)
                // Camera result: continues only when the path is non-empty and the file exists; on
                // API 29 and later the path was resolved from the MediaStore uri.
                if (!TextUtils.isEmpty(tempPhotoPath) && mFile.exists()) {
                    findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
                    // A file uri built from the path, used only for the media scanner broadcast
                    // below.
                    uri = Uri.fromFile(mFile)
                    // Asks the media scanner to add the photo file at this uri to the gallery.
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                    // Uploads off the main thread, wraps the result as img[...] and checks
                    // networkReady every 20 ms; if the network becomes ready after one second the
                    // loop runs about 50 times before sending.
                    thread {
                        // Passes imageUri, the uri chosen in launchCamera, rather than the local
                        // file uri built above.
                        val uploadResult = OssUploader(this@FeedbackOnline, imageUri).uploadPicture(tempPhotoPath)
                        val message = "img[$uploadResult]"
                        //等待连接就绪后再发送图片消息
                        while (!destroyed) {
                            Thread.sleep(20)
                            if (DoorbellApplication.networkReady) {
                                presenter.uploadMessage(message)
                                break
                            }
                        }
                    }
                }
            }
            2 -> {
                // The gallery returns the chosen image as the result intent's data uri; without
                // one nothing is sent.
                uri = data?.data
                AppLog.logInfo(">><<<", "$uri")
                if (uri == null) return
                //获取选择照片的路径
                val selectPath = MediaFileUtils.resolveFilePath(this@FeedbackOnline, uri)
                if (!TextUtils.isEmpty(selectPath)) {
                    findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
                    AppLog.logInfo(">><<<", selectPath)
                    // Same upload-and-wait flow as the camera case, using the picked uri and its
                    // resolved path.
                    thread {
                        val uploadResult = OssUploader(this@FeedbackOnline, uri).uploadPicture(selectPath)
                        val message = "img[$uploadResult]"
                        //等待连接就绪后再发送图片消息
                        while (!destroyed) {
                            Thread.sleep(20)
                            if (DoorbellApplication.networkReady) {
                                presenter.uploadMessage(message)
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // Every permission from the camera request (camera, and storage below API 29)
                // must be granted. Any other result leaves the camera unopened.
                if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                    return
                }
                launchCamera()
            }

            2 -> {
                // The gallery request asks for one permission, so only the first result is
                // checked; a denial leaves the gallery closed.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery()
                }
            }
        }
    }

    private fun setupViews() {
        keyboardListener = KeyboardHeightWatcher(this)
        keyboardListener.setCallback(object : KeyboardHeightWatcher.KeyboardCallback {
            override fun onKeyboardShown(height: Int) {
                AppLog.logDebug(">>>kb", "show=$height")
                // The emptiness check avoids scrolling to position -1 when the keyboard opens on
                // an empty chat.
                if (talks.isNotEmpty()) {
                    findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
                }
            }

            override fun onKeyboardHidden(height: Int) {
                AppLog.logDebug(">>>kb", "hide=$height")
            }
        })
        val title = findViewById<TextView>(R.id.activity_title)
        title.text = resources.getString(com.ren68.rexing.R.string.feedback_title)
        val rightButton = findViewById<ImageButton>(R.id.btn_right)
        // INVISIBLE rather than GONE keeps the button's space in the title bar layout.
        rightButton.visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<ImageButton>(R.id.send).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val mEtContent = findViewById<EditText>(R.id.edit_text)
                val content = mEtContent.text.toString()
                // Only a zero-length text is skipped; whitespace-only text is still sent. The
                // field is cleared after the presenter is handed the text.
                if (!TextUtils.isEmpty(content)) {
                    presenter.uploadMessage(content)
                    findViewById<EditText>(R.id.edit_text).setText("")
                }
            }
        })

        // The adapter gets a listener whose methods do nothing, so taps on redeem, content, links
        // and menus have no effect here.
        talkAdapter = TalkAdapter(talks, UnimplementedTalkCallback(), TalkAdapter.MODE_DEFAULT)
        endlessScrollListener = EndlessScrollListener()
        findViewById<RecyclerView>(R.id.recycle_view).addOnScrollListener(endlessScrollListener)
        layoutManager = LinearLayoutManager(this)
        // Fixed size tells RecyclerView that content changes do not alter its own dimensions,
        // letting it skip relayout of the view itself.
        findViewById<RecyclerView>(R.id.recycle_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recycle_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycle_view).addItemDecoration(
            ColorDividerDecoration(
                this,
                com.ren68.rexing.R.color.trans_color,
                15
            )
        )
        findViewById<RecyclerView>(R.id.recycle_view).adapter = talkAdapter
        findViewById<ImageButton>(R.id.send_image).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Shows the photo source panel if hidden; the cancel button below does the
                // reverse.
                if (findViewById<RelativeLayout>(R.id.send_image_views).visibility == View.GONE) findViewById<RelativeLayout>(R.id.send_image_views).visibility =
                    View.VISIBLE
            }
        })
        findViewById<TextView>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (findViewById<RelativeLayout>(R.id.send_image_views).visibility == View.VISIBLE) findViewById<RelativeLayout>(R.id.send_image_views).visibility =
                    View.GONE
            }
        })
        findViewById<ImageView>(R.id.take_picture_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
                val capturePermissions = PermissionUtils.capturePermissions()
                // If every capture permission is granted the camera opens at once; otherwise
                // request code 1 routes the answer to onRequestPermissionsResult.
                if (capturePermissions.all {
                        ContextCompat.checkSelfPermission(this@FeedbackOnline, it) == PackageManager.PERMISSION_GRANTED
                    }
                ) launchCamera() else ActivityCompat.requestPermissions(this@FeedbackOnline, capturePermissions, 1)
            }
        })
        findViewById<ImageView>(R.id.select_picture_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<RelativeLayout>(R.id.send_image_views).visibility = View.GONE
                // Request code 2 ties this request to the gallery branch of
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this@FeedbackOnline, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        this@FeedbackOnline, arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ), 2
                    )
                } else openGallery()
            }
        })
    }

    private fun launchCamera() {
        var uri: Uri? = null
        // File name from the current millisecond time, for example 1234567890123.jpeg, used as
        // both display name and title on API 29 and later.
        val timeStamp = System.currentTimeMillis().toString() + ".jpeg"
        val realPath: String
        val cameraIntent: Intent
        // API 29 and later: inserts a MediaStore row under DCIM, keeps its content uri in imageUri
        // and stores the resolved file path for onActivityResult.
        if (Build.VERSION.SDK_INT >= 29) {
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "ORVELLA_PICTURE")
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, timeStamp)
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpg")
            contentValues.put(MediaStore.Images.ImageColumns.TITLE, timeStamp)
            //设置路径为DCIM目录
            contentValues.put(
                MediaStore.Images.ImageColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM
            )
            uri = contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
            )
            imageUri = uri!!
            realPath = MediaFileUtils.resolveFilePath(this, uri)
            tempPhotoPath = realPath
            //设置系统相机拍摄
            cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        } else {
            // Before API 29: writes to a file in ApiClient.photoDir, creating the folder if
            // absent, and shares it through the uri from MediaFileUtils.getFileUri.
            val photoDir = File(ApiClient.photoDir)
            if (!photoDir.exists()) {
                photoDir.mkdirs()
            }
            val photoFile = File(photoDir, timeStamp)
            //注意: 这是相机要写入到的绝对路径
            tempPhotoPath = photoFile.absolutePath
            uri = MediaFileUtils.getFileUri(this, photoFile)
            imageUri = uri
            cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        }
        // EXTRA_OUTPUT makes the camera write the full image to this uri instead of returning a
        // thumbnail in the result.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        //启动系统相机
        startActivityForResult(cameraIntent, 1)
    }

    private fun openGallery() {
        val selectIntent = Intent(Intent.ACTION_PICK, null)
        // setDataAndNormalize lower-cases the uri scheme before it is set as the intent data.
        selectIntent.setDataAndNormalize(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(selectIntent, 2)
    }

    private fun loadHistory() {
        // Stored talks of type 2 are shown first; fetchInitialTalks results then merge through
        // onTalksLoaded, which skips duplicates.
        val backup = presenter.searchTalksByType(2)
        if (backup != null && backup.isNotEmpty()) {
            awaitingReply = false
            talks.addAll(backup)
            talkAdapter.notifyDataSetChanged()
            findViewById<RecyclerView>(R.id.recycle_view).scrollToPosition(talks.size - 1)
        }
        presenter.fetchInitialTalks()
        // The dialog closes as soon as fetchInitialTalks returns, without waiting for
        // onTalksLoaded.
        ProgressDialogManager.dismissDialog()
    }

    /**
     * Loads older messages when the user stops scrolling at the very top after an upward scroll.
     */
    inner class EndlessScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val lm = recyclerView.layoutManager as LinearLayoutManager?
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // All four must hold: idle, first item fully visible, last movement upward, and
                // history not yet exhausted. A position of 0 also proves talks is not empty, so
                // talks[0] below is safe.
                if (lm!!.findFirstCompletelyVisibleItemPosition() == 0 && scrolledUp && historyEnabled) {
                    // The oldest shown message's chatID anchors the lookup for the page before it.
                    val array = presenter.getTalks(presenter.chatType, talks[0].chatID)
                    if (array != null && array.isNotEmpty()) {
                        // Older messages are inserted at the front in the order returned, keeping
                        // the list oldest to newest.
                        talks.addAll(0, array)
                        talkAdapter.notifyDataSetChanged()
                    } else {
                        historyEnabled = false
                    }
                }
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Each scroll event overwrites the flag, so only the last movement before idle counts.
            scrolledUp = dy < 0
        }
    }

    /**
     * Listener whose methods all do nothing, passed to TalkAdapter in setupViews.
     */
    class UnimplementedTalkCallback : TalkAdapter.TalkActionListener {
        override fun onRedeemClick(position: Int) {}
        override fun onContentClick(position: Int, content: String) {}
        override fun onJumpUrlClick(url: String) {}
        override fun onMenuAction(talk: Talk, action: Int) {}
    }
}
