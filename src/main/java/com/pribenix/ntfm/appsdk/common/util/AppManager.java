package com.pribenix.ntfm.appsdk.common.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the app's open activities as a stack (BaseActivity adds each one in onCreate and removes
 * it in onDestroy), so screens can finish others by object, class or name.
 */
public class AppManager {

    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /** Takes the activity off the stack without finishing it. */
    public void removeActivity(Activity activity) {
        if (activityStack != null) {
            activityStack.remove(activity);
        }
    }

    /** The activity on top of the stack (the last one added), or null. */
    public Activity currentActivity() {
        if (activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /** Finishes the activity on top of the stack. */
    public void finishActivity() {
        finishActivity(currentActivity());
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            removeActivity(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Finishes every activity of the class on the stack. */
    public void finishActivity(Class<?> cls) {
        if (activityStack == null) {
            return;
        }
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Finishes the activities above the last one whose simple class name is className, so that one
     * comes to the top. Finishes nothing when no such activity is on the stack.
     */
    public void clearTopOfActivity(String className) {
        if (activityStack == null) {
            return;
        }
        int index = -1;
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).getClass().getSimpleName().equals(className)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        while (activityStack.size() > index + 1) {
            finishActivity(activityStack.lastElement());
        }
    }

    /** Finishes every activity on the stack except MainActivity. */
    public void finishTopActivityButMain() {
        if (activityStack == null) {
            return;
        }
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.getClass().getSimpleName().equals("MainActivity")) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        while (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /** Leaves the app: finishes all its activities. */
    public void appExit(Context context) {
        finishAllActivity();
    }
}
