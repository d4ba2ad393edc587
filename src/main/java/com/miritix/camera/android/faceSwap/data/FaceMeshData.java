/*
 * Holds fixed index tables that name triangles by landmark point number, with each run of three
 * shorts forming one triangle. The tables are grouped by face region, and all groups are joined
 * into allTriangles when the class loads. meshIndexBuffer copies the separate meshIndices table
 * into a direct buffer in native byte order. The two select methods gather coordinates from an
 * array of interleaved x,y pairs by point index.
 */
package com.miritix.camera.android.faceSwap.data;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class FaceMeshData {
    public static final short faceTriangles[] = {0, 1, 38, 1, 38, 39, 1, 2, 39, 2, 39, 40, 40, 62, 2, 40, 54, 62, 40, 41, 54,
            41, 34, 54, 53, 54, 34, 34, 44, 53, 44, 53, 52, 44, 51, 52, 50, 51, 52, 50, 52, 58, 49, 50, 58, 11, 12, 48,
            48, 49, 11, 49, 58, 11, 10, 11, 58, 10, 58, 69, 58, 59, 69, 59, 68, 69, 57, 59, 68, 57, 67, 68, 57, 60, 67,
            60, 66, 67, 60, 65, 66, 55, 60, 65, 55, 64, 65, 55, 61, 64, 61, 63, 64, 61, 62, 63, 62, 63, 2, 2, 3, 63, 3,
            4, 63, 63, 80, 4, 79, 80, 4, 4, 5, 79, 78, 79, 5, 5, 6, 78, 6, 7, 78, 77, 78, 7, 7, 8, 77, 76, 77, 8, 69,
            76, 8, 8, 9, 69, 9, 10, 69};
    public static final short contourTriangles[] = {19, 21, 22, 19, 0, 22, 21, 22, 23, 21, 20, 23, 20, 23, 24, 20, 25, 24,
            0, 22, 38, 22, 23, 38, 38, 37, 23, 23, 33, 37, 33, 37, 36, 33, 35, 36, 33, 24, 35, 24, 25, 35, 25, 35, 34,
            37, 36, 42, 36, 42, 35, 35, 34, 41, 42, 35, 41, 40, 41, 42, 39, 40, 42, 37, 39, 42, 37, 38, 39, 20, 27, 25,
            25, 26, 27, 25, 26, 44, 25, 34, 44, 13, 28, 29, 13, 29, 12, 12, 29, 48, 23, 24, 33};
    public static final short eyeTriangles[] = {26, 27, 31, 27, 30, 31, 27, 28, 30, 28, 29, 30, 26, 44, 45, 26, 31, 45, 30,
            31, 32, 31, 32, 45, 32, 45, 46, 32, 46, 47, 32, 30, 47, 30, 47, 48, 29, 30, 48, 44, 45, 51, 43, 45, 51,
            43, 45, 46, 43, 46, 47, 43, 47, 49, 47, 48, 49, 43, 50, 49, 43, 51, 50};
    public static final short foreheadTriangles[] = {63, 72, 73, 72, 73, 71, 73, 71, 74, 71, 74, 70, 74, 70, 75, 69, 70, 75};
    public static final short lipTriangles[] = {54, 61, 62, 54, 55, 61, 54, 55, 56, 53, 54, 56, 52, 53, 56, 52, 56, 57, 52,
            57, 59, 52, 58, 59, 56, 57, 60, 55, 56, 60};
    public static final short noseTriangles[] = {63, 64, 72, 64, 65, 72, 65, 72, 71, 65, 66, 71, 66, 67, 71, 67, 70, 71, 67,
            68, 70, 68, 69, 70};
    public static final short cheekTriangles[] = {63, 73, 80, 73, 80, 79, 73, 78, 79, 73, 74, 78, 74, 75, 78, 75, 78, 77, 75,
            77, 76, 75, 76, 69};
    public static final short browTriangles[] = {19, 81, 21, 81, 21, 20, 81, 82, 20, 82, 83, 20, 83, 84, 20, 20, 84, 27, 84,
            85, 27, 85, 86, 27, 86, 27, 28, 86, 28, 13};
    /**
     * These two arrays are not final and are read on every call, so replacing them changes which
     * points the select methods return.
     */
    public static short anchorIndices[] = new short[]{0, 1, 2, 3, 4};
    public static short sampleIndices[] = new short[]{0, 6, 12, 16, 56};

    public static final short meshIndices[] = {
            0, 22, 40, 22, 21, 40, 21, 40, 41,
            21, 20, 41, 20, 41, 34, 20, 27, 34,
            34, 44, 27, 27, 28, 44, 28, 44, 51,
            28, 51, 50, 50, 28, 29, 29, 12, 50,
            34, 44, 54, 54, 44, 52, 52, 54, 62,
            52, 62, 58, 62, 58, 80, 63, 62, 80, 58, 80, 78,
            78, 58, 76, 76, 58, 69, 41, 34, 54, 51, 44, 52,
            40, 41, 54, 50, 51, 52, 50, 49, 12, 40, 39, 0,};

    /**
     * Filled by the static block below. Its length equals the sum of the eight group lengths.
     */
    public static short allTriangles[];

    // Concatenate all triangle groups into one index array
    static {
        // This order sets each group's place in allTriangles: faceTriangles starts at 0, and
        // contourTriangles starts at faceTriangles.length.
        short[][] allData = new short[][]{
                faceTriangles,
                contourTriangles,
                eyeTriangles,
                foreheadTriangles,
                lipTriangles,
                noseTriangles,
                cheekTriangles,
                browTriangles,};
        int totalCnt = 0;
        int offset = 0;

        // The first pass sums the lengths so the array is sized exactly. The second pass copies
        // each group right after the one before it.
        for (short[] data : allData) {
            totalCnt += data.length;
        }
        allTriangles = new short[totalCnt];
        for (short[] data : allData) {
            System.arraycopy(data, 0, allTriangles, offset, data.length);
            offset += data.length;
        }
    }

    public FaceMeshData() {
    }

    public static ShortBuffer meshIndexBuffer() {
        // Two bytes per short. The buffer is direct and uses the platform's native byte order.
        ByteBuffer bb = ByteBuffer.allocateDirect(meshIndices.length * 2);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer indexBuffer = bb.asShortBuffer();
        // put moves the position to the end, so it is reset to 0 next, letting readers start from
        // the first index.
        indexBuffer.put(meshIndices);
        ((Buffer) indexBuffer).position(0);
        // Each call allocates a new buffer.
        return indexBuffer;
    }

    /**
     * Point k is stored at srcPoints[2k] and srcPoints[2k+1]. Example: index 3 copies srcPoints[6]
     * and srcPoints[7] into anchors[6] and anchors[7]. With the current indices, srcPoints needs
     * at least 10 floats, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static float[] selectAnchors(float[] srcPoints) {
        float[] anchors = new float[anchorIndices.length * 2];
        for (int i = 0; i < anchorIndices.length; i++) {
            anchors[i * 2] = srcPoints[anchorIndices[i] * 2];
            anchors[i * 2 + 1] = srcPoints[anchorIndices[i] * 2 + 1];
        }
        return anchors;
    }

    /**
     * Point 56 reads srcPoints[112] and srcPoints[113], so srcPoints needs at least 114 floats.
     */
    public static float[] selectShiftedAnchors(float[] srcPoints, float xOffset, float yOffset) {
        float[] anchors = new float[sampleIndices.length * 2];
        for (int i = 0; i < sampleIndices.length; i++) {
            anchors[i * 2] = srcPoints[sampleIndices[i] * 2];
            anchors[i * 2 + 1] = srcPoints[sampleIndices[i] * 2 + 1];
        }
        // Even slots hold x values and odd slots hold y values. For example, anchors[8] drops by
        // xOffset and anchors[9] drops by yOffset.
        for (int i = 0; i < anchors.length; ++i) {
            if (i % 2 == 0) {
                anchors[i] -= xOffset;
            } else {
                anchors[i] -= yOffset;
            }
        }
        return anchors;
    }

}
