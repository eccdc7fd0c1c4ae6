/*
 * Shows a short toast through AppUtils.runOnMainThread; the runnable captures context and message,
 * which is why both are final.
 */
package com.renritec.wall.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * 在主线程显示短提示
     */
    public static void showToast(final Context context, final String message) {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
