package com.welranex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Store for what outlives a logout (mobile, regId, first_run, downloadId ...): a file of its own,
 * which PreferencesUtils.clearAll() does not touch.
 */
public class UesrPreferencesUtil {

    private static final String NAME = "jsonbao_device";

    private static UesrPreferencesUtil instance;

    private Context appContext;
    private SharedPreferences preferences;

    public UesrPreferencesUtil(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 同一个应用共用一个实例；换了应用（如新的进程或测试）时重新创建
     */
    public static UesrPreferencesUtil getInstance(Context context) {
        if (instance == null || (context != null && instance.appContext != context.getApplicationContext())) {
            instance = new UesrPreferencesUtil(context);
        }
        return instance;
    }

    /**
     * 读取字符串，没有时返回""
     */
    public String get(String key) {
        return preferences.getString(key, "");
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * 释放单例，下次getInstance重新创建
     */
    public void realease() {
        instance = null;
    }
}
