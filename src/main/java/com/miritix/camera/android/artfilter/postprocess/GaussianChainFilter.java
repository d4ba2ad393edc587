/*
 * Groups SizeUniformFilter, a GaussianBlurFilter with the given sigma, then SizeUniformAltFilter,
 * with isExtension set true.
 */
package com.miritix.camera.android.artfilter.postprocess;

import android.content.Context;

public class GaussianChainFilter extends FilterGroup {

    public GaussianChainFilter(Context context, float sigma) {
        super();

        this.isExtension = true;

        addFilter(new SizeUniformFilter(context));
        addFilter(new GaussianBlurFilter(context, sigma));
        addFilter(new SizeUniformAltFilter(context));
    }
}
