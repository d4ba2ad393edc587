/*
 * Raises each channel to the power 0.85, which lifts dark values more than bright ones and leaves
 * 0 and 1 unchanged; alpha is kept.
 */
package com.miritix.camera.android.artfilter.effects.grain;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Opens up the shadows.
 */
public class ShadowFilter extends FramebufferArtFilter {

    /**
     * Example: 0.1 becomes about 0.141, while 0.9 rises only to about 0.914.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(pow(color.rgb, vec3(0.85)), color.a);\n" +
            "}";

    public ShadowFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
