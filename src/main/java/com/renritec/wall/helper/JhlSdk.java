/*
 * Validates the application and credentials, keeps the application for later getContext calls, and
 * sets up ArgChecks and the FileDownloader library before recording the credentials in AppConfig.
 * setDebugMode switches logging for both the downloader and LogUtils.
 */
package com.renritec.wall.helper;

import android.app.Application;
import android.content.Context;

import com.renritec.wall.utils.AppConfig;
import com.renritec.wall.utils.ArgChecks;
import com.renritec.wall.utils.LogUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

public class JhlSdk {
    public static Application application;
    public static boolean initialized;

    public static void init(Application application, String appId, String appSecret) {
        ArgChecks.checkNotNull(application, "application is null, please check.");
        ArgChecks.checkNotEmpty(appId, "appId is empty, please check.");
        ArgChecks.checkNotEmpty(appSecret, "appSecret is empty, please check.");
        JhlSdk.application = application;
        ArgChecks.init(application);
        // The application is non-null here, so the ArgChecks.getContext fallback in initDownloader
        // is not used on this path.
        initDownloader(application);
        AppConfig.setAppId(appId);
        AppConfig.setAppSecret(appSecret);
    }

    public static void setDebugMode(boolean isDebug) {
        // Only sets static flags, so it works before or after init.
        com.liulishuo.filedownloader.util.FileDownloadLog.NEED_LOG = isDebug;
        LogUtils.setEnabled(isDebug);
    }

    /**
     * A null context falls back to ArgChecks.getContext(). Repeat calls do nothing unless
     * FileDownloadHelper.getAppContext() returns null, which resets initialized.
     */
    public static void initDownloader(Context context) {
        if (context == null) {
            context = ArgChecks.getContext();
        }
        // the downloader lost its context, so set it up again
        if (FileDownloadHelper.getAppContext() == null) {
            initialized = false;
        }
        if (initialized) {
            return;
        }
        // initialized is set only after setup returns, so if setup throws, the next call tries
        // again.
        FileDownloader.setup(context);
        initialized = true;
    }

    /**
     * Returns null until init has stored the application.
     */
    public static Application getContext() {
        return application;
    }
}
