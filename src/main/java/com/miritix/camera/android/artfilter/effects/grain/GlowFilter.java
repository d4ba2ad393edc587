/*
 * Adds 0.2 times the square of each channel to that channel and clamps to 0-1, so bright channels
 * gain the most and dark ones gain almost nothing.
 */
package com.miritix.camera.android.artfilter.effects.grain;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Lets the bright parts glow a little.
 */
public class GlowFilter extends FramebufferArtFilter {

    /**
     * Example: 0.9 gains 0.162, reaching 1.062, and is clamped to 1, while 0.2 gains only 0.008.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb + 0.2 * color.rgb * color.rgb, 0.0, 1.0), color.a);\n" +
            "}";

    public GlowFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
