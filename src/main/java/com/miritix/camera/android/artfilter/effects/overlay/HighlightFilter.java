/*
 * Adds a lift to highlights in one fragment pass: pixels with luma at or below 0.5 pass unchanged,
 * brighter ones get up to 0.15 added to each channel, and alpha is kept.
 */
package com.miritix.camera.android.artfilter.effects.overlay;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Final tone pass: brightens the highlights, leaves the shadows.
 */
public class HighlightFilter extends FramebufferArtFilter {

    /**
     * Luma 0.75 gives smoothstep 0.5, so each channel gains 0.075; luma 1.0 adds the full 0.15,
     * clamped at 1.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    vec3 result = color.rgb + smoothstep(0.5, 1.0, luma) * 0.15;\n" +
            "    gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);\n" +
            "}";

    public HighlightFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
