/*
 * Darkens dark pixels by scaling their colour, in one fragment pass that keeps alpha.
 */
package com.miritix.camera.android.artfilter.effects.shade;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Deepens the shadows so the strokes read as shaded paint.
 */
public class ShadeFilter extends FramebufferArtFilter {

    /**
     * The scale runs from 0.75 at luma 0 to 1.0 at luma 0.5 and above; luma 0.25 gives smoothstep
     * 0.5 and a scale of 0.875.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    gl_FragColor = vec4(color.rgb * mix(0.75, 1.0, smoothstep(0.0, 0.5, luma)), color.a);\n" +
            "}";

    public ShadeFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
