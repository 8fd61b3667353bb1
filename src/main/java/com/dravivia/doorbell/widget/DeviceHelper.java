/*
 * Static helpers for the device screens: padding and splitting serial numbers, copying a file and
 * then refreshing the device list, reading Build properties, finding a cloud card by serial,
 * hiding the keyboard, a cached MIUI check and a three-second query loop. The loop runs on one
 * shared Handler. startSnPolling queues messages with what 1, each handled message queries
 * DeviceApi and queues its own successor 3000 ms later, and stopSnPolling removes every pending
 * what-1 message. isMiui computes its answer once and reuses it.
 */
package com.dravivia.doorbell.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.model.CloudCardInfo;
import com.dravivia.doorbell.command.DeviceApi;
import com.dravivia.doorbell.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DeviceHelper {

    /**
     * Right-pads serial with zeros to 8 characters, or to 9 when it starts with a minus sign, and
     * returns the padded string. For example, "123" becomes "12300000" and "-12" becomes
     * "-12000000". A serial already at or past the width is returned unchanged. The parseInt calls
     * still run on its leading characters, so non-digit text there throws NumberFormatException.
     */
    public static String padSerial(String serial) {
        StringBuffer strNum = new StringBuffer();
        int loNum = 0, hiNum = 0;
        if (serial.indexOf("-") == 0) {
            int digit = 9 - serial.length();
            strNum.append(serial);
            for (int i = 0; i < digit; i++) {
                strNum.append("0");
            }
            hiNum = Integer.parseInt(strNum.toString().substring(0, 5)) / 10000;
            loNum = Integer.parseInt(strNum.toString().substring(5, 8)) / 10000;
        } else {
            int digit = 8 - serial.length();
            strNum.append(serial);
            for (int i = 0; i < digit; i++) {
                strNum.append("0");
            }
            hiNum = Integer.parseInt(strNum.toString().substring(0, 4)) / 10000;
            loNum = Integer.parseInt(strNum.toString().substring(4, 8)) / 10000;
        }

        return strNum.toString();
    }

    /**
     * Pads the same way as padSerial, then splits the result into two floats. For plain serials it
     * takes characters 0 to 3 and 4 to 7. With a leading minus it takes characters 0 to 4 (sign
     * included) and 5 to 7, dropping the ninth. For example, "1234567" pads to "12345670" and
     * gives [1234.0, 5670.0], and "-12" pads to "-12000000" and gives [-1200.0, 0.0]. An empty
     * serial becomes "00000000" and gives [0.0, 0.0].
     */
    public static List<Float> parseSerialRange(String serial) {
        List<Float> range = new ArrayList<>();
        StringBuffer strNum = new StringBuffer();
        float loNum = 0, hiNum = 0;
        if (serial.indexOf("-") == 0) {
            int digit = 9 - serial.length();
            strNum.append(serial);
            for (int i = 0; i < digit; i++) {
                strNum.append("0");
            }
            hiNum = Float.parseFloat(strNum.toString().substring(0, 5));
            loNum = Float.parseFloat(strNum.toString().substring(5, 8));
            range.add(hiNum);
            range.add(loNum);
        } else {
            int digit = 8 - serial.length();
            strNum.append(serial);
            for (int i = 0; i < digit; i++) {
                strNum.append("0");
            }
            hiNum = Float.parseFloat(strNum.toString().substring(0, 4));
            loNum = Float.parseFloat(strNum.toString().substring(4, 8));
            range.add(hiNum);
            range.add(loNum);
        }

        return range;
    }


    /**
     * Copies srcPath to dstPath, creating missing parent directories and the file, then refreshes
     * the device list adapter while the list screen is alive. An IOException ends the method
     * without output, and the refresh is then skipped.
     */
    public static void copyFile(String srcPath, String dstPath) {
        FileInputStream inStream = null;
        FileOutputStream fs = null;
        try {
            int byteread = 0;
            File oldFile = new File(srcPath);
            inStream = new FileInputStream(oldFile);
            final File tmpF = new File(dstPath);
            // The parent directories are created first, so a destination in a new folder can still
            // be opened.
            if (!tmpF.getParentFile().exists()) {
                tmpF.getParentFile().mkdirs();
            }
            if (!tmpF.exists()) {
                tmpF.createNewFile();
            }
            fs = new FileOutputStream(tmpF);
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks and flushes after each chunk is written.
            while ((byteread = inStream.read(buffer)) != -1) {
                fs.write(buffer, 0, byteread);
                fs.flush();
            }
            // The explicit closes finish the write before the list refresh. The finally block
            // closes both streams again on every exit path, including after an IOException.
            inStream.close();
            fs.close();
            // The refresh is skipped when no device adapter is held.
            if (Devices.deviceAdapter != null) {
                Devices.deviceAdapter.notifyDataSetChanged();
            }

        } catch (IOException e) {
        } finally {
            AppUtils.closeQuietly(inStream);
            AppUtils.closeQuietly(fs);
        }
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Searches the application's notices list linearly, comparing trimmed serials, and returns the
     * first match. When the list is null, empty or has no match, it returns a new empty
     * CloudCardInfo, so callers never receive null.
     */
    public static CloudCardInfo findDevice(String SN) {
        CloudCardInfo dev = new CloudCardInfo();
        if (DoorbellApplication.notices !=null && DoorbellApplication.notices .size() > 0) {
            for(int i = 0; i < DoorbellApplication.notices.size(); i++) {
                if (DoorbellApplication.notices.get(i).getSn().trim().equals(SN.trim())){
                    dev = DoorbellApplication.notices.get(i);
                    break;
                }
            }
        }

        return dev;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns early for a null view or context; otherwise hides the soft keyboard attached to the
     * view's window with no flags.
     */
    public static void hideKeyboard(View view) {
        if (view == null || view.getContext() == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Uses the focused view's window token, and does nothing when no view has focus.
     * HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED in place.
     */
    public static void hideKeyboardInActivity(Activity context) {
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns the cached answer once one exists. Below Android O it loads the system build.prop
     * and checks for the MIUI version key. From O onward it reads the same key through reflection
     * on android.os.SystemProperties.get and counts any non-empty value as MIUI. Any reflection
     * failure counts as not MIUI.
     */
    static boolean isMiui() {
        if (miuiCached != null) {
            return miuiCached;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(
                        new File(Environment.getRootDirectory(), "build.prop"));
                // If loading fails, the properties stay without the key, so the result is false,
                // and that false is cached like any other answer.
                buildProperties.load(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            miuiCached = buildProperties.containsKey(KEY_MIUI_VERSION_NAME);
            return Boolean.TRUE.equals(miuiCached);
        }

        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            miuiCached = !TextUtils.isEmpty((String) method.invoke(null, KEY_MIUI_VERSION_NAME));
        } catch (Exception e) {
            miuiCached = false;
        }
        return Boolean.TRUE.equals(miuiCached);
    }

    static private Properties buildProperties = new Properties();
    static private Boolean miuiCached;
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * The no-argument constructor binds this Handler to the looper of the thread that first loads
     * the class. Each what-1 message queries the SN stored in its bundle and queues a copy of
     * itself 3000 ms later, so the chain continues until stopSnPolling removes it.
     */
    static Handler pollHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bundle data = msg.getData();
                DeviceApi.queryDevice(data.getString("SN"));
                // A new Message is needed because the looper recycles the handled one after
                // handleMessage returns. The same bundle is reused, so the SN carries forward
                // unchanged.
                Message message = new Message();
                message.what = 1;
                message.setData(data);
                pollHandler.sendMessageDelayed(message, 3000);
            }
        }
    };

    /**
     * Starts two self-renewing chains, one immediate and one 3000 ms later. Queries therefore run
     * at 0 ms, then twice at 3000 ms, twice at 6000 ms, and so on. Each further call adds two more
     * chains.
     */
    public static void startSnPolling(String SN) {
        Bundle data = new Bundle();
        data.putString("SN", SN);
        Message msg = new Message();
        msg.what = 1;
        msg.setData(data);
        pollHandler.sendMessage(msg);

        Bundle data2 = new Bundle();
        data2.putString("SN", SN);
        Message msg2 = new Message();
        msg2.what = 1;
        msg2.setData(data2);
        pollHandler.sendMessageDelayed(msg2, 3000);
    }

    /**
     * Removes every pending what-1 message at once, whatever its SN, which ends all chains started
     * by startSnPolling.
     */
    public static void stopSnPolling() {
        pollHandler.removeMessages(1);
    }
}
