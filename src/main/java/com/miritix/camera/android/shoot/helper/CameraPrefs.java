/*
 * Thin static pass-throughs to PreferenceUtil for the camera's settings. Missing ints read as 0
 * unless a default is given, and missing booleans read as false.
 */
package com.miritix.camera.android.shoot.helper;

import android.content.Context;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.PreferenceUtil;

/**
 * The camera page's saved settings (beauty levels, ratio, delay, touch shot, grid, flash).
 */
public class CameraPrefs {

    public static int getInt(Context context, String key, int defValue) {
        return PreferenceUtil.getInt(context, key, defValue);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceUtil.putInt(context, key, value);
    }

    /**
     * For callers with no context at hand; it writes through the application context returned by
     * CameraApp.
     */
    public static void putInt(String key, int value) {
        putInt(CameraApp.getApplication(), key, value);
    }

    /**
     * No default can be passed, so an unset key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return PreferenceUtil.getBoolean(context, key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceUtil.putBoolean(context, key, value);
    }
}
