/*
 * Chains an unsharp mask (2f, 1/100f, 1) and a LayeredArtFilter as two filters of one ArtFilter,
 * added in that order. It forwards the caller's output framebuffer to the layered stage, which
 * draws its last pass there.
 */
package com.miritix.camera.android.artfilter.layered2;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;

public class ChainedLayerFilter extends ArtFilter {
    private final UnsharpMaskArtFilter unsharpMaskFilter;
    private final LayeredArtFilter layeredFilter;

    public ChainedLayerFilter(Context context) {
        unsharpMaskFilter = new UnsharpMaskArtFilter(context, 2f, 1 / 100f, 1);
        addFilter(unsharpMaskFilter);
        layeredFilter = new LayeredArtFilter(context);
        addFilter(layeredFilter);
    }

    public void setOutputFramebuffer(int[] outputFramebuffer){
        if (layeredFilter != null) {
            layeredFilter.setOutputFramebuffer(outputFramebuffer);
        }
    }
}
