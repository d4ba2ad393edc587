/*
 * Stand-in for com.miritix.stasm.StasmSDKHelper of the app's landmark library (a JNI wrapper of the
 * Stasm face-landmark detector in C++, not published). The detection is plain: it places one average
 * face shape in the middle of the photo and finds no face in a photo of one flat colour.
 * warpPoints is real geometry: a thin-plate spline that maps the source anchors onto the target anchors.
 */
package com.miritix.stasm;

public class StasmSDKHelper {

    /** Floats per detected face: the face box (left, top, right, bottom) and 81 (x, y) points. */
    public static final int FACE_SIZE = 166;

    /** Largest difference of grey level that still counts as one flat colour. */
    private static final int FLAT_RANGE = 8;

    /** The average face shape in a unit box (0..1 both ways), 81 interleaved x, y pairs. */
    private static final float[] AVERAGE_FACE = buildAverageFace();

    /**
     * Landmarks of the faces in an image of width x height whose pixels are data (RGBA, 4 bytes per
     * pixel, or grey, 1 byte per pixel): 166 floats per face in pixel units; an empty array when there
     * is no face.
     */
    public static float[] detectFaceLandmarks(int width, int height, byte[] data) {
        if (width <= 0 || height <= 0 || data == null || isFlat(width, height, data)) {
            return new float[0];
        }
        float faceWidth = Math.min(width, height) * 0.45f;
        float faceHeight = Math.min(faceWidth * 1.25f, height * 0.9f);
        float left = (width - faceWidth) / 2f;
        float top = (height - faceHeight) / 2f;
        float[] face = new float[FACE_SIZE];
        face[0] = left;
        face[1] = top;
        face[2] = left + faceWidth;
        face[3] = top + faceHeight;
        for (int i = 0; i < AVERAGE_FACE.length; i += 2) {
            face[4 + i] = left + AVERAGE_FACE[i] * faceWidth;
            face[5 + i] = top + AVERAGE_FACE[i + 1] * faceHeight;
        }
        return face;
    }

    private static boolean isFlat(int width, int height, byte[] data) {
        int bytesPerPixel = data.length >= width * height * 4 ? 4 : 1;
        int pixels = Math.min(width * height, data.length / bytesPerPixel);
        int step = Math.max(1, pixels / 40000);
        int min = 255;
        int max = 0;
        for (int p = 0; p < pixels; p += step) {
            int i = p * bytesPerPixel;
            int grey = bytesPerPixel == 1 ? data[i] & 0xff
                    : ((data[i] & 0xff) * 299 + (data[i + 1] & 0xff) * 587 + (data[i + 2] & 0xff) * 114) / 1000;
            min = Math.min(min, grey);
            max = Math.max(max, grey);
        }
        return max - min <= FLAT_RANGE;
    }

    /**
     * Moves the interleaved points by the map that carries the source anchors onto the target anchors
     * (a thin-plate spline: exact at the anchors, smooth between them); inverse maps the target anchors
     * onto the source ones instead. Returns a new array of the same length.
     */
    public static float[] warpPoints(float[] points, float[] srcAnchors, float[] dstAnchors, boolean inverse) {
        float[] from = inverse ? dstAnchors : srcAnchors;
        float[] to = inverse ? srcAnchors : dstAnchors;
        int n = Math.min(from.length, to.length) / 2;
        double[] cx = solveSpline(from, to, n, 0);
        double[] cy = solveSpline(from, to, n, 1);
        float[] result = new float[points.length];
        for (int p = 0; p + 1 < points.length; p += 2) {
            double x = points[p];
            double y = points[p + 1];
            if (cx == null || cy == null) {
                // Anchors that do not span the plane: a plain shift by the mean of the moves.
                double dx = 0;
                double dy = 0;
                for (int i = 0; i < n; i++) {
                    dx += (to[i * 2] - from[i * 2]) / n;
                    dy += (to[i * 2 + 1] - from[i * 2 + 1]) / n;
                }
                result[p] = (float) (x + dx);
                result[p + 1] = (float) (y + dy);
                continue;
            }
            result[p] = (float) evaluate(cx, from, n, x, y);
            result[p + 1] = (float) evaluate(cy, from, n, x, y);
        }
        return result;
    }

    private static double kernel(double dx, double dy) {
        double r2 = dx * dx + dy * dy;
        return r2 <= 0 ? 0 : r2 * Math.log(r2);
    }

