package com.sytator.cemanager.repository.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the logged-in state (USER_CODE, ROLE, PARK_CODE, MANAGER_NAME ...), kept in
 * one SharedPreferences file of the application.
 */
public class SPManager {

    private static final String SP_NAME = "cemanager";

    private static SPManager _instance;

    private final Context _appContext;
    private final SharedPreferences _sp;

    private SPManager(Context appContext) {
        _appContext = appContext;
        _sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application; a new application (as in a fresh test run) gets a new one.
     */
    public static synchronized SPManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (_instance == null || _instance._appContext != appContext) {
            _instance = new SPManager(appContext);
        }
        return _instance;
    }

    public void putString(String key, String value) {
        _sp.edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a key never written or removed.
     */
    public String getString(String key) {
        return _sp.getString(key, "");
    }

    public void remove(String key) {
        _sp.edit().remove(key).apply();
    }
}
