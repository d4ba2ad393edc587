package com.miritix.camera.android.artfilter.postprocess;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;

/**
 * A 3x3 cross kernel: centre weight times the pixel plus neighbour weight times its four
 * neighbours. A kernel that sums to zero, like (-4, 1), is the Laplacian: its edge response is
 * drawn around mid grey. Any other kernel is divided by its sum, so (0, 1) is a light blur and
 * (-2, 1) pushes the pixel further towards that blur.
 */
public class GradientFilter extends FramebufferArtFilter {

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 u_Size;\n" +
            "uniform float u_Center;\n" +
            "uniform float u_Neighbour;\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 texel = 1.0 / u_Size;\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 neighbours = texture2D(inputImageTexture, textureCoordinate + vec2(texel.x, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate - vec2(texel.x, 0.0)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texel.y)).rgb\n" +
            "            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texel.y)).rgb;\n" +
            "    vec3 sum = u_Center * color.rgb + u_Neighbour * neighbours;\n" +
            "    float weight = u_Center + 4.0 * u_Neighbour;\n" +
            "    vec3 result = abs(weight) < 0.001 ? vec3(0.5) + sum : sum / weight;\n" +
            "    gl_FragColor = vec4(clamp(result, 0.0, 1.0), color.a);\n" +
            "}";

    private final float center;
    private final float neighbour;
    private int sizeLocation;
    private int centerLocation;
    private int neighbourLocation;

    public GradientFilter(Context context, float center, float neighbour) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.center = center;
        this.neighbour = neighbour;
    }

    @Override
    public void onInit() {
        super.onInit();
        sizeLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
        centerLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Center");
        neighbourLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Neighbour");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform2f(sizeLocation, getOutputWidth(), getOutputHeight());
        GLES20.glUniform1f(centerLocation, center);
        GLES20.glUniform1f(neighbourLocation, neighbour);
    }
}
