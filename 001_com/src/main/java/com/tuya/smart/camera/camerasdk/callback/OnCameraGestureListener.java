/*
 * Declares one callback, onActionUp, with no arguments and no result.
 */
package com.tuya.smart.camera.camerasdk.callback;

public interface OnCameraGestureListener {

    void onActionUp();
}
