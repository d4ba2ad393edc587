/*
 * Boosts both saturation and contrast of each pixel by the same factor, 1 + u_Strength, in one
 * pass. FramebufferArtFilter's strength constructor feeds u_Strength, which starts at 0.5, and
 * setProgress remaps it onto 0-1.
 */
package com.miritix.camera.android.artfilter.composite;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Entry pass: raises contrast and saturation so the later edge passes find clear outlines.
 * Progress sets how much.
 */
public class CompositeEntryFilter extends FramebufferArtFilter {

    /**
     * Example at strength 0.5: a channel of 0.7 on luma 0.5 saturates to 0.5+0.2*1.5=0.8, then
     * (0.8-0.5)*1.5+0.5=0.95; results outside 0-1 are clamped.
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
            "    vec3 saturated = mix(vec3(luma), color.rgb, 1.0 + u_Strength);\n" +
            "    vec3 result = (saturated - 0.5) * (1.0 + u_Strength) + 0.5;\n" +
            "    gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);\n" +
            "}";

    public CompositeEntryFilter(Context context) {
        // Range 0-1, starting at 0.5: progress 0 leaves every pixel unchanged, and progress 100
        // doubles both the saturation and the contrast spread.
        super(FRAGMENT_SHADER, 0f, 1f, 0.5f);
    }
}
