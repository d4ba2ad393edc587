/*
 * Scales each channel's distance from 0.5 by 1 + u_Strength and clamps, keeping alpha; u_Strength
 * is not set in this class, so the base class has to supply it.
 */
package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Contrast around mid grey; progress sets it (0 leaves the picture, 100 doubles the contrast).
 */
public class ContrastFilter extends FramebufferArtFilter {

    /**
     * At strength 1 the factor is 2: 0.7 becomes 0.9 and 0.8 becomes 1.1, clamped to 1.0.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float u_Strength;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 result = (color.rgb - 0.5) * (1.0 + u_Strength) + 0.5;\n" +
            "    gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);\n" +
            "}";

    public ContrastFilter(Context context) {
        super(FRAGMENT_SHADER, 0f, 1f, 0.5f);
    }
}
