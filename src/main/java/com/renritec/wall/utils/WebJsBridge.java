/*
 * Exposes native methods to JavaScript in a WebView page and, as the download listener, reports
 * back by loading javascript: URLs that call the page's setProgress and CheckInstall_Return
 * functions. The WebView and Activity are held weakly, and every call checks them for null first.
 * Progress, pause and error callbacks are ignored unless their package matches the packageName
 * last set by CheckInstall or downloadAPP. Constructing a bridge registers it as the single static
 * DownFileService listener, and release clears that slot.
 */
package com.renritec.wall.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.renritec.wall.constants.AppConstants;
import com.renritec.wall.service.DownFileService;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * H5页面JS调用类
 */

public class WebJsBridge implements DownFileService.DownloadListener {

    public WeakReference<WebView> webView;
    public WeakReference<Activity> activity;
    /**
     * Package the page is tracking, set by CheckInstall and downloadAPP but not by InstallAPP, and
     * compared with the package names in listener callbacks.
     */
    public String packageName;

    public WebJsBridge(WebView webView, Activity activity) {
        this.webView = new WeakReference<>(webView);
        this.activity = new WeakReference<>(activity);
        // The listener slot is one static field, so the most recently built bridge receives all
        // download events until release sets it back to null.
        DownFileService.listener = this;
    }

    public final WebView getWebView() {
        if (webView != null) {
            return webView.get();
        }
        return null;
    }

    private Activity getActivity() {
        if (activity != null) {
            return activity.get();
        }
        return null;
    }

    /**
     * Returns the activity as the context, so it is null whenever the activity has been collected
     * or released.
     */
    private Context getContext() {
        if (activity != null) {
            return activity.get();
        }
        return null;
    }

    @JavascriptInterface
    public void OpenAPP(String packageName) {
        LogUtils.logVerbose("AndroidInterface", "OpenAPP" + packageName);
        if (getContext() == null) return;
        AppUtils.launchApp(getContext(), packageName);
    }

