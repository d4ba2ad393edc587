package com.miritix.camera.android.shoot;

/**
 * Plays a live clip just recorded (previewPath) in a loop; saves and shares it like a video
 * preview. artFilterName is the art filter it was recorded with, set by the camera page.
 */
public class LiveActivity extends PreviewActivity {

    public static String artFilterName;

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected String getArtFilterName() {
        return artFilterName;
    }
}
