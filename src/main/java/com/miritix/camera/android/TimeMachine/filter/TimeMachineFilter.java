/*
 * Each frame takes two passes. First the mesh from TimeMachineSource is drawn with the template
 * texture into an offscreen framebuffer, and the previous framebuffer binding is restored. Then
 * the base filter draws the photo, with the hair, mask and warped-template textures bound beside
 * it. The GL objects are made in onInit and onOutputSizeChanged and freed in onDestroy. A new
 * template is set in two steps: the source's mesh has to change first, and this filter's GL side
 * follows when the next frame is drawn.
 */
package com.miritix.camera.android.TimeMachine.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miritix.camera.android.TimeMachine.model.TimeMachineSource;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.geometry.GeometryUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * The time machine's look: the effect template is drawn on the model's mesh, which lays its face
 * onto the photo's face, into a framebuffer of the output size; then the photo is drawn with the
 * grey hair texture blended in by the hair level where the mask is green, and the warped template
 * blended in by the face level where the mask is red. The textures are made in the GL init step,
 * so the filter can be built on any thread and used in any GL context.
 */
public class TimeMachineFilter extends GPUImageFilter {

    /**
     * Hair is blended first, then the face over it. For example, with hairLevel 0.5 and mask.g 1,
     * the colour moves halfway to the hair texture. With faceLevel 0.5, mask.r 1 and effect.a 1,
     * the result is half that colour and half the template. Where the mesh drew nothing, effect.a
     * is 0, so only the photo and hair show.
     */
    private static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D hairTexture;\n" +
            "uniform sampler2D maskTexture;\n" +
            "uniform sampler2D effectTexture;\n" +
            "uniform lowp float faceLevel;\n" +
            "uniform lowp float hairLevel;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 mask = texture2D(maskTexture, textureCoordinate);\n" +
            "    lowp vec4 hair = texture2D(hairTexture, textureCoordinate);\n" +
            "    lowp vec4 effect = texture2D(effectTexture, textureCoordinate);\n" +
            "    color.rgb = mix(color.rgb, hair.rgb, hairLevel * mask.g);\n" +
            "    color.rgb = mix(color.rgb, effect.rgb, faceLevel * mask.r * effect.a);\n" +
            "    gl_FragColor = color;\n" +
            "}";

    /**
     * The mesh vertices are already in clip space, so no matrix is applied, and their z is
     * dropped.
     */
    private static final String MESH_VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec2 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = vec4(position.xy, 0.0, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate;\n" +
            "}";

    private final TimeMachineSource source;
    private final Bitmap textureBitmap;
    private final Bitmap maskBitmap;
    private Bitmap effectBitmap;
    /**
     * These are sent in onDrawArraysPre on every frame, so a setter takes effect on the next frame
     * without running on the GL thread.
     */
    private float faceLevel = 0.5f;
    private float hairLevel = 0.5f;

    private FloatBuffer meshVertices;
    private ShortBuffer meshIndices;
    private int meshProgram;
    private int meshPosition;
    private int meshTextureCoordinate;
    private int meshTexture;

    /**
     * Each ID stays NO_TEXTURE until onInit loads the bitmaps.
     */
    private int hairTextureId = OpenGlUtils.NO_TEXTURE;
    private int maskTextureId = OpenGlUtils.NO_TEXTURE;
    private int effectTextureId = OpenGlUtils.NO_TEXTURE;
    /**
     * These are one-element arrays because OpenGlUtils writes the created framebuffer and texture
     * IDs into them.
     */
    private final int[] effectFrameBuffer = {OpenGlUtils.NO_TEXTURE};
    private final int[] effectFrameTexture = {OpenGlUtils.NO_TEXTURE};
    private int hairUniform;
    private int maskUniform;
    private int effectUniform;
    private int faceLevelUniform;
    private int hairLevelUniform;

    public TimeMachineFilter(TimeMachineSource source, Bitmap textureBitmap, Bitmap maskBitmap) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
        this.source = source;
        this.textureBitmap = textureBitmap;
        this.maskBitmap = maskBitmap;
        // The texture is taken from the source, so it matches the template the source built its
        // current mesh from.
        this.effectBitmap = source.getEffectBitmap();
        readMesh();
    }

    /**
     * Wraps the source's current vertex and index arrays in buffers; the list holds the floats
     * first and the shorts second. It runs in the constructor and again in the queued task of
     * setEffectBitmap.
     */
    private void readMesh() {
        ArrayList<float[]> vertices = new ArrayList<>();
        ArrayList<short[]> indices = new ArrayList<>();
        vertices.add(source.getMeshVertices());
        indices.add(source.getMeshIndices());
        ArrayList<Buffer> buffers = GeometryUtils.createBuffers(vertices, indices);
        meshVertices = (FloatBuffer) buffers.get(0);
        meshIndices = (ShortBuffer) buffers.get(1);
    }

