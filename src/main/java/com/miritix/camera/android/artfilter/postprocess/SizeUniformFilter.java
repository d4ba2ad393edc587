/*
 * Single-input shader pass built from filter5.glsl that passes the current output size to u_Size
 * before each draw.
 */
package com.miritix.camera.android.artfilter.postprocess;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.DecryptGpuImageFilter;

import java.nio.FloatBuffer;

public class SizeUniformFilter extends DecryptGpuImageFilter {

    private int sizeLocation;

    public SizeUniformFilter(Context context) {
        super("shader/artfilter/common/filter5.glsl");
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit, once the program exists.
        sizeLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Read at draw time, so the value follows the latest onOutputSizeChanged without
        // re-initialisation.
        GLES20.glUniform2f(sizeLocation, getOutputWidth(), getOutputHeight());
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
