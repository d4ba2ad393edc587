/*
 * Runs an unsharp-mask filter with fixed parameters, then a MultiTexturePassFilter, as one
 * GPUImageFilterGroup. The second filter is kept as a field so the owner can pass down the
 * framebuffer array that receives the group's final pass.
 */
package com.miritix.camera.android.artfilter.effect.retro;

import android.content.Context;

import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;

public class GroupedArtFilter extends GPUImageFilterGroup {
    private final MultiTexturePassFilter secondaryFilter;
    public GroupedArtFilter(Context context) {
        super(null);
        UnsharpMaskArtFilter unsharpMaskFilter = new UnsharpMaskArtFilter(context, 1, 0.05f,2);
        addFilter(unsharpMaskFilter);

        secondaryFilter = new MultiTexturePassFilter(context);
        addFilter(secondaryFilter);
    }

    /**
     * Forwards the array reference unchanged; it must be called before the group draws, because
     * the inner filter binds that array's first element in its last pass.
     */
    public void setOutputFramebuffer(int[] framebuffers) {
        if (secondaryFilter != null) {
            secondaryFilter.setOutputFramebuffer(framebuffers);
        }
    }
}