    private static double evaluate(double[] c, float[] from, int n, double x, double y) {
        double value = c[n] + c[n + 1] * x + c[n + 2] * y;
        for (int i = 0; i < n; i++) {
            value += c[i] * kernel(x - from[i * 2], y - from[i * 2 + 1]);
        }
        return value;
    }

    /** Weights of one coordinate's spline (n kernel weights, then a0, ax, ay); null when singular. */
    private static double[] solveSpline(float[] from, float[] to, int n, int axis) {
        int size = n + 3;
        double[][] m = new double[size][size + 1];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                m[i][j] = kernel(from[i * 2] - from[j * 2], from[i * 2 + 1] - from[j * 2 + 1]);
            }
            m[i][n] = 1;
            m[i][n + 1] = from[i * 2];
            m[i][n + 2] = from[i * 2 + 1];
            m[n][i] = 1;
            m[n + 1][i] = from[i * 2];
            m[n + 2][i] = from[i * 2 + 1];
            m[i][size] = to[i * 2 + axis];
        }
        for (int col = 0; col < size; col++) {
            int pivot = col;
            for (int r = col + 1; r < size; r++) {
                if (Math.abs(m[r][col]) > Math.abs(m[pivot][col])) {
                    pivot = r;
                }
            }
            if (Math.abs(m[pivot][col]) < 1e-9) {
                return null;
            }
            double[] swap = m[col];
            m[col] = m[pivot];
            m[pivot] = swap;
            for (int r = 0; r < size; r++) {
                if (r != col) {
                    double f = m[r][col] / m[col][col];
                    for (int k = col; k <= size; k++) {
                        m[r][k] -= f * m[col][k];
                    }
                }
            }
        }
        double[] c = new double[size];
        for (int i = 0; i < size; i++) {
            c[i] = m[i][size] / m[i][i];
        }
        return c;
    }

    /**
     * 0-12 the jaw from the left edge (0) through the chin (6) to the right edge (12); 13-19 the upper
     * contour from the right through the top (16) to the left; 20-29 the brows; 30-45 the eyes; 46-58
     * the nose with its tip at 56; 59-78 the mouth; 79-80 the pupils.
     */
    private static float[] buildAverageFace() {
        float[] f = new float[162];
        for (int k = 0; k <= 12; k++) {
            double t = Math.PI - k * Math.PI / 12;
            set(f, k, 0.5 + 0.5 * Math.cos(t), 0.45 + 0.55 * Math.sin(t));
        }
        for (int k = 1; k <= 7; k++) {
            double t = k * Math.PI / 8;
            set(f, 12 + k, 0.5 + 0.5 * Math.cos(t), 0.45 - 0.45 * Math.sin(t));
        }
        for (int k = 0; k < 5; k++) {
            double lift = 0.03 * Math.sin(k * Math.PI / 4);
            set(f, 20 + k, 0.15 + k * 0.07, 0.31 - lift);
            set(f, 29 - k, 0.85 - k * 0.07, 0.31 - lift);
        }
        ring(f, 30, 8, 0.3, 0.42, 0.09, 0.035);
        ring(f, 38, 8, 0.7, 0.42, 0.09, 0.035);
        for (int k = 0; k < 5; k++) {
            set(f, 46 + k, 0.5, 0.42 + k * 0.035);
        }
        for (int k = 0; k < 3; k++) {
            set(f, 51 + k, 0.44 - k * 0.02, 0.58 + k * 0.02);
            set(f, 54 + k, 0.56 + k * 0.02, 0.58 + k * 0.02);
        }
        set(f, 56, 0.5, 0.62);
        set(f, 57, 0.45, 0.65);
        set(f, 58, 0.55, 0.65);
        ring(f, 59, 12, 0.5, 0.78, 0.18, 0.07);
        ring(f, 71, 8, 0.5, 0.78, 0.12, 0.03);
        set(f, 79, 0.3, 0.42);
        set(f, 80, 0.7, 0.42);
        return f;
    }

    private static void ring(float[] f, int first, int count, double cx, double cy, double rx, double ry) {
        for (int k = 0; k < count; k++) {
            double t = Math.PI + k * 2 * Math.PI / count;
            set(f, first + k, cx + rx * Math.cos(t), cy + ry * Math.sin(t));
        }
    }

    private static void set(float[] f, int point, double x, double y) {
        f[point * 2] = (float) x;
        f[point * 2 + 1] = (float) y;
    }
}
