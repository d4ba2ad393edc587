package com.miritix.camera.android.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.miritix.camera.android.application.CameraApp;

/**
 * 日志工具
 * Debug, info and warning lines are written only in a debuggable build; errors always.
 */
public class LogUtils {

    /**
     * True when the app is built debuggable.
     */
    public static boolean isDebug() {
        Context app = CameraApp.getApplication();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void debug(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (isDebug()) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
