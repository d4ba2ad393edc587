/*
 * Stand-in for the analytics SDK mobi.anasutil.anay.lite (proprietary, not published).
 * It sends nothing: every event is recorded locally as one line in the log under the tag "AnalyticsSdk".
 */
package mobi.anasutil.anay.lite;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AnalyticsSdk {

    private static final String TAG = "AnalyticsSdk";

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    public static void trackEvent(String category, String action, String label, String value, String extra,
                                  String eid) {
        record("event", category, action, label, value, extra, eid);
    }

    public static void trackExtendedEvent(String category, String action, String label, String value, String extra,
                                          String eid) {
        record("extended", category, action, label, value, extra, eid);
    }

    public static void trackEventWithMap(String category, String action, String label, Map map, String eid) {
        record("map", category, action, label, String.valueOf(map), "", eid);
    }

    public static void trackRealActive() {
        Log.i(TAG, "realActive");
    }

    private static void record(String kind, String category, String action, String label, String value,
                               String extra, String eid) {
        Log.i(TAG, kind + "|" + category + "|" + action + "|" + label + "|" + value + "|" + extra + "|" + eid);
    }
}
