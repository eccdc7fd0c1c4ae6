/*
 * Singleton with independent device probes: root via known su paths, then a shell which lookup,
 * then test-keys build tags; Xposed via class presence or an installed package; USB power from the
 * sticky battery broadcast. The context-based probes need ArgChecks.init and return false without
 * it.
 */
package com.renritec.wall.utils;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

/**
 * Root、Xposed与USB充电检测
 */
public class RootChecker {

    /**
     * volatile pairs with the double-checked locking in getInstance.
     */
    public static volatile RootChecker instance;

    /**
     * Fixed locations that are checked only for existence; the first one found ends the search.
     */
    public static final String[] suPaths = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su", "/vendor/bin/su"
    };

    public static RootChecker getInstance() {
        if (instance == null) {
            synchronized (RootChecker.class) {
                if (instance == null) {
                    instance = new RootChecker();
                }
            }
        }
        return instance;
    }

    public boolean isRooted() {
        for (String path : suPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        String which = SystemUtils.getInstance().execShell("which su");
        // Any non-blank output counts as su found; null or blank output falls through to the build
        // tag check.
        if (which != null && !TextUtils.isEmpty(which.trim())) {
            return true;
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public boolean isXposedInstalled() {
        try {
            // Succeeds only if the class can be loaded in this process.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (Throwable t) {
            return ArgChecks.getContext() != null
                    && AppUtils.isAppInstalled(ArgChecks.getContext(), "de.robv.android.xposed.installer");
        }
    }

    /**
     * 粘性电池广播中是否为USB供电
     */
    public boolean isUsbChargingEnabled() {
        if (ArgChecks.getContext() == null) return false;
        // Registering a null receiver returns the current sticky battery intent without
        // registering anything.
        Intent battery = ArgChecks.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null
                && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;
    }
}
