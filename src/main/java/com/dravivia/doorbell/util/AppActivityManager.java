/*
 * Keeps a process-wide stack of live activities so that any code can find the top screen, finish
 * screens by instance or by class, or clear every screen before opening the login or splash screen
 * or ending the process. Activities are pushed as they are created and removed as they are
 * destroyed. The stack is created by the first push, so the methods that use it without a null
 * check need at least one push to have happened first. Two counters of pause and resume calls let
 * callers tell whether any screen is still in the foreground.
 */
package com.dravivia.doorbell.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.dravivia.doorbell.activity.RegisterOrLogin;
import com.dravivia.doorbell.activity.SplashActivity;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppActivityManager {

    /**
     * Ordered from the oldest screen at the bottom to the newest at the top. It is static, so
     * every caller shares it.
     */
    private static Stack<Activity> activityStack;

    private static AppActivityManager instance;

    public static AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    private AppActivityManager() {

    }

    /**
     * 添加Activity到堆栈
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        AppLog.logInfo(">>>ActManager:", "addActivity:" + activity.getLocalClassName());
        activityStack.add(activity);
    }
    /**
     * Compared with resumeCount: when pauses reach or pass resumes, no screen has resumed since
     * the last pause. Example: A resumes (1), A pauses (1), B resumes (2). While A stops, 1 < 2,
     * so the app is in the foreground. After B pauses (2), 2 >= 2 means background.
     */
    private static int pauseCount = 0;//activity的pause次数
    private static int resumeCount = 0;//activity的resume次数
    public void markPaused(){
        pauseCount+=1;
    }
    public void markResumed(){
        resumeCount+=1;
    }
    /**
     * 获取当前Activity栈的Top
     */
    public Activity getTopActivity() {
        // lastElement throws on an empty stack, and the field is null before the first push. Both
        // cases end in the catch, so callers get null instead of an exception.
        Activity a = null;
        try {
            a = activityStack.lastElement();
        } catch (Exception e) {
            // Ignore
        }
        return a;
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // The activity leaves the stack before it is finished, so lookups made in between no
            // longer see it.
            activityStack.remove(activity);
            AppLog.logInfo(">>>ActManager:", "finishActivity 指定:" + activity.getLocalClassName());
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivitiesOfClass(Class<?> cls) {
        if (activityStack != null && activityStack.size() > 0) {
            for (int i = 0; i < activityStack.size(); i++) {
                if (activityStack.get(i).getClass().equals(cls)) {
                    finishActivity(activityStack.get(i));
                    // Removing an entry shifts the later ones down one place, so the index steps
                    // back to recheck the same slot. Without this, the second of two adjacent
                    // matches would stay alive.
                    i--;
                }
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivities() {
        // Reading the size once works here because finish() does not remove entries from the
        // stack. The stack is then cleared in one step.
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    public void logoutToRegister(Context doorbellAlarmRegisterLoginActivity) {
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
        // Started only after every tracked screen is finished and the stack is cleared, so the
        // loop never finishes the new screen.
        Intent intent = new Intent(doorbellAlarmRegisterLoginActivity, RegisterOrLogin.class);
        doorbellAlarmRegisterLoginActivity.startActivity(intent);
    }
    public void logoutToSplash(Context context) {
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }
    /**
     * 退出应用程序
     */
    public void restartApp(Context context) {
        // Every failure in this sequence is caught and ignored. A refused call therefore leaves
        // the process running, with its activities already finished.
        try {
            finishAllActivities();
            ActivityManager activityMgr = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Asks the system to restart this package, then kills the current process.
            activityMgr.restartPackage(context.getPackageName());
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            // Ignore
        }
    }

    public void exitApp(Context context) {
        restartApp(context);
    }

    public int getPauseCount(){
        return pauseCount;
    }
    public int getResumeCount(){
        return resumeCount;
    }
    /**
     * Counts exact class matches only, so subclasses of c are not counted. A null or empty stack
     * gives 0.
     */
    public int countActivitiesOfClass(Class c) {
        int count = 0;
        if (activityStack != null && activityStack.size() > 0) {
            for (int i = 0; i < activityStack.size(); i++) {
                if (activityStack.get(i).getClass().equals(c)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Unlike finishActivity, this only forgets the activity and never calls finish(). onDestroy
     * uses it because the activity is already going away.
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            AppLog.logInfo(">>>ActManager:", "finishActivity 指定:" + activity.getLocalClassName());
        }
    }
}
