/*
 * Applies the curve 3c²-2c³ to each channel and mixes it with the original by u_Strength, which
 * starts at 0.5 and follows progress over 0-1. The curve darkens values below 0.5, brightens those
 * above, and keeps 0, 0.5 and 1 unchanged.
 */
package com.miritix.camera.android.artfilter.effects.grain;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * An S-shaped tone curve; progress sets how strongly it bends.
 */
public class ColorCurveFilter extends FramebufferArtFilter {

    /**
     * Example: 0.25 maps to 0.15625 on the curve, and at strength 0.5 the result is about 0.203.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float u_Strength;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 curve = color.rgb * color.rgb * (3.0 - 2.0 * color.rgb);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, curve, u_Strength), color.a);\n" +
            "}";

    public ColorCurveFilter(Context context) {
        super(FRAGMENT_SHADER, 0f, 1f, 0.5f);
    }
}
