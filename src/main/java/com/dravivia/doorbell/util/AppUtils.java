/*
 * Static helpers that map the device's default language to app codes and names, and turn Wi-Fi
 * signal readings and packed battery values into labels and drawable resources. They also format
 * durations and clock times, hash strings, convert between bytes, binary text and little-endian
 * integers, and read, size, age and delete files. Wi-Fi passwords go into one JSON object in
 * preferences: saveWifiConfig writes it and getWifiConfig reads it under the same WIFI_CONFIGS
 * key. Two modal dialogs share process-wide static state: a network-error dialog throttled through
 * lastNetworkErrorTime, and an account dialog that clears the stored session before returning to
 * the splash screen.
 */
package com.dravivia.doorbell.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.ren68.rexing.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the four fields below are shared by all callers in the process rather
 * than held per instance.
 */
public class AppUtils {

    /**
     * Time the network-error dialog's OK button was last pressed; it is zero until then, so the
     * first call is never throttled.
     */
    private static long lastNetworkErrorTime;
    /**
     * Most recently created network-error dialog, checked so a second one is not stacked while it
     * is still on screen.
     */
    public static AlertDialog networkErrorDialog;
    /**
     * Most recently shown account dialog; each call to showAccountAbnormalDialog replaces it.
     */
    public static AlertDialog accountAbnormalDialog;
    /**
     * True from the moment the account dialog is shown until its OK button is pressed; nothing in
     * this class reads it.
     */
    public static boolean accountAbnormalShowing;

    // 获取设备当前语言；
    public static String getLanguageCode() {
        // Maps the default locale's language to a short code, e.g. "ja" gives "jp" and "da" gives
        // "dk"; an empty or unlisted language gives "en".
        String language = Locale.getDefault().getLanguage();
        String languageStr = "en";
        if (!TextUtils.isEmpty(language)) {
            // Lower-casing under Locale.US keeps the comparison independent of the device locale's
            // own casing rules.
            if (language.toLowerCase(Locale.US).equals("zh"))
                languageStr = "cn";
            else if (language.toLowerCase(Locale.US).equals("de"))
                languageStr = "de";
            else if (language.toLowerCase(Locale.US).equals("da"))
                languageStr = "dk";
            else if (language.toLowerCase(Locale.US).equals("nl"))
                languageStr = "nl";
            else if (language.toLowerCase(Locale.US).equals("fr"))
                languageStr = "fr";
            else if (language.toLowerCase(Locale.US).equals("ja"))
                languageStr = "jp";
            else if (language.toLowerCase(Locale.US).equals("ko"))
                languageStr = "kr";
            else if (language.toLowerCase(Locale.US).equals("pt"))
                languageStr = "pt";
            else if (language.toLowerCase(Locale.US).equals("ru"))
                languageStr = "ru";
            else if (language.toLowerCase(Locale.US).equals("es"))
                languageStr = "es";
            else if (language.toLowerCase(Locale.US).equals("tr"))
                languageStr = "tr";
            else if (language.toLowerCase(Locale.US).equals("it"))
                languageStr = "it";
        }
        return languageStr;
    }

    public static String getLanguageName() {
        // Same lookup as getLanguageCode but yields an English word; "zh" still gives "cn", and
        // "it" gives "en", the same as the default.
        String language = Locale.getDefault().getLanguage();
        String languageStr = "en";
        if (!TextUtils.isEmpty(language)) {
            if (language.toLowerCase(Locale.US).equals("zh"))
                languageStr = "cn";
            else if (language.toLowerCase(Locale.US).equals("de"))
                languageStr = "german";
            else if (language.toLowerCase(Locale.US).equals("da"))
                languageStr = "danish";
            else if (language.toLowerCase(Locale.US).equals("nl"))
                languageStr = "dutch";
            else if (language.toLowerCase(Locale.US).equals("fr"))
                languageStr = "french";
            else if (language.toLowerCase(Locale.US).equals("ja"))
                languageStr = "japanese";
            else if (language.toLowerCase(Locale.US).equals("ko"))
                languageStr = "korean";
            else if (language.toLowerCase(Locale.US).equals("pt"))
                languageStr = "portuguese";
            else if (language.toLowerCase(Locale.US).equals("ru"))
                languageStr = "russian";
            else if (language.toLowerCase(Locale.US).equals("es"))
                languageStr = "spanish";
            else if (language.toLowerCase(Locale.US).equals("tr"))
                languageStr = "turkish";
            else if (language.toLowerCase(Locale.US).equals("it"))
                languageStr = "en";
        }
        return languageStr;
    }

