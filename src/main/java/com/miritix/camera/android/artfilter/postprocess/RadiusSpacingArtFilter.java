/*
 * Runs a single-pass fragment shader from assets with three uniforms: output size, radius and
 * spacing. Uniform locations are looked up once in onInit, and the values are uploaded before each
 * draw in onDrawArraysPre. onDraw first binds the framebuffer given through
 * setLastOutputFramebufferId, if one was set.
 */
package com.miritix.camera.android.artfilter.postprocess;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.filter.shader.ShaderUtils;

import java.nio.FloatBuffer;

public class RadiusSpacingArtFilter extends FramebufferArtFilter {
    /**
     * Read once when the class loads, through the application object, so the asset must be
     * readable before the first instance is made.
     */
    private static String extensionShader = ShaderUtils
            .readAssetFile( CameraApp.getApplication(),
                    "shader/artfilter/common/insteadExtension.glsl" );

    private int sizeLocation;
    private int radiusLocation;
    private int spacingLocation;

    private float radius;
    private float spacing;

    public RadiusSpacingArtFilter(Context context) {
        // The default radius is 6.0 and the default spacing is 1.0.
        this( context , 6.0f, 1.0f);
    }

    public RadiusSpacingArtFilter(Context context , float radius, float spacing) {
        super( NO_FILTER_VERTEX_SHADER , extensionShader );
        this.radius = radius;
        this.spacing = spacing;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Locations can only be fetched after super.onInit has built mGLProgId. A name missing
        // from the shader gives -1, and GL ignores uploads to -1.
        sizeLocation = GLES20.glGetUniformLocation( mGLProgId , "u_Size" );
        radiusLocation = GLES20.glGetUniformLocation( mGLProgId , "u_Radius" );
        spacingLocation = GLES20.glGetUniformLocation( mGLProgId , "u_Spacing" );

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Size is sent in pixels of the current output, so it follows resizes; a 1080x1920 output
        // sends (1080, 1920).
        GLES20.glUniform2f( sizeLocation, getOutputWidth() , getOutputHeight() );
        GLES20.glUniform1f( radiusLocation , radius );
        GLES20.glUniform1f( spacingLocation , spacing );
    }

    @Override
    public void onDraw( int textureId , FloatBuffer cubeBuffer , FloatBuffer textureBuffer ) {
        // -1 means no target was set, so drawing goes to whatever framebuffer is already bound.
        if(mLastOutputFramebufferId!=-1) {
            GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER , mLastOutputFramebufferId );
        }
        super.onDraw( textureId , cubeBuffer , textureBuffer );
    }

    @Override
    public void setLastOutputFramebufferId( int frameBufferId ) {
        this.mLastOutputFramebufferId = frameBufferId;
    }


}
