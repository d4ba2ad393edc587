/*
 * Computes a sepia tone for each pixel from weighted sums of its channels, clamps that tone to 0-1
 * and mixes it half and half with the original colour; alpha is kept.
 */
package com.miritix.camera.android.artfilter.effect.retro;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Tones the picture halfway to sepia.
 */
public class RetroColorFilter extends FramebufferArtFilter {

    /**
     * Example: pure white sums to 1.351 in red, 1.203 in green and 0.937 in blue, so after
     * clamping the half mix gives 1, 1 and 0.9685.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sepia = vec3(dot(color.rgb, vec3(0.393, 0.769, 0.189)),\n" +
            "            dot(color.rgb, vec3(0.349, 0.686, 0.168)),\n" +
            "            dot(color.rgb, vec3(0.272, 0.534, 0.131)));\n" +
            "    gl_FragColor = vec4(mix(color.rgb, clamp(sepia, 0.0, 1.0), 0.5), color.a);\n" +
            "}";

    public RetroColorFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
