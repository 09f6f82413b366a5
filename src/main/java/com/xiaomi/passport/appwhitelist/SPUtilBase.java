package com.xiaomi.passport.appwhitelist;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences of the app white list, in the context GlobalSetting holds.
 */
class SPUtilBase {
    private static final String SP_NAME = "passport_app_white_list";

    private SharedPreferences getSharedPreferences() {
        return GlobalSetting.getGlobalContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    void saveLong(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    long getLong(String key, long defValue) {
        return getSharedPreferences().getLong(key, defValue);
    }

    void saveString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key is not set.
     */
    String getString(String key) {
        return getSharedPreferences().getString(key, null);
    }
}
