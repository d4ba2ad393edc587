package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * Main pass of the coal effect: the picture in grey with raised contrast; progress sets the
 * contrast.
 */
public class MainPassFilter extends FramebufferArtFilter {

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float u_Strength;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    luma = clamp((luma - 0.5) * (1.0 + u_Strength) + 0.5, 0.0, 1.0);\n" +
            "    gl_FragColor = vec4(vec3(luma), color.a);\n" +
            "}";

    private int strengthLocation;
    private float strength = 0.5f;

    public MainPassFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        strengthLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Strength");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f(strengthLocation, strength);
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        strength = mapProgress(progress, 0f, 1f);
    }
}
