/*
 * Stand-in for the face-effects SDK wrapper (FaceUnity Nama): the wrapper's event callback.
 */
package com.miritix.camera.faceunity.callback;

public interface FUCallback {

    void onEvent(int code, String message);
}
