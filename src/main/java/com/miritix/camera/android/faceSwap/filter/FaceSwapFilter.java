/*
 * Swaps a face from a source image onto a target image, mixing GPU rendering with OpenCV. The
 * constructor records the source landmarks and face bounds. setTargetFace then crops the target
 * face area, warps a grid laid over the source face from source anchors to target anchors, and
 * queues the target-sized framebuffers and mesh upload for the next onDraw. Each onDraw renders
 * the source frame, reads back its face area, draws it through the warped mesh, reads that back
 * into an OpenCV Mat and seamless-clones it into the target. The result goes to the screen,
 * optionally with a decor overlay blended through an intermediate framebuffer, and the listener is
 * told after each frame.
 */
package com.miritix.camera.android.faceSwap.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.faceSwap.FaceSwapActivity;
import com.miritix.camera.android.faceSwap.model.FaceSwapItem;
import com.miritix.camera.android.faceSwap.data.FaceMeshData;
import com.miritix.camera.android.faceSwap.filter.render.AlphaBlendFilter;
import com.miritix.camera.android.faceSwap.filter.render.MeshDrawer;
import com.miritix.camera.android.faceSwap.filter.render.PointDrawer;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.geometry.GeometryUtils;
import com.miritix.camera.android.util.BlurUtils;
import com.miritix.stasm.StasmSDKHelper;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

/**
 * GL work is done in onInit, onOutputSizeChanged, onDraw and onDestroy, or queued through
 * runOnDraw; the constructor and setTargetFace otherwise work on Bitmaps, buffers and Mats.
 */
