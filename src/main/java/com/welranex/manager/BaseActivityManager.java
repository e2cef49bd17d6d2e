/*
 * Holds one shared reference to the current Activity through a weak reference, so callers can look
 * up the current screen without keeping a finished Activity in memory.
 */
package com.welranex.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class BaseActivityManager {
	// 单例模式
	private static BaseActivityManager sInstance = new BaseActivityManager();
	// 对象弱引用
	private WeakReference<Activity> sCurrentActivityWeakRef;

	private BaseActivityManager() {
	}

	public static BaseActivityManager getInstance() {
		return sInstance;
	}

	/** 获取当前Activity（Activity弱引用） */
	public Activity getCurrentActivity() {
		Activity currentActivity = null;
		// Returns null when nothing has been set yet or when the Activity has already been
		// garbage-collected.
		if (sCurrentActivityWeakRef != null) {
			currentActivity = sCurrentActivityWeakRef.get();
		}
		return currentActivity;
	}

	/** 设置当前Activity（Activity弱引用） */
	public void setCurrentActivity(Activity activity) {
		// A new reference is made only when the Activity differs from the held one; activity must
		// be non-null because equals is called on it.
		if (sCurrentActivityWeakRef == null || !activity.equals(sCurrentActivityWeakRef.get())) {
			sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
		}
	}
}
