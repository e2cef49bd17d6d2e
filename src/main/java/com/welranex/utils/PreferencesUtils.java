package com.welranex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store for the signed-in user (uCode, tokenId, balance ...). getInstance(ctx)
 * and getInstance(ctx, shareName) hand back the same store. clearAll() empties it on logout.
 */
public class PreferencesUtils {

    public static String shareName = "jsonbao_user";

    private static PreferencesUtils instance;

    private Context appContext;
    private SharedPreferences preferences;

    public PreferencesUtils(Context context) {
        this(context, shareName);
    }

    private PreferencesUtils(Context context, String name) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        return getInstance(context, shareName);
    }

    /**
     * 同一个应用共用一个实例；换了应用（如新的进程或测试）时重新创建
     */
    public static PreferencesUtils getInstance(Context context, String name) {
        if (instance == null || (context != null && instance.appContext != context.getApplicationContext())) {
            instance = new PreferencesUtils(context, name);
        }
        return instance;
    }

    /**
     * 读取字符串，没有时返回""
     */
    public String get(String key) {
        return preferences.getString(key, "");
    }

    public boolean get(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void clearAll() {
        preferences.edit().clear().apply();
    }

    /**
     * 释放单例，下次getInstance重新创建
     */
    public void realease() {
        instance = null;
    }
}
