/*
 * Extends the parent application: onCreate first runs the parent setup, keeps the application
 * context in a static field, sets up the update client with the provider authority and the app
 * label, starts Bugly with the version name, and records each resumed activity as the current one.
 * The static BLE state and the instance activity list are shared state that screens read and
 * change through the static accessors and the add and remove methods.
 */
package com.welranex.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.solvefen.AppUtils;
import com.solvefen.UpdateConfig;
import com.welranex.manager.BaseActivityManager;
import com.welranex.utils.BuglyConfig;

import java.util.LinkedList;
import java.util.List;

/**
 * The app's Application: keeps the open activities (for exiting all at once), the BLE scan state,
 * and at start-up sets up the self-update client, Bugly and the current-activity tracker.
 */
public class App extends com.sytator.cemanager.App {

    /** FileProvider的authority，与UpdateService安装APK时用的相同 */
    private static final String AUTHORITY = "com.welranex.financepay.provider";

    /**
     * Null until onCreate has run; getInstanceContext returns this field.
     */
    public static Context context;

    /**
     * 蓝牙扫描状态：1 扫描中，0 已识别到站点，-1 关闭
     */
    private static int bleState = -1;

    /**
     * Keeps the order in which activities were added; access is not synchronised.
     */
    private List<Activity> activityList = new LinkedList<>();

    @Override
    public void onCreate() {
        // The parent's setup runs before anything configured here.
        super.onCreate();
        context = getApplicationContext();
        // The label shown for the app is the name passed to the update client.
        String appName = getPackageManager().getApplicationLabel(getApplicationInfo()).toString();
        UpdateConfig.init(this, AUTHORITY, appName);
        BuglyConfig.init(this, AppUtils.getAppVersionName(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume is tracked; nothing in these callbacks clears the current activity
                // on pause or destroy.
                BaseActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getInstanceContext() {
        return context;
    }

    public static int getBleState() {
        return bleState;
    }

    /**
     * Any int is stored as given; the values used are those listed on the field.
     */
    public static void setBleState(int state) {
        bleState = state;
    }

    /**
     * 添加Activity到容器中
     */
    public void addActivity_(Activity activity) {
        // Adding the same activity twice leaves a single entry.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 从容器中移除Activity
     */
    public void removeActivity_(Activity activity) {
        // Removing an activity that is not in the list does nothing.
        activityList.remove(activity);
    }

    /**
     * 结束容器中所有的Activity
     */
    public void removeALLActivity_() {
        // Iterates over a copy, so the list can be changed while the activities finish without a
        // ConcurrentModificationException.
        for (Activity activity : new LinkedList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
