/*
 * Uses a ContentProvider purely as a startup hook. The system creates providers while the
 * application starts, so onCreate stores the Application in a static field and initializes
 * ArgChecks before other SDK code runs. The data methods do nothing and return null or 0.
 */
package com.renritec.wall.utils;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 1.使用ContentProvider获取全局唯一上下文
 * 2.在onCreate方法中进行ArgChecks的数据初始化
 */
public class JhlProvider extends ContentProvider {
    public static Application application;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) return false;
        // The cast assumes getContext returns the Application instance. Other classes read this
        // static field and ArgChecks for a context.
        application = (Application) context;
        //初始化ArgChecks
        ArgChecks.init(application);

        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }


    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