    public static String md5Prefix(String s, int startLen) {
        try {
            // Hashes the bytes of s in the platform default charset; s must not be null.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Each signed byte is widened to 0..255 and written as two lowercase hex digits,
                // so the full string is always 32 characters: byte -1 becomes 255 and "ff", byte
                // 10 becomes "0a".
                int v = messageDigest[i];
                if (v < 0)
                    v += 256;
                if (v < 16)
                    hexString.append(0);
                hexString.append(Integer.toHexString(v));
            }
            // startLen must lie in 0..32 or substring throws; 8, for example, returns the first
            // eight hex digits.
            return hexString.toString().substring(0, startLen);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatDuration(long duration) {
        StringBuilder sb = new StringBuilder();
        // The input is in milliseconds and only tenths are kept, truncated: 75430 gives 1 min, 15
        // s and 4 tenths, so "01:15.4", while 9050 gives "00:09.0". Minutes are not capped, so
        // 6,000,000 gives "100:00.0".
        long ms = duration % 1000;
        ms = ms / 100;
        long lS = duration / 1000;
        if (lS >= 60) {
            long lM = lS / 60;
            if (lM < 10) {
                sb.append("0" + lM);
            } else {
                sb.append("" + lM);
            }
            lS = lS % 60;
            if (lS < 10) {
                sb.append(":0" + lS);
            } else {
                sb.append(":" + lS);
            }
        } else {
            if (lS < 10) {
                sb.append("00:0" + lS);
            } else {
                sb.append("00:" + lS);
            }
        }
        sb.append("." + ms);
        return sb.toString();
    }

    public static String getUsernameBeforeAt(String username) {
        // Returns the text before the first "@", e.g. "user@host" gives "user"; with no "@" the
        // whole string comes back.
        if (TextUtils.isEmpty(username)) {
            return "";
        }
        try {
            // A lone "@" splits into an empty array, so indexing throws and the catch returns "".
            return username.split("@")[0];
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Reads the app's own package info; 0 is returned if the lookup fails.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Empty string is returned if the lookup fails.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getWifiConfig(Context context, String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        // Passwords are kept as one JSON object string under WIFI_CONFIGS, keyed by SSID, as
        // written by saveWifiConfig.
        String wifiConfig = PrefsStore.getString(context, "WIFI_CONFIGS", "");
        try {
            // getString throws when the SSID is absent or the stored text is not a JSON object,
            // and both cases end in "".
            return new JSONObject(wifiConfig).getString(ssid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getWifiSignalText(int rssi, Context context) {
        // rssi is in dBm and 0 counts as no reading. Above -60 is good, -60 down to -69 is medium,
        // and -70 or lower is weak, so -65 gives medium.
        if (rssi == 0) {
            return "-";
        }
        String signalText;
        if (rssi > -60) {
            signalText = context.getResources().getString(R.string.param_wifi_good);
        } else if (rssi <= -60 && rssi > -70) {
            signalText = context.getResources().getString(R.string.param_wifi_medium);
        } else {
            signalText = context.getResources().getString(R.string.param_wifi_weak);
        }
        return signalText;
    }

    /**
     * 判断email格式是否正确
     */
    public static boolean isValidEmail(String email) {
        String str = "^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static String md5Hex(String pwd) {
        //定义一个字节数组
        byte[] secretBytes = null;
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            //对字符串进行加密
            md.update(pwd.getBytes());
            //获得加密后的数据
            secretBytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            // Unlike md5Prefix, which returns null, a missing MD5 provider surfaces here as an
            // unchecked exception.
            throw new RuntimeException("没有md5这个算法！");
        }
        //将加密后的数据转换为16进制数字
        String md5code = new BigInteger(1, secretBytes).toString(16);// 16进制数字
        // 如果生成数字未满32位，需要前面补0
        int padding = 32 - md5code.length();
        for (int i = 0; i < padding; i++) {
            md5code = "0" + md5code;
        }
        return md5code;
    }

    public static void showNetworkErrorDialog(Context context) {
        AppLog.logInfo(">>>@@@", "networkError 1");
        // Three guards in order: no context, a dialog already showing, or less than 8000 ms since
        // the last OK press; any one makes the call a no-op. Because the time is stored on OK
        // rather than on show, the quiet period starts when the user dismisses the dialog.
        if (context == null) {
            return;
        }
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            return;
        }
        long currTime = System.currentTimeMillis();
        if (currTime - lastNetworkErrorTime < 8000) {
            return;
        }
        AppLog.logInfo(">>>@@@", "networkError 2");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.net_error);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                lastNetworkErrorTime = System.currentTimeMillis();
                dialog.dismiss();
                AppLog.logInfo(">>>@@@", "networkError 3");
            }
        });
        networkErrorDialog = builder.create();
        networkErrorDialog.show();
        // Outside touches are ignored and Back is consumed below, so OK is the user's only way to
        // close it, and that always records the time.
        networkErrorDialog.setCanceledOnTouchOutside(false);
        networkErrorDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes Back on both its down and up events; every other key
                // falls through to default handling.
                return KeyEvent.KEYCODE_BACK == event.getKeyCode();// 屏蔽返回键
            }
        });
    }

    public static void saveWifiConfig(Context context, String ssid, String pwd) {
        // Read, modify and write of the same preference. If the stored text is empty or
        // unparsable, a fresh object is started and replaces it on write. An SSID that is already
        // present gets its password overwritten.
        String wifiConfig = PrefsStore.getString(context, "WIFI_CONFIGS", "");
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(wifiConfig);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(ssid, pwd);
            PrefsStore.putString(context, "WIFI_CONFIGS", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int hashString(String input) {
        // Starts at 5381 and does h = h*33 + char for each UTF-16 unit, letting int overflow wrap.
        // The final mask clears the sign bit, so the result is always 0..Integer.MAX_VALUE: "a"
        // gives 5381*33 + 97 = 177670, and "" gives 5381.
        int intResult = 5381;
        for (int i = 0; i < input.length(); i++) {
            intResult = ((intResult << 5) + intResult) + input.charAt(i);
        }
        return intResult & Integer.MAX_VALUE;
    }

    public static void showAccountAbnormalDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.account_abnormal_tips);
        // The session id and MASTER flag are cleared as soon as this runs, before the user sees
        // the dialog, so they are gone even if OK is never pressed.
        PrefsStore.putString(context, "session_id", "");
        PrefsStore.putPrefInt(context, "MASTER", 0);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                accountAbnormalShowing = false;
                dialog.dismiss();
                // OK leads back to the splash screen using the context passed in; Back and outside
                // touches are blocked below, so this is the user's only way out.
                AppActivityManager.getInstance().logoutToSplash(context);
            }
        });
        // builder.show() creates and displays the dialog in one step, and the field then refers to
        // the newest one.
        accountAbnormalDialog = builder.show();
        accountAbnormalShowing = true;
        accountAbnormalDialog.setCanceledOnTouchOutside(false);
        accountAbnormalDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return KeyEvent.KEYCODE_BACK == event.getKeyCode();// 屏蔽返回键
            }
        });
    }

    public static byte binaryStringToByte(String binaryString) {
        // Accepts exactly 4 or 8 characters; null or any other length gives 0. Characters other
        // than 0 and 1 make parseInt throw NumberFormatException, which is not caught.
        if (binaryString == null) {
            return 0;
        }
        int length = binaryString.length();
        if (length != 4 && length != 8) {
            return 0;
        }
        int temp;
        // An 8-character string with a leading '1' is read as two's complement: "11111111" gives
        // 255 - 256 = -1, while "0101" gives 5.
        if (length == 8) {
            temp = binaryString.charAt(0) == '0' ? Integer.parseInt(binaryString, 2) : Integer.parseInt(
                    binaryString, 2) - 256;
        } else {
            temp = Integer.parseInt(binaryString, 2);
        }
        return (byte) temp;
    }

    public static long bytesToInt(byte[] bytes) {
        // Little-endian, with bytes[0] least significant: {0x01, 0x02} gives 513, and lengths
        // outside 1..4 give 0. The (long) cast on the top byte keeps bit 31 from turning negative,
        // so four bytes yield 0..4294967295.
        long num = 0;
        if (bytes.length == 1) {
            num = bytes[0] & 0xFF;
        } else if (bytes.length == 2) {
            num = bytes[0] & 0xFF | ((bytes[1] & 0xFF) << 8);
        } else if (bytes.length == 3) {
            num = bytes[0] & 0xFF | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16);
        } else if (bytes.length == 4) {
            num = bytes[0] & 0xFF | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16)
                    | ((long) (bytes[3] & 0xFF) << 24);
        }
        return num;
    }

    public static boolean hasNavigationBar(Context ctx) {
        Resources res = ctx.getResources();
        // Starts from the framework's config_showNavigationBar boolean, looked up by name; a zero
        // id means not found and leaves false.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavigation = false;
        if (resourceId > 0) {
            hasNavigation = res.getBoolean(resourceId);
        }

        try {
            // SystemProperties is reached through reflection and its static get(String) is
            // invoked; any value other than "1" or "0", including empty, keeps the resource
            // result.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1": hardware keys present, no navigation bar
            if ("1".equals(navBarOverride)) {
                hasNavigation = false;
            }
            // "0": navigation bar forced on
            else if ("0".equals(navBarOverride)) {
                hasNavigation = true;
            }
        } catch (Exception e) {
            // property not readable; keep the resource value
        }
        return hasNavigation;
    }

    public static boolean isImmersiveDevice(Context ctx) {
        // Same result as hasNavigationBar.
        return hasNavigationBar(ctx);
    }

    public static boolean deleteDirectory(String path) {
        // Delegates to deleteDirectoryContents, which removes files only and leaves every
        // directory, including path itself, in place.
        return deleteDirectoryContents(path);
    }

    public static boolean deleteDirectoryContents(String path) {
        // Returns true only when at least one subdirectory is met at this level; a missing path, a
        // plain file or a directory holding only files gives false. Failed deletes do not change
        // the result.
        boolean flag = false;
        File dir = new File(path);
        if (!dir.exists()) {
            return flag;
        }
        if (!dir.isDirectory()) {
            return flag;
        }
        String[] tempList = dir.list();
        File file;
        if (tempList != null && tempList.length >= 1) {
            for (int i = 0; i < tempList.length; i++) {
                // Avoids a doubled separator when path already ends with one; the recursive call
                // below joins with "/", which is the separator on Android.
                if (path.endsWith(File.separator)) {
                    file = new File(path + tempList[i]);
                } else {
                    file = new File(path + File.separator + tempList[i]);
                }
                if (file.isFile()) {
                    file.delete();
                }
                if (file.isDirectory()) {
                    // 下面的这个文件夹不删除
                    deleteDirectoryContents(path + "/" + tempList[i]);//先删除文件夹里面的文件
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Recursively deleting the folder or file
     *
     * @param fileName The name of the folder to delete.
     * @param deleteMe Whether specified file is actual deleted
     */
    public static void deleteRecursively(String fileName, boolean deleteMe) {
        // A null or empty name is a no-op. Children are always passed true, so deleteMe only
        // decides whether the top entry itself is removed.
        if (!TextUtils.isEmpty(fileName)) {
            try {
                File file = new File(fileName);
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i].getAbsolutePath(), true);
                    }
                }
                if (deleteMe) {
                    if (!file.isDirectory()) {
                        file.delete();
                    } else if (file.listFiles().length == 0) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteOldFiles(File oldFile) {
        try {
            // listFiles returns null for a non-directory or an unreadable one, and that ends the
            // call quietly.
            File files[] = oldFile.listFiles();
            if (files == null) {
                return;
            }
            long currTime = System.currentTimeMillis();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteOldFiles(files[i]);
                } else {
                    long modifyTime = files[i].lastModified();
                    // 7*24*3600*1000 is 604,800,000 ms, seven days, and fits in an int. Only files
                    // age out; directories are recursed into but never deleted, even when emptied.
                    // A lastModified of 0 makes a file count as old.
                    if (currTime - modifyTime > 7 * 24 * 3600 * 1000) {
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatClockTime(Date fileDate, Context context) {
        long aa = fileDate.getTime();
        long currTime = new Date().getTime();
        String colon = "";
        // Reads hour and minute through Date getters in the default time zone; the hour is
        // unpadded and the minute has two digits, so 9:05 gives "9:05" and 14:30 gives "14:30".
        int min = fileDate.getMinutes();
        if (min < 10) {
            colon = ":0";
        } else {
            colon = ":";
        }
        String timeStr = "";
        timeStr = fileDate.getHours() + colon + min;
        return timeStr;
    }

    /**
     * 格式化时间 14.0 -> 00:14
     *
     * @param minute 分钟
     * @return 小时:分钟
     */
    public static String formatHourMinute(float minute) {
        // new BigDecimal(float) takes the float's exact binary value; setScale(1, UP) rounds away
        // from zero at the first decimal, then intValue drops the fraction. So 14.95 gives 15.0,
        // then 15 and "00:15", while 75.5 gives 75 and "01:15". Hours are not capped: 1500 gives
        // "25:00".
        BigDecimal b = new BigDecimal(minute);
        int min = b.setScale(1, RoundingMode.UP).intValue();

        int h;
        int m;
        h = min / 60;
        m = min % 60;

        StringBuilder sb = new StringBuilder();
        if (h < 10) {
            sb.append("0" + h);
        } else {
            sb.append(h);
        }
        if (m < 10) {
            sb.append(":0" + m);
        } else {
            sb.append(":" + m);
        }
        return sb.toString();
    }

    public static String formatTime(float minute) {
        // Same as formatHourMinute.
        return formatHourMinute(minute);
    }

    /**
     * Marks a step that has nothing to do.
     */
    public static void AppUtilsNoop() {
    }

    /**
     * 获取16位uuid
     */
    public static String randomId16() {
        // Removing the dashes from the 36-character UUID text leaves 32 hex digits, and the first
        // 16 are returned; for randomUUID the 13th of them is always the version digit 4. The full
        // value is also printed to standard output.
        String uuid32 = UUID.randomUUID().toString().replace("-", "");
        System.out.println("uuid32=" + uuid32);
        if (!TextUtils.isEmpty(uuid32) && uuid32.length() >= 16) {
            return uuid32.substring(0, 16);
        } else {
            return "";
        }
    }

    /**
     * Get external cache dir path for the app.
     */
    public static String getExternalCachePath(Context context) {
        // Absolute path of the app-specific external cache directory.
        File file = context.getExternalCacheDir();
        return file.getAbsolutePath();
    }

    public static String getCachePath(Context context) {
        // Same path as getExternalCachePath, as are getFileRootPath, getStoragePath and
        // getStorageDir.
        return getExternalCachePath(context);
    }

    public static String getFileRootPath(Context context) {
        return getExternalCachePath(context);
    }

    public static String getStoragePath(Context context) {
        return getExternalCachePath(context);
    }

    public static String getStorageDir(Context context) {
        return getExternalCachePath(context);
    }

    public static String byteToBinaryString(final byte n) {
        // Most significant bit first and always 8 characters: 5 gives "00000101" and -1 gives
        // "11111111". Shifts stop at 7, so sign extension never shows; binaryStringToByte reads
        // the result back.
        StringBuffer result = new StringBuffer("");
        for (int i = 7; i >= 0; i--) {
            result.append(n >> i & 1);
        }
        return result.toString();
    }

    /** Closes a stream that may be null; a failing close is only logged. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static byte[] readFileBytes(final String strFilePath) {
        // Returns the whole file or null. Null comes back for a file larger than the int range,
        // for a missing file (its length reads as 0 and then FileInputStream throws), or when
        // fewer than length() bytes arrive before end of file. An existing empty file gives an
        // empty array.
        byte[] fileBuffer = null;
        File file = null;
        try {
            file = new File(strFilePath);
            long size = file.length();
            if (size > Integer.MAX_VALUE) {
                return null;
            }
            FileInputStream inputStream = new FileInputStream(file);
            fileBuffer = new byte[(int) size];
            int offset = 0;// 文件字节数的偏移量
            int numRead = 0;// 一次读取的字节数
            try {
                // read may return fewer bytes than asked, so the loop advances offset until the
                // buffer is full or read returns -1. size is taken once, so a file that grows
                // meanwhile is cut at its earlier length.
                while (offset < (int) size && (numRead = inputStream.read(fileBuffer, offset, (int) size - offset)) >= 0) {
                    offset += numRead;
                }
            } finally {
                // Closes the stream even when a read throws.
                inputStream.close();
            }
            inputStream = null;
            // 确保所有数据均被读取
            if (offset != (int) size) {
                fileBuffer = null;
            }
            file = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return fileBuffer;
        } catch (IOException e) {
            e.printStackTrace();
            return fileBuffer;
        }
        return fileBuffer;
    }

    public static byte[] readFile(String path) {
        // Same as readFileBytes.
        return readFileBytes(path);
    }

    /**
     * 获取时区简单id
     */
    public static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        // Returns an ID such as "Europe/Berlin".
        String tzId = tz.getID();
        return tzId;
    }

    /**
     * Offset of the default time zone from UTC, in hours.
     */
    public static float getTimeZoneOffsetHours() {
        // Offset in hours, including any daylight saving now in effect; if anything throws before
        // it is set, 0 is returned.
        float timeForZone = 0;
        try {
            String tzInt = "0";
            TimeZone tz = TimeZone.getDefault();
            AppLog.logInfo("~~~~:", "getDisplayName id=" + tz.getID());
            long now = System.currentTimeMillis();
            // getOffset(now) includes the current daylight shift. Integer division truncates
            // toward zero, so -12,600,000 ms gives -3 whole hours.
            int timeZoneInt = tz.getOffset(now);
            tzInt = (timeZoneInt / 3600000) + "";
            // Short name with daylight=true. When it carries minutes, as in "GMT+05:30", the part
            // after the colon becomes a fraction, 30/60 = 0.5, added for non-negative whole hours
            // and subtracted otherwise, giving 5.5 or -3.5.
            String z = tz.getDisplayName(true, TimeZone.SHORT);
            AppLog.logInfo("~~~~:", "time z=" + z + "__tzInt=" + tzInt);
            timeForZone = Integer.parseInt(tzInt);
            if (!TextUtils.isEmpty(z) && z.contains(":")) {
                String[] timeAry = z.split(":");
                float tzDec = (Float.parseFloat(timeAry[1]) / 60);
                if (Integer.parseInt(tzInt) >= 0) {
                    timeForZone += tzDec;
                } else {
                    timeForZone -= tzDec;
                }
                AppLog.logInfo("~~~~:", "time timeForZone1=" + timeForZone);
            } else {
                // Names without a colon, such as abbreviations, fall back to exact division:
                // -12,600,000 / 3,600,000f gives -3.5.
                timeForZone = timeZoneInt / 3600000f;
            }
        } catch (Exception e) {

        }
        return timeForZone;
    }

    /**
     * @return the device brand.
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取Android版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 递归获取文件夹总大小
     */
    public static long getDirectorySize(File dir) { // 根据传入的路径dir获取其文件目录
        // Adds up file lengths, recursing into subdirectories; directory entries add nothing. A
        // directory that cannot be listed adds 0, and on an exception the sum so far is returned.
        long size = 0;
        try {
            File[] flist = dir.listFiles();
            if (flist == null) {
                return size;
            }
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getDirectorySize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static String getExternalStoragePath() {
        // Root of shared external storage, logged before it is returned.
        Log.d(">>>:getAbsolutePath", "path=" + Environment.getExternalStorageDirectory().getAbsolutePath());
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getIntervalLabel(int loopRecording) {
        // Maps minutes to a label for 30, 120 and 720; any other value keeps "2H", the same as
        // 120.
        String intervalText = "2H";
        switch (loopRecording) {
            case 30:
                intervalText = "30m";
                break;
            case 120:
                intervalText = "2H";
                break;
            case 720:
                intervalText = "12H";
                break;
            default:
                break;
        }
        return intervalText;
    }

    public static int getLiveWifiIcon(int rssiDBM) {
        int wifiIcon;
        // rssi in dBm, with 0 meaning no reading and shown at full strength. Above -55 gives level
        // 3, -55 down to -73 gives 2, and below -73 gives 1, so -70 gives 2.
        if (rssiDBM == 0 || rssiDBM > -55) {
            wifiIcon = R.mipmap.live_wifi_live_view_3;
        } else if (rssiDBM >= -73) {
            wifiIcon = R.mipmap.live_wifi_live_view_2;
        } else {
            wifiIcon = R.mipmap.live_wifi_live_view_1;
        }
        return wifiIcon;
    }

    public static int getWifiSingleIcon(int rssiDBM) {
        int wifiIcon;
        // Five levels: 0 gives 3; above -55 gives 4; -55 to -64 gives 3; -65 to -73 gives 2; -74
        // to -82 gives 1; below -82 gives 0. So -80 gives 1.
        if (rssiDBM == 0) {
            wifiIcon = R.mipmap.wifi_single_3;
        } else if (rssiDBM > -55) {
            wifiIcon = R.mipmap.wifi_single_4;
        } else if (rssiDBM < -64) {
            if (rssiDBM >= -73) {
                wifiIcon = R.mipmap.wifi_single_2;
            } else if (rssiDBM >= -82) {
                wifiIcon = R.mipmap.wifi_single_1;
            } else {
                wifiIcon = R.mipmap.wifi_single_0;
            }
        } else {
            wifiIcon = R.mipmap.wifi_single_3;
        }
        return wifiIcon;
    }

    public static int getItemWifiIcon(int rssiDBM) {
        int wifiIcon;
        // Same thresholds as getLiveWifiIcon, with the item icon set.
        if (rssiDBM == 0 || rssiDBM > -55) {
            wifiIcon = R.mipmap.item_wifi_3;
        } else if (rssiDBM >= -73) {
            wifiIcon = R.mipmap.item_wifi_2;
        } else {
            wifiIcon = R.mipmap.item_wifi_1;
        }
        return wifiIcon;
    }

    public static int getLiveWifiSingleIcon(int rssiDBM) {
        int wifiIcon;
        // Same thresholds as getLiveWifiIcon, with the live single icon set.
        if (rssiDBM == 0 || rssiDBM > -55) {
            wifiIcon = R.mipmap.live_wifi_single_3;
        } else if (rssiDBM >= -73) {
            wifiIcon = R.mipmap.live_wifi_single_2;
        } else {
            wifiIcon = R.mipmap.live_wifi_single_1;
        }
        return wifiIcon;
    }

    public static int getWifiSignalIcon(int rssiDBM) {
        // Same as getLiveWifiSingleIcon.
        return getLiveWifiSingleIcon(rssiDBM);
    }

    public static int getWifiIconRes(int rssiDBM) {
        // Same as getItemWifiIcon.
        return getItemWifiIcon(rssiDBM);
    }

    public static byte intToByte(int num) {
        // Keeps the low 8 bits: 300 gives 44 and 200 gives -56.
        return (byte) num;
    }

    public static byte[] intToBytes(int number) {
        // Writes 4 bytes little-endian: 513 gives {0x01, 0x02, 0, 0}. bytesToInt reads them back
        // unsigned, so -1 returns as 4294967295.
        byte[] buf = new byte[4];
        buf[0] = (byte) (number & 0xFF);
        buf[1] = (byte) ((number >> 8) & 0xFF);
        buf[2] = (byte) ((number >> 16) & 0xFF);
        buf[3] = (byte) ((number >> 24) & 0xFF);
        return buf;
    }

    public static int getBatteryIcon(int battery) {
        // The level is in the low byte, and any non-zero value in bits 8 to 15 selects the
        // charging icon whatever the level. Otherwise 0 gives 0, 1 to 20 gives 1, 21 to 60 gives
        // 2, 61 to 80 gives 3, and 81 to 255 keep the default 4. So 0x0132 gives charging and 45
        // gives 2.
        int batteryIcon = R.mipmap.battery_icon_4;
        if (((battery >> 8) & 0xff) == 0) {
            int batteryNum = battery & 0xff;
            if (batteryNum == 0) {
                batteryIcon = R.mipmap.battery_icon_0;
            } else if (batteryNum > 0 && batteryNum <= 20) {
                batteryIcon = R.mipmap.battery_icon_1;
            } else if (20 < batteryNum && batteryNum <= 60) {
                batteryIcon = R.mipmap.battery_icon_2;
            } else if (60 < batteryNum && batteryNum <= 80) {
                batteryIcon = R.mipmap.battery_icon_3;
            }
        } else {
            batteryIcon = R.mipmap.battery_icon_charging;
        }
        return batteryIcon;
    }

    public static int getLiveViewBatteryIcon(int battery) {
        // Same bands as getBatteryIcon with the live-view set; charging reuses
        // battery_icon_charging.
        int batteryIcon = R.mipmap.live_view_battery_4;
        if (((battery >> 8) & 0xff) == 0) {
            int batteryNum = battery & 0xff;
            if (batteryNum == 0) {
                batteryIcon = R.mipmap.live_view_battery_0;
            } else if (batteryNum > 0 && batteryNum <= 20) {
                batteryIcon = R.mipmap.live_view_battery_1;
            } else if (20 < batteryNum && batteryNum <= 60) {
                batteryIcon = R.mipmap.live_view_battery_2;
            } else if (60 < batteryNum && batteryNum <= 80) {
                batteryIcon = R.mipmap.live_view_battery_3;
            }
        } else {
            batteryIcon = R.mipmap.battery_icon_charging;
        }
        return batteryIcon;
    }

    public static int getBatteryDeviceProIcon(int battery) {
        // Same bands as getBatteryIcon, with the device-pro set and its own charging icon.
        int batteryIcon = R.mipmap.battery_device_pro_4;
        if (((battery >> 8) & 0xff) == 0) {
            int batteryNum = battery & 0xff;
            if (batteryNum == 0) {
                batteryIcon = R.mipmap.battery_device_pro_0;
            } else if (batteryNum > 0 && batteryNum <= 20) {
                batteryIcon = R.mipmap.battery_device_pro_1;
            } else if (20 < batteryNum && batteryNum <= 60) {
                batteryIcon = R.mipmap.battery_device_pro_2;
            } else if (60 < batteryNum && batteryNum <= 80) {
                batteryIcon = R.mipmap.battery_device_pro_3;
            }
        } else {
            batteryIcon = R.mipmap.battery_device_pro_charging;
        }
        return batteryIcon;
    }

    public static int getBatteryIconRes(int battery) {
        // Same as getBatteryIcon.
        return getBatteryIcon(battery);
    }

    public static int getBatteryPercent(int battery) {
        // Same as getValidByte.
        return getValidByte(battery);
    }

    public static int getValidByte(int battery) {
        int batteryNum = 0;
        // The low byte is taken when bits 8 to 15 are zero or the value is non-negative, so 0x0150
        // gives 80 despite bit 8. A negative value gives 0 unless those bits are zero; -1, for
        // example, gives 0.
        if (((battery >> 8) & 0xff) == 0 || (battery >= 0)) {
            batteryNum = battery & 0xff;
        }
        // A low byte of 0xFF reads as 0, so the result stays within 0..254.
        if (batteryNum == 0xFF) {
            batteryNum = 0;
        }
        return batteryNum;
    }
}
