/*
 * Static values read across the SDK: app credentials filled in at runtime, action-bar icon
 * resource ids, a default text size and two Android permission-name arrays.
 */
package com.renritec.wall.constants;

import android.Manifest;

import com.renritec.wall.R;

/**
 * Shared SDK values. appId, appSecret and darkActionBar are mutable statics; phonePermissions repeats
 * both storagePermissions entries plus READ_PHONE_STATE.
 */
public class AppConstants {
    public static String appId;
    public static String appSecret;
    public static boolean darkActionBar;
    /**
     * Default back icon; JhlPageConfig.Builder copies it into actionBarBackImageRes.
     */
    public static final int returnIconRes = R.mipmap.icon_return_clicked;
    public static final int closeIconRes = R.mipmap.game_close;
    /**
     * Not final, so a change here is seen by every later reader.
     */
    public static float defaultTextSize = 17f;
    public static final String[] phonePermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
}
