/*
 * Assembles a wave art filter whose chain depends on isSupportGLExtensions. Both variants add a
 * texture overlay, an unsharp mask and a wave texture filter, then a final two-input stage:
 * TwoPassArtFilter when extensions are supported, RadiusSpacingArtFilter otherwise. The overlay is
 * also the adjustable filter, with progress 59 and secondary progress 52.
 */
package com.miritix.camera.android.artfilter.blend;

import android.content.Context;

import com.miritix.camera.android.R;
import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.RadiusSpacingArtFilter;
import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;
import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;

public class WaveArtFilter extends ArtFilter {

    /**
     * Only one of these two is created, by the branch taken in the constructor; the other stays
     * null.
     */
    private TwoPassArtFilter extensionFilter;
    private RadiusSpacingArtFilter fallbackFilter;

    public WaveArtFilter(Context context) {
        TextureOverlayFilter textureOverlayFilter = new TextureOverlayFilter(context, R.drawable.o7, 1f, 1f, -0.05f);
        setAdjustableFilter(textureOverlayFilter);
        setProgress(59);
        setSecondaryProgress(52);
        WaveTextureFilter waveFilter = new WaveTextureFilter(context, R.drawable.o5);

        if (isSupportGLExtensions) {
            ExtensionUnsharpMaskFilter extensionUnsharpMask = new ExtensionUnsharpMaskFilter(context, 4.0F, 0.03F, 1);

            extensionFilter = new TwoPassArtFilter(context);
            addFilter(textureOverlayFilter);
            addFilter(extensionUnsharpMask);
            addFilter(waveFilter);

            addFilter(extensionFilter);
        } else {
            UnsharpMaskArtFilter unsharpMask = new UnsharpMaskArtFilter(context, 1f, 0.03F, 1);

            fallbackFilter = new RadiusSpacingArtFilter(context, 2f, 2f);


            addFilter(textureOverlayFilter);
            addFilter(unsharpMask);
            addFilter(waveFilter);

            addFilter(fallbackFilter);
        }
    }

    @Override
    public void setLastOutputFramebufferId(int lastOutputFramebufferId) {
        // Takes the branch the constructor took, even if the flag changed since. The id goes to
        // the final stage only.
        if (extensionFilter != null) {
            extensionFilter.setLastOutputFramebufferId(lastOutputFramebufferId);
        } else {
            fallbackFilter.setLastOutputFramebufferId(lastOutputFramebufferId);
        }
    }

    @Override
    public boolean hasProgress() {
        return true;
    }

    @Override
    public boolean hasSecondaryProgress() {
        return true;
    }
}
