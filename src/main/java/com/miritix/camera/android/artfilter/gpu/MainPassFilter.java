/*
 * Turns the picture grey by luma, then stretches that luma around 0.5 by 1 + u_Strength and
 * clamps, keeping alpha.
 */
package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Main pass of the coal effect: the picture in grey with raised contrast; progress sets the
 * contrast.
 */
public class MainPassFilter extends FramebufferArtFilter {

    /**
     * At strength 0.5 the factor is 1.5, so a luma of 0.3 becomes 0.2 and 0.8 becomes 0.95; the
     * same grey goes into all three channels.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float u_Strength;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    luma = clamp((luma - 0.5) * (1.0 + u_Strength) + 0.5, 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(vec3(luma), color.a);\n" +
            "}";

    public MainPassFilter(Context context) {
        super(FRAGMENT_SHADER, 0f, 1f, 0.5f);
    }
}
