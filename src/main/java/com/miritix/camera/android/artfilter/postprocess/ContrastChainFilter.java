/*
 * Groups a gradient pass (-2.0, 1.0), a RadiusSpacingArtFilter and a gradient pass (-0.0, 1.0),
 * with isExtension false.
 */
package com.miritix.camera.android.artfilter.postprocess;

import android.content.Context;

public class ContrastChainFilter extends FilterGroup {

    public ContrastChainFilter(Context context) {
        super();

        this.isExtension = false;

        addFilter(new GradientFilter(context, -2.0f, 1.0f));
        addFilter(new RadiusSpacingArtFilter(context));
        addFilter(new GradientFilter(context, -0.0f, 1.0f));
    }
}
