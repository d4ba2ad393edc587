/*
 * Darkens each pixel by its distance from the texture centre. Up to a distance of 0.35 nothing
 * changes, and beyond 0.8 the colour is scaled by 0.4; smoothstep eases the change in between.
 */
package com.miritix.camera.android.artfilter.effect.retro;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Darkens the corners.
 */
public class RetroVignetteFilter extends FramebufferArtFilter {

    /**
     * A corner lies about 0.707 from the centre, which gives a smoothstep of about 0.89 and scales
     * the corner colour by roughly 0.47.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float edge = distance(textureCoordinate, vec2(0.5));\n" +
            "    gl_FragColor = vec4(color.rgb * (1.0 - smoothstep(0.35, 0.8, edge) * 0.6), color.a);\n" +
            "}";

    public RetroVignetteFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
