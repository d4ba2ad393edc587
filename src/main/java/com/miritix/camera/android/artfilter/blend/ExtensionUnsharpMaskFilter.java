package com.miritix.camera.android.artfilter.blend;

import android.content.Context;

import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;

/**
 * The unsharp mask of the Wave effect's GL-extension chain.
 */
public class ExtensionUnsharpMaskFilter extends UnsharpMaskArtFilter {

    public ExtensionUnsharpMaskFilter(Context context, float intensity, float threshold, int blurSize) {
        super(context, intensity, threshold, blurSize);
    }
}
