/*
 * Scales every channel by 0.88 and adds 0.08, which shrinks the output range from 0-1 to
 * 0.08-0.96; alpha is kept.
 */
package com.miritix.camera.android.artfilter.effect.retro;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Fades the picture like an old print: blacks lifted, whites dimmed.
 */
public class RetroFinishFilter extends FramebufferArtFilter {

    /**
     * Black becomes 0.08 and white 0.96, so for inputs in 0-1 the result never leaves 0-1 and
     * needs no clamp.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(color.rgb * 0.88 + 0.08, color.a);\n" +
            "}";

    public RetroFinishFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
