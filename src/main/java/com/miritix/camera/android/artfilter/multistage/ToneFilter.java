package com.miritix.camera.android.artfilter.multistage;

import android.content.Context;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * The pencil tone of the sketch: the picture in grey, lightened towards paper white; progress
 * sets how light.
 */
public class ToneFilter extends FramebufferArtFilter {

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float u_Strength;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    gl_FragColor = vec4(vec3(mix(luma, 1.0, u_Strength * 0.6)), color.a);\n" +
            "}";

    public ToneFilter(Context context) {
        super(FRAGMENT_SHADER, 0f, 1f, 0.5f);
    }
}
