/*
 * Static helpers shared by the SDK. The download helpers rebuild the same save path and id as
 * DownFileService (app dir + generated name + ".apk"), so they address the task it started. The
 * rest cover API-level checks, the storage directory, device identifier lookup, installing and
 * launching apps, opening settings, browser and image picker, permission checks, confirm dialogs
 * and posting to the main thread. Methods that take no Context get one from
 * ArgChecks.getContext(), which JhlProvider sets up at startup, so they depend on that having run
 * first.
 */
package com.renritec.wall.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.lang.reflect.Method;

public class AppUtils {
    public enum NetState {
        NET_NO, // 没有网络
        NET_2G, // 2g
        NET_3G, // 3g
        NET_4G, // 4g
        NET_WIFI, // wifi
        NET_UNKNOWN, // 未知
        NET_MOBILE
    }

    /**
     * Created by runOnMainThread on first use and reused by every later post.
     */
    public static Handler mainHandler;

    /**
     * 是否 Android 6.0 <= 系统版本 <= Android 9
     */
    public static boolean isMarshmallowToPie() {
        // The upper bound 29 is Q, so the range is M (23) through P (28) inclusive.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < 29;
    }

    /**
     * The id and path are derived exactly as in DownFileService, so clear acts on the task that
     * the service started for this URL.
     */
    public static void cancelDownload(String downloadUrl) {
        if (ArgChecks.isValid(downloadUrl)) {
            String downloadDir = getAppDir(ArgChecks.getContext());
            String fileName = FileDownloadUtils.generateFileName(downloadUrl);
            String savePath = downloadDir + File.separator + fileName + ".apk";
            int downId = FileDownloadUtils.generateId(downloadUrl, savePath);
            FileDownloader.getImpl().clear(downId, savePath);
        }
    }

