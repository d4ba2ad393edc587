/*
 * Stand-in for the face-effects SDK wrapper (FaceUnity Nama, a native library that needs a vendor
 * licence, not to be had here). It keeps the beauty levels and the chosen AR sticker, passes the
 * camera frames through unchanged and reports that no face is tracked.
 */
package com.miritix.camera.faceunity;

import android.content.Context;

import com.miritix.camera.faceunity.callback.FUCallback;

public class FURenderer implements FaceUnityBeautyListener {

    public interface TrackingStatusListener {
        /**
         * The number of faces tracked, 0 for none.
         */
        void onTrackingStatusChanged(int status);
    }

    private final int maxFaces;
    private final TrackingStatusListener trackingListener;
    private float skinLevel, enlargeLevel, liftLevel;
    private String stickerPath;
    private int lastStatus = -1;

    private FURenderer(Builder builder) {
        maxFaces = builder.maxFaces;
        trackingListener = builder.trackingListener;
    }

    @Override
    public void onSkinLevelSelected(float level) {
        skinLevel = level;
    }

    @Override
    public void onEnlargeLevelSelected(float level) {
        enlargeLevel = level;
    }

    @Override
    public void onLiftLevelSelected(float level) {
        liftLevel = level;
    }

    /**
     * The AR sticker's file (its folder's sticker image), null for none.
     */
    public void onStickerSelected(String path) {
        stickerPath = path;
    }

    public float getSkinLevel() {
        return skinLevel;
    }

    public float getEnlargeLevel() {
        return enlargeLevel;
    }

    public float getLiftLevel() {
        return liftLevel;
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public int getMaxFaces() {
        return maxFaces;
    }

    /**
     * Processes one frame: here the texture comes back unchanged and no face is found.
     */
    public int onDrawFrame(byte[] nv21, int textureId, int width, int height) {
        if (trackingListener != null && lastStatus != 0) {
            lastStatus = 0;
            trackingListener.onTrackingStatusChanged(0);
        }
        return textureId;
    }

    public static class Builder {
        private int maxFaces = 1;
        private TrackingStatusListener trackingListener;

        public Builder(Context context) {
        }

        public Builder setMaxFaces(int maxFaces) {
            this.maxFaces = maxFaces;
            return this;
        }

        public Builder setInputTextureType(int type) {
            return this;
        }

        public Builder setCreateEglContext(boolean create) {
            return this;
        }

        public Builder setNeedReadBackImage(boolean readBack) {
            return this;
        }

        public Builder setOnTrackingStatusChangedListener(TrackingStatusListener listener) {
            trackingListener = listener;
            return this;
        }

        public Builder setCallback(FUCallback callback) {
            return this;
        }

        public FURenderer build() {
            return new FURenderer(this);
        }
    }
}
