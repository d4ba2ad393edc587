/*
 * Mixes the input at 80% with texture 2 at 20%, channel by channel, and keeps the input's alpha.
 * The weighting is the shader's fixed 0.8 and has no uniform, so nothing can change it at run
 * time.
 */
package com.miritix.camera.android.artfilter.effect.retro;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;

/**
 * Lays the processed picture (input) over the original one (texture 2), letting a fifth of the
 * original show through.
 */
public class RetroBlendFilter extends GPUImageTwoInputFilter {

    /**
     * Example: an input channel of 1.0 over a texture 2 channel of 0.0 gives 0.8.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 original = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    gl_FragColor = vec4(mix(original.rgb, color.rgb, 0.8), color.a);\n" +
            "}";

    public RetroBlendFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
