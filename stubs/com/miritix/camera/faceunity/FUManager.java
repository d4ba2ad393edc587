/*
 * Stand-in for the face-effects SDK wrapper (FaceUnity Nama): one renderer per camera filter,
 * switched on and off; frames pass through the stand-in renderer unchanged.
 */
package com.miritix.camera.faceunity;

public class FUManager {

    private final FURenderer renderer;
    private boolean enabled;

    private FUManager(FURenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * @param key the owner's hash code
     */
    public static FUManager create(int key, FURenderer.Builder builder) {
        return new FUManager(builder.build());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public FURenderer getRenderer() {
        return renderer;
    }

    /**
     * The SDK turns its face search to the camera; the stand-in finds no face either way.
     */
    public void switchCamera(int cameraFacing, int cameraOrientation) {
    }

    public void onSurfaceChanged() {
    }

    /**
     * The processed texture: the input one when switched off.
     */
    public int onDrawFrame(byte[] nv21, int textureId, int width, int height) {
        return enabled ? renderer.onDrawFrame(nv21, textureId, width, height) : textureId;
    }
}
