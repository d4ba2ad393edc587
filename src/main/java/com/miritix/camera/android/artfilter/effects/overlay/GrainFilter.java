/*
 * Adds to every channel a pseudo-random offset of at most 0.03 either way and clamps the result to
 * 0-1. The offset comes only from the texture coordinate, so the pattern stays fixed to the
 * picture and does not change between frames.
 */
package com.miritix.camera.android.artfilter.effects.overlay;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Adds a fine, fixed grain, like paint on rough paper.
 */
public class GrainFilter extends FramebufferArtFilter {

    /**
     * Example: a mid grey of 0.5 ends up between 0.47 and 0.53.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float noise = fract(sin(dot(textureCoordinate, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "    gl_FragColor = vec4(clamp(color.rgb + (noise - 0.5) * 0.06, 0.0, 1.0), color.a);\n" +
            "}";

    public GrainFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
