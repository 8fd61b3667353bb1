/*
 * Keeps the app's HTTP endpoints, its shared OkHttp client, the OSS key pairs and its folder
 * paths. Every endpoint is BASE_URL plus a fixed path, and all of them are built once, when the
 * class loads. Many fields are copies of another field's value, so assigning one later leaves its
 * copies unchanged. Callers get one lazily built client from getHttpClient or its four aliases.
 * getAccessKeyId and getAccessKeySecret pick a key pair from a selector each time they are called.
 */
package com.dravivia.doorbell.util;

import android.content.Context;
import android.os.Environment;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's HTTP API: its base URL, every path the screens append their segments to, the one
 * OkHttp client, the OSS keys and the folders the app keeps its files in.
 *
 * The base URL is the system property "rexing.api" and defaults to this machine.
 */
public class ApiClient {

    public static final String BASE_URL = withSlash(System.getProperty("rexing.api", "http://127.0.0.1:8380/"));

    /** Host and port of the API, handed to devices that register with the cloud. */
    public static String SERVER_HOST = BASE_URL.replaceFirst("^[a-zA-Z]+://", "").replaceAll("/+$", "");
    public static String qrPrefix = SERVER_HOST;

    /** Where a doorbell in setup mode answers on its own hotspot: the setting "rexing.hotspot" (host:port). */
    private static final String[] DEVICE_AP = System.getProperty("rexing.hotspot", "192.168.42.1:12345").split(":");
    /**
     * The setting must have the form host:port. Without a colon, index 1 does not exist and class
     * initialisation throws; a port that is not a number makes parseInt throw.
     */
    public static String DEVICE_AP_HOST = DEVICE_AP[0];
    public static int DEVICE_AP_PORT = Integer.parseInt(DEVICE_AP[1]);

    // account
    public static String CHECK_SESSION_URL = BASE_URL + "api/session/";
    public static String ServerUrl = BASE_URL + "api/activation/resend/";
    /**
     * This holds the string ServerUrl had at load time, not a link to that field. The same holds
     * for every alias below, such as setNotifyUrl, deviceRefreshUrl and QR_CODE_RESULT_URL.
     */
    public static String RESEND_ACTIVATE_MAIL_URL = ServerUrl;
    public static String URL_GET_MAIL_CODE = BASE_URL + "api/activation/code/";
    public static String URL_ACTIVATE_ACCOUNT = BASE_URL + "api/activation/activate/";
    public static String URL_MAIL_CODE = BASE_URL + "api/password/code/";
    public static String URL_RESET_PASSWORD = BASE_URL + "api/password/reset";
    public static String URL_MODIFY_PASSWORD = BASE_URL + "api/password/change";
    public static String pushTokenUrl = BASE_URL + "api/push-token";
    public static String uploadUrl = BASE_URL + "api/upload";
    public static String contentUrl = BASE_URL + "api/content/";
    public static String FEEDBACK_URL = BASE_URL + "api/feedback";

    // web pages
    public static String userAgreementUrl = BASE_URL + "page/agreement";
    public static String privacyPolicyUrl = BASE_URL + "page/privacy";
    public static String HELP_CENTER_URL = BASE_URL + "page/help/";
    public static String appUpdateUrl = BASE_URL + "page/app-update";

    // devices
    public static String baseUrl = BASE_URL + "api/device/properties/";
    public static String commandUrl = BASE_URL + "api/device/notification/";
    public static String setNotifyUrl = commandUrl;
    public static String deviceStateUrl = BASE_URL + "api/device/upgrade-state/";
    public static String deviceDetailUrl = BASE_URL + "api/device/remove/";
    public static String deviceRefreshUrl = deviceDetailUrl;
    public static String settingsUrl = BASE_URL + "api/device/delete";
    public static String serverUrl = BASE_URL + "api/device/rename";
    public static String DEVICE_ORDER_URL = BASE_URL + "api/device/order";
    public static String transferDeviceUrl = BASE_URL + "api/device/transfer/";
    public static String TRANSFER_DEVICE_URL = transferDeviceUrl;
    public static String eventReportUrl = BASE_URL + "api/event/report/";
    public static String qrKeyUrl = BASE_URL + "api/device/qrkey";
    public static String QUERY_REGISTER_URL = BASE_URL + "api/device/rcode";
    public static String QR_CODE_RESULT_URL = QUERY_REGISTER_URL;

    // sharing
    public static String SHARE_QRCODE_URL = BASE_URL + "api/share/qrcode/";
    public static String SHARE_BY_QR_URL = BASE_URL + "api/share/accept";
    public static String DELETE_SHARE_URL = BASE_URL + "api/share/delete/";
    public static String SHARE_DELETE_URL = BASE_URL + "api/share/delete-id/";
    public static String SHARED_USERS_URL = BASE_URL + "api/share/users/";
    public static String SHARE_EMAIL_URL = BASE_URL + "api/share/email/";

