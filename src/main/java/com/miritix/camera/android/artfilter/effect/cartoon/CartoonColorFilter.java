/*
 * Rounds each colour channel to the nearest of seven levels (0, 1/6 and so on up to 1), which
 * flattens gradients into bands; alpha is kept.
 */
package com.miritix.camera.android.artfilter.effect.cartoon;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Flattens the colours into a few bands, as in a cartoon.
 */
public class CartoonColorFilter extends FramebufferArtFilter {

    /**
     * Example: a channel of 0.45 gives 0.45*6+0.5=3.2, which floors to 3, so the channel becomes
     * 0.5.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(floor(color.rgb * 6.0 + 0.5) / 6.0, color.a);\n" +
            "}";

    public CartoonColorFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
