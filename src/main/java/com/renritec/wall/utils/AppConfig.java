/*
 * Reads and writes app settings, caching each one in AppConstants static fields and persisting it
 * through PrefsStore. The id and secret getters read storage only while the cached field is empty.
 * The setters update the cache and storage together, so later getters return the new value without
 * a read.
 */
package com.renritec.wall.utils;

import android.text.TextUtils;

import com.renritec.wall.constants.AppConstants;

/**
 * 应用常见配置项读写
 */
public class AppConfig {

    /**
     * 加载深色标题栏设置
     *
     * @return 读取到的设置值
     */
    public static boolean loadDarkActionBar() {
        // Reads storage on every call, giving false when the key is absent, and overwrites the
        // cached flag.
        AppConstants.darkActionBar = PrefsStore.getInstance().getBoolean("dark_action_bar", false);
        return AppConstants.darkActionBar;
    }

    public static String getAppId() {
        if (TextUtils.isEmpty(AppConstants.appId)) {
            AppConstants.appId = PrefsStore.getInstance().getString("app_id");
        }
        return AppConstants.appId;
    }

    public static String getAppSecret() {
        if (TextUtils.isEmpty(AppConstants.appSecret)) {
            AppConstants.appSecret = PrefsStore.getInstance().getString("app_secret");
        }
        return AppConstants.appSecret;
    }

    public static void setAppId(String id) {
        AppConstants.appId = id;
        PrefsStore.getInstance().putString("app_id", id);
    }

    public static void setAppSecret(String secret) {
        AppConstants.appSecret = secret;
        PrefsStore.getInstance().putString("app_secret", secret);
    }
}
