package com.miritix.camera.android.artfilter.blend;

import android.content.Context;

import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;

/**
 * Shifts each pixel by the drawable's red/green values around mid grey, which bends the picture
 * into the drawable's waves. Progress sets the depth of the waves.
 */
public class WaveTextureFilter extends TextureOverlayFilter {

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float u_Strength;\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 wave = texture2D(inputImageTexture2, textureCoordinate).rg - 0.5;\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate + wave * 0.04 * u_Strength);\n" +
            "}";

    public WaveTextureFilter(Context context, int drawableId) {
        super(context, drawableId, FRAGMENT_SHADER, 0f, 1f, 0f);
    }
}