    @Override
    public void onInit() {
        super.onInit();
        hairUniform = GLES20.glGetUniformLocation(mGLProgId, "hairTexture");
        maskUniform = GLES20.glGetUniformLocation(mGLProgId, "maskTexture");
        effectUniform = GLES20.glGetUniformLocation(mGLProgId, "effectTexture");
        faceLevelUniform = GLES20.glGetUniformLocation(mGLProgId, "faceLevel");
        hairLevelUniform = GLES20.glGetUniformLocation(mGLProgId, "hairLevel");
        // The mesh pass uses the no-filter fragment shader, so it only copies the template's
        // pixels to where the mesh places them.
        meshProgram = OpenGlUtils.loadProgram(MESH_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        meshPosition = GLES20.glGetAttribLocation(meshProgram, "position");
        meshTextureCoordinate = GLES20.glGetAttribLocation(meshProgram, "inputTextureCoordinate");
        meshTexture = GLES20.glGetUniformLocation(meshProgram, "inputImageTexture");
        // The textures are loaded here, not in the constructor, because uploading needs the
        // current GL context.
        hairTextureId = OpenGlUtils.loadTexture(textureBitmap, OpenGlUtils.NO_TEXTURE, false);
        maskTextureId = OpenGlUtils.loadTexture(maskBitmap, OpenGlUtils.NO_TEXTURE, false);
        effectTextureId = OpenGlUtils.loadTexture(effectBitmap, OpenGlUtils.NO_TEXTURE, false);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The offscreen target gets the output size, so the main pass samples it with the same
        // textureCoordinate as the photo.
        OpenGlUtils.bindFrameBufferToTexture(width, height, effectFrameBuffer, effectFrameTexture);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued tasks run first, so a pending template change gives this frame the new mesh and
        // texture.
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }
        // The current binding is saved so it can be restored; otherwise the photo pass would draw
        // into the offscreen buffer.
        int[] target = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, effectFrameBuffer[0]);
        // The clear is transparent so that effect.a is 0 wherever the mesh does not reach.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(meshProgram);
        meshVertices.position(0);
        // Each vertex is VERTEX_STRIDE floats, and the stride is given in bytes (4 per float). The
        // position uses 3 floats at offset 0.
        GLES20.glVertexAttribPointer(meshPosition, 3, GLES20.GL_FLOAT, false, GeometryUtils.VERTEX_STRIDE * 4, meshVertices);
        GLES20.glEnableVertexAttribArray(meshPosition);
        // Moving the buffer to float 3 makes the texture coordinate (u, v) start after x, y and z.
        meshVertices.position(3);
        GLES20.glVertexAttribPointer(meshTextureCoordinate, 2, GLES20.GL_FLOAT, false, GeometryUtils.VERTEX_STRIDE * 4, meshVertices);
        GLES20.glEnableVertexAttribArray(meshTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, effectTextureId);
        GLES20.glUniform1i(meshTexture, 0);
        meshIndices.position(0);
        // The index count is the full capacity of the buffer, so every triangle of the grid is
        // drawn.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, meshIndices.capacity(), GLES20.GL_UNSIGNED_SHORT, meshIndices);
        GLES20.glDisableVertexAttribArray(meshPosition);
        GLES20.glDisableVertexAttribArray(meshTextureCoordinate);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
        // The base draw renders the photo into the restored target, binding the extra textures
        // through onDrawArraysPre.
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    protected void onDrawArraysPre() {
        // The extra textures go on units 1 to 3, leaving unit 0 to the input image.
        bindTexture(GLES20.GL_TEXTURE1, hairTextureId, hairUniform, 1);
        bindTexture(GLES20.GL_TEXTURE2, maskTextureId, maskUniform, 2);
        bindTexture(GLES20.GL_TEXTURE3, effectFrameTexture[0], effectUniform, 3);
        GLES20.glUniform1f(faceLevelUniform, faceLevel);
        GLES20.glUniform1f(hairLevelUniform, hairLevel);
    }

    private static void bindTexture(int unit, int texture, int uniform, int index) {
        GLES20.glActiveTexture(unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(uniform, index);
    }

    /** 0..1: how strongly the template's face shows. */
    public void setFaceLevel(float faceLevel) {
        this.faceLevel = faceLevel;
    }

    /** 0..1: how grey the hair turns. */
    public void setHairLevel(float hairLevel) {
        this.hairLevel = hairLevel;
    }

    /** Another template; the model must already have taken it (its mesh follows the template). */
    public void setEffectBitmap(final Bitmap bitmap) {
        // The field changes now, but the GL work is queued for the start of the next onDraw on the
        // GL thread. readMesh reads the source's mesh at that moment, so source.setEffectBitmap
        // must already have taken this bitmap. Otherwise the old mesh is drawn with the new
        // texture.
        effectBitmap = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                readMesh();
                GLES20.glDeleteTextures(1, new int[]{effectTextureId}, 0);
                effectTextureId = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(3, new int[]{hairTextureId, maskTextureId, effectTextureId}, 0);
        OpenGlUtils.deleteFramebuffers(effectFrameBuffer, effectFrameTexture);
        GLES20.glDeleteProgram(meshProgram);
        // The IDs are reset so the freed names are not bound again.
        effectFrameBuffer[0] = OpenGlUtils.NO_TEXTURE;
        effectFrameTexture[0] = OpenGlUtils.NO_TEXTURE;
    }
}
