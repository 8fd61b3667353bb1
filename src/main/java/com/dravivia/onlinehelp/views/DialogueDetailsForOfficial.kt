/*
 * onCreate builds the views and adapter first and only then starts the presenter, so the adapter
 * exists before any talks arrive. It shows the stored talks of the current chat type, then asks
 * for newer ones. presenterCallback merges talks from fetches and from the socket into the single
 * talks list that the adapter shows, and the scroll listener puts older stored talks in front of
 * it. onDestroy unregisters the presenter's receiver, marks the question's talks read and
 * broadcasts the newest talk's content.
 */
package com.dravivia.onlinehelp.views

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.list.TalkAdapter
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.widget.ColorDividerDecoration
import com.dravivia.onlinehelp.bean.Question
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.presenter.DialoguePresenter
import com.ren68.rexing.R

/**
 * The service side of one question's dialogue, opened from QuestionsList with the question under
 * "EXTRA_QUESTION". It answers in the section that QuestionsList counts unread talks in (service,
 * or develop for a shared role) and, when it closes, hands the last talk back to the list as
 * "EXTRA_LAST_CHAT_CONTENT".
 */
class DialogueDetailsForOfficial : BaseActivity() {
    /**
     * Set in onCreate; the !! there throws if the intent carries no question.
     */
    lateinit var question: Question
    lateinit var dialoguePresenter: DialoguePresenter
    private lateinit var talkAdapter: TalkAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * The only list behind the adapter. Every change to it runs on the UI thread and is followed
     * by notifyDataSetChanged.
     */
    val talks = ArrayList<Talk>()
    /**
     * Once a history load comes back empty, this stays false for the rest of the screen's life,
     * and the top-of-list check stops querying.
     */
    var hasMoreHistory = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_help_dialogue_details_user)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        question = intent.getParcelableExtra("EXTRA_QUESTION")!!
        // True while this screen is open, set back to false in onDestroy.
        DoorbellApplication.firmwareFlag = true
        initViews()

        dialoguePresenter = DialoguePresenter(question, this, presenterCallback)
        // chatType is 1 when roleAdmin equals roleShared and 0 otherwise. It picks the stored
        // talks to load and filters incoming messages by msgType.
        dialoguePresenter.chatType = if (DoorbellApplication.roleAdmin == DoorbellApplication.roleShared) 1 else 0
        dialoguePresenter.reportAppStatus()
        dialoguePresenter.searchTalksByType(dialoguePresenter.chatType)?.let { talks.addAll(it) }
        talkAdapter.notifyDataSetChanged()
        // Starts at the newest talk; with no stored talks there is nothing to scroll to.
        if (talks.size > 0) recyclerView.scrollToPosition(talks.size - 1)
        // Runs after the stored talks are in the list, so onTalksLoaded can skip the ones already
        // shown.
        dialoguePresenter.fetchNewerTalks()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.activity_title).text = question.title
        findViewById<ImageButton>(R.id.btn_right).visibility = View.INVISIBLE
        findViewById<ImageButton>(R.id.send_image).visibility = View.GONE
        findViewById<ImageView>(R.id.device_img)
            .setImageResource(DoorbellApplication.getDeviceIconRes(question.oem, false))
        findViewById<TextView>(R.id.device_version).text =
            question.devName + "(" + question.devFirmware + ")"
        findViewById<TextView>(R.id.app_version).text = question.appVersion
        findViewById<TextView>(R.id.device_sn).text = question.deviceSN
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener { finish() }
        findViewById<ImageButton>(R.id.send).setOnClickListener {
            val editText = findViewById<EditText>(R.id.edit_text)
            val text = editText.text.toString()
            // Only an empty field is ignored. Text of spaces alone, such as "  ", is still sent.
            // The field is cleared once the text is handed to uploadMessage.
            if (!TextUtils.isEmpty(text)) {
                dialoguePresenter.uploadMessage(text)
                editText.setText("")
            }
        }
        // Rows here carry no cards or menus, so the adapter's actions have nothing to do.
        talkAdapter = TalkAdapter(talks, object : TalkAdapter.TalkActionListener {
            override fun onContentClick(position: Int, content: String) {}
            override fun onRedeemClick(state: Int) {}
            override fun onJumpUrlClick(url: String) {}
            override fun onMenuAction(talk: Talk, type: Int) {}
        }, TalkAdapter.MODE_SERVICE)
        recyclerView = findViewById(R.id.recycle_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(ColorDividerDecoration(this, R.color.trans_color, 15))
        recyclerView.adapter = talkAdapter
        // Older stored talks are prepended when the list rests at its top.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                val layoutManager = view.layoutManager as LinearLayoutManager
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMoreHistory && talks.size > 0 &&
                    layoutManager.findFirstCompletelyVisibleItemPosition() == 0
                ) {
                    // Asks for talks before the chatID of the oldest talk shown and inserts them
                    // at index 0. The whole list is then refreshed.
                    val older = dialoguePresenter.getTalks(dialoguePresenter.chatType, talks[0].chatID)
                    if (older != null && older.isNotEmpty()) {
                        talks.addAll(0, older)
                        talkAdapter.notifyDataSetChanged()
                    } else {
                        hasMoreHistory = false
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        DoorbellApplication.firmwareFlag = false
        // Unregistered first, so no more callbacks reach this screen as it goes.
        dialoguePresenter.unregisterReceiver()
        // Talks fetched while this screen was open have been read.
        dialoguePresenter.mDbController.updateAllReandByQuestionID(question.questionId)
        // Without any talk there is no last content, so nothing is broadcast.
        if (talks.size > 0) {
            val intent = Intent("EXTRA_LAST_CHAT_CONTENT")
            intent.putExtra("lastContent", talks[talks.size - 1].content)
            intent.putExtra("questionId", question.questionId)
            sendBroadcast(intent)
        }
    }

    val presenterCallback: DialoguePresenter.DialogueCallback =
        object : DialoguePresenter.DialogueCallback {
            // Results may arrive off the UI thread, so the list is changed inside runOnUiThread.
            // Talks the list already contains, as List.contains judges by equals, are skipped, so
            // a fetch that repeats the stored talks adds no duplicates. Then the list scrolls to
            // the newest talk.
            override fun onTalksLoaded(talks: List<Talk>?) {
                runOnUiThread {
                    if (talks != null && talks.isNotEmpty()) {
                        for (talk in talks) {
                            if (!this@DialogueDetailsForOfficial.talks.contains(talk)) {
                                this@DialogueDetailsForOfficial.talks.add(talk)
                            }
                        }
                        talkAdapter.notifyDataSetChanged()
                        recyclerView.scrollToPosition(this@DialogueDetailsForOfficial.talks.size - 1)
                    }
                }
            }

            override fun onMessageRepealed(talk: Talk) {
                runOnUiThread {
                    // remove returns false when the talk is not shown, and then there is nothing
                    // to refresh.
                    if (talks.remove(talk)) {
                        talkAdapter.notifyDataSetChanged()
                    }
                }
            }

            // The socket delivers every joined question's talks; only this question's thread shows.
            override fun onMessageReceived(talk: Talk) {
                runOnUiThread {
                    // A talk has to match both the question and the chat type. Unlike
                    // onTalksLoaded, this path adds the talk without checking whether it is
                    // already in the list.
                    if (talk.questionId == question.questionId && talk.msgType == dialoguePresenter.chatType) {
                        talks.add(talk)
                        talkAdapter.notifyDataSetChanged()
                        recyclerView.scrollToPosition(talks.size - 1)
                    }
                }
            }
        }
}
