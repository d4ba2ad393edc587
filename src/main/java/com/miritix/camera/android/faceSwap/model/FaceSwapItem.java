package com.miritix.camera.android.faceSwap.model;

/**
 * One face-swap preset: thumbnail, face photo, optional decor drawable, display name and landmark
 * coordinates. The arrays are kept and returned by reference.
 */
public class FaceSwapItem {
    int faceRes;
    int decorRes;
    String name;
    float[] landmarks;
    float[] secondaryLandmarks;
    int thumbnailRes;

    public float[] getSecondaryLandmarks() {
        return this.secondaryLandmarks;
    }

    public int getThumbnailRes() {
        return this.thumbnailRes;
    }

    public int getFaceResId() {
        return this.faceRes;
    }

    public int getDecorRes() {
        return this.decorRes;
    }

    public String getName() {
        return this.name;
    }

    public float[] getLandmarks() {
        return this.landmarks;
    }

    /**
     * The thumbnail comes first here, unlike the field order. decorRes is -1 and
     * secondaryLandmarks is null when a preset has no decor.
     */
    public FaceSwapItem(int thumbnailRes, int faceRes, int decorRes, String name, float[] landmarks, float[] secondaryLandmarks) {
        this.faceRes = faceRes;
        this.decorRes = decorRes;
        this.name = name;
        this.landmarks = landmarks;
        this.secondaryLandmarks = secondaryLandmarks;
        this.thumbnailRes = thumbnailRes;
    }

}
