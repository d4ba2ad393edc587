/*
 * Two-input shader pass from filter9.glsl that sends the output size and a sigma on each draw and
 * samples a second texture on unit 3. The shader source is read into a static field when the class
 * loads, through CameraApp's application rather than the constructor's context, so every instance
 * shares it. The second texture must be set with setTexture2 before onDraw; sigma defaults to 2.
 */
package com.miritix.camera.android.artfilter.postprocess;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;
import com.miritix.camera.android.filter.shader.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class TwoInputGaussianFilter extends GPUImageTwoInputFilter {

    private static String fragmentSource = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/common/filter9.glsl");

    private int sizeLocation;
    private int sigmaLocation;
    private float sigma;

    public TwoInputGaussianFilter(Context context) {
        this(context, 2);
    }

    public TwoInputGaussianFilter(Context context, float sigma) {
        super(NO_FILTER_VERTEX_SHADER, fragmentSource);
        this.sigma = sigma;
    }

    @Override
    public void onInit() {
        // Sets up the program directly instead of calling super.onInit()
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mIsInitialized = true;
        sizeLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Size");
        sigmaLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Sigma");
        // Location of the second sampler, set to unit 3 in onDrawArraysPre.
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(),"inputImageTexture2");
        updateTextureCoord();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    protected void onDrawArraysPre() {
        // super.onDrawArraysPre is not called; the second input is bound to unit 3 here, and the
        // value given to glUniform1i must name that same unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
        GLES20.glUniform2f(sizeLocation, getOutputWidth(), getOutputHeight());
        GLES20.glUniform1f(sigmaLocation, sigma);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