public class FaceSwapFilter extends GPUImageFilter {
    /**
     * Target-image area around the target landmarks, padded by one pixel on left, right and bottom
     * and clamped to the image; it sizes cropBitmap, maskMat and readBuffer and is read back from
     * stage 4 each frame.
     */
    private Rect cropRect;
    private Bitmap cropBitmap;
    private Mat cropMat;
    /**
     * Allocated once per target; each frame it receives the RGBA pixels of the warped face in
     * cropRect, which become both the clone source and the input for the single-channel clone
     * mask.
     */
    private Mat maskMat;
    /**
     * Whole target image as RGBA, converted to RGB each frame as the clone destination.
     */
    private Mat targetMat;
    /**
     * Heap-backed, so array() can feed maskMat.put; its size is cropRect width times height times
     * 4.
     */
    private ByteBuffer readBuffer;
    private Bitmap readBitmap;
    static {
        // A load failure is only printed; onDraw takes the library's mask from its stand-in.
        try {
            org.opencv.android.OpenCVLoader.initDebug();
            System.loadLibrary("seamlessClone_mask");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public native void countMaskMat(long addrMask, long addrSrc);

    private WeakReference<FaceSwapActivity.FaceSwapCallback> listener;
    /**
     * Interleaved x,y pixel coordinates in the source bitmap; fillMeshBuffers reads the first 81
     * pairs, so at least 162 values are needed.
     */
    private float[] sourcePoints;
    private int imageHeight;
    private int imageWidth;
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureCoordBuffer;

    private float[] faceLandmarks;
    private Bitmap targetBitmap;
    private Bitmap sourceBitmap;
    private ByteBuffer pixelBuffer;
    /**
     * Source face bounds rounded down to whole pixels; it sets the read-back area from stage 2 and
     * the shift applied to the source anchors.
     */
    private RectF faceRect;
    private ShortBuffer indexBuffer;
    /**
     * Grid over a rectangle of the face's size placed at the origin, so its points are local to
     * the face crop.
     */
    private float[] meshPoints;
    private FloatBuffer outputVertexBuffer;
    private FloatBuffer overlayVertexBuffer;
    private ArrayList<Buffer> maskBuffers;
    private MeshDrawer faceMaskRenderer;
    private PointDrawer landmarkRenderer;
    /**
     * -1 marks a framebuffer/texture pair not yet made; stages 1 and 2 are source-sized and made
     * in onOutputSizeChanged, stages 3 and 4 are target-sized and made by the task queued in
     * prepareMaskAndWarp.
     */
    private int[] stage1FrameBuffer = new int[]{-1};
    private int[] stage1Texture = new int[]{-1};
    private int[] stage2FrameBuffer = new int[]{-1};
    private int[] stage2Texture = new int[]{-1};
    private int[] stage3FrameBuffer = new int[]{-1};
    private int[] stage3Texture = new int[]{-1};
    private int[] stage4FrameBuffer = new int[]{-1};
    private int[] stage4Texture = new int[]{-1};
    private int decorTexture = OpenGlUtils.NO_TEXTURE;
    /**
     * Used as a plain copy pass: input to stage 1, clone result to stage 3 or screen, and stage 3
     * to screen.
     */
    private GPUImageFilter backgroundFilter = new GPUImageFilter();
    private AlphaBlendFilter decorFilter = new AlphaBlendFilter();
    /**
     * True sends the clone result straight to the screen; false goes through stage 3 so the decor
     * can be blended on top.
     */
    private boolean outputWithClone;
    private int decorResId;

    public FaceSwapFilter(
            float[] sourcePoints,
            Bitmap sourceBitmap,
            Bitmap targetBitmap,
            FaceSwapItem faceSwapItem,
            FloatBuffer outputVertexBuffer,
            boolean outputWithClone) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        // Must come before setTargetFace, because prepareMaskAndWarp reads sourcePoints, faceRect
        // and meshPoints and setTargetFace clears the pixelBuffer made here.
        setupSourceBuffers(sourcePoints, sourceBitmap);
        this.outputWithClone = outputWithClone;
        setTargetFace(targetBitmap, faceSwapItem, outputVertexBuffer);
    }

    private void setupSourceBuffers(float[] sourcePoints, Bitmap sourceBitmap){
        this.sourcePoints = sourcePoints;
        this.imageWidth = sourceBitmap.getWidth();
        this.imageHeight = sourceBitmap.getHeight();
        this.sourceBitmap = sourceBitmap;
        // Direct buffers in native byte order, the layout GL expects for client-side vertex
        // arrays.
        ByteBuffer vertices = ByteBuffer.allocateDirect(sourcePoints.length * 3 * 4);
        vertices.order(ByteOrder.nativeOrder());
        this.vertexBuffer = vertices.asFloatBuffer();
        ByteBuffer textureCoordinates = ByteBuffer.allocateDirect(sourcePoints.length * 2 * 4);
        textureCoordinates.order(ByteOrder.nativeOrder());
        this.textureCoordBuffer = textureCoordinates.asFloatBuffer();
        // Relies on imageWidth and imageHeight being set above, since it divides by them.
        fillMeshBuffers(sourcePoints);
        RectF faceRect = new RectF();
        // Bounds come from point 0's x minus one, point 16's y, point 12's x plus one and point
        // 6's y plus one, each clamped to the bitmap's edges.
        faceRect.left = Math.max(this.sourcePoints[0] - 1.0f, 0.0f);
        faceRect.top = Math.max(this.sourcePoints[33], 0.0f);
        faceRect.right = Math.min(this.sourcePoints[24] + 1.0f, sourceBitmap.getWidth() - 1);
        faceRect.bottom = Math.min(this.sourcePoints[13] + 1.0f, sourceBitmap.getHeight() - 1);
        // Flooring keeps all edges whole pixels, so width times height matches the read below; for
        // example left 10.7 and right 90.4 give 10 and 90, a width of 80.
        this.faceRect = new RectF((int) Math.floor(faceRect.left),(int) Math.floor(faceRect.top),(int) Math.floor(faceRect.right),(int) Math.floor(faceRect.bottom));
        int count = (int) (this.faceRect.width() * this.faceRect.height());
        // Four bytes per RGBA pixel; an 80 by 100 face needs 32000 bytes.
        this.pixelBuffer = ByteBuffer.allocate(count * 4).order(ByteOrder.nativeOrder());

        // Uses the unrounded bounds' size, at origin, so the grid lives in face-local coordinates
        // like the shifted source anchors.
        RectF meshRect = new RectF(0f, 0f, faceRect.width(), faceRect.height());
        this.meshPoints = GeometryUtils.createGridPoints(meshRect, 20, 20);
        this.indexBuffer =  FaceMeshData.meshIndexBuffer();
    }

    /**
     * targetBitmap must be set before loadDecor, which clamps against its size.
     */
    public void setTargetFace(Bitmap targetBitmap, FaceSwapItem faceSwapItem, FloatBuffer outputVertexBuffer) {
        this.targetBitmap = targetBitmap;
        loadDecor(faceSwapItem);
        // Resets the position so the next glReadPixels writes from the start of the buffer.
        pixelBuffer.clear();
        this.faceLandmarks = faceSwapItem.getLandmarks();
        this.outputVertexBuffer = outputVertexBuffer;
        // Must run last: it reads faceLandmarks and targetBitmap, and rebuilds every crop-sized
        // Mat and buffer for the new target.
        prepareMaskAndWarp();
    }

    private void loadDecor(FaceSwapItem faceSwapItem) {
        this.decorResId = faceSwapItem.getDecorRes();
        // -1 means no decor. Then decorTexture and overlayVertexBuffer are left as they were, and
        // onDraw skips the overlay.
        if (this.decorResId != -1) {
            Bitmap decorBitmap = BitmapFactory.decodeResource(CameraApp.getApplication().getResources(), faceSwapItem.getDecorRes());
            setDecorTexture(decorBitmap);
            // 设置脸框
            float[] secondaryLandmarks = faceSwapItem.getSecondaryLandmarks();
            RectF facePosition = new RectF();
            // Secondary landmarks are read as left, top, right, bottom and clamped to the target
            // image before truncating to whole pixels.
            facePosition.left = Math.max(secondaryLandmarks[0], 0.0f);
            facePosition.top = Math.max(secondaryLandmarks[1], 0.0f);
            facePosition.right = Math.min(secondaryLandmarks[2], targetBitmap.getWidth() - 1);
            facePosition.bottom = Math.min(secondaryLandmarks[3], targetBitmap.getHeight() - 1);
            this.faceRectInt = new Rect((int) facePosition.left,(int) facePosition.top,(int) facePosition.right,(int) facePosition.bottom);

            buildFaceRectBuffer(this.faceRectInt);
        }
    }

    /**
     * Maps target pixels to clip space by (v - half) / half; with a 400 by 600 target and rect
     * 100,150,300,450, x becomes -0.5 and 0.5, bottom 0.5 and top -0.5. The corners go
     * bottom-left, bottom-right, top-left, top-right, and y keeps the pixel direction.
     */
    private void buildFaceRectBuffer(Rect facePosition) {
        float[] faceRectVertices = new float[8];
        float halfWidth  = this.targetBitmap.getWidth() * 1.0f / 2.0f;
        float halfHeight = this.targetBitmap.getHeight() * 1.0f / 2.0f;
        faceRectVertices[0] = (facePosition.left - halfWidth) / halfWidth;
        faceRectVertices[1] = (facePosition.bottom - halfHeight) / halfHeight;
        faceRectVertices[2] = (facePosition.right - halfWidth) / halfWidth;
        faceRectVertices[3] = (facePosition.bottom - halfHeight) / halfHeight;
        faceRectVertices[4] = (facePosition.left - halfWidth) / halfWidth;
        faceRectVertices[5] = (facePosition.top - halfHeight) / halfHeight;
        faceRectVertices[6] = (facePosition.right - halfWidth) / halfWidth;
        faceRectVertices[7] = (facePosition.top - halfHeight) / halfHeight;
        ByteBuffer vertices = ByteBuffer.allocateDirect(faceRectVertices.length * 4);
        vertices.order(ByteOrder.nativeOrder());
        this.overlayVertexBuffer = vertices.asFloatBuffer();
        // Rewinds so GL reads the quad from its first vertex.
        this.overlayVertexBuffer.put(faceRectVertices).position(0);
    }

    private void prepareMaskAndWarp() {
        RectF boundedFaceRect  = new RectF();
        // Target bounds use landmark 0's x minus one, landmark 3's y, landmark 2's x plus one and
        // landmark 1's y plus one, clamped to the target image.
        boundedFaceRect.left = Math.max(this.faceLandmarks[0] - 1.0f, 0.0f);
        boundedFaceRect.top = Math.max(this.faceLandmarks[7], 0.0f);
        boundedFaceRect.right = Math.min(this.faceLandmarks[4] + 1.0f, this.targetBitmap.getWidth() - 1);
        boundedFaceRect.bottom = Math.min(this.faceLandmarks[3] + 1.0f, this.targetBitmap.getHeight() - 1);
        this.cropRect = new Rect((int) boundedFaceRect.left,(int) boundedFaceRect.top,(int) boundedFaceRect.right,(int) boundedFaceRect.bottom);

        this.cropBitmap = Bitmap.createBitmap(this.cropRect.width(), this.cropRect.height(), Bitmap.Config.ARGB_8888);
        Canvas cropCanvas = new Canvas(this.cropBitmap);
        RectF cropRectF = new RectF(0.0f, 0.0f, this.cropBitmap.getWidth(), this.cropBitmap.getHeight());
        // Source and destination rectangles have the same size, so the crop is a 1:1 copy of the
        // target's face area.
        cropCanvas.drawBitmap(this.targetBitmap, this.cropRect, cropRectF, null);

        this.cropMat = new Mat(this.cropBitmap.getHeight(), this.cropBitmap.getWidth(), CvType.CV_8UC4);
        Utils.bitmapToMat(this.cropBitmap, this.cropMat);

        this.maskMat = new Mat(this.cropMat.size(), CvType.CV_8UC4);

        this.targetMat = new Mat(this.targetBitmap.getHeight(), this.targetBitmap.getWidth(), CvType.CV_8UC4);
        Utils.bitmapToMat(this.targetBitmap, this.targetMat);

        // A 120 by 150 crop needs 72000 bytes, matching both the RGBA read of cropRect and
        // maskMat's byte size.
        int dimension = this.cropRect.width() * this.cropRect.height() * 4;
        this.readBuffer = ByteBuffer.allocate(dimension).order(ByteOrder.nativeOrder());

        // Source anchors are shifted by faceRect's origin so they share meshPoints' local
        // coordinates; target anchors stay in target pixels.
        float[] sourceAnchors = FaceMeshData.selectShiftedAnchors(this.sourcePoints, this.faceRect.left, this.faceRect.top);

        float[] targetAnchors = FaceMeshData.selectAnchors(this.faceLandmarks);

        float[] warpedPoints = StasmSDKHelper.warpPoints(this.meshPoints, sourceAnchors, targetAnchors, false);

        int pointCount = this.meshPoints.length / 2;
        // Turns the grid and its warped copy into vertex data, scaling warped points by the target
        // size and original points by the face size.
        float[] vertexCoords = GeometryUtils.mapToVertexCoords(this.targetBitmap.getWidth(), this.targetBitmap.getHeight(), (int) this.faceRect.width(), (int) this.faceRect.height(), pointCount, meshPoints, warpedPoints);
        short[] faceIndices = GeometryUtils.createGridIndices(21, 21, 0);

        ArrayList<float[]> vertexArrays = new ArrayList<float[]>();
        ArrayList<short[]> indexArrays = new ArrayList<short[]>();
        vertexArrays.add(vertexCoords);
        indexArrays.add(faceIndices);
        this.maskBuffers = GeometryUtils.createBuffers(vertexArrays, indexArrays);

        // Queued because these calls need the GL context; the task runs at the start of the next
        // onDraw, and each setTargetFace queues it again for the new target size and mesh.
        runOnDraw(new Runnable() {
            public void run() {
                OpenGlUtils.bindFrameBufferToTexture(targetBitmap.getWidth(), targetBitmap.getHeight(), stage4FrameBuffer, stage4Texture);
                OpenGlUtils.bindFrameBufferToTexture(targetBitmap.getWidth(), targetBitmap.getHeight(), stage3FrameBuffer, stage3Texture);
                faceMaskRenderer.updateBuffers(FaceSwapFilter.this.maskBuffers);
            }
        });

    }

    public void onInit() {
        super.onInit();
        this.backgroundFilter.onInit();
        this.decorFilter.onInit();
        // Built from the maskBuffers the constructor already produced; later targets reach it
        // through the queued updateBuffers call.
        this.faceMaskRenderer = new MeshDrawer(FaceSwapFilter.this.maskBuffers);
        this.landmarkRenderer = new PointDrawer();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        this.backgroundFilter.onOutputSizeChanged(width, height);
        this.decorFilter.onOutputSizeChanged(width, height);

        // Stages 1 and 2 are sized to the source bitmap, not the output, because sourcePoints and
        // faceRect are in source pixels.
        OpenGlUtils.bindFrameBufferToTexture(sourceBitmap.getWidth(), sourceBitmap.getHeight(), stage1FrameBuffer, stage1Texture);

        OpenGlUtils.bindFrameBufferToTexture(sourceBitmap.getWidth(), sourceBitmap.getHeight(), stage2FrameBuffer, stage2Texture);
    }

    // Maps the 81 source points to clip-space vertices and normalized texture coordinates
    private void fillMeshBuffers(float[] sourcePoints){
        for (int i = 0; i < 81; i++) {
            float tx = sourcePoints[i * 2] / this.imageWidth;
            float ty = sourcePoints[i * 2 + 1] / this.imageHeight;
            // A point at x 300 in a 600-wide image gives tx 0.5 and clip x 0.0; z is fixed at 1.
            this.vertexBuffer.put( tx * 2.0f - 1.0f);
            this.vertexBuffer.put(ty * 2.0f - 1.0f);
            this.vertexBuffer.put(1.0f);
            this.textureCoordBuffer.put(tx);
            this.textureCoordBuffer.put(ty);
        }
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(this.mGLProgId);
        // Runs the framebuffer, mesh and decor tasks queued by setTargetFace and setDecorTexture
        // before any stage uses them.
        runPendingOnDrawTasks();
        if (!this.mIsInitialized) {
            return;
        }
        // Stage 1 holds the input texture at source size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.stage1FrameBuffer[0]);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glViewport(0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
        backgroundFilter.onDraw(textureId, mGLCubeBuffer, mGLTextureFlipBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.stage2FrameBuffer[0]);
        GLES20.glViewport(0, 0, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight());
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Renders into stage 2 from the stage 1 texture and sourcePoints; the face read below
        // comes from this framebuffer.
        this.landmarkRenderer.drawPoints(this.sourcePoints, this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), this.stage1Texture[0]);

        float[] textureCoords = com.miritix.camera.android.filter.utils.Utils.getTextureCoord(mFlipHorizontal, mFlipVertical, mRotation.asInt(), com.miritix.camera.android.filter.utils.Utils.VERTEX_MODE.ABDC);
        Rect readPixelsRect = new Rect((int) this.faceRect.left, (int) this.faceRect.top, (int) this.faceRect.right, (int) this.faceRect.bottom);
        // Adjusts the rect for flip and rotation; it has to keep faceRect's size, since
        // pixelBuffer was sized from it.
        com.miritix.camera.android.filter.utils.Utils.countReadPixelRect(readPixelsRect, 0, false, false, textureCoords, com.miritix.camera.android.filter.utils.Utils.VERTEX_MODE.ABDC);
        this.pixelBuffer.clear();
        GLES20.glReadPixels(readPixelsRect.left, readPixelsRect.top, readPixelsRect.width(), readPixelsRect.height(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.pixelBuffer);
        this.readBitmap = Bitmap.createBitmap(readPixelsRect.width(), readPixelsRect.height(), Bitmap.Config.ARGB_8888);
        this.readBitmap.copyPixelsFromBuffer(this.pixelBuffer);
        // A new texture each frame; it is deleted at the end of onDraw.
        int faceTexId = OpenGlUtils.loadTexture(this.readBitmap, OpenGlUtils.NO_TEXTURE, false);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.stage4FrameBuffer[0]);
        GLES20.glViewport(0, 0, this.targetBitmap.getWidth(), this.targetBitmap.getHeight());
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Clearing to transparent black leaves every pixel outside the warped mesh at zero, which
        // is what the mask step later works from.
        this.faceMaskRenderer.drawWithTexture(faceTexId);

        readBuffer.position(0);
        float[] textureCoords2 = com.miritix.camera.android.filter.utils.Utils.getTextureCoord(mFlipHorizontal, mFlipVertical, mRotation.asInt(), com.miritix.camera.android.filter.utils.Utils.VERTEX_MODE.ABDC);

        Rect readPixelsRect2 = new Rect(this.cropRect);
        com.miritix.camera.android.filter.utils.Utils.countReadPixelRect(readPixelsRect2, 0, false, false, textureCoords2, com.miritix.camera.android.filter.utils.Utils.VERTEX_MODE.ABDC);
        readBuffer.clear();
        GLES20.glReadPixels(readPixelsRect2.left, readPixelsRect2.top, readPixelsRect2.width(), readPixelsRect2.height(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.readBuffer);
        // readBuffer is heap-backed, so array() exposes the read bytes, which fill maskMat row by
        // row from the top-left.
        this.maskMat.put(0, 0, readBuffer.array());

        // A zeroed single-channel mask the size of the crop, filled by CloneMask from the warped
        // face pixels.
        Mat mask = new Mat(maskMat.size(), CvType.CV_8UC1, Scalar.all(0));
        seamless.CloneMask.countMaskMat(mask, maskMat);

        // Centre of the adjusted crop in target pixels; seamlessClone centres the masked region of
        // the source on this point in the destination.
        Point point = new Point(readPixelsRect2.centerX(), readPixelsRect2.centerY());
        Mat resultMat = new Mat(this.targetBitmap.getHeight(), this.targetBitmap.getWidth(), CvType.CV_8UC3);

        Mat dstMat = new Mat(this.targetMat.width(), this.targetMat.height(), CvType.CV_8UC3);
        // seamlessClone takes 8-bit 3-channel images, so both the target and the warped crop drop
        // their alpha.
        Imgproc.cvtColor(this.targetMat, dstMat, Imgproc.COLOR_RGBA2RGB);
        Mat originalMat = new Mat(this.maskMat.width(), this.maskMat.height(), CvType.CV_8UC3);
        Imgproc.cvtColor(this.maskMat, originalMat, Imgproc.COLOR_RGBA2RGB);

        Photo.seamlessClone(originalMat, dstMat, mask, point, resultMat, Photo.NORMAL_CLONE);

        Bitmap resultBitmap = Bitmap.createBitmap(resultMat.width(), resultMat.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(resultMat, resultBitmap);
        // Per-frame Mats are released here, while cropMat, maskMat and targetMat are kept for the
        // next frame.
        mask.release();
        resultMat.release();
        dstMat.release();
        originalMat.release();

        int displayTexId;
        // This path skips stage 3 and the decor overlay, drawing the result passed through
        // BlurUtils.blur straight to the screen.
        if (this.outputWithClone) {
            displayTexId = OpenGlUtils.loadTexture(BlurUtils.blur(resultBitmap), OpenGlUtils.NO_TEXTURE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            this.backgroundFilter.onDraw(displayTexId, this.outputVertexBuffer, this.mGLTextureFlipBuffer);
        } else {
            displayTexId = OpenGlUtils.loadTexture(resultBitmap, OpenGlUtils.NO_TEXTURE);

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.stage3FrameBuffer[0]);
            GLES20.glViewport(0, 0, this.targetBitmap.getWidth(), this.targetBitmap.getHeight());
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // Copying the result into stage 3 first lets the decor be blended over it before the
            // final draw.
            this.backgroundFilter.onDraw(displayTexId, this.mGLCubeBuffer, textureBuffer);
            // decorTexture is only set once the task queued by setDecorTexture has run.
            if (this.decorResId != -1){
                this.decorFilter.setSecondTexture(this.decorTexture);
                // Draws the decor quad from loadDecor, with decorTexture as the second input to
                // the alpha blend.
                this.decorFilter.onDraw(displayTexId, this.overlayVertexBuffer, textureBuffer);
            }

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            // Draws the composed stage 3 to the default framebuffer at output size through
            // outputVertexBuffer.
            this.backgroundFilter.onDraw(this.stage3Texture[0], this.outputVertexBuffer, textureBuffer);
        }
        // Both textures are made again on the next frame.
        GLES20.glDeleteTextures(2, new int[]{faceTexId, displayTexId}, 0);

        // onFilterReady fires after every completed frame, not only the first, and is skipped once
        // the callback has been collected.
        if (this.listener != null) {
            FaceSwapActivity.FaceSwapCallback faceSwapCallback = this.listener.get();
            if (faceSwapCallback != null) {
                faceSwapCallback.onFilterReady();
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
        this.backgroundFilter.onDestroy();
        this.decorFilter.onDestroy();
        // Frees the four stage framebuffers with their textures, then the decor texture.
        OpenGlUtils.deleteFramebuffers(stage1FrameBuffer, stage1Texture);
        OpenGlUtils.deleteFramebuffers(stage2FrameBuffer, stage2Texture);
        OpenGlUtils.deleteFramebuffers(stage3FrameBuffer, stage3Texture);
        OpenGlUtils.deleteFramebuffers(stage4FrameBuffer, stage4Texture);
        GLES20.glDeleteTextures(1, new int[]{decorTexture}, 0);
    }

    public void setOutputWithClone(boolean outputWithClone) {
        // Read at each onDraw, so the change shows from the next frame.
        this.outputWithClone = outputWithClone;
    }

    /**
     * Target-image decor rectangle from loadDecor, already clamped and truncated.
     */
    private Rect faceRectInt;
    public void setDecorTexture(final Bitmap bitmap) {
        // A null or recycled bitmap is ignored, leaving any previous decor texture in place.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                // Checked again because the bitmap may be recycled between queuing and the task
                // running on the GL thread.
                if (bitmap.isRecycled()) {
                    return;
                }
                decorTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            }
        });
    }

    public void setListener(WeakReference<FaceSwapActivity.FaceSwapCallback> weakReference) {
        // Held weakly so the filter does not keep the callback alive.
        this.listener = weakReference;
    }
}
