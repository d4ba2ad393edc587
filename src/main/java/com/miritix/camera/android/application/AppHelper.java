package com.miritix.camera.android.application;

import com.miritix.camera.android.util.PreferenceUtil;

/**
 * App-wide switches. The art filter starts from the album (gallery type 36) instead of the camera
 * (camera type 39) while the preference "art_filter_from_album" is set; the config sync sets it.
 */
public class AppHelper {

    private static final String KEY_ART_FILTER_FROM_ALBUM = "art_filter_from_album";

    private static AppHelper instance;

    public static synchronized AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    public boolean shouldOpenAlbum() {
        return PreferenceUtil.getBoolean(CameraApp.getApplication(), KEY_ART_FILTER_FROM_ALBUM, false);
    }
}
