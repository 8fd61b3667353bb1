/*
 * Keeps one long-lived TCP connection to the backend and exchanges newline-separated JSON objects
 * over it. connect starts a background thread that retries the connection, sends login, and
 * schedules the first heartbeat. It then loops: write one queued packet, sleep 10 ms, and read for
 * at most 10 ms. Received bytes are joined with any leftover partial text, split into JSON objects
 * and broadcast as intents. Callers on other threads only add to sendQueue, and only the I/O
 * thread writes to the socket. The running flag ties connect, the loop and disconnect together,
 * and disconnect ends the loop and closes the socket.
 */
package app.doorbell.comm

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.AppUtils
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.onlinehelp.dao.DbController
import com.dravivia.onlinehelp.presenter.CustomerServiceCenterPresenter
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.thread
import org.json.JSONException
import org.json.JSONObject

class SocketClient private constructor(context1: Context) {

    private val tag = "CommunicationUtil"
    /**
     * The context from the first getOrCreate call is kept for the life of the singleton; contexts
     * passed later are ignored.
     */
    val context = context1
    /**
     * Set under connectLock by connect, cleared by disconnect or by a failed connection; the I/O
     * loop runs only while it is true.
     */
    var running: Boolean = false
    var socket: Socket? = null
    var inputStream: InputStream? = null
    var writer: BufferedWriter? = null
    private var presenter: CustomerServiceCenterPresenter.DialoguePresenterCallback? = null
    /**
     * Holds the text of an incomplete JSON object so it can be prefixed to the next read.
     */
    private var unprocessed: String? = null
        set(value) {
            field = value
        }
    /**
     * Unbounded: sendPacket never blocks, and the I/O thread is the only consumer.
     */
    private val sendQueue: BlockingQueue<Packet> = LinkedBlockingQueue()
    /**
     * Each read takes at most 10240 bytes, so larger messages arrive over several reads and are
     * rejoined through unprocessed.
     */
    private val readBuf = ByteArray(1024 * 10)
    private val connectLock = ReentrantLock()
    /**
     * Bound to the Looper of the thread that creates the singleton; message what=1 triggers the
     * next heartbeat.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (1 == msg.what) {
                sendHeartbeat()
            }
        }
    }

    companion object {
        @JvmField val companion = this
        @Volatile var instance: SocketClient? = null

        fun getInstance(c: Context) = getOrCreate(c)
        fun forContext(c: Context) = getOrCreate(c)
        fun obtain(c: Context) = getOrCreate(c)

        /**
         * Double-checked locking, so concurrent first calls still create only one client.
         */
        fun getOrCreate(c: Context): SocketClient {
            if (instance == null) {
                synchronized(SocketClient::class) {
                    if (instance == null) {
                        instance = SocketClient(c)
                    }
                }
            }
            return instance!!
        }
    }

    /**
     * Tries up to 10 times with a 1 s pause after each failure, and returns null if every attempt
     * fails. The 10 ms read timeout lets the I/O loop return from read quickly and get back to
     * sending.
     */
    private fun connectWithRetry(host: String, port: Int): Socket? {
        var retries = 10
        var sock: Socket? = null
        while (retries > 0) {
            try {
                sock = Socket()
                sock.connect(InetSocketAddress(host, port))
                sock.keepAlive = true
                sock.soTimeout = 10
                retries = 0
            } catch (e: Exception) {
                retries--
                AppUtils.closeQuietly(sock); sock = null
                try { Thread.sleep(1_000) } catch (_: InterruptedException) {}
            }
        }
        return sock
    }

    /**
     * Only objects with a "cmd" key are handled. Each one is broadcast in full, and then "message"
     * and successful "login" replies get extra handling. A missing device_sn, screen or resultCode
     * throws and is only logged, after the first broadcast has already gone out.
     */
    private fun dispatchMessage(json: JSONObject?) {
        try {
            if (json != null && json.has("cmd")) {
                AppLog.logWarning(tag, "receive data：" + json)
                val intent = Intent("action_receive_data")
                intent.putExtra("extra_data", json.toString())
                context.sendBroadcast(intent)

                if (json.has("cmd") && json.getString("cmd") == "message") {
                    if (!DoorbellApplication.firmwareFlag) {
                        val deviceSn = json.getString("device_sn")
                        val screen = json.getInt("screen")
                        val refreshIntent = Intent("action_refresh_unread_count")
                        refreshIntent.putExtra("deviceSN", deviceSn)
                        refreshIntent.putExtra("screen", screen)
                        context.sendBroadcast(refreshIntent)
                    }
                } else if (json.has("cmd") && json.getString("cmd") == "login" && json.getInt("resultCode") == 0) {
                    DoorbellApplication.networkReady = true
                }
            }
        } catch (e: Exception) {
            AppLog.logWarning(tag, "receive data：" + e.message)
        }
    }

    /**
     * Example: combined text {"a":1}\n{"b":2} splits into two parts. The first gets "}" appended
     * and the last gets "{" prepended, so both parse. A part that fails to parse becomes
     * unprocessed for the next read.
     */
    private fun parseReceived(bytes: ByteArray) {
        // Decoded with the platform default charset.
        val raw = String(bytes)

        val combined = if (!TextUtils.isEmpty(unprocessed)) unprocessed + raw else raw
        if (combined.contains("}\n{")) {
            val parts = combined.split("\\}\n\\{".toRegex())
            if (parts.isNotEmpty()) {
                for (i in parts.indices) {
                    val joined = when (i) {
                        0 -> parts[i] + "}"
                        parts.size - 1 -> "{" + parts[i]
                        else -> "{" + parts[i] + "}"
                    }
                    try {
                        dispatchMessage(JSONObject(joined))
                        unprocessed = null
                    } catch (e: JSONException) {
                        unprocessed = joined
                        AppLog.logWarning(tag, "parserReceiverDataToJson: unProcessStr1=$unprocessed")
                    }
                }
            }
        } else {

            // With no separator, the whole combined text must parse; otherwise all of it is kept
            // until more bytes arrive.
            try {
                val json = JSONObject(combined)
                unprocessed = null
                dispatchMessage(json)
            } catch (e: JSONException) {
                unprocessed = combined
                e.printStackTrace()
                AppLog.logWarning(tag, "parserReceiverDataToJson: unProcessStr2=$unprocessed")
            }
        }
    }

    /**
     * A SocketTimeoutException only means nothing arrived within 10 ms. Reaching end of stream
     * (-1) or an IOException ends the connection through disconnect.
     */
    private fun readData() {
        val localInput = inputStream ?: return
        try {
            val length = localInput.read(readBuf)
            if (length != -1) {
                // copyOf trims the buffer so that bytes left from an earlier, longer read are not
                // parsed.
                parseReceived(readBuf.copyOf(length))
            } else {
                AppLog.logWarning(tag, "readData: end of stream")
                disconnect()
            }
        } catch (_: SocketTimeoutException) {
        } catch (e: IOException) {
            AppLog.logWarning(tag, "readData: " + e.message)
            disconnect()
        }
        catch (e: Exception) {}
    }

    /**
     * Each heartbeat queues a packet with the current session id and schedules the next one in 15
     * s. The chain continues until disconnect removes the handler messages.
     */
    private fun sendHeartbeat() {
        val sessionID = PrefsStore.getPrefString(context, "session_id","")
        MessageSender.instance.sendHeartbeat(this, sessionID)
        handler.sendEmptyMessageDelayed(1, 15_000)
    }

    /**
     * Sends at most one packet per loop pass. take cannot block because the queue was just seen
     * non-empty and this thread is the only consumer. A packet whose write throws is dropped.
     */
    private fun flushSendQueue() {
        if (sendQueue.isNotEmpty() && writer != null) {
            try {
                val m = sendQueue.take()
                val d = m.payload + "\n"
                writer!!.write(d)
                writer!!.flush()
                AppLog.logWarning(tag, "send:$d")
            } catch (_: Exception) {}
        }
    }

    /**
     * Packets queued before the connection is up are written once the writer exists; disconnect
     * discards any still queued.
     */
    fun sendPacket(msg: Packet) {
        sendQueue.put(msg)
    }

    /**
     * The lock makes the check and set of running atomic, so repeated calls start only one I/O
     * thread while a connection is active or being attempted.
     */
    fun connect(address: String, port: Int) {
        val lock = connectLock; lock.lock();
        if (running) { lock.unlock(); return }
        running = true
        thread(start = false) {
            socket = connectWithRetry(address, port)
            val th = socket
            // Resetting running after a failed connection lets a later connect call try again.
            if (th == null || th.isClosed) {
                running = false
                return@thread
            }
            try {
                running = true
                writer = BufferedWriter(OutputStreamWriter(socket!!.getOutputStream()))
                inputStream = socket!!.getInputStream()
                // Login is queued first, so it is the first packet the loop writes.
                MessageSender.instance.sendLogin(this, context)
                // The first heartbeat is a posted Runnable and later ones are what=1 messages;
                // removeCallbacksAndMessages(null) in disconnect clears both.
                handler.postDelayed({ sendHeartbeat() }, 15_000)
                // Each pass writes one queued packet, sleeps 10 ms, then waits up to 10 ms for
                // incoming data.
                while (running) {
                    flushSendQueue()
                    Thread.sleep(10)
                    readData()
                }
            } catch (_: Exception) {}
        }.start()
        lock.unlock()
    }

    /**
     * Called from the I/O thread on end of stream or read errors, and it can also be called from
     * outside. Clearing running makes the loop exit after its current pass, and nulling writer
     * stops flushSendQueue from writing.
     */
    fun disconnect() {
        handler.removeCallbacksAndMessages(null)
        sendQueue.clear()
        running = false
        AppUtils.closeQuietly(writer); writer = null
        inputStream?.close(); inputStream = null
        try { socket?.close(); socket = null } catch (_: Exception) {}
        AppLog.logWarning(tag, "线程退出，连接结束了")
    }

    fun setPresenter(presenter: CustomerServiceCenterPresenter.DialoguePresenterCallback) {
        this.presenter = presenter
    }

    fun setDbController(dbController: DbController) {}
}
