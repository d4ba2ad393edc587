/*
 * Combines the input with a second texture, inputImageTexture2, by an overlay blend, keeping the
 * input's alpha.
 */
package com.miritix.camera.android.artfilter.multistage;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;

/**
 * Overlay blend of the pencil tone (texture 2) onto the drawn lines (input).
 */
public class OverlayBlendFilter extends GPUImageTwoInputFilter {

    /**
     * step chooses per channel: below 0.5 the base is multiplied by twice the tone, from 0.5 up it
     * is screened; a tone of 0.5 leaves the base as it is (0.3 stays 0.3, 0.7 stays 0.7), and
     * lighter tones brighten it.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 tone = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
            "    vec3 result = mix(2.0 * base.rgb * tone,\n" +
            "            1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - tone), step(0.5, base.rgb));\n" +
            "    gl_FragColor = vec4(result, base.a);\n" +
            "}";

    public OverlayBlendFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