    // cloud recordings
    public static String fileListUrl = BASE_URL + "api/video/list/";
    public static String FILE_LIST_URL = fileListUrl;
    public static String eventDatesUrl = BASE_URL + "api/video/dates/";
    public static String CALENDAR_URL = eventDatesUrl;
    public static String fileInfoUrl = BASE_URL + "api/video/info/";
    public static String FILE_INFO_URL = fileInfoUrl;
    public static String deleteFilesUrl = BASE_URL + "api/video/delete";
    public static String DELETE_FILES_URL = deleteFilesUrl;
    public static String apiBaseUrl = BASE_URL + "api/oss/config/";

    // servers named by the session check
    public static String p2pServerIp = "";
    /**
     * The ports stay 0 until something assigns them.
     */
    public static int p2pServerPort;
    public static String stunServerIp = "";
    public static int stunServerPort;

    // OSS keys: pair A (keyA id, keyB secret) and pair B (keyC id, keyD secret)
    public static String keyA = "";
    public static String keyB = "";
    public static String keyC = "";
    public static String keyD = "";

    // folders under the app's cache path (the device covers lie in the root, "/<sn>.livehome")
    public static String PATH_SEPARATOR = "/";
    /**
     * These four all name the root of the cache path, so files placed with them sit directly in
     * that root.
     */
    public static String localFileAddress = PATH_SEPARATOR;
    public static String CACHE_SUBDIR = PATH_SEPARATOR;
    public static String COVER_DIR = PATH_SEPARATOR;
    public static String DEVICE_DIR = PATH_SEPARATOR;
    public static String thumbnailDir = "/thumbnail/";
    public static String THUMB_DIR = thumbnailDir;
    public static String THUMBNAIL_DIR = thumbnailDir;
    public static String liveHomeDir = "/livehome/";
    public static String DIR_VIDEO = "/video/";
    public static String VIDEO_DIR = DIR_VIDEO;
    public static String DIR_IMAGE = "/image/";
    public static String DIR_TEMP = "/temp/";
    public static String TEMP_DIR = DIR_TEMP;
    public static String CACHE_DIR = "/cache/";
    public static String DOWNLOAD_DIR = "/download/";
    public static String LOG_DIR = "/log/";
    public static String configFileName = "/config/";

    // folders under the external storage path
    public static String cacheDir = "/doorbell/cache";
    public static String audioDir = "/doorbell/audio/";
    public static String MEDIA_DIR = "/doorbell/media/";

    // gallery folders (absolute)
    public static String IMAGE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath() + "/Aiwit";
    /**
     * IMAGE_DIR has no trailing slash, so callers must add "/" before a name. DIR_RECORDING and
     * its two copies already end in "/".
     */
    public static String picDir = IMAGE_DIR;
    public static String photoDir = IMAGE_DIR;
    public static String photoDirectory = IMAGE_DIR;
    public static String DIR_RECORDING = IMAGE_DIR + "/";
    public static String recordDir = DIR_RECORDING;
    public static String SAVE_DIR = DIR_RECORDING;

    /**
     * Built on first use by getHttpClient and then reused by every caller.
     */
    private static OkHttpClient client;

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Synchronized, so two threads racing on the first call still end up with one client. Connects
     * time out after 15 seconds, and reads and writes after 30.
     */
    public static synchronized OkHttpClient getHttpClient(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * This and the three methods below are other names for getHttpClient and return the same
     * instance.
     */
    public static OkHttpClient getClient(Context context) {
        return getHttpClient(context);
    }

    public static OkHttpClient okHttpClient(Context context) {
        return getHttpClient(context);
    }

    public static OkHttpClient httpClient(Context context) {
        return getHttpClient(context);
    }

    public static OkHttpClient client(Context context) {
        return getHttpClient(context);
    }

    /**
     * Returns a fresh builder on each call, so requests never share headers or URLs through it.
     */
    public static Request.Builder newRequestBuilder() {
        return new Request.Builder();
    }

    public static Request.Builder requestBuilder() {
        return newRequestBuilder();
    }

    /**
     * The key id of the pair a record names: selector 2 (or "2") is pair B, any other is pair A.
     */
    public static String getAccessKeyId(Object selector) {
        // Integer 2, Long 2 and "2" all give keyC. The values 1, "1" and null (read as "null")
        // give keyA.
        return isPairB(selector) ? keyC : keyA;
    }

    public static String getAccessKeySecret(Object selector) {
        return isPairB(selector) ? keyD : keyB;
    }

    public static String getAccessKey(Object selector) {
        return getAccessKeyId(selector);
    }

    public static String getAccessSecret(Object selector) {
        return getAccessKeySecret(selector);
    }

    private static boolean isPairB(Object selector) {
        // The compare goes through String.valueOf, so it matches on the text and not on the type:
        // "02" or 2.0 do not count as 2.
        return "2".equals(String.valueOf(selector));
    }
}
