/*
 * Averages the input and the second texture channel by channel and keeps the input's alpha. The
 * two-input base class supplies the second picture as inputImageTexture2.
 */
package com.miritix.camera.android.artfilter.effect.mix;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;

/**
 * Mixes two pictures half and half: the input and texture 2.
 */
public class TwoTextureMixFilter extends GPUImageTwoInputFilter {

    /**
     * Example: red 0.2 in the input and 0.8 in texture 2 give 0.5.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 color2 = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, color2.rgb, 0.5), color.a);\n" +
            "}";

    public TwoTextureMixFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
