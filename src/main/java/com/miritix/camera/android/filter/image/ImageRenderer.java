package com.miritix.camera.android.filter.image;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.renderer.BaseRenderer;
import com.miritix.camera.android.filter.renderer.GPUImageBase;
import com.miritix.camera.android.filter.listener.FilterChangeListener;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Draws a bitmap through the filter, placed in the output by the scale type, turned by the
 * rotation and mirrored by the flips.
 */
public class ImageRenderer extends BaseRenderer {

    /**
     * These start at 0 / -1 when the BaseRenderer constructor first calls adjustTextureCoords, so
     * no image size is known there yet.
     */
    private int glTextureId = OpenGlUtils.NO_TEXTURE;
    private int imageWidth;
    private int imageHeight;
    private FilterChangeListener filterChangeListener;

    public ImageRenderer(GPUImageFilter filter) {
        super(filter, false);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        // As in switchFilter: without a camera the output size stands for it, in sensor order.
        filter.onCameraSizeChanged(height, width);
        adjustTextureCoords();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        runAll(runOnDrawQueue);
        filter.onDraw(glTextureId, vertexBuffer, textureBuffer);
        runAll(runOnDrawEndQueue);
    }

    /**
     * Uploads the bitmap as the input texture on the GL thread, at the next frame.
     *
     * @param recycle whether the bitmap is recycled once uploaded
     */
    public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The texture is reused only for a bitmap of the same size.
                if (glTextureId != OpenGlUtils.NO_TEXTURE
                        && (bitmap.getWidth() != imageWidth || bitmap.getHeight() != imageHeight)) {
                    GLES20.glDeleteTextures(1, new int[]{glTextureId}, 0);
                    glTextureId = OpenGlUtils.NO_TEXTURE;
                }
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                glTextureId = OpenGlUtils.loadTexture(bitmap, glTextureId, recycle);
                adjustTextureCoords();
            }
        });
    }

    /**
     * Deletes the input texture on the GL thread, at the next frame.
     */
    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{glTextureId}, 0);
                glTextureId = OpenGlUtils.NO_TEXTURE;
            }
        });
    }

    public void setFilterChangeListener(FilterChangeListener filterChangeListener) {
        this.filterChangeListener = filterChangeListener;
    }

    @Override
    public void setScaleType(GPUImageBase.ScaleType scaleType) {
        super.setScaleType(scaleType);
        adjustTextureCoords();
    }

    /**
     * CENTER_CROP keeps the full-screen quad and cuts the texture coordinates down to the part of
     * the picture that fills the output; FIT_CENTER keeps the whole texture and shrinks the quad to
     * the picture's aspect. With a quarter turn the picture's width lies along the output's height.
     * flippedTextureBuffer gets the same coordinates upside down.
     */
    @Override
    protected void adjustTextureCoords() {
        Rotation rotation = this.rotation == null ? Rotation.NORMAL : this.rotation;
        float[] cube = CUBE_VERTICES.clone();
        float[] textureCoords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical).clone();
        if (imageWidth > 0 && imageHeight > 0 && outputWidth > 0 && outputHeight > 0) {
            boolean quarterTurn = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
            // The output's size measured along the picture's own axes.
            float outWidth = quarterTurn ? outputHeight : outputWidth;
            float outHeight = quarterTurn ? outputWidth : outputHeight;
            float ratioMax = Math.max(outWidth / imageWidth, outHeight / imageHeight);
            // How far the picture, scaled to cover the output, overhangs it on each axis.
            float ratioWidth = Math.round(imageWidth * ratioMax) / outWidth;
            float ratioHeight = Math.round(imageHeight * ratioMax) / outHeight;
            if (scaleType == GPUImageBase.ScaleType.CENTER_CROP) {
                float distHorizontal = (1 - 1 / ratioWidth) / 2;
                float distVertical = (1 - 1 / ratioHeight) / 2;
                for (int i = 0; i < textureCoords.length; i += 2) {
                    textureCoords[i] = addDistance(textureCoords[i], distHorizontal);
                    textureCoords[i + 1] = addDistance(textureCoords[i + 1], distVertical);
                }
            } else {
                // Half-extents of the fitted picture along its own axes, then along the screen's.
                float pictureX = 1 / ratioHeight;
                float pictureY = 1 / ratioWidth;
                float screenX = quarterTurn ? pictureY : pictureX;
                float screenY = quarterTurn ? pictureX : pictureY;
                for (int i = 0; i < cube.length; i += 2) {
                    cube[i] *= screenX;
                    cube[i + 1] *= screenY;
                }
            }
        }
        vertexBuffer.clear();
        vertexBuffer.put(cube).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCoords).position(0);
        flippedTextureBuffer.clear();
        for (int i = 0; i < textureCoords.length; i += 2) {
            flippedTextureBuffer.put(textureCoords[i]);
            flippedTextureBuffer.put(flipTexCoord(1.0f, textureCoords[i + 1]));
        }
        flippedTextureBuffer.position(0);
    }

    /**
     * Moves a texture coordinate of 0 or 1 inwards by distance.
     */
    private float addDistance(float coordinate, float distance) {
        return coordinate == 0.0f ? distance : 1 - distance;
    }
}
