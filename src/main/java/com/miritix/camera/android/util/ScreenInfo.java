package com.miritix.camera.android.util;

/**
 * Screen sizes in pixels, set once by CameraApp at start-up. screenHeight leaves out the
 * navigation bar, realScreenHeight includes it.
 */
public class ScreenInfo {

    public static int screenWidth;

    public static int screenHeight;

    public static int realScreenHeight;
}
