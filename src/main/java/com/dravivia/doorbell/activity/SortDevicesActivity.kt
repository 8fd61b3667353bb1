/*
 * Shows the devices passed in the launching intent as a list the user can reorder by dragging,
 * then saves that order to the server. The same devices list is given to DeviceSortAdapter.
 * ItemTouchHelper, built on ItemMoveCallback around that adapter, handles drags started through
 * onStartDrag. Save turns the list, in its current order, into a JSON array and posts it with the
 * stored session id. The OkHttp callback reads a resultCode from the reply, and handleSaveResult
 * reports it on the UI thread; on success it broadcasts a device change and closes the screen.
 */
package com.dravivia.doorbell.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R.id
import com.dravivia.doorbell.adapter.DeviceSortAdapter
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.ApiClient
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.doorbell.util.VibrationUtil
import com.dravivia.doorbell.widget.ItemMoveCallback
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.dravivia.doorbell.widget.RecyclerTouchListener
import com.ren68.rexing.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class SortDevicesActivity : BaseActivity(), DeviceSortAdapter.DragStartListener {
    private var adapter: DeviceSortAdapter? = null
    private var mItemTouchHelper: ItemTouchHelper? = null
    /**
     * The adapter gets this same list instance, and the save handler reads it in whatever order it
     * holds when pressed, so each position sent is a list index.
     */
    val devices = mutableListOf<Device>()

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // The helper is non-null only once onCreate has built it. The adapter calls back here to
        // begin a drag, and the short vibration signals that the drag started.
        mItemTouchHelper!!.startDrag(viewHolder)
        VibrationUtil.vibrate2(this, 10)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = 8192
        setContentView(R.layout.activity_sort_device)
        val parcelableArrayListExtra = intent.getParcelableArrayListExtra<Device>(DoorbellApplication.intentDevicesAction)
        // A missing or empty extra leaves the list empty, so pressing save then posts an empty
        // array.
        if (parcelableArrayListExtra != null && parcelableArrayListExtra.size > 0) {
            devices.addAll(parcelableArrayListExtra)
        }
        findViewById<TextView>(id.activity_title).setText(R.string.device_sort)
        findViewById<Button>(id.btn_right).setText(getString(R.string.save))
        findViewById<Button>(id.btn_right).setOnClickListener {
            try {
                val array = JSONArray()
                // Order values are list indices: devices with ids 7 and 3, in that order, give
                // [{"order":0,"deviceId":7},{"order":1,"deviceId":3}].
                for (i in 0 until devices.size) {
                    val jsonObject = JSONObject()
                    jsonObject.put("order", i)
                    jsonObject.put("deviceId", devices[i].deviceId)
                    array.put(jsonObject)
                }
                postSortOrder(array.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
                Toast.makeText(this@SortDevicesActivity, R.string.save_failed, Toast.LENGTH_LONG).show()
            }
        }
        findViewById<ImageButton>(id.btn_left).setOnClickListener { finish() }
        adapter = DeviceSortAdapter(devices, this)
        findViewById<RecyclerView>(id.recycle_view).setHasFixedSize(true)
        findViewById<RecyclerView>(id.recycle_view).setAdapter(adapter)
        findViewById<RecyclerView>(id.recycle_view).setLayoutManager(LinearLayoutManager(this))
        // Wraps the adapter in ItemMoveCallback and attaches the helper to the list; it has to
        // exist before any onStartDrag call, because that call dereferences it.
        mItemTouchHelper = ItemTouchHelper(ItemMoveCallback(adapter))
        mItemTouchHelper!!.attachToRecyclerView(findViewById<RecyclerView>(id.recycle_view))
        findViewById<RecyclerView>(id.recycle_view).addOnItemTouchListener(
                RecyclerTouchListener(findViewById<RecyclerView>(id.recycle_view))
        )
    }

    //发起排序命令后将结果反馈
    private fun handleSaveResult(resultCode: Int) {
        // Called from the OkHttp callback thread, so all UI work is posted to the main thread. A
        // resultCode of 0 is the only success; the devicesChangeAction broadcast tells receivers
        // that the device order changed before the screen closes.
        runOnUiThread {
            ProgressDialogManager.dismissDialog()
            if (resultCode == 0) {
                Toast.makeText(this@SortDevicesActivity, R.string.save_success, Toast.LENGTH_LONG).show()
                this@SortDevicesActivity.sendBroadcast(Intent(DoorbellApplication.devicesChangeAction))
                finish()
            } else {
                Toast.makeText(this@SortDevicesActivity, R.string.save_failed, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun postSortOrder(data: String) {
        // The progress dialog opened here is dismissed on both the failure path and the response
        // path.
        ProgressDialogManager.showProgress(this, R.string.loading)
        //post请求sessionId,data
        val body: FormBody = FormBody.Builder()
                .add("sessionId", PrefsStore.getPrefString(this, "session_id", ""))
                .add("data", data)
                .build()
        // The form carries sessionId, read from preferences with an empty default, and data, the
        // JSON array text built by the save button.
        val request: Request = ApiClient.newRequestBuilder()
                .url(ApiClient.DEVICE_ORDER_URL)
                .post(body)
                .build()
        // enqueue runs the call off the main thread and invokes exactly one of the two callbacks.
        ApiClient.getClient(this).newCall(request).enqueue(object : Callback {
            override fun onFailure(
                    call: Call,
                    e: IOException
            ) {
                runOnUiThread {
                    ProgressDialogManager.dismissDialog()
                    Toast.makeText(this@SortDevicesActivity, R.string.save_failed, Toast.LENGTH_LONG).show()
                }
            }

            override fun onResponse(
                    call: Call,
                    response: Response
            ) {
                // Stays -1 when the body can't be read, isn't JSON or lacks an integer resultCode,
                // and handleSaveResult treats that as a failure.
                var resultCode = -1
                try {
                    val data = response.body!!.string()
                    val `object` = JSONObject(data)
                    resultCode = `object`.getInt("resultCode")
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                handleSaveResult(resultCode)
            }
        })
    }
}
