package com.miritix.camera.android.analytics;

import android.content.Context;

import java.util.Map;

/**
 * 埋点入口
 * The app logs an event by id, with an optional label and value; every event goes to AnalyticsTracker.
 * AppsFlyer events are sent separately through AppsFlyerTracker and EventReporter.
 */
public class EventTracker {

    public static void trackEvent(Context context, String eventId) {
        AnalyticsTracker.trackEvent(eventId);
    }

    public static void trackEvent(Context context, String eventId, String label) {
        AnalyticsTracker.trackEventWithLabel(eventId, label);
    }

    public static void trackEvent(Context context, String eventId, String label, String value) {
        AnalyticsTracker.trackEventWithValue(eventId, label, value);
    }

    /**
     * An event with a value and no label; the label slot stays "".
     */
    public static void trackEventWithValue(Context context, String eventId, String value) {
        AnalyticsTracker.trackEventWithValue(eventId, "", value);
    }

    /**
     * An event with a parameter map; json is the same parameters as a JSON string, sent as the value
     * when there is no map.
     */
    public static void trackEventWithParams(Context context, String eventId, String label, Map<Object, Object> params,
                                            String json) {
        if (params != null) {
            AnalyticsTracker.trackEventWithMap("main_features", eventId, label, params, "");
        } else {
            AnalyticsTracker.trackEventWithValue(eventId, label, json);
        }
    }
}
