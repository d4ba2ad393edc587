/*
 * Static helpers that send analytics events through the analytics SDK and echo the same values to
 * the debug log when LogUtils.isDebug() is true. The first four methods fix the category to
 * "main_features" and fill every unused slot with an empty string, so each call still sends all
 * six positions. trackCategoryEvent and trackExtendedCategoryEvent let the caller set every slot,
 * and trackEventWithMap sends a map in place of value and extra. No state is kept between calls.
 */
package com.miritix.camera.android.analytics;

import com.miritix.camera.android.log.LogUtils;

import java.util.Map;

import mobi.anasutil.anay.lite.AnalyticsSdk;

/**
 * 埋点
 */
public class AnalyticsTracker {
    /**
     * 事件有label
     *
     * @param eventId 事件ID
     * @param label   事件标签操作相关
     */
    public static void trackEventWithLabel(String eventId, String label) {
        // Unused slots are sent as empty strings, so trackEventWithLabel("shot", "front") sends
        // ("main_features", "shot", "front", "", "", "").
        AnalyticsSdk.trackEvent( "main_features" , eventId , label , "" , "" , "" );
        // The log line is built only in debug mode, so the string concatenation is skipped
        // otherwise.
        if (LogUtils.isDebug()) {
            LogUtils.debug( "Analytics" , "eventId " + eventId + " label :" + label );
        }
    }


    /**
     * 事件有label 和 value  例如:点击了播放button   点击的连播放都是button  value 则是 具体是什么button
     *
     * @param eventId 事件ID
     * @param label   事件标签操作相关
     * @param value   value为真体操作
     */
    public static void trackEventWithValue(String eventId, String label, String value) {
        // value fills the fourth slot, and the last two slots stay empty.
        AnalyticsSdk.trackEvent( "main_features" , eventId , label , value , "" , "" );
        if (LogUtils.isDebug()) {
            LogUtils.debug( "Analytics" , "eventId : " + eventId + "   label : " + label + "  value : " + value );
        }
    }

    /**
     * 事件有label 和 value1 value2
     *
     * @param eventId 事件ID
     * @param label   事件标签
     * @param value1  真体操作描述
     * @param value2  真体操作描述
     */
    public static void trackEventWithTwoValues(String eventId, String label, String value1, String value2) {
        // value1 and value2 fill the fourth and fifth slots, and only the sixth is empty.
        AnalyticsSdk.trackEvent( "main_features" , eventId , label , value1 , value2 , "" );
        if (LogUtils.isDebug()) {
            LogUtils.debug( "Analytics" , "eventId : " + eventId + "   label : " + label + "  value1 : " + value1 + "  " +
                    "value2 : " + value2 );
        }
    }

    /**
     * 短事件
     *
     * @param eventId 事件Id
     */
    public static void trackEvent(String eventId) {
        // Only the event id is sent, with label and both values as empty strings.
        AnalyticsSdk.trackEvent( "main_features" , eventId , "" , "" , "" , "" );
        if (LogUtils.isDebug()) {
            LogUtils.debug( "Analytics" , "eventId : " + eventId );
        }
    }

    /**
     * Nothing is fixed here: category replaces "main_features", and every argument, null included,
     * is passed to the SDK as given.
     */
    public static void trackCategoryEvent(String category, String action, String label, String value, String extra,
                                          String eid) {
        AnalyticsSdk.trackEvent( category , action , label , value , extra , eid );
        if (LogUtils.isDebug()) {
            LogUtils.debug( "Analytics" , "category : " + category + "  action : " + action + "  label : " + label + "  value : " + value + "  extra : " + extra + "  eid : " + eid );
        }
    }


    /**
     * 激活统计
     */
    public static void trackRealActive() {
        AnalyticsSdk.trackRealActive();
        if (LogUtils.isDebug()) {
            LogUtils.debug( "Analytics" , "realActive" );
        }
    }

    public static void trackExtendedCategoryEvent(String category, String action, String label, String value, String
            extra, String eid) {
        // Takes the same six arguments as trackCategoryEvent but calls the SDK's
        // trackExtendedEvent instead.
        AnalyticsSdk.trackExtendedEvent( category , action , label , value , extra , eid );
        if (LogUtils.isDebug()) {
            LogUtils.debug( "Analytics" , "category : " + category + "  action : " + action + "  label : " + label + "  " +
                    "value : " + value + "  extra : " + extra + "  eid : " + eid );
        }
    }

    /**
     * 事件带map参数
     */
    public static void trackEventWithMap(String category, String action, String label, Map map, String eid) {
        AnalyticsSdk.trackEventWithMap( category , action , label , map , eid );
        if (LogUtils.isDebug()) {
            // The map is logged through its own toString, so the log shows its entries rather than
            // a field-by-field list.
            LogUtils.debug( "Analytics" , "category : " + category + "  action : " + action + "  label : " + label + "  " +
                    "map : " + map + "  eid : " + eid );
        }
    }

}
