/*
 * Mixes the input at 80% with texture 2 at 20%, adds a grain offset of at most 0.04 either way to
 * every channel, and clamps the result to 0-1; alpha comes from the input.
 */
package com.miritix.camera.android.artfilter.effects.grain;

import android.content.Context;

import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;

/**
 * Lays the processed picture (input) over the original one (texture 2) and adds film grain.
 */
public class BlurFilter extends GPUImageTwoInputFilter {

    /**
     * The noise is a pseudo-random value in 0-1 computed only from the texture coordinate, so the
     * grain is the same on every frame and shifts all three channels of a pixel by the same
     * amount.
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
            "    float noise = fract(sin(dot(textureCoordinate, vec2(12.9898, 78.233))) * 43758.5453);\n" +
            "    vec3 result = mix(original.rgb, color.rgb, 0.8) + (noise - 0.5) * 0.08;\n" +
            "    gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);\n" +
            "}";

    public BlurFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
