package com.miritix.camera.android.feature.toggle;

import com.miritix.camera.android.subscribe.callback.SubscribeCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one subscription state every premium gate asks: true while billing reports an active
 * subscription. PurchaseManager sets it from what billing reports owned (at app start and when a
 * subscribe screen sets up) and on a successful purchase; then every registered SubscribeCallback
 * gets subSuccess(). Callers ask and register under several names, all for this one state.
 */
public class FeatureToggle {

    private static volatile boolean vip;

    private static final List<SubscribeCallback> callbacks = new CopyOnWriteArrayList<>();

    public static boolean isVip() {
        return vip;
    }

    public static boolean isSubscribed() {
        return vip;
    }

    public static boolean isUnlocked() {
        return vip;
    }

    public static boolean isEnabled() {
        return vip;
    }

    public static boolean isAllUnlocked() {
        return vip;
    }

    public static void register(SubscribeCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void unregister(SubscribeCallback callback) {
        callbacks.remove(callback);
    }

    public static void registerListener(SubscribeCallback callback) {
        register(callback);
    }

    public static void unregisterListener(SubscribeCallback callback) {
        unregister(callback);
    }

    public static void addSubscribeCallback(SubscribeCallback callback) {
        register(callback);
    }

    public static void removeSubscribeCallback(SubscribeCallback callback) {
        unregister(callback);
    }

    /**
     * The owned state billing reports; a subscription that turns up unlocks the registered screens.
     */
    public static void setVip(boolean owned) {
        boolean gained = owned && !vip;
        vip = owned;
        if (gained) {
            notifySubscribed();
        }
    }

    /**
     * A purchase went through: subscribed, and every registered screen is told.
     */
    public static void onPurchaseSuccess() {
        vip = true;
        notifySubscribed();
    }

    private static void notifySubscribed() {
        for (SubscribeCallback callback : callbacks) {
            callback.subSuccess();
        }
    }
}
