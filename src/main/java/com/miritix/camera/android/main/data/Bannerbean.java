/*
 * Models the banner response and keeps the last good one in preferences. fetch reads PATH through
 * FeedbackApi.get and parses it with Gson; only when the code is 200 does it store the raw JSON
 * under CACHE_KEY. getLocalCacheData parses that stored JSON back. loadUrl runs fetch on a new
 * thread and posts the result to a weakly held listener on the UI thread.
 */
package com.miritix.camera.android.main.data;

import android.text.TextUtils;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.store.apply.BannerListener;
import com.miritix.camera.android.store.apply.FeedbackApi;
import com.miritix.camera.android.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The home page's banners: {"code":200,"data":[{"preview":url,"param":deep link}, ...]}. The last
 * answer of the server is kept under "BANNER_CACHE".
 */
public class Bannerbean {
    private static final String TAG = "Bannerbean";
    public static final String CACHE_KEY = "BANNER_CACHE";
    private static final String PATH = "/v1/banners";

    @SerializedName("code")
    private int code;
    @SerializedName("data")
    private List<DataBean> data;

    public List<DataBean> getData() {
        // Never returns null: a response without "data" yields a fresh empty list, which is not
        // stored in the bean.
        return data == null ? new ArrayList<DataBean>() : data;
    }

    public static class DataBean {
        @SerializedName("preview")
        private String preview;
        /**
         * Where a tap leads, e.g. "GalleryActivity?type_album_or_edit=36@I".
         */
        @SerializedName("param")
        private String param;

        public String getPreview() {
            return preview;
        }

        public String getParam() {
            return param;
        }
    }

    /**
     * Returns null instead of throwing when Gson rejects the text, so callers handle unreadable
     * JSON the same way as nothing at all.
     */
    private static Bannerbean parse(String json) {
        try {
            return new Gson().fromJson(json, Bannerbean.class);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "banners not readable", e);
            return null;
        }
    }

    /**
     * The banners last fetched, empty when none were.
     */
    public static List<DataBean> getLocalCacheData() {
        String json = PreferenceUtil.getString(CameraApp.getApplication(), CACHE_KEY, "");
        // The empty default means nothing has been cached yet, and parsing is skipped.
        Bannerbean bean = TextUtils.isEmpty(json) ? null : parse(json);
        return bean == null ? new ArrayList<DataBean>() : bean.getData();
    }

    /**
     * Fetches the banners (blocking) and keeps them for getLocalCacheData.
     */
    public static Bannerbean fetch() throws IOException {
        String json = FeedbackApi.get(PATH);
        Bannerbean bean = parse(json);
        // Other codes, and text that cannot be parsed, are neither cached nor returned. For
        // example, a reply with code 500 makes fetch return null and leaves the previous
        // BANNER_CACHE in place.
        if (bean != null && bean.code == 200) {
            PreferenceUtil.putString(CameraApp.getApplication(), CACHE_KEY, json);
            return bean;
        }
        return null;
    }

    /**
     * Fetches the banners on a worker thread and hands them to the listener on the UI thread,
     * unless the request failed or the listener is gone.
     */
    public static void loadUrl(final WeakReference<BannerListener> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bannerbean bean;
                try {
                    // An IOException from fetch ends the thread without posting anything. A null
                    // result (wrong code) is still posted, then dropped by the check in the posted
                    // runnable.
                    bean = fetch();
                } catch (IOException e) {
                    LogUtils.error(TAG, "banners not loaded", e);
                    return;
                }
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reference is weak, so the listener may have been collected before
                        // this runs; then nothing is delivered.
                        BannerListener target = listener.get();
                        if (target != null && bean != null) {
                            target.onBannerLoaded(bean);
                        }
                    }
                });
            }
        }).start();
    }
}
