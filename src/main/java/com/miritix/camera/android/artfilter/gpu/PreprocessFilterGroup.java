/*
 * Groups three filters for the preprocess pass of the art chain, with the multi-pass filter last,
 * and forwards the output framebuffer to that last filter.
 */
package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;

/**
 * The tone, unsharp-mask and multi-pass filters are added in this order, and the tone filter is
 * the adjustable filter.
 */
public class PreprocessFilterGroup extends ArtFilter {

    private final ContrastFilter toneFilter;
    private final MultiPassArtFilter multiPassFilter;
    private UnsharpMaskArtFilter unsharpMaskFilter;

    public PreprocessFilterGroup(Context context) {
        super();
        toneFilter = new ContrastFilter(context);
        addFilter(toneFilter);
        setAdjustableFilter(toneFilter);

        unsharpMaskFilter = new UnsharpMaskArtFilter(context, 2.0f, 0.03f, 1);
        addFilter(unsharpMaskFilter);

        multiPassFilter = new MultiPassArtFilter(context);
        addFilter(multiPassFilter);
    }

    /**
     * The array is passed on as is, so the group's result ends up in whatever framebuffer its
     * first element names when the multi-pass filter draws.
     */
    public void setOutputFramebuffer(int[] frameBufferId) {
        if (multiPassFilter != null) {
            multiPassFilter.setOutputFramebuffer(frameBufferId);
        }
    }
}
