/*
 * Builds a three-pass ArtFilter group whose entry pass is also the adjustable filter, and reports
 * both a primary and a secondary progress control.
 */
package com.miritix.camera.android.artfilter.composite;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;

/**
 * Chains an entry pass, an unsharp-mask pass and a readback pass. Only the readback
 * pass is told the final output framebuffer id.
 */
public class CompositeArtFilter extends ArtFilter {

    private final CompositeEntryFilter entryFilter;
    private final UnsharpMaskArtFilter unsharpMaskFilter;
    private final ReadbackArtFilter readbackFilter;

    public CompositeArtFilter(Context context) {
        super();

        entryFilter = new CompositeEntryFilter(context);
        setAdjustableFilter(entryFilter);
        // Starting control values 50 and 49, set once the entry pass has been registered as
        // adjustable.
        setProgress(50);
        setSecondaryProgress(49);
        unsharpMaskFilter = new UnsharpMaskArtFilter(context, 15.0f, 0.0f, 1);
        addFilter(entryFilter);
        addFilter(unsharpMaskFilter);

        readbackFilter = new ReadbackArtFilter(context);
        addFilter(readbackFilter);
    }

    @Override
    public boolean hasProgress() {
        return true;
    }

    @Override
    public boolean hasSecondaryProgress() {
        return true;
    }

    /**
     * Forwards without calling super, so the group's own stored id is left untouched.
     */
    @Override
    public void setLastOutputFramebufferId(int id) {
        if (readbackFilter != null) {
            readbackFilter.setLastOutputFramebufferId(id);
        }
    }
}
