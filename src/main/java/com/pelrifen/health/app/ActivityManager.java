/*
 * Keeps a process-wide stack of every activity passed to addActivity, so all of them can be
 * finished together; AppExit finishes them and then kills the process.
 */
package com.pelrifen.health.app;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 打开的页面管理，用于一次关闭所有页面
 */
public class ActivityManager {

    /**
     * Entries leave this stack only through finishAllActivity, so a registered activity stays
     * referenced until that call.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static ActivityManager instance = new ActivityManager();

    private ActivityManager() {
    }

    public static ActivityManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束所有登记的页面
     */
    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    /**
     * 退出应用
     */
    public void AppExit(Context context) {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
