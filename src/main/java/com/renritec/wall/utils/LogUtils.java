/*
 * Wraps Android Log at info, debug and verbose levels behind one static switch, which is false
 * until setEnabled turns it on, so nothing is logged by default.
 */
package com.renritec.wall.utils;

import android.util.Log;

/**
 * 日志工具类
 *
 */
public class LogUtils {

    public static boolean enabled;

    public static void logInfo(String tag, String msg) {
        if (enabled) {
            // Every level prefixes the caller's tag with the same fixed string, and concatenating
            // with the empty string turns a null msg into the text null.
            String logTag = "JHLSDK LogUtil PAGE -> " + tag;
            String logMsg = "" + msg;
            Log.i(logTag, logMsg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (enabled) {
            String logTag = "JHLSDK LogUtil PAGE -> " + tag;
            String logMsg = "" + msg;
            Log.d(logTag, logMsg);
        }
    }

    public static void logVerbose(String tag, String msg) {
        if (enabled) {
            String logTag = "JHLSDK LogUtil PAGE -> " + tag;
            String logMsg = "" + msg;
            Log.v(logTag, logMsg);
        }
    }


    /**
     * 设置日志开关
     *
     * @param enabled 开启
     */
    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }
}
