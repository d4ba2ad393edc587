/*
 * Single-input shader pass whose program comes from filter6.glsl through DecryptGpuImageFilter,
 * fed the output size and a fixed sigma on each draw.
 */
package com.miritix.camera.android.artfilter.postprocess;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.DecryptGpuImageFilter;

import java.nio.FloatBuffer;

public class GaussianBlurFilter extends DecryptGpuImageFilter {

    private int sizeLocation;
    private float sigma;
    private int sigmaLocation;

    public GaussianBlurFilter(Context context, float sigma) {
        super("shader/artfilter/common/filter6.glsl");
        this.sigma = sigma;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations can be looked up only after super.onInit has built mGLProgId; a name missing
        // from the shader gives -1, which glUniform calls ignore.
        sizeLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
        sigmaLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Sigma");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Sent on every draw, so a size change needs no re-initialisation.
        GLES20.glUniform2f(sizeLocation, getOutputWidth(), getOutputHeight());
        GLES20.glUniform1f(sigmaLocation, sigma);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
