/*
 * Holds the app-wide state of the doorbell client and prepares it when the process starts.
 * onCreate assembles the API keys into ApiClient, loads or creates a per-install id, measures the
 * screen, picks a push route from Play services availability and the phone maker, and registers a
 * network listener whose callbacks log the command socket out and start the heartbeat timer that
 * restarts it. Device configuration flows from loadDeviceConfigs, which reads a stored or bundled
 * JSON copy, through parseDeviceContent or parseDeviceConfigs into the static deviceConfigs,
 * productImages and subDevices lists, and fetchDeviceConfigs refreshes and caches the server copy.
 * Most other static methods classify model strings and dotted firmware versions, and
 * findOrCreateDeviceConfig combines them into a default config when no entry matches a model.
 */
package com.dravivia.doorbell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.config.ServerConfig;
import app.device.request.DoorbellApi;
import app.device.request.EventSink;
import com.dravivia.doorbell.activity.AddDeviceConnectWiFi;
import com.dravivia.doorbell.activity.AddDeviceInputWiFiInfo;
import com.dravivia.doorbell.activity.AddDeviceLEDBlinking;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.model.CloudCardInfo;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.model.DeviceConfig;
import com.dravivia.doorbell.model.DeviceInfo;
import com.dravivia.doorbell.model.ProductImage;
import com.dravivia.doorbell.model.SubDevice;
import com.dravivia.doorbell.sth.netobserver.NetStateChangeReceiver;
import com.dravivia.doorbell.sth.netobserver.NetStateListener;
import com.dravivia.doorbell.sth.netobserver.NetworkType;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.doorbell.util.AppUtils;
import com.dravivia.doorbell.util.DeviceStore;
import com.dravivia.doorbell.util.MediaFileUtils;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.util.RomUtils;
import com.dravivia.doorbell.util.ScreenUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ren68.rexing.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android creates one instance per process before any activity starts. Its static fields are
 * shared state that screens read and write directly. Values filled in by onCreate, such as
 * screenWidthPx, statusBarHeight, uuidApk and the version names, hold their declared defaults
 * until onCreate has run.
 */
public class DoorbellApplication extends Application {

    /**
     * Broadcast actions and intent extra keys. A sender and its receivers must read the same field
     * for a match. None of these fields is final, so assigning one at runtime changes it only for
     * code that reads it afterwards.
     */
    public static String     qrKeyToDoorbellAction                = "ACTION_QR_KEY_TO_DOORBELL_RES";
    public static String     listFilesAction                      = "ACTION_RECEIVE_LIST_FILES";
    public static String     cloudFileDownloadAction              = "ACTION_RECEIVE_CLOUD_FILE_DOWNLOAD";
    public static String     deleteFileResultAction               = "ACTION_DELETE_FILE_RESULT";
    public static String     historicalListAction                 = "ACTION_GO_HISTORICAL_LIST";
    public static String     updateDeviceInfoAction               = "ACTION_UPDATE_DEVICE_INFO";
    public static String     updateDndModeAction                  = "ACTION_UPDATE_DND_MODE_BTN";
    public static String     addDeviceTypeKey                     = "ADD_DEVICE_TYPE";
    public static String     addDeviceV7Key                       = "ADD_DEVICE_V7";
    public static String     apModeFromTypeKey                    = "AP_MODE_FROM_TYPE";
    public static String     apModeFromRegisterKey                = "AP_MODE_FROM_REGISTER";
    public static String     apModeFromRegisterByScanKey          = "AP_MODE_FROM_REGISTER_BY_SCAN";
    public static String     apModeFromRegisterByVoiceKey         = "AP_MODE_FROM_REGISTER_BY_VOICE";
    public static String     apModeFromChangeWifiKey              = "AP_MODE_FROM_CHANGE_WIFI";
    public static String     apLatKey                             = "AP_LAT";
    public static String     apLngKey                             = "AP_LNG";
    public static String     apSsidKey                            = "AP_SSID";
    public static String     emptyValue                           = "";
    public static String     qrCodeToDoorbellKey                  = "JSON_TO_QRCODE_TO_DOORBELL";
    public static String     jsonToNameKey                        = "JSON_TO_NAME";
    public static String     updatePromotionSwitchAction          = "ACTION_UPDATE_PROMOTION_SWITCH";
    public static String     userAgreementTypeKey                 = "USER_AGREEMENT_TYPE";
    /**
     * batteryUnknown copies this value when the class initialises. No other use of it is shown
     * here.
     */
    public static int        defaultTemperature                   = -100;
    public static int        minBrightness                        = 10;
    public static int        maxBrightness                        = 20;
    public static String     logTag                               = ">>>:DOORAA";
    public static String     secretSeed                           = "YOUR_SECRET_SEED";
    public static String     uuidApk                              = "";
    public static String     appPrefix                            = "rexinghome";
    public static String     deviceStateAction                    = "ACTION_DEVICE_STATE_MSG";
    public static String     devicesChangeAction                  = "ACTION_DEVICES_CHANGE_MSG";
    public static String     deleteDeviceAction                   = "ACTION_DELETE_DEVICE";
    public static String     setPropertyAction                    = "ACTION_SET_PROPERTY";
    public static String     savePropertyAction                   = "ACTION_SAVE_PROPERTY";
    public static String     intentDevicesAction                  = "ACTION_INTENT_DEVICES";
    public static String     formatSdcardAction                   = "ACTION_FORMAT_SDCARD";
    public static boolean    devicesLoading                       = false;
    public static String     upgradeStartAction                   = "ACTION_UPGRADE_START";
    public static String     upgradeProgressAction                = "ACTION_UPGRADE_PROGRESS";
    public static String     upgradeSuccessAction                 = "ACTION_UPGRADE_SUCCESS";
    public static String     transferDeviceAction                 = "ACTION_TRANSFER_DEVICE";
    public static String     renameDeviceAction                   = "ACTION_RENAME_DEVICE";
    public static String     changeRingVolumeAction               = "ACTION_CHANGE_RING_VOLUME";
    public static String     changeTimeZoneAction                 = "ACTION_CHANGE_TIME_ZONE";
    public static String     setRecordModeAction                  = "ACTION_SET_RECORD_MODE";
    public static String     updateBatteryLevelAction             = "ACTION_UPDATE_BATTERY_LEVEL";
    public static String     updateDevicePropertyAction           = "ACTION_UPDATE_DEVICE_PROPERTY";
    /**
     * Set in onCreate from the first element of ScreenUtils.getScreenSize. Until then it is 0.
     */
    public static int        screenWidthPx                        = 0;
    /**
     * Filled by initStatusBarHeight during onCreate. Before that it is 0.
     */
    public static int        statusBarHeight                      = 0;

    /**
     * Other names the screens use for the keys and actions above: each holds the same value.
     */
    public static String     EXTRA_SOURCE                         = apModeFromTypeKey;
    /**
     * Each alias copies its source field's value once, when the class initialises. Assigning a new
     * value to the source field later leaves the alias unchanged.
     */
    public static String     EXTRA_LATITUDE                       = apLatKey;
    public static String     EXTRA_LONGITUDE                      = apLngKey;
    public static String     EXTRA_DEVICE_TYPE                    = addDeviceTypeKey;
    public static String     SOURCE_SET_WIFI                      = apModeFromChangeWifiKey;
    public static String     EXTRA_DEVICES                        = intentDevicesAction;
    public static String     deviceListExtra                      = intentDevicesAction;
    public static String     ACTION_SD_FILE_LIST                  = listFilesAction;
    public static String     ACTION_OSS_INFO                      = cloudFileDownloadAction;
    public static String     ACTION_SD_DELETE_RESULT              = deleteFileResultAction;
    public static String     ACTION_DEVICES_UPDATE                = deviceStateAction;
    public static String     ACTION_HISTORICAL_LIST               = historicalListAction;
    public static String     ACTION_HISTORY_OPENED                = historicalListAction;
    public static String     ACTION_PROMOTION_CHANGED             = updatePromotionSwitchAction;
    public static String     MUTE_ACTION                          = updateDndModeAction;
    public static String     upgradeDoneAction                    = upgradeSuccessAction;
    /**
     * A device was added or moved to another network: the device list reloads.
     */
    public static String     ACTION_DEVICE_ADDED                  = "TO_UPDATE_DEVICES_LIST";
    public static String     APP_NAME                             = appPrefix;
    /**
     * Copied from defaultTemperature at class initialisation, so it also starts at -100.
     */
    public static int        batteryUnknown                       = defaultTemperature;

    public static List<String> aliasList = new ArrayList<>();

    /**
     * The shared device list that findDeviceBySn and startWakeupThread search. deviceList points
     * at this same object. Code that assigns a new list to devices, instead of changing its
     * contents, leaves deviceList on the old list.
     */
    public static List<Device> devices = new ArrayList<>();
    /**
     * The same list object as devices.
     */
    public static List<Device> deviceList = devices;
    /**
     * The three parse methods refill these lists in place with clear then addAll. References held
     * elsewhere therefore see the new contents, and a parse that throws before its swap leaves the
     * old contents untouched.
     */
    public static List<ProductImage> productImages = new ArrayList<>();
    public static List<DeviceConfig> deviceConfigs = new ArrayList<>();
    public static List<SubDevice> subDevices = new ArrayList<>();
    /**
     * The heartbeat task only restarts the command socket while this is false and the client is
     * logged out.
     */
    public static boolean devicesFetched = false;
    public static boolean pushInitDone = false;
    public static String lastPushToken = "";
    public static long lastFetchTime = 0;
    public static String lastDeviceSn = "";
    /**
     * initPushChannels replaces this default only when Play services are available or one of its
     * maker or ROM checks matches.
     */
    public static PushType pushType = PushType.WX_PUSH;

