package com.miritix.camera.android.store.apply;

import com.miritix.camera.android.database.flow.FlowResult;

/**
 * Hears the feed on the UI thread; null when the request failed.
 */
public interface FlowCallback {
    void onFlowsLoaded(FlowResult flowResult);
}
