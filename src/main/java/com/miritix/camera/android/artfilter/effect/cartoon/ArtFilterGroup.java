/*
 * Chains three filters in one GPUImageFilterGroup, applied in the order they are added: an
 * unsharp-mask filter with fixed parameters, then CartoonColorFilter, then CartoonFinishFilter.
 */
package com.miritix.camera.android.artfilter.effect.cartoon;

import android.content.Context;

import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;

public class ArtFilterGroup extends GPUImageFilterGroup {
	public ArtFilterGroup(Context context) {
		// No initial filter list is given; the stages are added one by one below.
		super(null);
		UnsharpMaskArtFilter unsharpMaskFilter = new UnsharpMaskArtFilter(context, 6, 0.05f, 1);
		CartoonColorFilter colorFilter = new CartoonColorFilter(context);
		CartoonFinishFilter finishFilter = new CartoonFinishFilter(context);
        addFilter(unsharpMaskFilter);
		addFilter(colorFilter);
		addFilter(finishFilter);
	}
}