    public static int userRoleDefault = 1;
    public static int userRoleNone = 0;
    /**
     * onCreate reloads this from the LOGIN_USER_ROLE preference, with userRoleNone as the
     * fallback.
     */
    public static int loginUserRole = userRoleNone;

    public static int roleAdmin = 0;
    public static int roleGuest = 0;
    public static int roleOwner = 1;
    public static int roleShared = 2;

    public static String appServerUrl = "";
    public static int defaultMode = 0;

    public static boolean debugEnabled = false;
    public static boolean networkReady = false;
    public static boolean testMode = false;
    public static String lastSsid = "";
    /**
     * onCreate replaces this literal with the installed version name. appVersion and
     * mCurrentAPKVersionName receive the same value at that point.
     */
    public static String appVersionName = "2.1.0";
    /**
     * Set together with appVersionName in onCreate.
     */
    public static String appVersion = appVersionName;
    public static String mCurrentAPKVersionName = appVersionName;
    public static boolean firmwareFlag = false;
    public static long buildTimestamp = 1619798400L;
    /**
     * Starts with buildTimestamp's value. No other assignment is shown here.
     */
    public static long serverTime = buildTimestamp;
    public static String lastError = "";

    public static boolean autoRefresh = true;

    public static List<CloudCardInfo> notices = new ArrayList<>();
    public static int noticeCount = 0;
    public static Map<String, JSONObject> devicesJsonCache = new HashMap<>();
    /**
     * Kept static so that dismissServerUpgradeDialog can close it from any screen.
     * serverUpgradeShowing stops a second dialog from being stacked on top while one is open.
     */
    static AlertDialog serverUpgradeDialog = null;
    public static boolean serverUpgradeShowing = false;

    public static boolean featureFlag = false;

    /**
     * The timer and its task are created together and cleared together. Both null means no
     * heartbeat is scheduled.
     */
    private static Timer heartbeatTimer = null;
    private static TimerTask heartbeatTask = null;

    /**
     * This pair follows the same rule as the heartbeat pair. deviceTimerRunning guards
     * startDeviceTimer and stopDeviceTimer against repeated calls.
     */
    private static Timer deviceTimer = null;
    private static TimerTask deviceTimerTask = null;
    public static boolean deviceTimerRunning = false;
    /**
     * startWakeupThread sets this, together with hasSendWakeUpForAMBA, after its wake loop ends.
     * No code here resets it.
     */
    public static boolean wakeupDone = false;
    /**
     * Set and cleared together with wakeupDone.
     */
    public static boolean hasSendWakeUpForAMBA = false;
    /**
     * The check-session reply's use_kcp: live view then receives the stream through KCP. Both names
     * are set together.
     */
    public static boolean useKcp = false;
    public static boolean kcpEnabled = false;
    /**
     * This app install's id (uuidApk), set in onCreate.
     */
    public static String APP_ID = "";
    /**
     * Serial of the device a settings, details or SD-card screen shows.
     */
    public static String currentSn = "";
    public static String currentDeviceSn = "";
    /**
     * Serial of the device whose Wi-Fi is being changed.
     */
    public static String currentUdid = "";
    public static boolean isInCustomerService = false;
    /**
     * 1 while the customer-service promotion messages are switched on.
     */
    public static int promotionState = 0;

    /**
     * The last network type that was not NETWORK_ERROR. It is null until the first such callback,
     * so that first callback only records the type and does not trigger a re-login.
     */
    private NetworkType lastNetworkType;

    /**
     * Returns the install id. It is empty until onCreate has read it from preferences or generated
     * it.
     */
    public static String getUuid() {
        return uuidApk;
    }

