/*
 * Chains an unsharp-mask pass ahead of a MultiPassArtFilter, which is also registered as the
 * adjustable filter. setOutputFramebuffer passes the caller's array through, which is how
 * BufferedArtFilter routes the multi-pass result into its own framebuffer.
 */
package com.miritix.camera.android.artfilter.effects.grain;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;

public class NestedArtFilter extends ArtFilter {
    private final MultiPassArtFilter nestedFilter;

    public NestedArtFilter(final Context context){
        addFilter(new UnsharpMaskArtFilter(context, 1f, 0.05f, 2));
        nestedFilter = new MultiPassArtFilter(context);
        setAdjustableFilter(nestedFilter);
        addFilter(nestedFilter);
    }

    public void setOutputFramebuffer(final int[] outputFramebuffer){
        if(nestedFilter!=null){
            nestedFilter.setOutputFramebuffer(outputFramebuffer);
        }
    }
}
