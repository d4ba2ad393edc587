/*
 * Builds the grain effect as a two-stage chain: a layered overlay pass is added first, then a
 * buffered pass that is also registered as the adjustable filter. Output-framebuffer ids from the
 * chain go only to the buffered pass, which does the final draw.
 */
package com.miritix.camera.android.artfilter.effects.grain;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;

public class GrainArtFilter extends ArtFilter  {
    private final LayeredArtFilter layerFilter;
    private final BufferedArtFilter bufferFilter;

    public GrainArtFilter(final Context context) {
        layerFilter = new LayeredArtFilter(context);
        addFilter(layerFilter);

        bufferFilter = new BufferedArtFilter(context);
        setAdjustableFilter(bufferFilter);
        // Progress starts at 50 and secondary progress at 49.
        setProgress(50);
        setSecondaryProgress(49);

        addFilter(bufferFilter);
    }

    @Override
    public boolean hasProgress() {
        return true;
    }

    @Override
    public void setLastOutputFramebufferId(int framebufferId) {
        if(bufferFilter != null) {
            bufferFilter.setLastOutputFramebufferId(framebufferId);
        }
    }
}