    /**
     * 获取当前下载状态
     */
    public static int getDownloadState(String downloadUrl) {
        // Return codes: 0 means no task, invalid URL or no service connection; 1 means running; 2
        // means completed; -1 means paused; -2 means warn; -3 means error.
        if (!ArgChecks.isValid(downloadUrl)) return 0;
        String downloadDir = AppUtils.getAppDir(ArgChecks.getContext());
        String fileName = FileDownloadUtils.generateFileName(downloadUrl);
        String savePath = downloadDir + File.separator + fileName + ".apk";
        int downId = FileDownloadUtils.generateId(downloadUrl, savePath);
        // With the downloader service disconnected, this reports 0, the same as having no task, so
        // callers cannot tell the two apart.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            return 0;
        }
        byte status = FileDownloader.getImpl().getStatus(downId, savePath);
        switch (status) {
            case FileDownloadStatus.pending:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
            case FileDownloadStatus.retry:
            case FileDownloadStatus.started:
            case FileDownloadStatus.toLaunchPool:
            case FileDownloadStatus.toFileDownloadService:
                return 1;
            case FileDownloadStatus.completed:
            case FileDownloadStatus.blockComplete:
                return 2;
            case FileDownloadStatus.warn:
                return -2;
            case FileDownloadStatus.paused:
                return -1;
            case FileDownloadStatus.error:
                return -3;
            default:// 不在下载状态
                return 0;
        }
    }

    public static boolean isDevelopmentEnabled() {
        return isDevelopmentSettingsEnabled(ArgChecks.getContext());
    }

    /**
     * A missing setting reads as 0, which gives false.
     */
    public static boolean isDevelopmentSettingsEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0;
    }


    /**
     * 获得下载文件存放目录
     */
    public static String getAppDir(Context context) {
        // The same "jhl" directory is used for saving downloads and for looking up their state, so
        // every caller must go through this method.
        return getExternalDir(context, "jhl");
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        // The TelephonyManager calls are tried in order, and every exception, including a missing
        // permission, is swallowed. The result can therefore be null.
        String deviceId = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                deviceId = telephonyManager.getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        deviceId = telephonyManager.getImei(0);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        deviceId = telephonyManager.getDeviceId(0);
                    }
                }
            } catch (Exception e) {
            }
            //防止手机有两个卡槽的情况，部分手机会获取不到
            if (TextUtils.isEmpty(deviceId)) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        deviceId = telephonyManager.getImei(0);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        deviceId = telephonyManager.getDeviceId(0);
                        if (TextUtils.isEmpty(deviceId)) {
                            deviceId = telephonyManager.getDeviceId(1);
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (TextUtils.isEmpty(deviceId)) {
                            deviceId = telephonyManager.getImei(1);
                        }
                        if (TextUtils.isEmpty(deviceId)) {
                            deviceId = telephonyManager.getMeid();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        // The system-property fallback reads both values. When both are present, meid wins because
        // it is assigned last. For a comma list "a,b", the second entry b is taken.
        if (TextUtils.isEmpty(deviceId)) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method method = c.getMethod("get", String.class, String.class);
                String gsm = (String) (method.invoke(null, "ril.gsm.imei", ""));
                String meid = (String) (method.invoke(null, "ril.cdma.meid", ""));
                if (!TextUtils.isEmpty(gsm)) {
                    //有多个IMEI时取第二个
                    String[] imeiArray = gsm.split(",");
                    deviceId = imeiArray[0];
                    if (imeiArray.length > 1)
                        deviceId = imeiArray[1];
                }
                if (!TextUtils.isEmpty(meid)) {
                    deviceId = meid;
                }
            } catch (Exception e) {
            }
        }
        return deviceId;
    }


    public static String getExternalDir(Context context, String file) {
        // On Q and above this uses the app-specific external files directory, which is under
        // scoped storage. Below Q it uses a folder in the shared external storage root.
        if (isAndroidQ()) {
            return context.getApplicationContext().getExternalFilesDir(file).getAbsolutePath();
        } else {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + file;
        }
    }

    public static Activity getActivity(@NonNull View view) {
        Context context = view.getContext();
        // The loop follows the ContextWrapper chain until it reaches an Activity. It throws when
        // the chain ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("View " + view + " is not attached to an Activity");
    }


    /**
     * Native Check App Permission
     * >= Build.VERSION_CODES.O
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean canInstallPackages(Context context) {
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 安装apk文件
     */
    public static void installApk(Context context, File file) {
        // A null or missing file does nothing, with no feedback to the caller.
        boolean fileExists = (file != null) && file.exists();
        if (fileExists) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            ApplicationInfo info = context.getApplicationInfo();
            int targetSdkVersion = info.targetSdkVersion;
            // When both the device and the target SDK are N or above, a FileProvider content URI
            // is used, with a read grant for the installer. The authority
            // "<package>.JhlFileProvider" must match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && targetSdkVersion >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".JhlFileProvider", file);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                uri = Uri.parse("file://" + file.toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * 判断app是否安装
     *
     * @param context     context
     * @param packageName 包名
     * @return boolean
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 request no extra info. The only outcome that matters is whether
            // NameNotFoundException is thrown.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }


    public static boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isAndroidR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }


    /**
     * 当前是否处于主线程
     *
     * @return boolean
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }


    /**
     * 去设置打开安装应用权限
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void openUnknownSourcesSettings(Activity context) {
        // This opens the per-app "install unknown apps" permission screen for this package.
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        context.startActivity(intent);
    }

    /**
     * 去APP详情页
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a non-Activity context start the screen. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }


    /**
     * 用浏览器打开链接
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);

        // Checking resolveActivity first keeps startActivity from being called with no handler,
        // which would throw. A toast is shown instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context, "没有匹配的程序", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isPermissionDenied(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    public static boolean anyPermissionDenied(Context context, String... permissions) {
        // Returns true at the first denied permission. An empty argument list returns false.
        for (String permission : permissions) {
            if (isPermissionDenied(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 选择图片
     */
    public static void pickImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The picked image comes back in the activity's onActivityResult under the given
        // requestCode.
        activity.startActivityForResult(
                Intent.createChooser(intent, "图片选择器"), requestCode);
    }

    /**
     * 暂停下载
     *
     * @param downloadUrl download URL
     */
    public static void pauseDownload(String downloadUrl) {
        // This pauses only a task started from the same URL, because the id depends on both the
        // URL and the derived path.
        if (ArgChecks.isValid(downloadUrl)) {
            String downloadDir = AppUtils.getAppDir(ArgChecks.getContext());
            String fileName = FileDownloadUtils.generateFileName(downloadUrl);
            String savePath = downloadDir + File.separator + fileName + ".apk";
            int downId = FileDownloadUtils.generateId(downloadUrl, savePath);
            FileDownloader.getImpl().pause(downId);
        }
    }


    public static void runOnMainThread(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        // The runnable runs later on the main thread, even when called from the main thread.
        mainHandler.post(runnable);
    }

    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", okListener);
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    /**
     * 启动Activity
     *
     * @param packageName 包名
     */
    public static void launchApp(Context context, String packageName) {
        // Returns silently for an empty name or a package that is not installed. The toast is
        // shown only when the package exists but has no launch intent.
        if (TextUtils.isEmpty(packageName)) return;

        PackageManager packageManager = context.getPackageManager();
        //得到该应用的PackageInfo
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) return;
        Intent resolveIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (resolveIntent != null) {
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(resolveIntent);
        } else {
            Toast.makeText(context, "手机还未安装该应用", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 获取是否开启了调试模式
     */
    public static boolean isAdbEnabled() {
        return isAdbEnabledFor(ArgChecks.getContext());
    }


    /**
     * 是否开起来调试模式
     *
     * @param context context
     * @return boolean
     */
    public static boolean isAdbEnabledFor(Context context) {
        if (context == null) {
            return false;
        }
        // The same pattern as the development-settings check, but it reads ADB_ENABLED.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) > 0;
    }

}
