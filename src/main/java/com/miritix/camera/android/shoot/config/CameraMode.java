package com.miritix.camera.android.shoot.config;

/**
 * What the shutter does on the camera page: a photo, a multi-clip video, or a short live clip.
 */
public enum CameraMode {
    PHOTO,
    VIDEO,
    LIVE
}
