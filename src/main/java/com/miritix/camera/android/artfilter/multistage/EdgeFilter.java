/*
 * Darkens the input along edges found by a Sobel operator on luma: the shader samples the eight
 * neighbours one output pixel away, onInit looks up the size uniform, and every draw sets that
 * size again before drawing.
 */
package com.miritix.camera.android.artfilter.multistage;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Darkens the picture along its edges (Sobel); progress sets how dark the lines get.
 */
public class EdgeFilter extends FramebufferArtFilter {

    /**
     * On a vertical step from black to white, tr, r and br are 1 and the rest 0, so gx is 4, gy is
     * 0 and edge clamps to 1; at strength 0.5 the colour is halved there, while flat areas give
     * edge 0 and stay unchanged.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 u_Size;\n" +
            "uniform float u_Strength;\n" +
            "float luma(vec2 offset)\n" +
            "{\n" +
            "    vec3 color = texture2D(inputImageTexture, textureCoordinate + offset / u_Size).rgb;\n" +
            "    return dot(color, vec3(0.299, 0.587, 0.114));\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float tl = luma(vec2(-1.0, -1.0));\n" +
            "    float t = luma(vec2(0.0, -1.0));\n" +
            "    float tr = luma(vec2(1.0, -1.0));\n" +
            "    float l = luma(vec2(-1.0, 0.0));\n" +
            "    float r = luma(vec2(1.0, 0.0));\n" +
            "    float bl = luma(vec2(-1.0, 1.0));\n" +
            "    float b = luma(vec2(0.0, 1.0));\n" +
            "    float br = luma(vec2(1.0, 1.0));\n" +
            "    float gx = tr + 2.0 * r + br - tl - 2.0 * l - bl;\n" +
            "    float gy = bl + 2.0 * b + br - tl - 2.0 * t - tr;\n" +
            "    float edge = clamp(length(vec2(gx, gy)), 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(color.rgb * (1.0 - edge * u_Strength), color.a);\n" +
            "}";

    private int sizeLocation;

    public EdgeFilter(Context context) {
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
        // Dividing the shader's pixel offsets by this size turns them into texture-coordinate
        // steps of one output pixel.
        GLES20.glUniform2f(sizeLocation, getOutputWidth(), getOutputHeight());
    }
}
