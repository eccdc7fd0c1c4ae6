/*
 * Runs APK downloads on the IntentService worker thread. startDownload packs a package name and
 * URL into an intent, onHandleIntent checks both extras and calls download, and download works out
 * the save path and task id from the URL, checks any task already known to FileDownloader for that
 * id, then starts a new task. Every download event goes to the single static listener, tagged with
 * the package name. The first intent handled in the process also starts a one-time removal of old
 * APKs. The save-path formula here must match the one in AppUtils, so that its state, pause and
 * cancel helpers refer to the same task.
 */
package com.renritec.wall.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renritec.wall.helper.JhlSdk;
import com.renritec.wall.utils.AppUtils;
import com.renritec.wall.utils.ArgChecks;
import com.renritec.wall.utils.LogUtils;
import com.renritec.wall.utils.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * @Description 文件下载Service
 */
public class DownFileService extends IntentService {
    /**
     * Static, so a caller can register it before the service exists. One listener receives the
     * events of every download, and each callback checks it for null before use.
     */
    public static DownloadListener listener;
    /**
     * Last whole percentage recorded for the current task. It is reset to 0 before each new task
     * and again in pending.
     */
    public int lastProgress = 0;

    public BaseDownloadTask downloadTask;
    public String downloadDir;
    /**
     * Static, so it outlives each service instance and stays set until the process dies. This
     * keeps deleteOldApks to one run per process.
     */
    public static boolean cleanedUp;
    public NotificationManager notificationManager;

    public DownFileService() {
        super("DownLoadService");
    }

    /**
     * 全局静态方法：方便启动任务
     *
     * @param context     context
     * @param pkgName     包名
     * @param downloadUrl down URL
     */
    public static void startDownload(Context context, String pkgName, String downloadUrl) {
        // The action string and the extra keys must match the ones onHandleIntent checks, or the
        // intent is silently ignored.
        Intent intent = new Intent(context, DownFileService.class);
        intent.setAction("com.xianwan.action.DOWNLOAD");
        intent.putExtra("package_name", pkgName);
        intent.putExtra("download_name", downloadUrl);
        context.startService(intent);
    }

    public interface DownloadListener {
        void progress(String tag, int progress);

        void paused(String tag);

        void completed(BaseDownloadTask task);

        void error(String tag, Throwable e);
    }

