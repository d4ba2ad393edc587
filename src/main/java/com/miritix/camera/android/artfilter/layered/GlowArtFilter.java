/*
 * Runs an UnsharpMaskArtFilter and then a FramebufferPassFilter, in the order they are added. The
 * pass filter is the progress-adjusted stage, and it alone receives the output framebuffer id,
 * since its final overlay step is the one that chooses the draw target.
 */
package com.miritix.camera.android.artfilter.layered;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;

/**
 * Art filter that runs an {@link UnsharpMaskArtFilter} followed by a
 * {@link FramebufferPassFilter}.
 */
public class GlowArtFilter extends ArtFilter {

	private UnsharpMaskArtFilter glowFilter;
	private final FramebufferPassFilter blendFilter;

	public GlowArtFilter(Context context, int drawableId) {
		glowFilter = new UnsharpMaskArtFilter(context, 1.5f, 0.03f, 2);
		addFilter(glowFilter);
		blendFilter = new FramebufferPassFilter(context, drawableId);
		addFilter(blendFilter);
		setAdjustableFilter(blendFilter);
	}

	@Override
	public void setLastOutputFramebufferId(int framebuffer) {
		// The base implementation is not called; the id goes only to the last stage.
		if (blendFilter != null) {
			blendFilter.setLastOutputFramebufferId(framebuffer);
		}
	}
	@Override
	public boolean hasProgress() {
		return true;
	}

}
