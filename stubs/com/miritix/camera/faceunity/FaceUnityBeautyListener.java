/*
 * Stand-in for the face-effects SDK wrapper (FaceUnity Nama, a native library that needs a vendor
 * licence): the beauty levels the camera's beauty panel sets, each 0..1.
 */
package com.miritix.camera.faceunity;

public interface FaceUnityBeautyListener {

    void onSkinLevelSelected(float level);

    void onEnlargeLevelSelected(float level);

    void onLiftLevelSelected(float level);
}
