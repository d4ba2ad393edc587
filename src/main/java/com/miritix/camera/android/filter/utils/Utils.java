package com.miritix.camera.android.filter.utils;

import android.graphics.Rect;

/**
 * Texture coordinates of a quad for a rotation and flips, and the read-back rectangle that goes
 * with them. The quad's corners are named counter-clockwise from the origin: A bottom-left,
 * B bottom-right, C top-right, D top-left. Texture coordinates run with y down, as a bitmap is
 * uploaded: (0, 0) is the picture's top-left corner.
 */
public class Utils {

    /**
     * The order the corners are listed in, two floats each.
     */
    public enum VERTEX_MODE {
        /**
         * A, B, D, C: the triangle-strip order of the quads the renderers and filters draw.
         */
        ABDC
    }

    private static final int A = 0;
    private static final int B = 1;
    private static final int C = 2;
    private static final int D = 3;

    /**
     * The picture's corners at A, B, C, D when it is drawn unrotated.
     */
    private static final float[] UPRIGHT_CORNERS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 0.0f,
    };

    /**
     * The texture coordinates that draw the whole picture turned and mirrored as
     * getRotationTextureCoord describes.
     */
    public static float[] getTextureCoord(boolean flipHorizontal, boolean flipVertical, int rotation, VERTEX_MODE mode) {
        float[] coords = new float[8];
        writeCorners(UPRIGHT_CORNERS, coords, mode);
        getRotationTextureCoord(coords, flipHorizontal, flipVertical, rotation, mode);
        return coords;
    }

    /**
     * Rewrites the coordinates in place so that what they draw turns clockwise by rotation
     * degrees (a multiple of 90, as GPUImage's Rotation) and is then mirrored on screen: flipH
     * swaps left and right, flipV top and bottom. The turn comes first, so a flip always mirrors
     * along the screen's axes. Cropped coordinates keep their crop.
     */
    public static void getRotationTextureCoord(float[] coords, boolean flipHorizontal, boolean flipVertical,
                                               int rotation, VERTEX_MODE mode) {
        float[] corners = readCorners(coords, mode);
        int steps = ((rotation % 360 + 360) % 360) / 90;
        float[] turned = new float[8];
        for (int corner = A; corner <= D; corner++) {
            int source = (corner + steps) % 4;
            turned[corner * 2] = corners[source * 2];
            turned[corner * 2 + 1] = corners[source * 2 + 1];
        }
        if (flipHorizontal) {
            swap(turned, A, B);
            swap(turned, D, C);
        }
        if (flipVertical) {
            swap(turned, A, D);
            swap(turned, B, C);
        }
        writeCorners(turned, coords, mode);
    }

    /**
     * Moves a read-back rectangle past padding. The picture was padded by addSize pixels at its
     * right edge (hasAddPaddingX) and/or its bottom edge (hasAddPaddingY) and drawn with
     * textureCoord. target is in framebuffer pixels as glReadPixels takes them (origin bottom-left)
     * and was worked out as if the padding lay beyond the picture's far edges; where the coordinates
     * draw a padded edge at the framebuffer's left or bottom, the picture starts addSize pixels
     * further on and the rectangle moves with it.
     */
    public static void countReadPixelRect(Rect target, int addSize, boolean hasAddPaddingX, boolean hasAddPaddingY,
                                          float[] textureCoord, VERTEX_MODE mode) {
        float[] corners = readCorners(textureCoord, mode);
        if (hasAddPaddingX) {
            offsetTowardsHighEnd(target, addSize, corners, 0);
        }
        if (hasAddPaddingY) {
            offsetTowardsHighEnd(target, addSize, corners, 1);
        }
    }

    /**
     * Finds the screen edge where the given texture axis (0 = x, 1 = y) reaches its high end and
     * moves the rectangle when that edge is the left or the bottom one.
     */
    private static void offsetTowardsHighEnd(Rect target, int addSize, float[] corners, int axis) {
        float growsRight = corners[B * 2 + axis] + corners[C * 2 + axis] - corners[A * 2 + axis] - corners[D * 2 + axis];
        float growsUp = corners[D * 2 + axis] + corners[C * 2 + axis] - corners[A * 2 + axis] - corners[B * 2 + axis];
        if (Math.abs(growsRight) >= Math.abs(growsUp)) {
            if (growsRight < 0) {
                target.offset(addSize, 0);
            }
        } else if (growsUp < 0) {
            target.offset(0, addSize);
        }
    }

    private static float[] readCorners(float[] coords, VERTEX_MODE mode) {
        float[] corners = new float[8];
        int[] order = order(mode);
        for (int i = 0; i < 4; i++) {
            corners[order[i] * 2] = coords[i * 2];
            corners[order[i] * 2 + 1] = coords[i * 2 + 1];
        }
        return corners;
    }

    private static void writeCorners(float[] corners, float[] coords, VERTEX_MODE mode) {
        int[] order = order(mode);
        for (int i = 0; i < 4; i++) {
            coords[i * 2] = corners[order[i] * 2];
            coords[i * 2 + 1] = corners[order[i] * 2 + 1];
        }
    }

    private static int[] order(VERTEX_MODE mode) {
        return new int[]{A, B, D, C};
    }

    private static void swap(float[] corners, int first, int second) {
        for (int i = 0; i < 2; i++) {
            float value = corners[first * 2 + i];
            corners[first * 2 + i] = corners[second * 2 + i];
            corners[second * 2 + i] = value;
        }
    }
}