    @JavascriptInterface
    public void InstallAPP(String url) {
        LogUtils.logVerbose("AndroidInterface", "InstallAPP" + url);
        if (getContext() == null) return;
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(getContext(), "下载地址出错");
            return;
        }
        // When isMarshmallowToPie holds and any storage permission is denied, the download is not
        // started; the dialog offers the app settings instead.
        if (AppUtils.isMarshmallowToPie()
                && AppUtils.anyPermissionDenied(getContext(), AppConstants.storagePermissions)) {
            showStoragePermissionDialog();
            return;
        }
        // Passes the packageName field rather than a parameter, so the download is labelled with
        // whatever package was last tracked, or null if none was.
        DownFileService.startDownload(getContext(), packageName, url);
    }

    @JavascriptInterface
    public void CheckInstall(String packageName) {
        LogUtils.logVerbose("AndroidInterface", "CheckInstall" + packageName);
        // Stored before the check so that later progress callbacks for this package reach the
        // page.
        this.packageName = packageName;
        // JavaScript interface calls arrive off the main thread, but WebView.loadUrl must run on
        // it, so the check and the reply are posted; the page receives CheckInstall_Return(1) when
        // the app is installed and CheckInstall_Return(0) otherwise.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) return;
                boolean result = AppUtils.isAppInstalled(getContext(), packageName);
                if (getWebView() != null) {
                    String ret = "javascript:CheckInstall_Return(" + (result ? "1)" : "0)");
                    getWebView().loadUrl(ret);
                }
            }
        });
    }

    @JavascriptInterface
    public boolean CheckInstallSync(String packageName) {
        // Synchronous variant returning straight to JavaScript; an empty name or a released
        // activity yields false rather than an error.
        if (TextUtils.isEmpty(packageName) || getContext() == null) return false;
        return AppUtils.isAppInstalled(getContext(), packageName);
    }

    @JavascriptInterface
    public void close() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                getActivity().finish();
            }
        });
    }

    @JavascriptInterface
    public void Browser(String url) {
        LogUtils.logVerbose("AndroidInterface", "Browser" + url);
        if (getContext() == null) return;
        AppUtils.openUrl(getContext(), url);
    }


    @JavascriptInterface
    public void downloadAPP(String packageName, String url) {
        LogUtils.logVerbose("AndroidInterface", "downloadAPP:packageName = " + packageName + " url：" + url);
        if (getContext() == null) return;
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(getContext(), "下载地址出错");
            return;
        }
        if (AppUtils.isMarshmallowToPie()
                && AppUtils.anyPermissionDenied(getContext(), AppConstants.storagePermissions)) {
            showStoragePermissionDialog();
            return;
        }
        // Set only after validation succeeds, so a rejected request keeps the previously tracked
        // package.
        this.packageName = packageName;
        DownFileService.startDownload(getContext(), packageName, url);
    }

    @JavascriptInterface
    public void pauseDownLoad(String packageName, String url) {
        AppUtils.pauseDownload(url);
    }


    @JavascriptInterface
    public boolean isDownloading(String packageName, String url) {
        // True only for download state 1; checkDownload returns the raw state so the page can
        // interpret the other values.
        return AppUtils.getDownloadState(url) == 1;
    }


    @JavascriptInterface
    public int checkDownload(String packageName, String url) {
        return AppUtils.getDownloadState(url);
    }

    @JavascriptInterface
    public void restartDownLoad(String packageName, String url) {
        // Restarting is the same as a fresh downloadAPP call, including its checks, and it
        // retargets the tracked package.
        downloadAPP(packageName, url);
    }

    @JavascriptInterface
    public void cancelDownLoad(String packageName, String url) {
        AppUtils.cancelDownload(url);
    }


    public final void showStoragePermissionDialog() {
        if (getContext() == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("你还未获取存储权限哦，现在去获取？");
        builder.setPositiveButton(
                "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openAppSettings(getContext());
                    }
                });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Clearing the weak references turns every later bridge call into a no-op. The static listener
     * is set to null whichever bridge it currently holds, so download events stop for all bridges.
     */
    public void release() {
        if (webView != null) webView.clear();
        if (activity != null) activity.clear();
        DownFileService.listener = null;
    }

    @JavascriptInterface
    public void goBack() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getWebView() == null) return;
                // With no page history left, the WebView's context is cast to Activity and
                // finished; the cast throws if that context is some other kind.
                if (getWebView().canGoBack())
                    getWebView().goBack();
                else ((Activity) getWebView().getContext()).finish();
            }
        });
    }

    @JavascriptInterface
    public boolean isRoot() {
        return RootChecker.getInstance().isRooted();
    }

    @JavascriptInterface
    public boolean isXposedExist() {
        return RootChecker.getInstance().isXposedInstalled();
    }

    @JavascriptInterface
    public boolean isEmulator(int condition, boolean reset) {
        // With reset true, the cached emulator field is returned and condition is ignored;
        // otherwise checkEmulator runs with condition.
        return reset ? DeviceInfo.getInstance().emulator : DeviceInfo.getInstance().checkEmulator(condition);
    }

    @JavascriptInterface
    public boolean isDevelopEnable() {
        return AppUtils.isDevelopmentEnabled();
    }

    @JavascriptInterface
    public boolean isUSBEnable() {
        return AppUtils.isAdbEnabled();
    }

    @JavascriptInterface
    public String getHardware() {
        return DeviceInfo.getInstance().getHardware();
    }


    @JavascriptInterface
    public boolean isSDK() {
        return true;
    }

    @JavascriptInterface
    public boolean useUsbCharging() {
        return RootChecker.getInstance().isUsbChargingEnabled();
    }

    @Override
    public void progress(final String packName, final int progress) {
        LogUtils.logInfo("AndroidInterface", "progress: ->" + progress + "packName->" + packName);
        // Events for other packages are dropped, and values outside 1 to 100, including 0, are not
        // forwarded, so the page sees progress only from the first percent.
        if (!TextUtils.equals(this.packageName, packName)) {
            return;
        }
        if (progress > 0 && progress <= 100) {
            AppUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    WebView webView = getWebView();
                    if (webView == null) return;
                    // For package a.b at 42 percent this loads javascript:setProgress('a.b',42).
                    String ret = "javascript:setProgress('" + packName + "'," + progress + ")";
                    webView.loadUrl(ret);
                }
            });
        }
    }

    @Override
    public void paused(final String packName) {
        LogUtils.logInfo("AndroidInterface", "onPaused:");
        if (!TextUtils.equals(this.packageName, packName)) {
            return;
        }
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView();
                if (webView != null) {
                    // A progress of -1 tells the page the download stopped; both paused and error
                    // send it.
                    String ret = "javascript:setProgress('" + packName + "',-1)";
                    getWebView().loadUrl(ret);
                }
            }
        });

    }

    @Override
    public void completed(final BaseDownloadTask task) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (task == null) {
                    return;
                }

                WebView webView = getWebView();
                if (webView != null && task.getTag() != null) {
                    // Progress 100 is sent only here, marking completion for the tag's package.
                    String ret = "javascript:setProgress('" + task.getTag().toString() + "',100)";
                    getWebView().loadUrl(ret);
                }

                String targetFilePath = task.getTargetFilePath();

                if (getActivity() == null) return;
                // When isOreoOrAbove holds and canInstallPackages fails, a dialog sends the user
                // to the unknown-sources settings and the install is skipped; nothing retries it
                // after the user returns.
                if (AppUtils.isOreoOrAbove() && !AppUtils.canInstallPackages(getActivity())) {
                    AppUtils.showConfirmDialog(getActivity(), "安装权限", "需要打开允许来自此来源，请去设置中开启此权限", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (AppUtils.isOreoOrAbove()) {
                                AppUtils.openUnknownSourcesSettings(getActivity());
                            }
                        }
                    });
                    return;
                }
                // An empty target path skips installation even though the page was already sent
                // 100.
                if (!TextUtils.isEmpty(targetFilePath)) {
                    AppUtils.installApk(getActivity(), new File(targetFilePath));
                }
            }
        });

    }

    @Override
    public void error(final String packName, Throwable e) {
        LogUtils.logInfo("AndroidInterface", "onFailed: ->" + e.getMessage());
        if (!TextUtils.equals(this.packageName, packName)) {
            return;
        }

        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = getWebView();
                if (webView != null) {
                    String ret = "javascript:setProgress('" + packName + "',-1)";
                    getWebView().loadUrl(ret);
                }
            }
        });


        // Unlike the page update, the toast is not posted to the main thread; it runs on whatever
        // thread delivered the error.
        if (getContext() == null) return;
        ToastUtils.showToast(getContext(), "下载失败");

    }
}
