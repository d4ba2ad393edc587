package com.miritix.camera.android.store.apply;

import android.content.Context;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.database.flow.FlowLoader;
import com.miritix.camera.android.database.flow.FlowResult;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.main.bean.MarkConfigBean;
import com.miritix.camera.android.main.data.Bannerbean;
import com.miritix.camera.android.preference.AppSettings;
import com.miritix.camera.android.util.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's client of its server: the store feed, the banners, the remote config and feedback.
 * The server's address is the one setting SERVER_PROPERTY, by default this machine's port 8765.
 */
public class FeedbackApi {
    private static final String TAG = "FeedbackApi";

    /** System property holding the server's address, e.g. "http://127.0.0.1:8765". */
    public static final String SERVER_PROPERTY = "camera.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    /** Preference holding the last feed the server answered. */
    public static final String FLOW_CACHE = "FLOW_CACHE";

    private static final String CONFIG_PATH = "/v1/config";
    private static final String FEEDBACK_PATH = "/v1/feedback";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpClient client;

    /**
     * Builds the HTTP client ahead of the first request; what is kept goes to the application's
     * preferences.
     */
    public static void init(Context context) {
        client();
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    private static String getServerUrl() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    /**
     * GETs the path (blocking) and returns the body of a successful answer.
     */
    public static String get(String path) throws IOException {
        Request request = new Request.Builder().url(getServerUrl() + path).build();
        Response response = client().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + path);
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * Fetches (blocking) and keeps what the app reads later: the banners (Bannerbean's cache) and
     * the config: the rating prompt's countries, the subscribe popup's interval and total counts,
     * the retention dialog's and the art filter's switches, and the flag that has the home page
     * check the rating prompt again.
     */
    public static void sync() {
        try {
            Bannerbean.fetch();
        } catch (IOException e) {
            LogUtils.error(TAG, "banners not synced", e);
        }
        try {
            MarkConfigBean config = new Gson().fromJson(get(CONFIG_PATH), MarkConfigBean.class);
            if (config != null && config.getCode() == 200 && config.getData() != null) {
                MarkConfigBean.DataBean data = config.getData();
                if (data.getAppIcon() != null) {
                    AppSettings.setAppIconConfig(new Gson().toJson(data.getAppIcon()));
                }
                PreferenceUtil.putInt(CameraApp.getApplication(), "getInterval_count", data.getIntervalCount());
                PreferenceUtil.putInt(CameraApp.getApplication(), "getTotal_count", data.getTotalCount());
                PreferenceUtil.putBoolean(CameraApp.getApplication(), "isSecond_confirm", data.isSecondConfirm());
                PreferenceUtil.putBoolean(CameraApp.getApplication(), "art_filter_from_album", data.isArtFilterFromAlbum());
                if (data.isRefresh()) {
                    AppPaths.needRefresh = true;
                }
            }
        } catch (IOException | RuntimeException e) {
            LogUtils.error(TAG, "config not synced", e);
        }
    }

    /**
     * Requests the feed at the path and hands it, parsed, to the callback on the UI thread: null
     * when the request failed. A good feed is kept under FLOW_CACHE. The callback is held weakly
     * and skipped when it is gone.
     */
    public static void requestFlows(String path, final WeakReference<FlowCallback> callback) {
        Request request = new Request.Builder().url(getServerUrl() + path).build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.error(TAG, "feed not loaded", e);
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FlowResult result = null;
                try {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        result = FlowLoader.parse(json);
                        if (result.isSuccess()) {
                            PreferenceUtil.putString(CameraApp.getApplication(), FLOW_CACHE, json);
                        }
                    }
                } finally {
                    response.close();
                    deliver(callback, result);
                }
            }
        });
    }

    private static void deliver(final WeakReference<FlowCallback> callback, final FlowResult result) {
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                FlowCallback target = callback.get();
                if (target != null) {
                    target.onFlowsLoaded(result);
                }
            }
        });
    }

    /**
     * Posts the feedback as {"device_id","type","content"}; the server answers {"a":0} when it
     * took it. The callback runs on OkHttp's thread.
     */
    public static void submit(String deviceId, int feedbackType, String content, Callback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("device_id", deviceId);
        body.addProperty("type", feedbackType);
        body.addProperty("content", content);
        Request request = new Request.Builder()
                .url(getServerUrl() + FEEDBACK_PATH)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        client().newCall(request).enqueue(callback);
    }
}