    /**
     * Called on the worker thread. FileDownloader performs the transfer itself, so this returns as
     * soon as the task is started, or earlier when the same file is already downloading.
     */
    public final void download(String pkgName, String downloadUrl) {
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        downloadDir = AppUtils.getAppDir(getApplicationContext());
        // The directory is created before it becomes the default save root, so the first task has
        // somewhere to write.
        File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        JhlSdk.initDownloader(getApplicationContext());
        FileDownloadUtils.setDefaultSaveRootPath(downloadDir);
        // The path is <app dir>/<name generated from URL>.apk, and the id is derived from URL plus
        // path. The same URL therefore always maps to the same id, which is how an existing task
        // is found below.
        String fileName = FileDownloadUtils.generateFileName(downloadUrl);
        String savePath = downloadDir + File.separator + fileName + ".apk";
        int downId = FileDownloadUtils.generateId(downloadUrl, savePath);
        // Status is read only while the downloader service is connected. Otherwise control falls
        // straight through to creating a new task.
        if (FileDownloader.getImpl().isServiceConnected()) {
            byte status = FileDownloader.getImpl().getStatus(downId, savePath);
            switch (status) {
                // A warn status has its old task paused and cleared, so the task created below
                // starts from nothing.
                case FileDownloadStatus.warn:
                    LogUtils.logVerbose("DownFileService", "Download is warning " + downloadUrl);
                    FileDownloader.getImpl().pause(downId);
                    FileDownloader.getImpl().clear(downId, savePath);
                    break;
                // For a completed file, the file is deleted when daysBetween its last-modified
                // time and now is 1 or more. In either case control continues and a new task is
                // created.
                case FileDownloadStatus.completed:
                    File file = new File(savePath);
                    if (file.exists() && file.isFile()) {// 已经存在
                        long time = file.lastModified();
                        LogUtils.logVerbose("DownFileService", "File lastModified:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(time));
                        if (ArgChecks.daysBetween(time, System.currentTimeMillis()) >= 1) {
                            LogUtils.logVerbose("DownFileService", "apk文件下载时间超过一天 进行删除操作");
                            file.delete();
                        }
                    }
                    break;
                // Returning here keeps a second task from starting for an id that is already
                // transferring.
                case FileDownloadStatus.progress:
                    LogUtils.logVerbose("DownFileService", "Download is  progress " + downloadUrl);
                    return;
                default:// 不在下载状态新起一个下载
                    break;
            }
        }
        lastProgress = 0;
        downloadTask = FileDownloader.getImpl().create(downloadUrl);
        // The package-name tag is what every callback hands to the listener through
        // getTag().toString(). The other settings allow up to 200 progress callbacks, a 400 ms
        // speed-update interval and 2 automatic retries.
        downloadTask.setPath(savePath)
                .setTag(pkgName)//用于文件下载以及应用安装事件的回调处理
                .setCallbackProgressTimes(200)
                .setMinIntervalUpdateSpeed(400)
                .setAutoRetryTimes(2)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtils.logVerbose("DownFileService", "pending: " + task.getUrl() + "\n soFarBytes->" + soFarBytes + "\n totalBytes" + totalBytes);
                        lastProgress = 0;
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtils.logVerbose("DownFileService", "progress: ->soFarBytes->" + soFarBytes + " totalBytes->" + totalBytes);
                        if (task != null) {
                            // Example: 512000 of 1024000 bytes gives 50. lastProgress only moves
                            // when the value has risen by at least one point, but the listener
                            // receives currentProgress on every callback.
                            int currentProgress = (int) (soFarBytes * 100.0 / totalBytes);
                            if (currentProgress - lastProgress >= 1) {
                                lastProgress = currentProgress;
                            }
                            if (listener != null) {
                                listener.progress(task.getTag().toString(), currentProgress);
                            }
                        }
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtils.logVerbose("DownFileService", "paused: " + task.getUrl() + "\n soFarBytes->" + soFarBytes + "\n totalBytes" + totalBytes);
                        if (listener != null) {
                            listener.paused(task.getTag().toString());
                        }
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        LogUtils.logVerbose("DownFileService", "completed: ");
                        if (task != null) {
                            if (listener != null) {
                                listener.completed(task);
                            }
                        }
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        // The file at the target path is deleted before the error is reported, so
                        // no partial APK stays behind for a later status check or install.
                        if (task != null) {
                            LogUtils.logDebug("DownFileService", "error: " + task.getUrl() + "\n Throwable->" + e);
                            String path = task.getTargetFilePath();
                            if (!TextUtils.isEmpty(path)) {//下载错误则删除文件
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            if (listener != null) {
                                listener.error(task.getTag().toString(), e);
                            }
                        }
                    }

                    // Warnings are only logged and never reach the listener.
                    @Override
                    public void warn(BaseDownloadTask task) {
                        LogUtils.logVerbose("DownFileService", "warn: " + task.getUrl());
                    }
                }).start();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // IntentService delivers intents here one at a time on its worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.xianwan.action.DOWNLOAD".equals(action)) {
                String pkg = intent.getStringExtra("package_name");
                String downloadUrl = intent.getStringExtra("download_name");
                // Both extras must be non-empty. If either is missing, only a toast is shown and
                // no task is created.
                if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(downloadUrl)) {
                    this.download(pkg, downloadUrl);
                } else {
                    ToastUtils.showToast(getApplicationContext(), "下载地址出错");
                }
                // The cleanup runs after the download attempt, whether or not the extras were
                // valid.
                if (!cleanedUp) {
                    cleanedUp = true;
                    ArgChecks.deleteOldApks(getApplicationContext());
                }
            }
        }
    }

}
