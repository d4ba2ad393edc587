package com.miritix.camera.android.artfilter.layered;

import android.content.Context;

/**
 * The edge pass of the fallback glow chain: the same pass as the sketch effect's edge filter.
 */
public class EdgeFilter extends com.miritix.camera.android.artfilter.multistage.EdgeFilter {

    public EdgeFilter(Context context) {
        super(context);
    }
}
