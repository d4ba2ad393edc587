package com.miritix.camera.android.cache;

/**
 * Puts the face landmarks of the photo being face-swapped into the form FaceSwapFilter reads.
 */
public class CacheManager {

    /** 81 (x, y) landmarks. */
    public static final int POINT_FLOATS = 162;

    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * The detector's 81 points of one face as FaceSwapFilter expects them: x, y pairs in pixel units
     * of the loaded photo, no negative coordinates, point 0 the left edge, 6 the chin, 12 the right
     * edge, 16 the top and 56 the nose tip.
     */
    public static float[] normalize(float[] points) {
        float[] result = new float[POINT_FLOATS];
        for (int i = 0; i < POINT_FLOATS && i < points.length; i++) {
            result[i] = Math.max(points[i], 0f);
        }
        return result;
    }

    /** Nothing is kept here to clear. */
    public void clear() {
    }
}
