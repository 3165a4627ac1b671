/*
 * Wraps one private SharedPreferences file in a process-wide singleton with typed get and save
 * calls; each save is its own edit, committed synchronously.
 */
package com.mellarel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的偏好设置，全部存在一个SharedPreferences文件里。
 */
public class PreferencesManager {
    private static final String PREFERENCES_NAME = "yota_preferences";

    private static PreferencesManager instance;

    private Context mContext;
    private SharedPreferences mPreferences;

    private PreferencesManager(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 同一个应用context共用一个实例；应用重新创建（context变了）时换新的。
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        // Only the application context is kept, so the instance never holds an Activity; a
        // different application context replaces the instance.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.mContext != appContext) {
            instance = new PreferencesManager(appContext);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        // commit() writes to disk before returning, and its success result is ignored; the get
        // calls return defValue when the key is absent.
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void saveLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }
}
