/*
 * Softens the picture with a weighted five-tap blur: the centre pixel counts four times, each of
 * its four direct neighbours counts once, and the sum is divided by the total weight of eight.
 * u_Size is looked up once in onInit and set to the output size before each draw, so one texel
 * step matches one output pixel.
 */
package com.miritix.camera.android.artfilter.composite;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Output pass: a soft five-tap blur that takes the hard edge off the drawn lines.
 */
public class CompositeOutputFilter extends FramebufferArtFilter {

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 u_Size;\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 texel = 1.0 / u_Size;\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sum = color.rgb * 4.0\n" +
            "            + texture2D(inputImageTexture, textureCoordinate + vec2(texel.x, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate - vec2(texel.x, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texel.y)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texel.y)).rgb;\n" +
            "    gl_FragColor = vec4(sum / 8.0, color.a);\n" +
            "}";

    /**
     * Uniform location of u_Size; it is valid only after onInit has built the program.
     */
    private int sizeLocation;

    public CompositeOutputFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        sizeLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Output size in pixels; the shader turns it into one texel as 1/size, for example 1/1080
        // for a 1080-wide output.
        GLES20.glUniform2f(sizeLocation, getOutputWidth(), getOutputHeight());
    }
}
