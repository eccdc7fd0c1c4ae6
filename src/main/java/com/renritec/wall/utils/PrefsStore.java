/*
 * Lazy singleton over one private SharedPreferences file, opened with the context that ArgChecks
 * supplies, offering boolean and string reads and string writes. The preferences handle is static
 * and is reassigned each time the constructor runs.
 */
package com.renritec.wall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class PrefsStore {

    public static volatile PrefsStore instance;

    //为true时用apply异步写入，否则用commit同步写入
    public boolean useApply = false;

   public static SharedPreferences preferences;

    public PrefsStore() {
        preferences = ArgChecks.getContext().getSharedPreferences("jhl_config_table", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance() {
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null || preferences == null) {
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getString(@NonNull String key) {
        // A missing key yields null, which AppConfig treats as empty and retries on the next get.
        return preferences.getString(key, null);
    }

    public void putString(@NonNull String key, String value) {
        // useApply starts false, so writes use commit by default and block until the value is
        // stored.
        if (useApply) {
            preferences.edit().putString(key, value).apply();
        } else {
            preferences.edit().putString(key, value).commit();
        }
    }
}
