/*
 * Multiplies two textures channel by channel, the input and a second texture read as
 * inputImageTexture2, and keeps the input's alpha.
 */
package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;

/**
 * Multiplies the drawn lines (input) into the grey main pass (texture 2), as charcoal on paper.
 */
public class EdgeFilter extends GPUImageTwoInputFilter {

    /**
     * A tone of 1.0 leaves the line colour as it is and 0.5 halves it, so the result is never
     * lighter than either input.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 lines = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 tone = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "    gl_FragColor = vec4(lines.rgb * tone.rgb, lines.a);\n" +
            "}";

    public EdgeFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
