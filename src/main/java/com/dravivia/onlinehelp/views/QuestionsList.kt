package com.dravivia.onlinehelp.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.config.ServerConfig
import app.chat.list.QuestionAdapter
import app.device.request.DoorbellApi
import app.device.request.EventSink
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.widget.ColorDividerDecoration
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.dravivia.onlinehelp.bean.Question
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.dao.DbController
import com.ren68.rexing.R
import kotlinx.android.synthetic.main.activity_online_help_questions_customer.*
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

class QuestionsList : BaseActivity() {

    val tag = "QuestionsList"

    internal var startId: Int = 0
    internal var scrollingDown: Boolean = false
    internal var loading: Boolean = false

    val questions = ArrayList<Question>()
    val handler = Handler()

    lateinit var mDbController: DbController

    var questionType = -1//0:bugs 1:issue 2:feedback
    var searchCondition = "nil"

    lateinit var questionsAdapter: QuestionAdapter
    lateinit var mEndlessRecyclerOnScrollListener: EndlessRecyclerOnScrollListener
    lateinit var myBroadcastReceiver: MyBroadCastReceiver

    val pageSize = 20

    var mLoadMode = 3 //初始加载为3，上拉加载为2，为1时追加到前面
    var hasMore = true //加载更多用到的

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_help_questions_customer)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        activity_title.text = "我的问题"
        btn_left.setOnClickListener {
            if (condition_views.visibility == View.VISIBLE) {
                condition_views.visibility = View.GONE
            } else {
                finish()
            }
        }

        registerBroadcastReceiver()

        if (DoorbellApplication.roleAdmin != DoorbellApplication.roleGuest) {
            btn_right.setImageResource(R.mipmap.app_center_logo)
            btn_right.setOnClickListener {
                if (condition_views.visibility == View.VISIBLE) {
                    condition_views.visibility = View.GONE
                    hideKeyboard()
                } else {
                    condition_views.visibility = View.VISIBLE
                }
            }
        } else {
            btn_right.setImageResource(R.mipmap.devices_add)
            btn_right.setOnClickListener {
                val intent = Intent(this@QuestionsList, CreateQuestion::class.java)
                startActivity(intent)
            }
        }

        type_all.setOnClickListener {
            searchCondition = "nil"
            questionType = -1
            startId = 0
            mLoadMode = 3
            condition_views.visibility = View.GONE
            loadQuestions()
        }
        type_bugs.setOnClickListener {
            searchCondition = "nil"
            questionType = 0
            startId = 0
            mLoadMode = 3
            condition_views.visibility = View.GONE
            loadQuestions()
        }

        type_issue.setOnClickListener {
            searchCondition = "nil"
            questionType = 1
            startId = 0
            mLoadMode = 3
            condition_views.visibility = View.GONE
            loadQuestions()
        }

        type_feedback.setOnClickListener {
            searchCondition = "nil"
            questionType = 2
            startId = 0
            mLoadMode = 3
            condition_views.visibility = View.GONE
            loadQuestions()
        }

        submit.setOnClickListener {
            val condition = type_edit_condition.text.toString()
            questionType = -1
            mLoadMode = 3
            condition_views.visibility = View.GONE
            type_edit_condition.setText("")
            hideKeyboard()
            if (!TextUtils.isEmpty(condition)) {
                searchCondition = condition
            } else {
                searchCondition = "nil"
            }

            loadQuestions()
        }

        swipe_refresh_layout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            startId = 0
            mLoadMode = 3
            loadQuestions()
        })
        questionsAdapter = QuestionAdapter(questions, object : QuestionAdapter.OnItemClickListener {
            override fun onResult(position: Int) {
                val intent = Intent(this@QuestionsList, DialogueDetailsForOfficial::class.java)
                intent.putExtra("EXTRA_QUESTION", questions[position])
                startActivity(intent)
                if (questions[position].unReadCount != 0) {
                    questions[position].unReadCount = 0
                    questionsAdapter.notifyDataSetChanged()
                }
                mDbController.updateAllReandByQuestionID(questions[position].questionId)
            }
        })



        recycle_view.setHasFixedSize(true)
        recycle_view.layoutManager = LinearLayoutManager(this)
        recycle_view.addItemDecoration(ColorDividerDecoration(this@QuestionsList, R.color.light_gray, 8), 0)
        recycle_view.adapter = questionsAdapter

        mEndlessRecyclerOnScrollListener = EndlessRecyclerOnScrollListener()
        recycle_view.addOnScrollListener(mEndlessRecyclerOnScrollListener)

        condition_views.setOnClickListener { condition_views.visibility = View.GONE }

        mDbController = DbController(this)
        swipe_refresh_layout.isRefreshing = true
        loadQuestions()


    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterBroadcastReceiver()
    }

    override fun onBackPressed() {
        if (condition_views.visibility == View.VISIBLE) {
            condition_views.visibility = View.GONE
        } else {
            super.onBackPressed()
        }

    }

    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(type_edit_condition.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun loadQuestions() {
        DoorbellApi.instance.getQuestionList(this, startId, pageSize, questionType, searchCondition, object : EventSink {
            override fun onEvent(kind: Int, evt: Any?) {

                loading = false
                handler.postDelayed(HideLoadingTask, 1000)
                if (mLoadMode == 3) {
                    questions.clear()
                }

                runOnUiThread { swipe_refresh_layout.isRefreshing = false }

                evt?.let {
                    val response = it as JSONArray
                    //加载到的数据
                    val mQuestionsForAdd = ArrayList<Question>()

                    for (i in 0..response.length() - 1) {
                        val item = response.get(i) as JSONObject
                        val question = Question()
                        question.questionId = item.getInt("question_id")
                        question.type = item.getInt("type")
                        question.appVersion = item.getString("app_version")
                        question.title = item.getString("title")
                        question.content = item.getString("content")
                        question.oem = item.getString("oem")
                        question.devName = item.getString("dev_name")
                        question.devFirmware = item.getString("dev_firmware")

                        if (item.has("device_sn")) {
                            question.deviceSN = item.getString("device_sn")
                        }
                        if (item.has("last_chat")) {
                            try {
                                question.lastChat = item.getJSONObject("last_chat").getString("txt")
                            } catch (e: Exception) {

                            }
                        }
                        mQuestionsForAdd.add(question)
                    }

                    if (mLoadMode == 1) {//追加到前面
                        questions.addAll(0, mQuestionsForAdd)
                    } else {//追加到后面
                        questions.addAll(mQuestionsForAdd)
                    }

                    if (mLoadMode == 2) {//如果上拉加载的数据小于pageSize条，则没有更多数据了
                        if (mQuestionsForAdd.size < pageSize) {
                            hasMore = false
                        }
                    }

                    AppLog.logInfo(tag, "加载到数据" + "=mStartID=" + startId + "__mQuestionsForAdd.size=" + mQuestionsForAdd.size)

                    runOnUiThread {
                        questionsAdapter.notifyDataSetChanged()
                        val size = questions.size
                        for (i in 0..size - 1) {
                            val questionId = questions[i].questionId
                            loadTalks(questionId)
                        }
                    }
                }
            }
        })

    }

    override fun onResume() {
        super.onResume()
    }


    fun loadTalks(questionID: Int) {
        val tmpTalkInfo = mDbController.getTheLatestTalkInfo(questionID)

        //获取最后一条消息的chat_id
        val tmpChatId = tmpTalkInfo?.chatID ?: 0


        val item2 = tmpChatId
        DoorbellApi.instance.syncServerTime(this, questionID, item2, object : EventSink {
            override fun onEvent(kind: Int, evt: Any?) {//存储数据并更新未读数
                evt?.let {
                    val response = it as JSONArray
                    val length = response.length()
                    for (i in 0..length - 1) {
                        val item = response.getJSONObject(i)
                        val talk = Talk()
                        talk.user = DoorbellApplication.appServerUrl
                        talk.from = item.getString("from")
                        talk.questionId = item.getInt("question_id")
                        val string = item.getString("ctime")
                        var ctime = ServerConfig.dateFormat.format(Date())//默认为本地时间
                        try {
                            ctime = ServerConfig.dateFormat.format(ServerConfig.zonedDateFormat.parse(string))
                        } catch (e: Exception) {

                        }
                        talk.setCtime(ctime)
                        talk.setChatID(item.getInt("id"))
                        talk.setIsRead(false)

                        if (item.has("role")) {
                            talk.role = item.getInt("role")
                        }
                        if (item.has("service")) {
                            val service = item.getJSONObject("service")
                            talk.setContent(service.getJSONObject("content").getString("txt"))
                            talk.msgType = 0
                        } else if (item.has("develop")) {
                            val content = item.getJSONObject("develop").getJSONObject("content")
                            talk.setContent(content.getString("txt"))
                            talk.msgType = 1
                        }
                        mDbController.insert(talk)

                    }

                    runOnUiThread {
                        val line = Question()
                        line.questionId = questionID
                        if (questions.contains(line)) {
                            //更新该问题的未读消息数
                            val mOwner = if (DoorbellApplication.roleAdmin == DoorbellApplication.roleShared) 1 else 0
                            questions[questions.indexOf(line)].unReadCount = mDbController.getUnReadTalkCount(questionID, mOwner).toInt()
                            questionsAdapter.notifyDataSetChanged()
                        }
                    }

                }
            }
        })


    }


    private fun registerBroadcastReceiver() {

        myBroadcastReceiver = MyBroadCastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("EXTRA_LAST_CHAT_CONTENT")
        registerReceiver(myBroadcastReceiver, intentFilter)
    }

    private fun unregisterBroadcastReceiver() {
        unregisterReceiver(myBroadcastReceiver)
    }


    inner class MyBroadCastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {

            if ("EXTRA_LAST_CHAT_CONTENT" == intent!!.action) {

                val lastChat = intent.getStringExtra("lastContent")
                val questionId = intent.getIntExtra("questionId", -1)

                if (questionId != -1 && !TextUtils.isEmpty(lastChat) && questions.size > 0) {
                    val line = Question()
                    line.questionId = questionId
                    if (questions.contains(line)) {
                        questions[questions.indexOf(line)].lastChat = lastChat
                        questionsAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }


    //==========================================load more data===================================================

    inner class EndlessRecyclerOnScrollListener : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val lastItemPosition = layoutManager!!.findLastCompletelyVisibleItemPosition()
                val itemCount = layoutManager.itemCount
                if (lastItemPosition == itemCount - 1 && scrollingDown) {//上拉加载
                    mLoadMode = 2//上拉加载

                    startId = if (questions.size > 0) questions.size + 1 else 0
                    if (hasMore && !loading) {

                        loading = true

                        AppLog.logInfo(tag, "加载到数据,mStartID=$startId")

                        ProgressDialogManager.showDimmableProgress(this@QuestionsList, R.string.loading, true)
                        loadQuestions()
                    }

                }

            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            scrollingDown = dy > 0
        }
    }
}
