/*
 * Blends each pixel with the average of a 3x3 grid of samples spaced two pixels apart, and
 * u_Strength sets how much of that average is mixed in. The strength constructor starts u_Strength
 * at 0.5 and maps progress onto 0-1. u_Size is looked up in onInit and set from the output size
 * before each draw.
 */
package com.miritix.camera.android.artfilter.compositing;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Smooths the picture with a 3x3 blur two pixels wide; progress sets how much of the blur is
 * mixed in.
 */
public class SmoothFilter extends FramebufferArtFilter {

    /**
     * At strength 0.5 the result is half the original pixel and half the nine-sample mean; at 1 it
     * is the mean alone, and at 0 it is the original pixel.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 u_Size;\n" +
            "uniform float u_Strength;\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 spacing = 2.0 / u_Size;\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sum = vec3(0.0);\n" +
            "    for (int x = -1; x <= 1; x++) {\n" +
            "        for (int y = -1; y <= 1; y++) {\n" +
            "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * spacing).rgb;\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = vec4(mix(color.rgb, sum / 9.0, u_Strength), color.a);\n" +
            "}";

    private int sizeLocation;

    public SmoothFilter(Context context) {
        super(FRAGMENT_SHADER, 0f, 1f, 0.5f);
    }

    @Override
    public void onInit() {
        super.onInit();
        sizeLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The shader's spacing is 2/size, so at a width of 1000 pixels the samples sit 0.002 apart
        // in texture coordinates, two pixels each.
        GLES20.glUniform2f(sizeLocation, getOutputWidth(), getOutputHeight());
    }
}
