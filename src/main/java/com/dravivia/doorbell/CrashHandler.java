/*
 * Records uncaught exceptions and then restarts the app. After `init` makes it the process default
 * handler, each crash goes through `uncaughtException` to `handleException`. That step fills
 * `deviceInfo` with version and `Build` values, starts a thread that logs out of the P2P session,
 * and writes those values plus the stack traces to crash.log under the external cache path.
 * Control then returns to `uncaughtException`, which waits briefly, asks `AppActivityManager` to
 * restart the app and exits the process. The previous default handler is used only when
 * `handleException` declines.
 */
package com.dravivia.doorbell;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.AppActivityManager;
import com.dravivia.doorbell.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    String tag = ">>>>CrashHandler";

    Context context;
    /**
     * Lazily created shared instance, guarded by the synchronized `getInstance`; the public
     * constructor can still make others.
     */
    static CrashHandler instance;
    /**
     * Handler that was the default before `init`; it is called only when `handleException` returns
     * false, which happens for a null throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Filled by `collectDeviceInfo` and read by `saveCrashLog`; being a HashMap, its entries are
     * written in no fixed order.
     */
    Map<String, String> deviceInfo = new HashMap<String, String>();

    public CrashHandler() {

    }

    public synchronized static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * Returns false only for a null throwable; otherwise it collects device info, starts the
     * logout thread, writes the log and returns true, so a non-null crash always leads to the
     * restart path.
     */
    private boolean handleException(Throwable paramThrowable) {
        if (paramThrowable == null) {
            return false;
        }
        Log.d(tag, "handleException : ", paramThrowable);
        collectDeviceInfo(context);

        // The logout runs on its own thread, started before the file is written, so both happen at
        // once; `Looper.prepare` gives this thread a message queue and `Looper.loop` then keeps it
        // processing messages instead of ending.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                P2PSession.getInstance(context).logoutP2P();
                Looper.loop();
            }
        }.start();

        saveCrashLog(paramThrowable);

        return true;
    }

    private String saveCrashLog(Throwable paramThrowable) {
        // Directory path is the external cache path directly followed by `ApiClient.LOG_DIR`;
        // `mkdir` creates only the last level, so the parent must already exist.
        File diretory = new File(AppUtils.getExternalCachePath(context) + ApiClient.LOG_DIR);
        if (!diretory.exists())
            diretory.mkdir();


        File crashLog = new File(AppUtils.getExternalCachePath(context) + ApiClient.LOG_DIR + "crash.log");

        // Removing the previous file means only the latest crash is kept.
        if (crashLog.exists()) {
            crashLog.delete();
        }

        // Layout is one "key=value" line per device entry with CRLF endings, then a header and the
        // stack traces.
        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            buffer.append(key + "=" + value + "\r\n");
        }
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        paramThrowable.printStackTrace(printWriter);
        // Each cause is printed again as its own full trace, on top of the "Caused by" sections
        // the first `printStackTrace` already wrote.
        Throwable cause = paramThrowable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();

        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = writer.toString();
        buffer.append("异常信息：\n" + result);
        // Writing happens only when external storage reports mounted; otherwise the text is built
        // but discarded and null is returned.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream outputStream = null;

            try {
                Log.i("CrashHandler", diretory.toString());
                outputStream = new FileOutputStream(new File(diretory, "crash.log"));
                outputStream.write(buffer.toString().getBytes());
                outputStream.close();
                // Returns the file name on success; any open or write failure falls through to
                // return null.
                return "crash.log";
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                AppUtils.closeQuietly(outputStream);
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Clears the map first so each crash report holds only values read at that moment.
     */
    public void collectDeviceInfo(Context paramContext) {
        deviceInfo.clear();
        try {
            PackageManager packageManager = paramContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(paramContext.getPackageName()
                    , PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // A missing version name is stored as the text "null" so the entry is still
                // written.
                String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                String versionCode = packageInfo.versionCode + "";

                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reflection over every field declared by `Build`, so the entry set follows whatever
        // fields the platform version declares.
        Field[] field = Build.class.getDeclaredFields();
        for (Field fi : field) {
            try {
                fi.setAccessible(true);
                // For static fields `Field.get` ignores its argument, so "" serves only as a
                // placeholder; an instance field would throw `IllegalArgumentException`, which is
                // logged and skipped.
                deviceInfo.put(fi.getName(), String.valueOf(fi.get("")));
                Log.d(tag, fi.getName() + ":" + fi.get(""));
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Must run before any crash, since `context` is used by info collection, log saving, logout
     * and restart; it keeps the old default so it can be delegated to.
     */
    public void init(Context paramContext) {
        context = paramContext;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread arg0, Throwable boolean00) {
        // Delegation happens only when `handleException` returned false and an old handler exists;
        // every other case falls through to the sleep and restart.
        if (!handleException(boolean00) && defaultHandler != null) {
            defaultHandler.uncaughtException(arg0, boolean00);
            return;
        } else {
            try {
                // The 500 ms pause gives the logout thread started in `handleException` time to
                // run before the process ends.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Log.e(tag, "error : ", e);
            }
        }

        // Requests the restart first, then ends the process with status 10.
        AppActivityManager.getInstance().restartApp(context);
        System.exit(10);
        Process.killProcess(Process.myPid());
    }
}
