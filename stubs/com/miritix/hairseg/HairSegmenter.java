package com.miritix.hairseg;

import android.graphics.Bitmap;

/**
 * Stand-in for the hair-segmentation model behind the hair editor's automatic mask (a native/ML
 * model loaded from a folder, which can't be had). It loads nothing and finds no hair: the mask
 * it returns is empty, so the mask comes from the user's pencil strokes alone.
 */
public class HairSegmenter {

    /** Loads the model files from dir; true when a model is ready (never, here). */
    public static boolean loadModel(String dir) {
        return false;
    }

    /**
     * The hair mask of the photo, as an ALPHA_8 bitmap of its size (opaque = hair): here always
     * empty.
     */
    public static Bitmap segment(Bitmap photo) {
        return Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ALPHA_8);
    }
}
