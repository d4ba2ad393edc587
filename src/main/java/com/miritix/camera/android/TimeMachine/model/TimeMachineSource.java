package com.miritix.camera.android.TimeMachine.model;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.miritix.camera.android.geometry.GeometryUtils;
import com.miritix.stasm.BitmapToBytes;
import com.miritix.stasm.StasmSDKHelper;

/**
 * The face model of the time machine: the landmarks of the photo and of the effect template, and
 * the mesh that lays the template's face onto the photo's face. The mesh has meshWidth x meshHeight
 * cells over the template's face; each vertex has its place on the photo (clip space, y down like
 * the bitmap rows) and its texture coordinate in the template.
 */
public class TimeMachineSource {

    /** How far the mesh reaches past the template's landmarks, as a share of the face size. */
    private static final float MESH_MARGIN = 0.15f;

    private final float[] sourcePoints;
    private final int sourceWidth;
    private final int sourceHeight;
    private final int meshWidth;
    private final int meshHeight;
    private Bitmap effectBitmap;
    private float[] meshVertices;
    private short[] meshIndices;

    private TimeMachineSource(float[] sourcePoints, int sourceWidth, int sourceHeight, int meshWidth, int meshHeight) {
        this.sourcePoints = sourcePoints;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.meshWidth = meshWidth;
        this.meshHeight = meshHeight;
        this.meshIndices = GeometryUtils.createGridIndices(meshWidth + 1, meshHeight + 1, 0);
    }

    /**
     * The model for a photo whose face has the given 81 landmarks (pixel units), or null when the
     * effect template shows no face.
     */
    public static TimeMachineSource create(Bitmap effectBitmap, float[] sourcePoints, int sourceWidth,
                                           int sourceHeight, int meshWidth, int meshHeight) {
        TimeMachineSource source = new TimeMachineSource(sourcePoints, sourceWidth, sourceHeight, meshWidth, meshHeight);
        return source.buildMesh(effectBitmap) ? source : null;
    }

    /**
     * The 81 landmarks (162 floats, pixel units) of the first face in the bitmap, or null.
     */
    public static float[] detectLandmarks(Bitmap bitmap) {
        float[] faces = StasmSDKHelper.detectFaceLandmarks(bitmap.getWidth(), bitmap.getHeight(), BitmapToBytes.convert(bitmap));
        if (faces == null || faces.length < StasmSDKHelper.FACE_SIZE) {
            return null;
        }
        float[] points = new float[StasmSDKHelper.FACE_SIZE - 4];
        System.arraycopy(faces, 4, points, 0, points.length);
        return points;
    }

    /** Takes another effect template; the mesh follows its face (kept as it was if it shows none). */
    public synchronized void setEffectBitmap(Bitmap effectBitmap) {
        buildMesh(effectBitmap);
    }

    private synchronized boolean buildMesh(Bitmap effect) {
        float[] points = detectLandmarks(effect);
        if (points == null) {
            return false;
        }
        RectF box = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (int i = 0; i < points.length; i += 2) {
            box.union(points[i], points[i + 1]);
        }
        float dx = box.width() * MESH_MARGIN;
        float dy = box.height() * MESH_MARGIN;
        RectF meshRect = new RectF(Math.max(box.left - dx, 0), Math.max(box.top - dy, 0),
                Math.min(box.right + dx, effect.getWidth()), Math.min(box.bottom + dy, effect.getHeight()));
        float[] grid = GeometryUtils.createGridPoints(meshRect, meshWidth, meshHeight);
        float[] warped = StasmSDKHelper.warpPoints(grid, points, sourcePoints, false);
        int count = grid.length / 2;
        float[] vertices = GeometryUtils.mapToVertexCoords(sourceWidth, sourceHeight, effect.getWidth(),
                effect.getHeight(), count, grid, warped);
        this.effectBitmap = effect;
        this.meshVertices = vertices;
        return true;
    }

    public synchronized Bitmap getEffectBitmap() {
        return effectBitmap;
    }

    /** x, y, z, u, v per mesh vertex. */
    public synchronized float[] getMeshVertices() {
        return meshVertices;
    }

    public short[] getMeshIndices() {
        return meshIndices;
    }
}
