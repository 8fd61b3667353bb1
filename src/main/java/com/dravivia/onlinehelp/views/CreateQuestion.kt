/*
 * Collects a question from the user and submits it. onCreate defaults the device field to the
 * first entry of DoorbellApplication.devices. It also wires two SelectDialog pickers that update
 * device, deviceIndex and categoryIndex. The right-hand button validates the inputs, builds the
 * request map in createParams and sends it with DoorbellApi.submitQuestion. The screen closes only
 * when the submit callback reports code 0, so any other result leaves the form and its text in
 * place.
 */
package com.dravivia.onlinehelp.views

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.device.request.DoorbellApi
import app.device.request.EventSink
import app.chat.list.OnItemClickListener
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.onlinehelp.widget.SelectDialog
import com.ren68.rexing.R

class CreateQuestion : BaseActivity() {
    /**
     * Stays uninitialized when the device list is null or empty. The submit handler checks
     * isInitialized before createParams reads device.sn, which would otherwise throw.
     */
    lateinit var device: Device
    /**
     * Passed back to SelectDialog as the current choice. It stays -1 after the automatic default
     * to the first device, until the user picks one in the dialog.
     */
    var deviceIndex = -1
    /**
     * A value of -1 blocks submission. A pick from the three-entry list, 0 to 2, is sent as the
     * "type" parameter.
     */
    var categoryIndex = -1
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_online_help_create_question)
        run {
            val decorView = getWindow().decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        val title = findViewById<TextView>(R.id.activity_title)
        title.text = "我的问题"
        val devices: List<Device?>? = DoorbellApplication.devices
        // Preselecting the first device lets a user with one device submit without opening the
        // picker.
        if(devices!=null && devices!!.size > 0){
            device = DoorbellApplication.devices[0]
            val tv = findViewById<TextView>(R.id.device_select)
            tv.text = device.name
        }
        findViewById<ImageButton>(R.id.btn_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        findViewById<Button>(R.id.btn_right).text = "发布"
        findViewById<Button>(R.id.btn_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var title = findViewById<EditText>(R.id.title_input).text.toString()
                var content = findViewById<EditText>(R.id.content_input).text.toString()

                // The checks run in this order and stop at the first failure, each with its own
                // long toast: empty title, no category, content shorter than 10 characters, then
                // no device. A 9-character text is rejected and a 10-character text passes.
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(this@CreateQuestion, "请出入标题", Toast.LENGTH_LONG).show()
                    return
                }

                if(categoryIndex<0){
                    Toast.makeText(this@CreateQuestion, "请选择问题类型", Toast.LENGTH_LONG).show()
                    return
                }
                if (TextUtils.isEmpty(content) || content.length < 10) {
                    Toast.makeText(this@CreateQuestion, "请描述你的问题", Toast.LENGTH_LONG).show()
                    return
                }

                if(!this@CreateQuestion::device.isInitialized){
                    Toast.makeText(this@CreateQuestion, "请选择设备", Toast.LENGTH_LONG).show()
                    return
                }
                val params = createParams(title, content)
                DoorbellApi.getInstance()
                    .submitQuestion(this@CreateQuestion, params, object : EventSink {

                        // Only code 0 closes the screen, and the second argument is not read.
                        override fun onEvent(code: Int, feedbackId: Any?) {


                            //表示反馈成功
                            if (code == 0) {
                                finish()
                            }

                        }
                    })

            }
        })

        findViewById<RelativeLayout>(R.id.device_select_views).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val devices: List<Device?>? = DoorbellApplication.devices
                if(devices!=null && devices!!.size > 0){
                    // Names are rebuilt from the live device list on each click, so the dialog
                    // matches whatever the list holds now.
                    var names = arrayOfNulls<String>(DoorbellApplication.devices.size)

                    for(i in 0 until DoorbellApplication.devices.size){
                       var d = DoorbellApplication.devices.get(i)
                        names[i] = d.name
                    }
                    SelectDialog.getInstance()
                        .show(this@CreateQuestion, "选择设备", names,deviceIndex, object : OnItemClickListener {
                            override fun onResult(index: Int) {
                                SelectDialog.getInstance().dismiss()

                                // The returned index is applied directly to
                                // DoorbellApplication.devices, so it must still be a valid
                                // position in that list.
                                device = DoorbellApplication.devices.get(index)
                                deviceIndex = index
                                println(">>>###:"+device.name)
                                findViewById<TextView>(R.id.device_select).text = device.name
                            }
                        })
                    }
            }
        })
        findViewById<RelativeLayout>(R.id.category_select_views).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The position in this array is what gets sent: picking "feedback" sets
                // categoryIndex to 2, and createParams then sends type "2".
                var names = arrayOf<String>("bugs", "issue","feedback")
                SelectDialog.getInstance()
                    .show(this@CreateQuestion, "选择类型", names,categoryIndex, object : OnItemClickListener {
                        override fun onResult(index: Int) {
                            SelectDialog.getInstance().dismiss()
                            categoryIndex = index
                            findViewById<TextView>(R.id.category_select).text = names[index]
                        }
                    })
            }
        })

    }

    /**
     * Callers must have initialized device and chosen a category first, as the click handler
     * ensures.
     */
    private fun createParams(title: String, content: String): HashMap<String, String> {
        // A missing preference yields an empty session id rather than null, so every value in the
        // map is a string.
        val sessionId = PrefsStore.getPrefString(this, "session_id", "")

        val params = HashMap<String, String>()
        params["session_id"] = sessionId
        params["title"] = title
        params["content"] = content
        params["device_sn"] = device.sn
        params["os"] = "2"
        params["type"] = categoryIndex.toString()
        val appVersion = DoorbellApplication.mCurrentAPKVersionName
        params["app_version"] = appVersion
        return params
    }
}
