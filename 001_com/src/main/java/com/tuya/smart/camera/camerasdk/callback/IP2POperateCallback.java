/*
 * Reports success of an operation, or failure with an int error code.
 */
package com.tuya.smart.camera.camerasdk.callback;

public interface IP2POperateCallback {

    void onSuccess();

    void onFaile(int errCode);
}
