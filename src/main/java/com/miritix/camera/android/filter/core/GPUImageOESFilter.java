/*
 * Samples an external (OES) texture and writes each texel out unchanged. Subclasses pass their own
 * fragment shader through the protected constructor and keep the same input target.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES11Ext;

/**
 * Draws a camera texture: the input is an external (OES) texture fed by a SurfaceTexture.
 */
public class GPUImageOESFilter extends GPUImageFilter {
    public static final String OES_FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public GPUImageOESFilter() {
        this(OES_FRAGMENT_SHADER);
    }

    protected GPUImageOESFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        // A samplerExternalOES input has to be bound to this target rather than to GL_TEXTURE_2D.
        mTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
