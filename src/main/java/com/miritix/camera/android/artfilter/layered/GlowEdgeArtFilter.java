/*
 * Chains an unsharp mask, an EdgeFilter and an OverlayTextureFilter in the order they are added.
 * It uses a milder unsharp setting (0.5) than GlowArtFilter and has no off-screen blend passes.
 * The overlay is both the progress-adjusted stage and the only one given the output framebuffer
 * id.
 */
package com.miritix.camera.android.artfilter.layered;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;

/**
 * Art filter chaining an unsharp mask, an {@link EdgeFilter} and an
 * {@link OverlayTextureFilter}. Used when GL extensions are not supported.
 */
public class GlowEdgeArtFilter extends ArtFilter {

	private UnsharpMaskArtFilter glowFilter;
	private EdgeFilter edgeFilter;
	private OverlayTextureFilter overlayFilter;

	public GlowEdgeArtFilter(Context context, int drawableId) {
		glowFilter = new UnsharpMaskArtFilter(context, 0.5f, 0.03f, 2);
		edgeFilter = new EdgeFilter(context);
		overlayFilter = new OverlayTextureFilter(context, drawableId);
		// Choosing the adjustable filter before the addFilter calls is fine, since
		// setAdjustableFilter takes the instance itself.
		setAdjustableFilter(overlayFilter);
		addFilter(glowFilter);
		addFilter(edgeFilter);
		addFilter(overlayFilter);
	}

	@Override
	public void setLastOutputFramebufferId(int framebuffer) {
		// Only the overlay gets the target, since its onDraw binds that framebuffer before
		// drawing; earlier stages are left as they are.
		if (overlayFilter != null) {
			overlayFilter.setLastOutputFramebufferId(framebuffer);
		}
	}
	@Override
	public boolean hasProgress() {
		return true;
	}

}
