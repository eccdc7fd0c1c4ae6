/*
 * Lazily created singleton that scores emulator traits from system properties, read through
 * SystemUtils, and from Build fields. checkEmulator counts up to five independent signs, compares
 * the count with a caller threshold, and caches the verdict in emulator.
 */
package com.renritec.wall.utils;

import android.os.Build;
import android.text.TextUtils;

/**
 * 模拟器检测与硬件信息
 */
public class DeviceInfo {

    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    public static volatile DeviceInfo instance;

    /**
     * 上一次checkEmulator的结果
     */
    public boolean emulator;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 模拟器特征数达到condition即判为模拟器
     */
    public boolean checkEmulator(int condition) {
        // Each matching sign adds one, so count ranges from 0 to 5: a threshold of 0 or less
        // always gives true, and above 5 never does. For example, qemu set to 1 plus hardware
        // ranchu gives at least 2.
        int count = 0;
        if ("1".equals(SystemUtils.getInstance().getSystemProperty("ro.kernel.qemu"))) count++;
        String hardware = getHardware();
        if (hardware != null && (hardware.contains("goldfish") || hardware.contains("ranchu"))) count++;
        if (Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic")) count++;
        if (Build.PRODUCT != null && Build.PRODUCT.contains("sdk")) count++;
        if (Build.MODEL != null && (Build.MODEL.contains("sdk") || Build.MODEL.contains("Emulator"))) count++;
        // Overwritten on every call; false until the first check.
        emulator = count >= condition;
        return emulator;
    }

    public String getHardware() {
        String hardware = SystemUtils.getInstance().getSystemProperty("ro.hardware");
        // Falls back to Build.HARDWARE when the property is empty or null.
        return TextUtils.isEmpty(hardware) ? Build.HARDWARE : hardware;
    }
}
