package com.miritix.camera.android.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.miritix.camera.android.log.LogUtils;

import java.util.HashMap;

/**
 * AppsFlyer埋点Tracker
 */
public class AppsFlyerTracker {

    /**
     * 短事件
     *
     * @param eventId 事件Id
     */
    public static void trackAppsFlyerEvent(Context mContext, String eventId) {
        // A null map sends the event with no values.
        AppsFlyerLib.getInstance().trackEvent( mContext , eventId , null );
        if (LogUtils.isDebug()) {
            LogUtils.debug( "AppsFlyers" , "eventId :" + eventId );
        }
    }


    /**
     * 事件有label
     *
     * @param mContext
     * @param eventId  eventId 事件ID
     * @param label    label事件标签操作相关
     */
    public static void trackAppsFlyerEventWithLabel(Context mContext, String eventId, String label) {

        // Each call builds a new one-entry map.
        HashMap<String, Object> map = new HashMap<>();
        // The key here is the event id itself, with the label as its value. In
        // trackAppsFlyerEventWithValue the label is the key instead.
        map.put( eventId , label );
        AppsFlyerLib.getInstance().trackEvent( mContext , eventId , map );
        if (LogUtils.isDebug()) {
            LogUtils.debug( "AppsFlyers" , "eventId :" + eventId + "  label:" + label );
        }
    }


    /**
     * 事件有label 和 value  例如:点击了播放button   点击的连播放都是button  value 则是 具体是什么button
     *
     * @param mContext
     * @param eventId  事件ID
     * @param label    事件标签操作相关
     * @param value    具体是什么button
     */
    public static void trackAppsFlyerEventWithValue(Context mContext, String eventId, String label, String value) {
        HashMap<String, Object> map = new HashMap<>();
        // HashMap allows a null label as the key. The single entry is the value under the label.
        map.put( label , value );
        AppsFlyerLib.getInstance().trackEvent( mContext , eventId , map );
        if (LogUtils.isDebug()) {
            LogUtils.debug( "AppsFlyers" , "eventId :" + eventId + "  label:" + label + "  value:" + value );
        }
    }

}
