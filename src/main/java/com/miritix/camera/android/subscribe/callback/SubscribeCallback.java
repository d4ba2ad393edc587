package com.miritix.camera.android.subscribe.callback;

/**
 * Told by FeatureToggle when a subscription has been bought (or has turned up as owned), so the
 * screen can unlock what it locked.
 */
public interface SubscribeCallback {

    void subSuccess();
}
