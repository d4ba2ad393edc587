/*
 * Chains three filters in addFilter order: EdgeFilter, which is also the adjustable filter, then an
 * UnsharpMaskArtFilter, then LookupBlendFilter. setOutputFramebuffer forwards the caller's
 * framebuffer array to the LookupBlendFilter, whose final pass draws into it.
 */
package com.miritix.camera.android.artfilter.multistage;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;

public class PreprocessFilterGroup extends ArtFilter {

    private final EdgeFilter edgeFilter;
    private UnsharpMaskArtFilter unsharpMaskFilter;
    private final LookupBlendFilter lookupFilter;

    public PreprocessFilterGroup(Context context) {

        edgeFilter = new EdgeFilter(context);
        addFilter(edgeFilter);
        setAdjustableFilter(edgeFilter);

        unsharpMaskFilter = new UnsharpMaskArtFilter(context, 14.0f, 0.03f, 1);
        addFilter(unsharpMaskFilter);

        lookupFilter = new LookupBlendFilter(context);
        addFilter(lookupFilter);
    }

    /**
     * The array reference is forwarded, so its element 0 is read again at every draw.
     */
    public void setOutputFramebuffer(int[] frameBufferId) {
        if (lookupFilter != null) {
            lookupFilter.setOutputFramebuffer(frameBufferId);
        }
    }

}
