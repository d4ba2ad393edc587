package com.miritix.camera.android.artfilter.effects.grain;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * An S-shaped tone curve; progress sets how strongly it bends.
 */
public class ColorCurveFilter extends FramebufferArtFilter {

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float u_Strength;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 curve = color.rgb * color.rgb * (3.0 - 2.0 * color.rgb);\n" +
            "    gl_FragColor = vec4(mix(color.rgb, curve, u_Strength), color.a);\n" +
            "}";

    private int strengthLocation;
    private float strength = 0.5f;

    public ColorCurveFilter(Context context) {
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
