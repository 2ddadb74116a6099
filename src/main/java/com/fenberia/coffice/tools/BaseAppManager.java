/*
 * Single shared list of activities in the order they were added, guarded by the manager's own
 * lock. Activities add and remove themselves, and currentActivity walks the list from the newest
 * end.
 */
package com.fenberia.coffice.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理：BaseActivity 在创建时加入、销毁时移除
 */
public class BaseAppManager {

    private static final BaseAppManager INSTANCE = new BaseAppManager();

    /**
     * Holds strong references, so an activity that is never removed stays in the list and is not
     * released.
     */
    private final List<Activity> activities = new ArrayList<>();

    private BaseAppManager() {
    }

    public static BaseAppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        // Removes only the first equal entry, so an activity added twice needs two removals.
        activities.remove(activity);
    }

    /**
     * 最新的仍存活的 Activity（跳过正在结束或已销毁的），没有时为 null
     */
    public synchronized Activity currentActivity() {
        // Example: for the list A, B, C where C is finishing, this returns B; if all three are
        // finishing or destroyed, it returns null.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }
}
