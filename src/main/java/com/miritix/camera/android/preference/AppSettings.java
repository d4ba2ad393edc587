package com.miritix.camera.android.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;

/**
 * App settings kept in SharedPreferences: the app-icon config and the state of the rating prompt.
 */
public class AppSettings {

    private static final String PREFS_NAME = "app_settings";
    private static final String KEY_APP_ICON_CONFIG = "app_icon_config";
    private static final String KEY_RATED = "rated";
    private static final String KEY_RATING_CANCEL_COUNT = "rating_cancel_count";
    private static final String KEY_RATING_CANCEL_VALUE = "rating_cancel_value";
    private static final String KEY_RECOMMEND_TIME = "recommend_time";
    private static final String KEY_RECOMMEND_COUNT = "recommend_count";

    private static SharedPreferences prefs() {
        return CameraApp.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The app-icon config JSON (countries where the rating prompt shows), or null when none is stored.
     */
    public static String getAppIconConfig() {
        return prefs().getString(KEY_APP_ICON_CONFIG, null);
    }

    public static void setAppIconConfig(String config) {
        prefs().edit().putString(KEY_APP_ICON_CONFIG, config).apply();
    }

    public static boolean hasRated() {
        return prefs().getBoolean(KEY_RATED, false);
    }

    public static void setRated(boolean rated) {
        prefs().edit().putBoolean(KEY_RATED, rated).apply();
    }

    /**
     * The rating prompt counts launch days only while the user has not rated.
     */
    public static boolean isRecommendEnabled() {
        return !hasRated();
    }

    public static void recordRatingCancel() {
        SharedPreferences prefs = prefs();
        prefs.edit().putInt(KEY_RATING_CANCEL_COUNT, prefs.getInt(KEY_RATING_CANCEL_COUNT, 0) + 1).apply();
    }

    /**
     * Saves the day the prompt was cancelled on.
     */
    public static void saveRatingCancelValue(String value) {
        prefs().edit().putString(KEY_RATING_CANCEL_VALUE, value).apply();
    }

    /**
     * The day the prompt was last checked, or null before the first check.
     */
    public static String getRecommendTime() {
        return prefs().getString(KEY_RECOMMEND_TIME, null);
    }

    public static void setRecommendTime(String time) {
        prefs().edit().putString(KEY_RECOMMEND_TIME, time).apply();
    }

    public static int getRecommendCount() {
        return prefs().getInt(KEY_RECOMMEND_COUNT, 0);
    }

    public static void setRecommendCount(int count) {
        prefs().edit().putInt(KEY_RECOMMEND_COUNT, count).apply();
    }

    /**
     * Called by the renderer, on the GL thread, when its GL surface is created. The filters use
     * half-float framebuffer textures (GPUImageFilter.isSupportGLExtensions) where the context can
     * sample and render into them.
     */
    public static void onGlSurfaceCreated() {
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        GPUImageFilter.isSupportGLExtensions = extensions != null
                && extensions.contains("GL_OES_texture_half_float")
                && extensions.contains("GL_EXT_color_buffer_half_float");
    }
}