    /**
     * 初始化状态栏高度
     */
    private void initStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name. If the resolved size is 0,
        // 28 dp converted to pixels by ScreenUtils is used instead.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        Resources resources = getResources();
        statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
        if (statusBarHeight == 0) {
            statusBarHeight = ScreenUtils.dpToPx(getApplicationContext(), 28.0f);
        }
    }

    /**
     * Each getKeyPart method returns a fixed fragment. onCreate joins four fragments for each
     * ApiClient key in a set order, for example keyB from parts 11, 12, 9 and 10, so reordering
     * the calls changes the key.
     */
    public static String getKeyPart1() {
        return "YOUR_";
    }

    public static String getKeyPart2() {
        return "ACCESS_";
    }

    public static String getKeyPart3() {
        return "KEY_";
    }

    public static String getKeyPart4() {
        return "ID_A";
    }

    public static String getKeyPart5() {
        return "YOUR_";
    }

    public static String getKeyPart6() {
        return "ACCESS_";
    }

    public static String getKeyPart7() {
        return "KEY_";
    }

    public static String getKeyPart8() {
        return "SECRET_B";
    }

    public static String getKeyPart9() {
        return "KEY_";
    }

    public static String getKeyPart10() {
        return "SECRET_A";
    }

    public static String getKeyPart11() {
        return "YOUR_";
    }

    public static String getKeyPart12() {
        return "ACCESS_";
    }

    public static String getKeyPart13() {
        return "YOUR_";
    }

    public static String getKeyPart14() {
        return "ACCESS_";
    }

    public static String getKeyPart15() {
        return "KEY_";
    }

    public static String getKeyPart16() {
        return "ID_B";
    }

    /**
     * 初始化小米推送
     */
    private void initXiaomiPush() {
        // Registration runs only in the process whose name equals the package name, so a second
        // process of the app does not register again.
        if (isMainProcess()) {
            // 注册push服务
            MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        }
    }

    /**
     * The plain values name a single route. The *_OR_FCM_PUSH values are chosen when Play services
     * are available and a maker or ROM check also matches. WX_PUSH is the default that remains
     * when nothing matches.
     */
    public enum PushType {
        HMS_PUSH,
        MI_PUSH,
        FCM_PUSH,
        WX_PUSH,
        HMS_OR_FCM_PUSH,
        MI_OR_FCM_PUSH,
        OPPO_PUSH,
        VIVO_PUSH,
        OPPO_OR_FCM_PUSH,
        VIVO_OR_FCM_PUSH
    }

    /**
     * 初始化推送通道
     */
    private void initPushChannels() {
        // 初始化GooglePush
        AppLog.logDebug(logTag, "开始判断google服务是否开启");
        // The Play services check runs first, so every later maker or ROM check sees FCM_PUSH and
        // upgrades it to the matching combined value.
        boolean isGooglePlayServiceAvailable = isGooglePlayAvailable();
        AppLog.logDebug(logTag, "判断结束, isGooglePlayServiceAvailable:" + isGooglePlayServiceAvailable);
        if (isGooglePlayServiceAvailable) {
            pushType = PushType.FCM_PUSH;
            // Notification channels are created here and again in the OPPO ROM branch. A phone
            // that has no Play services and no OPPO ROM gets no channels from this method.
            createNotificationChannels(this);
        }

        String brand = Build.BRAND;

        // 初始化小米推送
        String carrier = Build.MANUFACTURER;
        AppLog.logDebug(logTag, "brand:" + brand + "...carrier:" + carrier);
        // Example: a phone whose manufacturer is "Xiaomi" and that has Play services moves from
        // FCM_PUSH to MI_OR_FCM_PUSH without registering MiPush. Without Play services it
        // registers MiPush and becomes MI_PUSH.
        if (carrier.equalsIgnoreCase("xiaomi")) {
            // 在这里调用小米推送的初始化
            if (pushType.equals(PushType.FCM_PUSH)) {
                pushType = PushType.MI_OR_FCM_PUSH;
            } else {
                initXiaomiPush();
                pushType = PushType.MI_PUSH;
            }
        }

        // 初始化华为推送
        if (carrier.equalsIgnoreCase("huawei")) {
            if (pushType.equals(PushType.FCM_PUSH)) {
                pushType = PushType.HMS_OR_FCM_PUSH;
            } else {
                pushType = PushType.HMS_PUSH;
            }
            // This call runs on both branches, whether or not FCM was chosen.
            initHuaweiPush();
        }
        //OPPO push
        if (RomUtils.isOppoRom()) {
            if (pushType.equals(PushType.FCM_PUSH)) {
                pushType = PushType.OPPO_OR_FCM_PUSH;
            } else {
                pushType = PushType.OPPO_PUSH;
            }
            createNotificationChannels(this);
        }
        //VIVO PUSH
        if (RomUtils.isVivoRom()) {
            if (pushType.equals(PushType.FCM_PUSH)) {
                pushType = PushType.VIVO_OR_FCM_PUSH;
            } else {
                pushType = PushType.VIVO_PUSH;
            }
        }
        AppLog.logDebug(logTag, "brand:" + brand + "...PUSH TYPE:" + pushType);
    }

    /**
     * 判断当前应用是否在主进程
     *
     * @return
     */
    private boolean isMainProcess() {
        // The main process is the one whose name equals the package name. The loop compares every
        // running process's pid and name against this process and does not stop at the first
        // match.
        int pid = android.os.Process.myPid();
        String pn = getPackageName();
        boolean isMainProcess = false;
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : processInfo) {
            if (info.pid == pid && pn.equals(info.processName)) {
                isMainProcess = true;
            }
        }
        return isMainProcess;
    }

    /**
     * 华为推送初始化（空实现）
     */
    private void initHuaweiPush() {
    }

    /**
     * 判断设备类型
     *
     * @param sn
     * @return
     */
    public static Boolean isAstonDeviceBySn(String sn) {
        // Resolves the serial through findDeviceBySn and then applies the model test, so the
        // serial must belong to a device in the devices list.
        return isAstonDevice(findDeviceBySn(sn));
    }

    /**
     * 判断设备类型
     *
     * @param device
     * @return
     */
    public static boolean isAstonDevice(Device device) {
        // Exact match after lowering the case, so "EKEN-Aston" counts but "eken-aston2" does not.
        // The device and its model must be non-null.
        return device.getModel().toLowerCase(Locale.US).equals("eken-aston");
    }

    /**
     * Aston (AMBA) devices sleep and are woken before a session.
     */
    public static boolean isAmbaDevice(Device device) {
        // Aston is the only model this check and needsWakeup accept. startWakeupThread applies the
        // same test when it picks devices to wake.
        return isAstonDevice(device);
    }

    public static boolean needsWakeup(Device device) {
        return isAstonDevice(device);
    }

    /**
     * Devices whose firmware streams to the newer live views (Argus or two-way intercom).
     */
    public static boolean isArgusDevice(Device device) {
        // Delegates to isFirmwareSupported. It is therefore true for every device except the eight
        // listed models at firmware 2.9.5 or lower.
        return isFirmwareSupported(device);
    }

    public static boolean isDoorbellModel(String model) {
        // Delegates to isStandardModel: true for an empty model and for any model other than the
        // eight Aston, Argus, Astro and Boston names.
        return isStandardModel(model);
    }

    /**
     * Models whose echo canceller needs no delay.
     */
    public static boolean isNoAecDelayModel(String model) {
        // True only for eken-z20s, eken-z20l and eken-z30, in any letter case.
        return isZ20sZ20lOrZ30(model);
    }

    /**
     * Models with a light whose level live view sets.
     */
    public static boolean supportsLed(String model) {
        // Substring match through isArgusAstroBostonPaso, so "via-astro-lite" and "eken-paso_r3"
        // both qualify.
        return isArgusAstroBostonPaso(model);
    }

    /**
     * The device uploads a thumbnail for each SD-card recording.
     */
    public static boolean supportsThumbnails(String model, String firmwareVersion) {
        // The arguments are passed to isVersionAtLeast in its own order, firmware first. Example:
        // firmware "3.3.1" becomes 331 and passes, while "3.3.0" becomes 330 and fails.
        return isVersionAtLeast(firmwareVersion, model);
    }

    /**
     * The device uploads an SD-card recording under a name with a time suffix.
     */
    public static boolean useTimestampedDownload(String model, String firmwareVersion) {
        // The arguments go to isFirmwareNewer firmware first. The firmware must be strictly above
        // 3.2.6, so "3.2.6" fails and "3.2.7" passes, and Aston always passes.
        return isFirmwareNewer(firmwareVersion, model);
    }

    /**
     * 升级版本判断
     *
     * @param device 设备
     * @return
     */
    public static boolean isNewerThanApp(Device device, Context context) {
        boolean result = false;
        if (device == null) {
            return result;
        }
        // Compares integer version codes, so the result is true only when the device needs a
        // strictly higher code than the installed app reports.
        if (device.getRequiredAppVersion() > AppUtils.getVersionCode(context)) {
            result = true;
        }
        return result;
    }

    /**
     * 判断Z20设备的型号
     *
     * @param model 型号
     * @return
     */
    public static boolean isZ20(String model) {
        boolean result = false;
        if (TextUtils.isEmpty(model)) return result;
        // An empty model returns false before this comparison. The comparison ignores case but
        // requires the whole string.
        if (model.toLowerCase(Locale.US).equals("eken-z20")) {
            result = true;
        }
        return result;
    }

    /**
     * 判断Z20设备的型号
     *
     * @param model 型号
     * @return
     */
    public static boolean isZ20sZ20lOrZ30(String model) {
        boolean result = false;
        if (TextUtils.isEmpty(model)) return result;
        if (model.toLowerCase(Locale.US).equals("eken-z20s") || model.toLowerCase(Locale.US).equals("eken-z20l")
                || model.toLowerCase(Locale.US).equals("eken-z30")) {
            result = true;
        }
        return result;
    }

    /**
     * True only for eken-aston and via-argus, compared exactly after lowering the case.
     */
    public static boolean isAstonOrArgus(String model) {
        boolean result = false;
        if (TextUtils.isEmpty(model)) return result;
        if (model.toLowerCase(Locale.US).equals("eken-aston") || model.toLowerCase(Locale.US).equals("via-argus")) {
            result = true;
        }
        return result;
    }

    /**
     * 判断设备类型
     *
     * @param model
     * @return
     */
    public static boolean isBoston(String model) {
        // There is no empty check, so the model must be non-null.
        return model.toLowerCase(Locale.US).equals("eken-boston");
    }

    /**
     * By the kind of product (DeviceConfig.deviceType): 1 Argus, 2 Aston, Astro or Boston.
     */
    public static boolean isArgusAstroOrBoston(int deviceType) {
        // Uses the numbering that getModelType produces. Type 0, and any other value, gives false.
        return deviceType == 1 || deviceType == 2;
    }

    /**
     * 型号是否包含 argus、astro 或 boston
     *
     * @param model
     * @return
     */
    public static boolean isArgusAstroOrBoston(String model) {
        // Substring match: "via-astro-lite", "eken-astro_t31z" and "via-argus" all count, while
        // "eken-z20" does not.
        if (!TextUtils.isEmpty(model) && (model.toLowerCase(Locale.US).contains("argus") || model.toLowerCase(Locale.US).contains("astro") || model.toLowerCase(Locale.US).contains("boston"))) {
            return true;
        }
        return false;
    }

    /**
     * 判断固件版本
     *
     * @return true新版本，false老版本
     */
    public static boolean isFirmwareNewer(String firmwareVersion, String model) {
        // Aston returns true before any version parsing, so its firmware value is never read.
        if ("eken-aston".equals(model.toLowerCase(Locale.US))) return true;
        String curVersion = "3.2.6";
        // Dots are removed and the digits read as one integer: "3.2.6" becomes 326.
        int curInt = Integer.parseInt(curVersion.replace(".", ""));
        int deviceVersion;
        try {
            // A null or non-numeric firmware lands in the catch and counts as 0, which is never
            // newer. A longer version such as "3.10.0" becomes 3100 and counts as newer.
            deviceVersion = Integer.parseInt(firmwareVersion.replace(".", ""));
        } catch (Exception e) {
            deviceVersion = 0;
        }
        boolean result = true;
        // Equality gives false: firmware "3.2.6" gives 326 <= 326, which is not newer.
        if (deviceVersion <= curInt) {
            result = false;
        }
        return result;
    }

    /**
     * 判断固件版本
     *
     * @param device 设备，列表中的型号固件版本不高于2.9.5时不支持，其余默认支持
     * @return true支持，false不支持
     */
    public static Boolean isFirmwareSupported(Device device) {
        boolean result;
        String model = device.getModel();
        String firmwareVersion = device.getFirmwareVersion();
        // A missing model or firmware version counts as supported.
        if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(firmwareVersion)) {
            result = true;
            String curVersion = "2.9.5";
            try {
                // "2.9.5" flattens to 295. Among the listed models, firmware "2.9.5" (295) is
                // unsupported and "2.9.6" (296) is supported.
                int deviceVersion = Integer.parseInt(firmwareVersion.replace(".", ""));
                String tmpModel = model.toLowerCase(Locale.US);
                if ((tmpModel.equals("via-db-v5") || tmpModel.equals("via-db-v55") || tmpModel.equals("via-astro")
                        || tmpModel.equals("via-db-v6") || tmpModel.equals("via-argus") || tmpModel.equals("via-astro-lite")
                        || tmpModel.equals("via-db-t5") || tmpModel.equals("via-astro-cloud"))
                        && deviceVersion <= Integer.parseInt(curVersion.replace(".", ""))) {
                    result = false;
                }
            } catch (Exception ex) {
                // Firmware that cannot be parsed counts as supported, the opposite of the version
                // checks that treat it as 0.
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 型号是否包含 argus、astro、boston、eken-paso 或 eken-napa-t31z-taixin
     *
     * @param model
     * @return
     */
    public static boolean isArgusAstroBostonPaso(String model) {
        // Substring test, so "eken-paso_r3" matches through "eken-paso". isSupportedModel below
        // requires an exact "eken-paso" and rejects it.
        if (!TextUtils.isEmpty(model) && (model.toLowerCase(Locale.US).contains("argus") || model.toLowerCase(Locale.US).contains("astro")
                || model.toLowerCase(Locale.US).contains("boston") || model.toLowerCase(Locale.US).contains("eken-paso")
                || model.toLowerCase(Locale.US).contains("eken-napa-t31z-taixin"))) {
            return true;
        }
        return false;
    }

    /**
     * 是否为 Argus、Astro、Boston、T5z、T7z、T8z、Paso 或 Napa T31z Taixin 型号
     * @param model
     * @return
     */
    public static boolean isSupportedModel(String model) {
        // Mixes both kinds of test: argus, astro and boston match anywhere in the model, while the
        // eken t5z, t7z, t8z, paso and taixin names must match in full.
        if (!TextUtils.isEmpty(model) && (model.toLowerCase(Locale.US).contains("argus") || model.toLowerCase(Locale.US).contains("astro")
                || model.toLowerCase(Locale.US).contains("boston") || model.toLowerCase(Locale.US).equals("eken-t5z")
        || model.toLowerCase(Locale.US).equals("eken-t7z") || model.toLowerCase(Locale.US).equals("eken-t8z")
                || model.toLowerCase(Locale.US).equals("eken-paso") || model.toLowerCase(Locale.US).equals("eken-napa-t31z-taixin"))) {
            return true;
        }
        return false;
    }

    /**
     * Astro T31z-taixin 型号
     *
     * @param model
     * @return
     */
    public static Boolean isAstroT31zTaixin(String model) {
        // Uses hyphens throughout. The underscore name "eken-astro_t31z" is a different model
        // here, and the model must be non-null.
        return model.toLowerCase(Locale.US).equals("eken-astro-t31z-taixin");
    }

    /**
     * 是否 eken-t7z 或 eken-astro_t31z 型号
     *
     * @param model
     * @return
     */
    public static Boolean isT7zOrAstroT31z(String model) {

        // Note the underscore in "eken-astro_t31z". This check feeds the changeNet value in
        // findOrCreateDeviceConfig.
        return model.toLowerCase(Locale.US).equals("eken-t7z") || model.toLowerCase(Locale.US).equals("eken-astro_t31z");
    }

    /**
     * 是否 Astro Lite 系列型号
     *
     * @param model
     * @return
     */
    public static boolean isAstroLiteFamily(String model) {

        // Covers the three Lite-family names. findOrCreateDeviceConfig gives these models motion
        // type 3, level 5 and value 4.
        return model.toLowerCase(Locale.US).equals("via-astro-lite") || model.toLowerCase(Locale.US).equals("eken-astro_t31z")
                || model.toLowerCase(Locale.US).equals("eken-astro-t31z-taixin");
    }

    /**
     * 是否 via-db-t5 或 eken-t7z 型号
     *
     * @param model
     * @return
     */
    public static boolean isDbT5OrT7z(String model) {

        // Covers the two models that findOrCreateDeviceConfig gives motion type 3, level 4 and
        // value 3, once the Lite family has been ruled out.
        return model.toLowerCase(Locale.US).equals("via-db-t5") || model.toLowerCase(Locale.US).equals("eken-t7z");
    }

    /**
     * 创建通知渠道
     *
     * @param context
     */
    @SuppressLint("NewApi")
    public static void createNotificationChannels(Context context) {

        // Notification channels exist only from API 26. Below that the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String CHANNEL_ID = context.getString(R.string.ring_notification_channel_id);
            String name = context.getString(R.string.ring_notification_channel_name);
            String description =
                    context.getString(R.string.ring_notification_channel_description);
            // Both channels use this same sound URI inside the app package.
            Uri soundUri = Uri.parse("android.resource://com.ren68.rexing/2131689474");
            int color = context.getResources().getColor(R.color.colorPrimary);

            // High importance lets these alerts appear as heads-up notifications. The ringtone
            // usage on the audio attributes selects the ring volume stream for the sound.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes audioAttributes =
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build();
            mChannel.setDescription(description);
            mChannel.setSound(soundUri, audioAttributes);
            mChannel.setLightColor(color);
            // The pattern is a delay of 0 ms followed by 500 ms of vibration.
            mChannel.setVibrationPattern(new long[]{0, 500});
            mChannel.enableVibration(true);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(mChannel);

            // The second channel reuses the same sound, vibration and light settings. Only its id,
            // name and description come from the pir_ strings.
            CHANNEL_ID = context.getString(R.string.pir_notification_channel_id);
            name = context.getString(R.string.pir_notification_channel_name);
            description =
                    context.getString(R.string.pir_notification_channel_description);
            color = context.getResources().getColor(R.color.colorPrimary);

            mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            audioAttributes =
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .build();
            mChannel.setLightColor(color);
            mChannel.setVibrationPattern(new long[]{0, 500});
            mChannel.enableVibration(true);
            mChannel.setDescription(description);
            mChannel.setSound(soundUri, audioAttributes);
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(mChannel);
        }
    }

    /**
     * check whether it is via-db-v5, via-db-v55, eken-aston, via-astro or via-argus
     *
     * @param model
     * @return
     */
    public static boolean isLegacyModel(String model) {
        // Exact match after lowering the case for the five listed models. An empty model gives
        // false.
        if (!TextUtils.isEmpty(model) && (model.toLowerCase(Locale.US).equals("via-db-v5") || model.toLowerCase(Locale.US).equals("via-db-v55") || model.toLowerCase(Locale.US).equals("eken-aston") || model.toLowerCase(Locale.US).equals("via-astro") || model.toLowerCase(Locale.US).equals("via-argus"))) {
            return true;
        }
        return false;
    }

    /**
     * 关闭隐藏API警告提示（Android P 及以上）
     */
    private void disableHiddenApiWarning() {

        // Android P 以下无需处理
        if (android.os.Build.VERSION.SDK_INT < 28) return;

        // Runs only from API 28. It fetches the current ActivityThread through its hidden static
        // method and sets its mHiddenApiWarningShown field to true, so the platform treats the
        // hidden-API warning as already shown.
        try {
            Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread =
                    clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown =
                    clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            // Any reflection failure is printed and ignored, and startup continues.
            e.printStackTrace();
        }
    }

    /**
     * 判断是否需要重新获取设备配置信息
     *
     * @param device 设备
     * @return true需要从服务器读取, false使用缓存的配置信息
     */
    public static boolean needsConfigUpdate(Context context, Device device) {
        // Decides from the stored DeviceInfo for this serial. A refetch is needed when no entry
        // exists, when the name or version is empty, or when either the change count or the fail
        // count is above zero.
        DeviceInfo info = DeviceStore.loadDeviceState(context, device.getSn());
        //缓存信息不存在
        if (info == null) {
            return true;
        }
        //缓存信息不完整
        return TextUtils.isEmpty(info.getName()) || TextUtils.isEmpty(info.getVersion()) ||
                info.getChangeCount() > 0 || info.getFailCount() > 0;
    }

    /**
     * 关闭服务器升级指示对话框
     */
    public static void dismissServerUpgradeDialog() {
        // Closes the dialog only when it is on screen. The flag is reset in every case, so a later
        // showServerUpgradeDialog can open a new dialog.
        if (serverUpgradeDialog != null && serverUpgradeDialog.isShowing()) {
            serverUpgradeDialog.dismiss();
        }
        serverUpgradeShowing = false;
    }

    /**
     * 提示应用需要升级
     *
     * @param context
     */
    public static void showAppUpgradeDialog(Context context) {
        // There is no guard, so each call shows another dialog. It cannot be cancelled by touching
        // outside it, and OK only closes it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.setTitle(context.getResources().getString(R.string.app_need_upgrade));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 显示服务器升级对话框，确认后退出应用
     *
     * @param context
     */
    public static void showServerUpgradeDialog(Context context) {
        // The static flag allows at most one server-upgrade dialog at a time until OK or
        // dismissServerUpgradeDialog resets it.
        if (serverUpgradeShowing) return;
        serverUpgradeShowing = true;
        serverUpgradeDialog = new AlertDialog.Builder(context).create();
        serverUpgradeDialog.setCancelable(false);
        serverUpgradeDialog.setTitle(context.getResources().getString(R.string.app_server_upgrade));
        serverUpgradeDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        DoorbellApplication.serverUpgradeDialog.dismiss();
                        DoorbellApplication.serverUpgradeShowing = false;
                        // After closing the dialog, OK exits the app through AppActivityManager,
                        // using the context that showed the dialog.
                        AppActivityManager.getInstance().exitApp(context);
                    }
                });
        // Returning true for the back key consumes it, so the dialog stays open. Every other key
        // falls through to normal handling.
        serverUpgradeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // 屏蔽返回键
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        serverUpgradeDialog.show();
    }

    /**
     * 判断固件版本是否高于某一个版本
     *
     * @return true 是， false否
     */
    public static boolean isVersionAtLeast(String firmwareVersion, String model) {
        if ("eken-aston".equals(model.toLowerCase(Locale.US))) return true;
        // The threshold "3.3.1" flattens to 331.
        String curVersion = "3.3.1";
        int curInt = Integer.parseInt(curVersion.replace(".", ""));
        int deviceVersion;
        try {
            deviceVersion = Integer.parseInt(firmwareVersion.replace(".", ""));
        } catch (Exception e) {
            deviceVersion = 0;
        }
        boolean result = true;
        // Only a version below the threshold fails. Firmware "3.3.1" (331) passes, and unparsable
        // firmware counts as 0 and fails.
        if (deviceVersion < curInt) {
            result = false;
        }
        return result;
    }

    /**
     * 是否是列表中的型号（型号和固件版本都不能为空）
     *
     * @param model
     * @return
     */
    public static boolean isUnlistedModel(String model, String firmwareVersion) {
        boolean result = false;
        // Both strings must be non-empty. After that the firmware version takes no further part in
        // the result.
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(firmwareVersion)) return result;
        try {
            // True for the listed eken models, compared exactly after lowering the case.
            // findOrCreateDeviceConfig uses a true result to set intercom to 1.
            if (model.toLowerCase(Locale.US).equals("eken-db-z9") || model.toLowerCase(Locale.US).equals("eken-db-b01")
                    || model.toLowerCase(Locale.US).equals("eken-db-b03") || model.toLowerCase(Locale.US).equals("eken-db-z60")
                    || model.toLowerCase(Locale.US).equals("eken-db-z80") ||
                    model.toLowerCase(Locale.US).equals("eken-db-z60mini") ||
                    model.toLowerCase(Locale.US).equals("eken-db-z80mini") || model.toLowerCase(Locale.US).equals("eken-db-z80i")
                    || model.toLowerCase(Locale.US).equals("eken-db-z80bt") || model.toLowerCase(Locale.US).equals("eken-db-z50")
                    || model.toLowerCase(Locale.US).equals("eken-v80") || model.toLowerCase(Locale.US).equals("eken-db-z70")
                    || model.toLowerCase(Locale.US).equals("eken-paso_r3") || model.toLowerCase(Locale.US).equals("eken-db-z90")
                    || model.toLowerCase(Locale.US).equals("eken-db-z90i") || model.toLowerCase(Locale.US).equals("eken-z20")
                    || model.toLowerCase(Locale.US).equals("eken-z20s") || model.toLowerCase(Locale.US).equals("eken-z20l")) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 判断固件版本是否兼容
     *
     * @param device 设备，列表中的型号固件版本不高于2.9.5时不兼容，其余默认兼容
     * @return true表示兼容，false表示不兼容
     */
    public static Boolean isFirmwareCompatible(Device device) {
        // Applies the same model list and 2.9.5 limit as isFirmwareSupported. Empty or unparsable
        // values count as compatible.
        boolean result;
        String model = device.getModel();
        String firmwareVersion = device.getFirmwareVersion();
        if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(firmwareVersion)) {
            result = true;
            String incompatible = "2.9.5";
            try {
                int deviceVersion = Integer.parseInt(firmwareVersion.replace(".", ""));
                String tmpModel = model.toLowerCase(Locale.US);
                if ((tmpModel.equals("via-db-v5") || tmpModel.equals("via-db-v55") || tmpModel.equals("via-astro")
                        || tmpModel.equals("via-db-v6") || tmpModel.equals("via-argus") || tmpModel.equals("via-astro-lite")
                        || tmpModel.equals("via-db-t5") || tmpModel.equals("via-astro-cloud"))
                        && deviceVersion <= Integer.parseInt(incompatible.replace(".", ""))) {
                    result = false;
                }
            } catch (Exception ex) {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 判断设备固件版本是否兼容
     *
     * @param sn 设备的序列号
     * @return true表示兼容，false表示不兼容
     */
    public static Boolean isFirmwareCompatibleBySn(String sn) {
        // Looks the serial up in the devices list and then applies isFirmwareCompatible, so the
        // serial must belong to a listed device.
        Device device = findDeviceBySn(sn);
        return isFirmwareCompatible(device);
    }

    /**
     * 打开外部链接
     *
     * @param url
     * @param context
     */
    public static void openUrl(String url, Context context) {
        // Starts a VIEW intent for the URL. If no installed app can handle it, the platform's
        // ActivityNotFoundException reaches the caller.
        Uri webPage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webPage);
        context.startActivity(intent);
    }

    /**
     * 解析设备配置信息
     *
     * @param jsonArray 从服务器获取的数据或本地存储的数据
     */
    static void parseDeviceConfigs(JSONArray jsonArray, Context context, Boolean forceUpdate) {
        // A null or empty array changes nothing. Otherwise every entry is parsed into a local list
        // first, so any parse error abandons the whole update in the empty catch below and leaves
        // deviceConfigs as it was.
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                List<DeviceConfig> configs = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = (JSONObject) jsonArray.get(i);
                    DeviceConfig deviceConfig = new DeviceConfig();
                    // When an entry has an icon_imgs object, its "3x" value is used. Otherwise the
                    // plain icon_img string is required. The product image follows the same rule.
                    if (jo.has("icon_imgs")) {
                        deviceConfig.setIconImg(jo.getJSONObject("icon_imgs").getString("3x"));
                    } else {
                        deviceConfig.setIconImg(jo.getString("icon_img"));
                    }
                    if (jo.has("product_imgs")) {
                        deviceConfig.setProductImg(jo.getJSONObject("product_imgs").getString("3x"));
                    } else {
                        deviceConfig.setProductImg(jo.getString("product_img"));
                    }
                    if (jo.has("sort_imgs")) {
                        deviceConfig.setSortImg(jo.getJSONObject("sort_imgs").getString("3x"));
                    }
                    if (jo.has("ota_imgs")) {
                        deviceConfig.setOtaImg(jo.getJSONObject("ota_imgs").getString("3x"));
                    }
                    // pir, card, ring, cloud_storage, oem and cloud_products are required keys.
                    // Each flag is true only when its value equals 1, so 2 reads as false.
                    deviceConfig.setPir(jo.getInt("pir") == 1);
                    deviceConfig.setCard(jo.getInt("card") == 1);
                    deviceConfig.setRing(jo.getInt("ring") == 1);
                    deviceConfig.setCloudStorage(jo.getInt("cloud_storage") == 1);
                    deviceConfig.setOem(jo.getString("oem"));
                    if (jo.has("intercom")) {
                        deviceConfig.setIntercom(jo.getInt("intercom"));
                    }
                    if (jo.has("motion")) {
                        deviceConfig.setMotionType(jo.getJSONObject("motion")
                                .getInt("type"));
                        deviceConfig.setMotionLevel(jo.getJSONObject("motion")
                                .getInt("level"));
                        deviceConfig.setMotionValue(jo.getJSONObject("motion")
                                .getInt("value"));
                    }
                    if (jo.has("resolution")) {
                        deviceConfig.setResolution(jo.getInt("resolution"));
                    }
                    if (jo.has("change_net")) {
                        deviceConfig.setChangeNet(jo.getInt("change_net"));
                    }
                    if (jo.has("device_type")) {
                        deviceConfig.setDeviceType(jo.getInt("device_type"));
                    }
                    // Each element of cloud_products must be a string. The cast fails for any
                    // other element type, which abandons the whole parse.
                    JSONArray cloudProductsJsonArray = jo.getJSONArray("cloud_products");
                    if (cloudProductsJsonArray != null && cloudProductsJsonArray.length() > 0) {
                        String[] cloudProducts = new String[cloudProductsJsonArray.length()];
                        for (int n = 0; n < cloudProductsJsonArray.length(); n++) {
                            cloudProducts[n] = (String) cloudProductsJsonArray.get(n);
                        }
                        deviceConfig.setCloudProducts(cloudProducts);
                    }
                    configs.add(deviceConfig);
                }
                // Only a forced update stores the array. A load from cache or from the asset
                // passes false, so it does not write the same text back.
                if (forceUpdate) {
                    PrefsStore.putPrefString(context, "DEVICE_CONFIGS",  jsonArray.toString());
                }
                // The swap happens only after every entry has parsed, so readers never see a
                // partial list.
                DoorbellApplication.deviceConfigs.clear();
                DoorbellApplication.deviceConfigs.addAll(configs);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 解析设备配置信息
     *
     * @param content 从服务器获取的配置
     */
    static void parseDeviceContent(JSONObject content, Context context, Boolean forceUpdate) {
        // The three sections, images, sub and attribute, are handled independently. Each replaces
        // its list only when its array is present and non-empty. An exception in a later section
        // leaves the lists already replaced by earlier sections as they now are.
        if (content != null) {
            try {
                // The configuration lives under the "content" key. If that key is missing,
                // getJSONObject throws, the catch swallows it and nothing changes.
                JSONObject device = content.getJSONObject("content");
                if (device != null) {
                    if (device.has("images") && device.getJSONArray("images") != null) {
                        JSONArray jsonArray = device.getJSONArray("images");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<ProductImage> updates = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = (JSONObject) jsonArray.get(i);
                                ProductImage productImage = new ProductImage();
                                // Every image field is optional. A missing key leaves the
                                // ProductImage default, and findProductById later matches on
                                // product_id.
                                if (jo.has("chat_img")) {
                                    productImage.setChatImg(jo.getString("chat_img"));
                                }
                                if (jo.has("icon_img")) {
                                    productImage.setIconImg(jo.getString("icon_img"));
                                }
                                if (jo.has("net_img")) {
                                    productImage.setNetImg(jo.getString("net_img"));
                                }
                                if (jo.has("ota_img")) {
                                    productImage.setOtaImg(jo.getString("ota_img"));
                                }
                                if (jo.has("product_img")) {
                                    productImage.setProductImg(jo.getString("product_img"));
                                }
                                if (jo.has("single_img")) {
                                    productImage.setSingleImg(jo.getString("single_img"));
                                }
                                if (jo.has("sort_img")) {
                                    productImage.setSortImg(jo.getString("sort_img"));
                                }
                                if (jo.has("product_id")) {
                                    productImage.setProductId(jo.getInt("product_id"));
                                }
                                updates.add(productImage);
                            }
                            productImages.clear();
                            productImages.addAll(updates);
                        }
                    }
                    if (device.has("sub") && device.getJSONArray("sub") != null) {
                        JSONArray jsonArray = device.getJSONArray("sub");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<SubDevice> updates = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SubDevice subDevice = new SubDevice();
                                JSONObject jo = jsonArray.getJSONObject(i);
                                // Every sub field is optional. findSubDeviceById matches on
                                // sub_id, so an entry without one keeps the SubDevice default id.
                                if (jo.has("sub_id")) subDevice.setSubId(jo.getInt("sub_id"));
                                if (jo.has("chat_img")) subDevice.setChatImg(jo.getString("chat_img"));
                                if (jo.has("icon_img")) subDevice.setIconImg(jo.getString("icon_img"));
                                if (jo.has("ota_img")) subDevice.setOtaImg(jo.getString("ota_img"));
                                if (jo.has("product_img")) subDevice.setProductImg(jo.getString("product_img"));
                                if (jo.has("single_img")) subDevice.setSingleImg(jo.getString("single_img"));
                                if (jo.has("sort_img")) subDevice.setSortImg(jo.getString("sort_img"));
                                updates.add(subDevice);
                            }
                            subDevices.clear();
                            subDevices.addAll(updates);
                        }
                    }
                    if (device.has("attribute") && device.getJSONArray("attribute") != null) {
                        JSONArray jsonArray = device.getJSONArray("attribute");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<DeviceConfig> updates = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = (JSONObject) jsonArray.get(i);
                                DeviceConfig deviceConfig = new DeviceConfig();
                                // Attribute entries require pir, card, ring, cloud_storage and
                                // oem. Unlike parseDeviceConfigs, image fields and cloud_products
                                // are not read here.
                                deviceConfig.setPir(jo.getInt("pir") == 1);
                                deviceConfig.setCard(jo.getInt("card") == 1);
                                deviceConfig.setRing(jo.getInt("ring") == 1);
                                deviceConfig.setCloudStorage(jo.getInt("cloud_storage") == 1);
                                deviceConfig.setOem(jo.getString("oem"));
                                if (jo.has("intercom")) {
                                    deviceConfig.setIntercom(jo.getInt("intercom"));
                                }
                                if (jo.has("motion")) {
                                    deviceConfig.setMotionType(jo.getJSONObject("motion")
                                            .getInt("type"));
                                    deviceConfig.setMotionLevel(jo.getJSONObject("motion")
                                            .getInt("level"));
                                    deviceConfig.setMotionValue(jo.getJSONObject("motion")
                                            .getInt("value"));
                                }
                                if (jo.has("resolution")) {
                                    deviceConfig.setResolution(jo.getInt("resolution"));
                                }
                                if (jo.has("change_net")) {
                                    deviceConfig.setChangeNet(jo.getInt("change_net"));
                                }
                                if (jo.has("device_type")) {
                                    deviceConfig.setDeviceType(jo.getInt("device_type"));
                                }
                                updates.add(deviceConfig);
                            }
                            deviceConfigs.clear();
                            deviceConfigs.addAll(updates);
                        }
                    }
                    // The whole response object is stored, and loadDeviceConfigs reads it back
                    // through this method.
                    if (forceUpdate) {
                        PrefsStore.putPrefString(context, "DEVICE_CONFIGS", content.toString());
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 保存设备列表
     *
     * @param context
     * @param json
     */
    public static void saveDevicesJson(Context context, String json) {
        // The device list is stored per login name under "devices_new_for_" plus that name. With
        // no stored login name nothing is saved.
        String userName = PrefsStore.getPrefString(context, "login_username", "");
        if (!TextUtils.isEmpty(userName))
            PrefsStore.putPrefString(context, "devices_new_for_" + userName, json);
    }

    /**
     * find a device by its serial number, sn
     *
     * @param sn
     * @return
     */
    public static Device findDeviceBySn(String sn) {
        // A linear search that returns the first device whose serial equals sn, or null when none
        // does. The serial must be non-null.
        if (devices != null && devices.size() > 0) {
            for (Device device : devices) {
                if (sn.equals(device.getSn())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Runs on its own thread and waits 1.5 s first, so the device list has time to fill. It then
     * sends a wake command to each Aston device whose status is 2 and whose work state is neither
     * 5 nor 6.
     */
    public static void startWakeupThread() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                AppLog.logInfo(">>>wakeup", "mDevices.size()=" + devices.size());
                if (devices != null && devices.size() > 0) {
                    for (int i = 0; i < devices.size(); i++) {
                        Device device = devices.get(i);
                        if (!DoorbellApplication.isAstonDevice(device)) {
                            continue;
                        }
                        AppLog.logInfo(">>>wakeup", device.getStatus() + "_" + device.getWorkState());
                        if (device.getStatus() == 2 &&
                                device.getWorkState() != 5 &&
                                device.getWorkState() != 6) {
                            DeviceApi.wakeDevice(devices.get(i).getSn());
                            AppLog.logInfo(">>>wakeup", devices.get(i).getSn() + "__" + System.currentTimeMillis());
                        }
                    }
                }
                // Both flags are set once the loop ends, even if no device needed a wake command.
                wakeupDone = hasSendWakeUpForAMBA = true;
            }
        };
        thread.start();
    }

    /**
     * 根据型号查询设备配置信息，如果没有则生成一个默认配置
     *
     * @param model   型号
     * @param version 固件版本
     * @return
     */
    public static DeviceConfig findOrCreateDeviceConfig(String model, String version) {
        // Returns the first config whose oem equals the model, ignoring case. Only when none
        // matches does it build a new config that is not added to deviceConfigs, so each call
        // without a match builds a fresh one.
        DeviceConfig deviceConfig = null;
        if (deviceConfigs != null && deviceConfigs.size() > 0) {
            for (int i = 0; i < deviceConfigs.size(); i++) {
                if (deviceConfigs.get(i).getOem() != null && deviceConfigs.get(i).getOem().toLowerCase(Locale.US).equals(model.toLowerCase(Locale.US))) {
                    deviceConfig = deviceConfigs.get(i);
                    break;
                }
            }
        }
        if (deviceConfig == null) {
            deviceConfig = new DeviceConfig();
            //DB-V6默认关闭PIR
            deviceConfig.setPir(!model.toLowerCase(Locale.US).equals("via-db-v6"));
            //eken-aston、Argus、Astro、Boston 系列不使用铃声
            deviceConfig.setRing(TextUtils.isEmpty(model) || !(model.toLowerCase(Locale.US).equals("eken-aston") ||
                    model.toLowerCase(Locale.US).equals("via-argus") || model.toLowerCase(Locale.US).equals("via-astro")
                    || model.toLowerCase(Locale.US).equals("via-astro-lite")
                    || model.toLowerCase(Locale.US).equals("eken-astro_t31z")
                    || model.toLowerCase(Locale.US).equals("eken-astro-t31z-taixin")
                    || model.toLowerCase(Locale.US).equals("via-astro-cloud")
                    || model.toLowerCase(Locale.US).equals("eken-boston")));

            //这些型号有卡、无云存储
            int deviceType = 0;
            // This local type is separate from the deviceType stored below. A 1 here means card
            // storage and no cloud, so "via-db-v5" gets card true and cloud false, while
            // "eken-z20" gets card false and cloud true.
            if (model.toLowerCase(Locale.US).equals("via-db-v5") || model.toLowerCase(Locale.US).equals("via-db-v55") ||
                    model.toLowerCase(Locale.US).equals("eken-aston") || model.toLowerCase(Locale.US).equals("via-astro")
                    || model.toLowerCase(Locale.US).equals("via-argus") ) {
                deviceType = 1;
            }
            deviceConfig.setCloudStorage(TextUtils.isEmpty(model) || deviceType == 0);

            deviceConfig.setCard(!TextUtils.isEmpty(model) && (deviceType != 0));

            //移动侦测类型、等级、数值
            int motionType, motionLevel, motionValue;
            // This comparison is case-sensitive, unlike the lowercased checks, so only the exact
            // lowercase "via-db-v55" gets motion 1, 4 and 1. The remaining branches are tested in
            // order, and the default is 2, 0 and 7.
            if("via-db-v55".equals(model)) {
                motionType = 1;
                motionLevel = 4;
                motionValue = 1;
            }else if (isAstroLiteFamily(model)) {
                motionType = 3;
                motionLevel = 5;
                motionValue = 4;
            }else if(DoorbellApplication.isDbT5OrT7z(model)) {
                motionType = 3;
                motionLevel = 4;
                motionValue = 3;
            }else if(DoorbellApplication.isBoston(model)) {
                motionType = 4;
                motionLevel = 0;
                motionValue = 2;
            }else{
                motionType = 2;
                motionLevel = 0;
                motionValue = 7;
            }
            if (isUnlistedModel(model, version)) {
                deviceConfig.setIntercom(1);
            }
            deviceConfig.setMotionType(motionType);
            deviceConfig.setMotionLevel(motionLevel);
            deviceConfig.setMotionValue(motionValue);
            // The change-net value is 0 for eken-astro-t31z-taixin, 1 for eken-t7z and
            // eken-astro_t31z, and 2 for every other model.
            deviceConfig.setChangeNet(isAstroT31zTaixin(model)?0:(isT7zOrAstroT31z(model)?1:2));
            // Worked example for "via-db-v5": getModelFlag gives resolution 0 and getModelType
            // gives type 0, while the card and cloud choice above used the local type 1.
            deviceConfig.setResolution(getModelFlag(model));
            deviceConfig.setDeviceType(getModelType(model));
        }
        return deviceConfig;
    }

    /**
     * 是否为非 Aston/Argus/Astro/Boston 系列的型号（空型号也算）
     *
     * @param model
     * @return
     */
    public static boolean isStandardModel(String model) {
        // An empty model counts as standard. Any of the eight names listed here, in any letter
        // case, does not.
        return TextUtils.isEmpty(model) || !(model.toLowerCase(Locale.US).equals("eken-aston") ||
                model.toLowerCase(Locale.US).equals("via-argus") || model.toLowerCase(Locale.US).equals("via-astro")
                || model.toLowerCase(Locale.US).equals("via-astro-lite")
                || model.toLowerCase(Locale.US).equals("eken-astro_t31z")
                || model.toLowerCase(Locale.US).equals("eken-astro-t31z-taixin")
                || model.toLowerCase(Locale.US).equals("via-astro-cloud")
                || model.toLowerCase(Locale.US).equals("eken-boston"));
    }

    /**
     * 根据id获取设备产品信息
     *
     * @param productId id
     * @return
     */
    public static ProductImage findProductById(int productId) {
        // A linear search that returns the first image with this product id, or null when the list
        // is empty or has no match.
        if (productImages != null && productImages.size() > 0) {
            for (int i = 0; i < productImages.size(); i++) {
                if (productImages.get(i).getProductId() == productId) {
                    return productImages.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 根据id获取子设备信息
     *
     * @param subId id
     * @return
     */
    public static SubDevice findSubDeviceById(int subId) {
        // A linear search that returns the first sub-device with this id, or null when none
        // matches.
        if (subDevices != null && subDevices.size() > 0) {
            for (int i = 0; i < subDevices.size(); i++) {
                if (subDevices.get(i).getSubId() == subId) {
                    return subDevices.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 查询配置类型，  0 其他  1 Argus  2 Aston、Astro、Boston
     *
     * @param model
     * @return
     */
    public static int getModelType(String model) {
        // "argus" is checked before the others, so any model containing it gets 1. Other matches
        // get 2: "eken-aston", "via-astro-lite" and "eken-boston" all give 2, and "eken-z20" gives
        // 0.
        int type = 0;
        if (!TextUtils.isEmpty(model) && (model.toLowerCase(Locale.US).contains("eken-aston") || model.toLowerCase(Locale.US).contains("argus") ||
                model.toLowerCase(Locale.US).contains("astro") || model.toLowerCase(Locale.US).contains("boston"))) {
            if (model.toLowerCase(Locale.US).contains("argus")) {
                type = 1;
            } else {
                type = 2;
            }
        }
        return type;
    }

    /**
     * Icon by the kind of product (DeviceConfig.deviceType): 1 Argus, 2 Aston, Astro or Boston.
     */
    public static int getDeviceIconRes(int deviceType, boolean big) {
        // Uses the same numbering as getModelType: 1 gives the Argus icons, 2 the Astro icons, and
        // anything else the default doorbell icons.
        if (deviceType == 1) {
            return big ? R.mipmap.doorbell_argus_pro_big : R.mipmap.devices_argus_pro;
        } else if (deviceType == 2) {
            return big ? R.mipmap.devices_astro_big : R.mipmap.devices_astro;
        }
        return big ? R.mipmap.doorbell_big : R.mipmap.devices_default;
    }

    /**
     * Returns exactly what getDeviceIconRes returns for the same type and size.
     */
    public static int getDeviceImageRes(int deviceType, boolean big) {
        return getDeviceIconRes(deviceType, big);
    }

    /**
     * 根据型号选择设备图标
     *
     * @param model
     * @param big
     * @return
     */
    public static int getDeviceIconRes(String model, boolean big) {

        // The split is on whether the model contains "via". Models without it are matched by exact
        // name and fall back to the default icons.
        if (TextUtils.isEmpty(model) || !model.toLowerCase(Locale.US).contains("via")) {

            if (!TextUtils.isEmpty(model) && model.toLowerCase(Locale.US).equals("eken-aston")) {
                return big ? R.mipmap.devices_astro_big : R.mipmap.devices_astro;
            } else if (!TextUtils.isEmpty(model) && model.toLowerCase(Locale.US).equals("eken-boston")) {
                return big ? R.mipmap.devices_boston_big : R.mipmap.devices_boston;
            } else if (model.toLowerCase(Locale.US).equals("eken-astro_t31z")) {
                return big ? R.mipmap.devices_astro_lite_big : R.mipmap.devices_astro_lite;
            } else if (model.toLowerCase(Locale.US).equals("eken-astro-t31z-taixin")) {
                return big ? R.mipmap.devices_astro_lite_big : R.mipmap.devices_astro_lite;
            } else if (model.toLowerCase(Locale.US).equals("eken-t7z")) {
                return big ? R.mipmap.doorbell_big_v7 : R.mipmap.devices_v7;
            } else if (model.toLowerCase(Locale.US).equals("eken-paso")) {
                return big ? R.mipmap.devices_astro_lite_big : R.mipmap.devices_astro_lite;
            }

            return big ? R.mipmap.doorbell_big : R.mipmap.devices_default;
        } else if (model.toLowerCase(Locale.US).equals("via-argus")) { //pro
            return big ? R.mipmap.doorbell_argus_pro_big : R.mipmap.devices_argus_pro;
        } else if (model.toLowerCase(Locale.US).equals("via-astro")) { //astro
            return big ? R.mipmap.devices_astro_big : R.mipmap.devices_astro;
        } else if (model.toLowerCase(Locale.US).equals("via-astro-cloud")) {
            return big ? R.mipmap.devices_astro_lite_big : R.mipmap.devices_astro_lite;
        } else if (model.toLowerCase(Locale.US).equals("via-astro-lite")) {
            return big ? R.mipmap.devices_astro_lite_big : R.mipmap.devices_astro_lite;
        } else if (model.toLowerCase(Locale.US).equals("via-db-t5")) {
            return big ? R.mipmap.doorbell_big : R.mipmap.devices_default;
        } else if (model.toLowerCase(Locale.US).contains("v7") || model.toLowerCase(Locale.US).contains("v65")) { //v7
            return big ? R.mipmap.doorbell_big_v7 : R.mipmap.devices_v7;
        } else if (model.toLowerCase(Locale.US).contains("v5")) { //v5
            return big ? R.mipmap.doorbell_big : R.mipmap.devices_default;
        }
        return big ? R.mipmap.doorbell_big_v6 : R.mipmap.devices_v6; //v6
    }

    /**
     * 查询分辨率标志：0 或 1
     *
     * @param model
     * @return
     */
    public static int getModelFlag(String model) {
        // The flag is 0 only for models containing "via" that are not one of the four named Argus
        // or Astro models and do not contain "v7". For example, "via-db-v5" gives 0, while
        // "via-db-v7" and "eken-z20" give 1.
        int flag = 1;
        if (!TextUtils.isEmpty(model) && model.toLowerCase(Locale.US).contains("via") && !model.toLowerCase(Locale.US).equals("via-argus") && !model.toLowerCase(Locale.US).equals("via-astro")
                && !model.toLowerCase(Locale.US).equals("via-astro-cloud") && !model.toLowerCase(Locale.US).equals("via-astro-lite") && !model.toLowerCase(Locale.US).contains("v7")) {
            flag = 0;
        }
        return flag;

    }

    /**
     * 判断Google Play服务是否可用
     *
     * @return
     */
    public boolean isGooglePlayAvailable() {
        // Only ConnectionResult.SUCCESS counts as available. Every other status, including one the
        // user could resolve, returns false.
        int p = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        AppLog.logDebug(logTag, "isGooglePlayServiceAvailable  status:" + p);
        if (p == ConnectionResult.SUCCESS) {
            AppLog.logWarning(logTag, "GooglePlayServicesUtil service is available.");
            return true;
        } else {
            AppLog.logWarning(logTag, "GooglePlayServicesUtil service is NOT available.");
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The four ApiClient keys are assembled before any other startup step, so they are set
        // before any later step in onCreate runs.
        ApiClient.keyA = getKeyPart1() + getKeyPart2() + getKeyPart3() + getKeyPart4();
        ApiClient.keyB = getKeyPart11() + getKeyPart12() + getKeyPart9() + getKeyPart10();
        ApiClient.keyC = getKeyPart13() + getKeyPart14() + getKeyPart15() + getKeyPart16();
        ApiClient.keyD = getKeyPart5() + getKeyPart6() + getKeyPart7() + getKeyPart8();
        //read one time
        uuidApk = PrefsStore.getPrefString(this, "uuid_apk", "");
        // The stored role is read back here. Until a role is saved it remains userRoleNone.
        loginUserRole = PrefsStore.getPrefInt(this, "LOGIN_USER_ROLE", userRoleNone);
        ServerConfig.setToken(AppUtils.getUsernameBeforeAt(appServerUrl));
        // The install id is generated once as "APK_" plus a random UUID and persisted. Later
        // launches read the same value back, so it stays stable until the app data is cleared.
        if (TextUtils.isEmpty(uuidApk)) {
            uuidApk = "APK_" + UUID.randomUUID().toString();
            PrefsStore.putPrefString(this, "uuid_apk", uuidApk);
        }
        APP_ID = uuidApk;
        // Element 0 of ScreenUtils.getScreenSize is stored as the screen width.
        screenWidthPx = ScreenUtils.getScreenSize(this)[0];
        // The chained assignment gives all three version fields the installed version name.
        mCurrentAPKVersionName = appVersion = appVersionName = AppUtils.getVersionName(this);
        initStatusBarHeight();//获取状态栏高度
        disableHiddenApiWarning();
        MediaFileUtils.ensureDirectories(this);
        CrashHandler.getInstance().init(this);
        // Push setup comes after the crash handler and media directories, and before the network
        // listener is registered.
        initPushChannels();//初始化推送通道(需要检测各类服务以及手机类型)
        /*
         * 注册监听
         */
        NetStateChangeReceiver.register(this);
        // The listener keeps the command socket in step with the network. An error shows a dialog,
        // while a change between two known types, or a loss of network, forces a fresh login
        // through the heartbeat timer.
        NetStateChangeReceiver.setListener(new NetStateListener() {
            @Override
            public void onNetworkChanged(NetworkType networkType) {

                AppLog.logInfo(">>>@@@", "networkType=" + networkType);

                if (networkType == NetworkType.NETWORK_ERROR) {
                    Activity activity = AppActivityManager.getInstance().getTopActivity();
                    // No error dialog is shown when there is no top activity or when the top
                    // screen is one of the three add-device Wi-Fi screens.
                    if (activity == null ||
                            activity instanceof AddDeviceInputWiFiInfo ||
                            activity instanceof AddDeviceConnectWiFi ||
                            activity instanceof AddDeviceLEDBlinking) {
                        return;
                    }
                    AppUtils.showNetworkErrorDialog(activity);
                } else {
                    // A re-login happens only when a type was seen before and has changed.
                    // Example: WIFI then MOBILE triggers it, while the first callback or a repeat
                    // of the same type does not.
                    if (lastNetworkType != null && networkType != lastNetworkType) {
                        CommandSocketClient.loggedIn = false;//重新登录
                        DoorbellApplication.startHeartbeatTimer();
                    }
                    lastNetworkType = networkType;
                }
            }

            @Override
            public void onNoNetwork() {
                AppLog.logInfo(">>>@@@", "networkType2=No network");
                // Losing all networks marks the socket as logged out. The heartbeat then retries
                // the restart every 5 s for as long as the login and the device fetch are both
                // outstanding.
                CommandSocketClient.loggedIn = false;//重新登录
                DoorbellApplication.startHeartbeatTimer();
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The receiver registered in onCreate is unregistered here.
        NetStateChangeReceiver.unregister(this);
    }

    /**
     * Any earlier heartbeat is cancelled first, so at most one is scheduled. The first check runs
     * after 1 ms and then every 5000 ms.
     */
    public static void startHeartbeatTimer() {
        // 每5秒检查一次，未登录且设备列表未拉取时重启连接
        cancelHeartbeatTimer();
        if (heartbeatTimer == null && heartbeatTask == null) {
            heartbeatTimer = new Timer();
            heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    // The restart is skipped once the client has logged in or the device list has
                    // been fetched. The timer itself keeps running until cancelHeartbeatTimer.
                    if (!CommandSocketClient.loggedIn && !DoorbellApplication.devicesFetched) {
                        CommandSocketClient.getInstance().restart();
                    }
                }
            };
            heartbeatTimer.schedule(heartbeatTask, 1, 5000);
        }
    }

    /**
     * Reads the cached configuration, or the bundled configs.json when the cache is empty or
     * shorter than 10 characters. It parses that text without writing it back, then always asks
     * the server for a fresh copy.
     */
    public static void loadDeviceConfigs(Context context, Handler handler) {
        //再读取配置和默认设备信息
        String deviceConfigs = PrefsStore.getPrefString(context, "DEVICE_CONFIGS", "");
        if (TextUtils.isEmpty(deviceConfigs) || deviceConfigs.length() < 10) {
            deviceConfigs = MediaFileUtils.readAssetText("configs.json", context);
        }
        try {
            // The server's reply is stored as the object parseDeviceContent reads; configs.json is
            // an array. Text that is neither lands in the catch and fetches from the server at once.
            if (deviceConfigs.trim().startsWith("{")) {
                parseDeviceContent(new JSONObject(deviceConfigs), context, false);
            } else {
                parseDeviceConfigs(new JSONArray(deviceConfigs), context, false);
            }
            // With no usable config the server fetch starts at once. Otherwise the cached data
            // serves for now and the fetch is posted on the given handler 5 s later.
            if (DoorbellApplication.deviceConfigs == null || DoorbellApplication.deviceConfigs.size() < 1) {
                fetchDeviceConfigs(context);
            } else {
                String logTag = "getDeviceConfigsFromServer";
                AppLog.logInfo(logTag, "稍等一会再去请求");
                handler.postDelayed(() -> {
                    fetchDeviceConfigs(context);
                }, 5000);
            }
        } catch (Exception ex) {
            //从服务器获取数据
            fetchDeviceConfigs(context);
        }
    }

    /**
     * The reply code is not checked. Any non-null JSONObject reply is parsed with forceUpdate
     * true, which both refreshes the lists and stores the reply for the next loadDeviceConfigs.
     */
    public static void fetchDeviceConfigs(Context context) {
        //从服务器获取数据
        DoorbellApi.Companion.getInstance().getDeviceConfigs(context, new EventSink() {
            @Override
            public void onEvent(int code, @Nullable Object obj) {
                if (obj != null) {
                    String logTag = "getDeviceConfigsFromServer";
                    try {
                        JSONObject jsonObject = (JSONObject) obj;
                        AppLog.logInfo(logTag, jsonObject.toString());
                        // A reply that is not a JSONObject fails the cast and is ignored, so the
                        // current lists remain.
                        parseDeviceContent(jsonObject, context, true);
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    /**
     * Cancels and clears the pair only when both parts exist. Calling it with no heartbeat
     * scheduled does nothing.
     */
    public static void cancelHeartbeatTimer() {
        if (heartbeatTimer != null && heartbeatTask != null) {
            heartbeatTimer.cancel();
            heartbeatTask.cancel();
            heartbeatTimer = null;
            heartbeatTask = null;
        }
    }

    /**
     * Synchronized together with the running flag, so concurrent starts create one timer. It
     * checks once a second, starting 1 s after the call.
     */
    public static synchronized void startDeviceTimer() {
        if (deviceTimerRunning) return;
        deviceTimerRunning = true;
        // 超过45秒没有活动则重启连接
        if (deviceTimer == null && deviceTimerTask == null) {
            deviceTimer = new Timer();
            deviceTimerTask = new TimerTask() {
                @Override
                public void run() {
                    long now = System.currentTimeMillis();
                    // The socket restarts once more than 45000 ms have passed since the client's
                    // lastActiveTime. Example: last activity at t = 0 gives the first restart at
                    // the check just after t = 45 s.
                    if (now - CommandSocketClient.getInstance().lastActiveTime > (1000 * 45)) {
                        // lastActiveTime is reset before restarting, so the next restart cannot
                        // come sooner than another 45 s, even if the restart records no activity.
                        CommandSocketClient.getInstance().lastActiveTime = System.currentTimeMillis();
                        CommandSocketClient.getInstance().restart();
                    }
                }
            };
            deviceTimer.schedule(deviceTimerTask, 1000, 1000);
        }
    }

    public static void stopDeviceTimer() {
        if (!deviceTimerRunning) return;
        // Refreshing lastActiveTime here means a later startDeviceTimer measures the 45 s from
        // this stop, not from activity before it.
        CommandSocketClient.getInstance().lastActiveTime = System.currentTimeMillis();
        if (deviceTimer != null && deviceTimerTask != null) {
            deviceTimer.cancel();
            deviceTimerTask.cancel();
            deviceTimer = null;
            deviceTimerTask = null;
        }
        // The flag is cleared last, so a startDeviceTimer that runs after this point can schedule
        // a new timer.
        deviceTimerRunning = false;
    }

    /**
     * 加载json存储
     *
     * @param context
     * @return
     */
    public static JSONObject loadDevicesJson(Context context) {
        // Reads the list saved by saveDevicesJson under the same per-login key. It returns null
        // when there is no login name.
        String userName = PrefsStore.getPrefString(context, "login_username", "");
        if (!TextUtils.isEmpty(userName)) {
            String json = PrefsStore.getPrefString(context, "devices_new_for_" + userName, "");
            JSONObject jsonObject;
            try {
                // Stored text that fails to parse as a JSON object is printed and returned as
                // null.
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                jsonObject = null;
                e.printStackTrace();
            }
            return jsonObject;
        }
        return null;
    }

}
