/*
 * Pushes each channel 1.4 times as far from the pixel's luma, scales the result by 1.05 and clamps
 * it to 0-1; alpha passes through unchanged.
 */
package com.miritix.camera.android.artfilter.effect.cartoon;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Makes the flattened colours brighter and more saturated.
 */
public class CartoonFinishFilter extends FramebufferArtFilter {

    /**
     * Example: a channel of 0.6 on luma 0.5 becomes 0.5+0.1*1.4=0.64, then 0.672 after the 1.05
     * scale.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    vec3 result = mix(vec3(luma), color.rgb, 1.4) * 1.05;\n" +
            "    gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);\n" +
            "}";

    public CartoonFinishFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
