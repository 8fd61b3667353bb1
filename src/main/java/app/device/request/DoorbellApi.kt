/*
 * Builds the app's HTTP calls and queues them on OkHttp, so every answer arrives later on a
 * background thread through a callback object that wraps the caller's EventSink. Every public call
 * goes through get or post. get sends a bare GET. post sends its map as a form body. Most calls
 * put the stored session id into the path or the form, so the server ties them to the logged-in
 * account. Several public methods only forward to another with a fixed argument. syncTime wraps
 * the caller's sink so that it stores the server's clock before passing the event on.
 */
package app.device.request

import android.content.Context
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.util.ApiClient
import com.dravivia.doorbell.util.AppUtils
import com.dravivia.doorbell.util.PrefsStore
import okhttp3.Callback
import okhttp3.FormBody
import org.json.JSONObject

/**
 * The app's HTTP API calls. Each one hands the server's answer to the callback of this package
 * that reads it the way its screen expects; the paths are the ones ApiClient names.
 */
class DoorbellApi private constructor() {

    /**
     * Holds the one shared instance, built when the class initializes; the JvmName annotation
     * makes Java see its getter as shared().
     */
    companion object {
        @get:JvmName("shared")
        val instance = DoorbellApi()

        /**
         * Gives Java callers a static way to reach the same instance as shared().
         */
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Another static route to the companion's single instance, so every route returns the same
     * object.
     */
    object Client {
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Returns an empty string when no session is stored, so getDeviceList then requests
     * url("api/devices/") with nothing after the slash.
     */
    private fun session(context: Context) = PrefsStore.getPrefString(context, "session_id", "")

    /**
     * enqueue returns at once, and OkHttp calls the callback on its own thread, so a screen must
     * switch threads before touching views.
     */
    private fun get(context: Context, url: String, callback: Callback) {
        ApiClient.getHttpClient(context).newCall(ApiClient.requestBuilder().url(url).get().build()).enqueue(callback)
    }

    /**
     * A null value is sent as an empty string, so its key still reaches the server; mapOf keeps
     * insertion order, so the fields go out in the order listed.
     */
    private fun post(context: Context, url: String, fields: Map<String, String?>, callback: Callback) {
        val body = FormBody.Builder()
        for ((key, value) in fields) {
            body.add(key, value ?: "")
        }
        ApiClient.getHttpClient(context).newCall(ApiClient.requestBuilder().url(url).post(body.build()).build())
            .enqueue(callback)
    }

    /**
     * Plain concatenation with no separator added: url("api/login") is BASE_URL immediately
     * followed by api/login.
     */
    private fun url(path: String) = ApiClient.BASE_URL + path

    // ---- account ----

    fun login(context: Context, username: String, password: String, sink: EventSink) {
        // The phone's uuid, the app prefix and the language code go with the credentials, so the
        // server knows which install and language the session is for.
        post(context, url("api/login"), mapOf("username" to username, "password" to password,
            "app_sn" to DoorbellApplication.getUuid(), "app_name" to DoorbellApplication.appPrefix,
            "lang" to AppUtils.getLanguageCode()), JsonResponseCallback(sink))
    }

    /**
     * Sends the same fields as login, to the register path.
     */
    fun register(context: Context, username: String, password: String, sink: EventSink) {
        post(context, url("api/register"), mapOf("username" to username, "password" to password,
            "app_sn" to DoorbellApplication.getUuid(), "app_name" to DoorbellApplication.appPrefix,
            "lang" to AppUtils.getLanguageCode()), JsonResponseCallback(sink))
    }

    /**
     * Sends the session and the password again, so the server can check the password before
     * deleting.
     */
    fun deleteAccount(context: Context, password: String, sink: EventSink) {
        post(context, url("api/account/delete"), mapOf("session_id" to session(context), "password" to password),
            JsonResponseCallback(sink))
    }

    /**
     * The push token is read from prefs and is empty if none is stored yet; this call uses
     * ApiClient.pushTokenUrl rather than url().
     */
    fun updatePushToken(context: Context, sink: EventSink) {
        post(context, ApiClient.pushTokenUrl, mapOf("session_id" to session(context),
            "app_sn" to DoorbellApplication.getUuid(),
            "push_token" to PrefsStore.getPrefString(context, "PUSH_TOKEN", ""),
            "app_name" to DoorbellApplication.appPrefix, "lang" to AppUtils.getLanguageCode()),
            JsonResponseCallback(sink))
    }

    // ---- devices ----

    fun getDeviceList(context: Context, sink: EventSink) {
        get(context, url("api/devices/") + session(context), ArrayResponseCallback(sink, context))
    }

    /**
     * The only device call here that sends no session.
     */
    fun getDeviceConfigs(context: Context, sink: EventSink) {
        get(context, url("api/device/configs"), DeviceConfigCallback(sink))
    }

    /**
     * Uses ApiClient.baseUrl with the serial appended, not the BASE_URL that url() uses.
     */
    fun getDeviceProperties(context: Context, sn: String, sink: EventSink) {
        get(context, ApiClient.baseUrl + sn, JsonObjectCallback(sink, context))
    }

    /**
     * The reply goes to DeviceTimeZoneCallback, which also gets the context.
     */
    fun setTimezone(context: Context, sn: String, timezone: String, sink: EventSink) {
        post(context, url("api/device/timezone"), mapOf("session_id" to session(context), "sn" to sn,
            "timezone" to timezone), DeviceTimeZoneCallback(sink, context))
    }

    /**
     * No sink is taken, so the caller never learns the outcome; VolumeUpdateCallback alone handles
     * the reply.
     */
    fun setRingVolume(context: Context, sn: String, volume: String) {
        post(context, url("api/device/volume"), mapOf("session_id" to session(context), "sn" to sn,
            "volume" to volume), VolumeUpdateCallback())
    }

    /**
     * Like setRingVolume, the caller gets no result; the reply goes to PropertyUpdateCallback.
     */
    fun setWifi(context: Context, sn: String, rssi: String) {
        post(context, url("api/device/wifi"), mapOf("session_id" to session(context), "sn" to sn, "rssi" to rssi),
            PropertyUpdateCallback())
    }

    /**
     * Ring (1) and motion (2) alerts as one bit mask, the same setting as ApiClient.commandUrl.
     */
    fun setNotification(context: Context, sn: String, mode: Int, sink: EventSink) {
        get(context, ApiClient.commandUrl + session(context) + "/" + sn + "/" + mode, SimpleResultCallback(sink, context))
    }

    /**
     * Sends exactly the same request as setNotification, with the mode passed through unchanged.
     */
    fun setProperty(context: Context, sn: String, mode: Int, sink: EventSink) = setNotification(context, sn, mode, sink)

    /**
     * Same request as setNotification.
     */
    fun setPir(context: Context, sn: String, mode: Int, sink: EventSink) = setNotification(context, sn, mode, sink)

    /**
     * Same request as setNotification.
     */
    fun setPirSettings(context: Context, sn: String, mode: Int, sink: EventSink) = setNotification(context, sn, mode, sink)

    /**
     * The session and the serial form the last two path segments.
     */
    fun getUpgradeInfo(context: Context, sn: String, sink: EventSink) {
        get(context, url("api/device/upgrade/") + session(context) + "/" + sn, CloudStorageUpgradeCallback(sink))
    }

    /**
     * The serial comes before the context in this signature, unlike the other calls.
     */
    fun getShareList(sn: String, context: Context, sink: EventSink) {
        get(context, ApiClient.SHARED_USERS_URL + session(context) + "/" + sn, ArrayResponseCallback(sink, context))
    }

    /**
     * Asks the server's clock (content.time, seconds) and keeps it for the phone-time checks.
     */
    fun syncTime(context: Context, sn: String, sink: EventSink) {
        get(context, url("api/time/") + session(context) + "/" + sn, JsonObjectCallback(object : EventSink {
            // Every event passes through here before it reaches the caller's sink.
            override fun onEvent(event: Int, data: Any?) {
                // The clock is kept only when the code is 0 and the data is a JSON object with a
                // time field; any other reply leaves the stored values as they were.
                if (event == 0 && data is JSONObject && data.has("time")) {
                    DoorbellApplication.serverTime = data.getLong("time")
                    // Both fields get the same server value.
                    DoorbellApplication.buildTimestamp = DoorbellApplication.serverTime
                }
                // Forwards every event unchanged, whether or not the time was stored.
                sink.onEvent(event, data)
            }
        }, context))
    }

    /**
     * Sends exactly the syncTime request.
     */
    fun getDeviceInfo(context: Context, sn: String, sink: EventSink) = syncTime(context, sn, sink)

    /**
     * Also the syncTime request.
     */
    fun syncDevice(context: Context, sn: String, sink: EventSink) = syncTime(context, sn, sink)

    // ---- cloud recordings ----

    fun getVideoList(context: Context, day: String, sns: String, sink: EventSink) {
        get(context, ApiClient.fileListUrl + session(context) + "/" + day + "/" + sns, JsonResponseCallback(sink))
    }

    /**
     * The last path segment is DoorbellApplication.lastFetchTime, read when the call is made.
     */
    fun getVideoByName(context: Context, fileName: String, sink: EventSink) {
        get(context, ApiClient.fileInfoUrl + session(context) + "/" + fileName + "/" + DoorbellApplication.lastFetchTime,
            ResultJsonCallback(sink))
    }

    /**
     * The path is session, then month, then the serial list.
     */
    fun getCalendarDates(context: Context, month: String, sns: String, sink: EventSink) {
        get(context, url("api/video/calendar/") + session(context) + "/" + month + "/" + sns, ResultJsonCallback(sink))
    }

    /**
     * The days count is the last path segment: 14 gives a path ending in "/14".
     */
    private fun getDaySummary(context: Context, sn: String, days: Int, sink: EventSink) {
        get(context, url("api/video/days/") + session(context) + "/" + sn + "/" + days, ResultJsonCallback(sink))
    }

    /**
     * Asks for 14 days.
     */
    fun getFourteenDayInfo(context: Context, sn: String, sink: EventSink) = getDaySummary(context, sn, 14, sink)

    /**
     * Asks for 7 days.
     */
    fun getSevenDayInfo(context: Context, sn: String, sink: EventSink) = getDaySummary(context, sn, 7, sink)

    /**
     * Identical to getSevenDayInfo.
     */
    fun getWeekSummary(context: Context, sn: String, sink: EventSink) = getDaySummary(context, sn, 7, sink)

    fun deleteVideos(context: Context, fileNames: String, sink: EventSink) {
        // Only fileNames goes into the form; no session is added here.
        post(context, ApiClient.deleteFilesUrl, mapOf("fileNames" to fileNames), SimpleResultCallback(sink, context))
    }

    /**
     * Built on ApiClient.apiBaseUrl, followed by the session, the file name and the udid.
     */
    fun getOssConfig(context: Context, fileName: String, udid: String, sink: EventSink) {
        get(context, ApiClient.apiBaseUrl + session(context) + "/" + fileName + "/" + udid, ResultJsonCallback(sink))
    }

    /**
     * The path is session, then serial.
     */
    fun getCloudStorage(context: Context, sn: String, sink: EventSink) {
        get(context, url("api/cloud/storage/") + session(context) + "/" + sn, ResultJsonCallback(sink))
    }

    /**
     * The reply goes to JsonObjectCallback rather than ResultJsonCallback.
     */
    fun getServiceInfo(context: Context, sn: String, sink: EventSink) {
        get(context, url("api/cloud/service/") + session(context) + "/" + sn, JsonObjectCallback(sink, context))
    }

    /**
     * The id becomes the path segment as text: 42 requests the same path as the serial "42".
     */
    fun getServiceInfo(context: Context, id: Int, sink: EventSink) = getServiceInfo(context, id.toString(), sink)

    fun confirmOrder(context: Context, sn: String, orderId: String, purchaseToken: String, packageName: String,
                     sku: String, sink: EventSink) {
        // The purchase details are sent with the serial as device_sn, for the server to confirm
        // the order.
        post(context, url("api/cloud/order"), mapOf("session_id" to session(context), "device_sn" to sn,
            "order_id" to orderId, "purchase_token" to purchaseToken, "package_name" to packageName, "sku" to sku),
            DevicesResponseCallback(sink))
    }

    // ---- customer service ----

    fun getTalks(context: Context, sn: String, screen: Int, order: Int, questionId: Long, sink: EventSink) {
        get(context, url("api/service/talks/") + session(context) + "/" + sn + "/" + screen + "/" + order + "/" +
                questionId, ArrayResponseCallback(sink, context))
    }

    /**
     * The card serial is the last path segment.
     */
    fun getCardInfo(context: Context, cardSn: String, sink: EventSink) {
        get(context, url("api/card/") + session(context) + "/" + cardSn, ResultJsonCallback(sink))
    }

    fun redeemCode(context: Context, code: String, sn: String, sink: EventSink) {
        // The device that gets the code goes as device_sn.
        post(context, url("api/card/redeem"), mapOf("session_id" to session(context), "code" to code, "device_sn" to sn),
            JsonResponseCallback(sink))
    }

    fun setPromotion(context: Context, state: Int, sink: EventSink) {
        // The state number is sent as text, so 1 goes as "1".
        post(context, url("api/promotion"), mapOf("session_id" to session(context), "state" to state.toString()),
            DndModeCallback(sink))
    }

    fun getQuestionList(context: Context, startId: Int, pageSize: Int, type: Int, condition: String, sink: EventSink) {
        // The numbers are sent as text; together with the condition they pick a page of questions.
        post(context, url("api/question/list"), mapOf("session_id" to session(context), "start_id" to startId.toString(),
            "page_size" to pageSize.toString(), "type" to type.toString(), "condition" to condition),
            ArrayResponseCallback2(sink))
    }

    fun submitQuestion(context: Context, params: Map<String, String>, sink: EventSink) {
        // The caller's map is sent exactly as given; no session is added, so the caller must put
        // it in.
        post(context, url("api/question/create"), params, SimpleResultCallback(sink, context))
    }

    fun postQuestion(context: Context, params: Map<String, String>, sink: EventSink) {
        // Same path as submitQuestion, but the reply is read as a JSON object.
        post(context, url("api/question/create"), params, JsonObjectCallback(sink, context))
    }

    /**
     * Both ids are also handed to ChatListCallback, so the reply can be matched to this question
     * and chat position.
     */
    fun getNewerTalks(context: Context, questionId: Int, chatId: Int, sink: EventSink) {
        get(context, url("api/question/talks/") + session(context) + "/" + questionId + "/" + chatId,
            ChatListCallback(sink, questionId, chatId, context))
    }

    /**
     * Sends exactly the getNewerTalks request.
     */
    fun syncServerTime(context: Context, questionId: Int, chatId: Int, sink: EventSink) =
        getNewerTalks(context, questionId, chatId, sink)

    /**
     * Uses the feedback talks path, with FeedbackListCallback reading the reply.
     */
    fun getInitialTalks(context: Context, questionId: Int, chatId: Int, sink: EventSink) {
        get(context, url("api/feedback/talks/") + session(context) + "/" + questionId + "/" + chatId,
            FeedbackListCallback(sink, questionId, chatId, context))
    }
}
