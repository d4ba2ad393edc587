package com.miritix.camera.android.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.miritix.camera.android.log.LogUtils;

import java.util.Map;

/**
 * Sends an event with its parameters to AppsFlyer.
 */
public class EventReporter {

    /**
     * @param params the event's values, or null for an event without values
     */
    public static void reportEvent(Context context, String eventId, Map<String, Object> params) {
        if (params == null) {
            AppsFlyerTracker.trackAppsFlyerEvent(context, eventId);
            return;
        }
        AppsFlyerLib.getInstance().trackEvent(context, eventId, params);
        if (LogUtils.isDebug()) {
            LogUtils.debug("AppsFlyers", "eventId :" + eventId + "  params:" + params);
        }
    }
}
