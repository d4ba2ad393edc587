/*
 * Draws its input with a fragment shader read from an asset, plus a lookup image bound as a second
 * texture on unit 3. The constructor decodes the lookup bitmap, and the upload happens later on
 * the draw thread through runOnDraw. onDrawArraysPre binds the texture before each draw, and
 * onDestroy recycles the bitmap and deletes the texture.
 */
package com.miritix.camera.android.artfilter.dualstage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.filter.shader.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class LookupTextureFilter extends FramebufferArtFilter {

    private static String shaderSource;

    static {
        // Read once when the class loads, through CameraApp.getApplication(), so the application
        // object must exist before this class is first used.
        shaderSource = ShaderUtils.readAssetFile(CameraApp.getApplication(),
                "shader/artfilter/filter5/filter4.glsl");
    }

    /**
     * GL name of the uploaded lookup texture; -1 means it has not been uploaded yet. The onDraw
     * parameter with the same name is the input image, not this field.
     */
    public int textureId = -1;
    private int textureUniformLocation;
    private Bitmap lookupBitmap;

    public LookupTextureFilter(Context context, int lookupDrawableId) {
        super(NO_FILTER_VERTEX_SHADER, shaderSource);
        setLookupBitmap(BitmapFactory.decodeResource(context.getResources(), lookupDrawableId));
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit so that the program handle already exists.
        textureUniformLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUniformLocation, 3);
    }

    public void setLookupBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and the current one is kept. A null bitmap clears the field
        // and queues no upload.
        if (null != bitmap && bitmap.isRecycled()) {
            return;
        }
        lookupBitmap = bitmap;
        if (null == lookupBitmap) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The upload runs only while no texture exists, so after the first upload a new
                // bitmap changes lookupBitmap but not the GL texture. The recycled check is
                // repeated because the bitmap can be recycled, for example by onDestroy, before
                // the queued task runs.
                if (LookupTextureFilter.this.textureId == -1) {
                    if (bitmap.isRecycled()) {
                        return;
                    }
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    LookupTextureFilter.this.textureId = OpenGlUtils.loadTexture(bitmap,
                            OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != lookupBitmap && !lookupBitmap.isRecycled()) {
            lookupBitmap.recycle();
            lookupBitmap = null;
        }
        GLES20.glDeleteTextures(1, new int[]{
                textureId
        }, 0);
        textureId = -1;
    }

}
