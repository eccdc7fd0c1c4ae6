/*
 * Static argument checks that throw NullPointerException or IllegalArgumentException, plus a
 * global holder for the Application, which getContext returns only after init has stored it. Also
 * holds URL checks, whole-day arithmetic, and removal of stale apk files from the app directory.
 */
package com.renritec.wall.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.File;

/**
 * 参数校验，并持有全局上下文
 */
public class ArgChecks {

    /**
     * Public and mutable, so tests can null it to mimic a process that has not run init.
     */
    public static Application application;

    public static void init(Application application) {
        ArgChecks.application = application;
    }

    public static Context getContext() {
        return application;
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkNotEmpty(String string, String message) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    /**
     * 是否为 http 或 https 链接
     */
    public static boolean isValidUrl(String url) {
        // True only for http or https URLs; null or empty gives false.
        return URLUtil.isNetworkUrl(url);
    }

    public static boolean isValid(String url) {
        return !TextUtils.isEmpty(url);
    }

    /**
     * 两个毫秒时间之间相隔的整天数
     */
    public static int daysBetween(long time1, long time2) {
        // Truncating division happens before abs, so argument order does not matter. For example,
        // 36 hours apart gives 1 and 23 hours apart gives 0.
        return (int) Math.abs((time2 - time1) / (24L * 60 * 60 * 1000));
    }

    /**
     * 删除下载目录中超过一天的apk文件
     */
    public static void deleteOldApks(Context context) {
        File[] files = new File(AppUtils.getAppDir(context)).listFiles();
        // listFiles returns null when the directory is missing or unreadable; nothing is deleted
        // then.
        if (files == null) return;
        long now = System.currentTimeMillis();
        for (File file : files) {
            // Only regular files ending in .apk that are at least one whole day old; the result of
            // delete is not checked.
            if (file.isFile() && file.getName().endsWith(".apk") && daysBetween(file.lastModified(), now) >= 1) {
                LogUtils.logVerbose("ArgChecks", "delete: " + file);
                file.delete();
            }
        }
    }
}
