package com.pelvonor.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed reads from the app's "share_data" preferences: the type of the default value picks the
 * getter, and the default is returned when the key is missing.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "share_data";

    private final SharedPreferences mPreferences;

    public SharedPreferencesUtil(Context context) {
        mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public Object getSharedPreference(String key, Object defaultObject) {
        if (defaultObject instanceof String) {
            return mPreferences.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return mPreferences.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return mPreferences.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return mPreferences.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return mPreferences.getLong(key, (Long) defaultObject);
        }
        Object value = mPreferences.getAll().get(key);
        return value != null ? value : defaultObject;
    }
}
