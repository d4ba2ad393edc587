package com.miritix.camera.android.geometry;

import android.graphics.RectF;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Grids and vertex data for drawing a warped mesh (face swap).
 */
public class GeometryUtils {

    /** Floats per vertex: x, y, z, u, v. */
    public static final int VERTEX_STRIDE = 5;

    /**
     * A regular grid of (cols + 1) x (rows + 1) points over rect, row by row, as interleaved x, y.
     */
    public static float[] createGridPoints(RectF rect, int cols, int rows) {
        float[] points = new float[(cols + 1) * (rows + 1) * 2];
        int i = 0;
        for (int r = 0; r <= rows; r++) {
            float y = rect.top + rect.height() * r / rows;
            for (int c = 0; c <= cols; c++) {
                points[i++] = rect.left + rect.width() * c / cols;
                points[i++] = y;
            }
        }
        return points;
    }

    /**
     * x, y, z, u, v per point: the warped point in the clip space of a targetWidth x targetHeight
     * image, and the grid point as a texture coordinate of the faceWidth x faceHeight face.
     */
    public static float[] mapToVertexCoords(int targetWidth, int targetHeight, int faceWidth, int faceHeight,
                                            int pointCount, float[] gridPoints, float[] warpedPoints) {
        float[] vertices = new float[pointCount * VERTEX_STRIDE];
        float halfWidth = targetWidth / 2f;
        float halfHeight = targetHeight / 2f;
        for (int i = 0; i < pointCount; i++) {
            int v = i * VERTEX_STRIDE;
            vertices[v] = (warpedPoints[i * 2] - halfWidth) / halfWidth;
            vertices[v + 1] = (warpedPoints[i * 2 + 1] - halfHeight) / halfHeight;
            vertices[v + 2] = 1f;
            vertices[v + 3] = gridPoints[i * 2] / faceWidth;
            vertices[v + 4] = gridPoints[i * 2 + 1] / faceHeight;
        }
        return vertices;
    }

    /**
     * Two triangles for each cell of a grid of cols x rows points (row by row): 6 x (cols - 1) x
     * (rows - 1) indices, shifted by offset.
     */
    public static short[] createGridIndices(int cols, int rows, int offset) {
        short[] indices = new short[(cols - 1) * (rows - 1) * 6];
        int i = 0;
        for (int r = 0; r < rows - 1; r++) {
            for (int c = 0; c < cols - 1; c++) {
                int topLeft = offset + r * cols + c;
                int bottomLeft = topLeft + cols;
                indices[i++] = (short) topLeft;
                indices[i++] = (short) bottomLeft;
                indices[i++] = (short) (topLeft + 1);
                indices[i++] = (short) (topLeft + 1);
                indices[i++] = (short) bottomLeft;
                indices[i++] = (short) (bottomLeft + 1);
            }
        }
        return indices;
    }

    /**
     * The vertex arrays joined into one direct FloatBuffer (element 0) and the index arrays into one
     * direct ShortBuffer (element 1), both rewound.
     */
    public static ArrayList<Buffer> createBuffers(ArrayList<float[]> vertexArrays, ArrayList<short[]> indexArrays) {
        int floats = 0;
        for (float[] vertices : vertexArrays) {
            floats += vertices.length;
        }
        int shorts = 0;
        for (short[] indices : indexArrays) {
            shorts += indices.length;
        }
        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (float[] vertices : vertexArrays) {
            vertexBuffer.put(vertices);
        }
        ShortBuffer indexBuffer = ByteBuffer.allocateDirect(shorts * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (short[] indices : indexArrays) {
            indexBuffer.put(indices);
        }
        ((Buffer) vertexBuffer).position(0);
        ((Buffer) indexBuffer).position(0);
        ArrayList<Buffer> buffers = new ArrayList<>();
        buffers.add(vertexBuffer);
        buffers.add(indexBuffer);
        return buffers;
    }
}
