package com.miritix.camera.android.main.base;

import com.miritix.camera.android.database.entity.Flow;

/**
 * Hears the home feed: a flow applied, a flow's detail asked for, and a resource installed or
 * deleted.
 */
public interface HomeItemListener {

    void onItemClick(Flow flow);

    void onItemDetail(Flow flow);

    /**
     * @param deleted true when the resource was deleted, false when it was installed
     */
    void onStateChange(String packageName, boolean deleted);
}
