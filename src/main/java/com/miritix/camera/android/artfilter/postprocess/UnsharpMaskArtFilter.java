/*
 * Runs an unsharp-mask fragment shader from assets over the input texture, with intensity,
 * threshold and an integer blur size fixed at construction. Uniform locations are found once after
 * the program is built, and the stored values are uploaded before every draw. After each draw,
 * onDraw also calls getDrawBitmap.
 */
package com.miritix.camera.android.artfilter.postprocess;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.shader.ShaderUtils;

import java.nio.FloatBuffer;

public class UnsharpMaskArtFilter extends GPUImageFilter {
    /**
     * Loaded once per class through the application object, so every instance shares the same
     * source.
     */
    private static String unsharpShader = ShaderUtils
            .readAssetFile( CameraApp.getApplication(),
                    "shader/artfilter/common/unsharpmask.glsl" );

    private int intensityLocation;
    private int thresholdLocation;
    private int blurSizeLocation;

    private float intensity;

    private float threshold;
    private int blurSize;


    public UnsharpMaskArtFilter( Context context , float intensity , float threshold , int blurSize ) {
        super( NO_FILTER_VERTEX_SHADER , unsharpShader );
        this.intensity = intensity;
        this.threshold = threshold;
        this.blurSize = blurSize;
    }

    @Override
    public void onInit() {
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation( mGLProgId , "u_Intensity" );
        thresholdLocation = GLES20.glGetUniformLocation( mGLProgId , "u_Threshold" );
        // This uniform has no u_ prefix, unlike the other two, and is looked up by exactly this
        // name.
        blurSizeLocation = GLES20.glGetUniformLocation( mGLProgId , "blur_size" );
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1f( intensityLocation , intensity );
        GLES20.glUniform1f( thresholdLocation , threshold );
        // blurSize is uploaded with glUniform1i, so the shader must declare this uniform as an
        // integer. Uploading an int to a float uniform is a GL error.
        GLES20.glUniform1i( blurSizeLocation,blurSize );
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onDraw( int textureId , FloatBuffer cubeBuffer , FloatBuffer textureBuffer ) {
        super.onDraw( textureId , cubeBuffer , textureBuffer );
        // getDrawBitmap runs on every draw, directly after the shader pass and on the same GL
        // thread.
        getDrawBitmap();
    }
}
