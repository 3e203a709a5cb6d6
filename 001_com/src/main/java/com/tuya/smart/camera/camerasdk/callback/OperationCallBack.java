package com.tuya.smart.camera.camerasdk.callback;

public interface OperationCallBack {

    void onSuccess(int code, int value, String devId, Object type);

    /**
     * Failure carries an int error where success carries the devId.
     */
    void onFailure(int code, int value, int error, Object type);
}
