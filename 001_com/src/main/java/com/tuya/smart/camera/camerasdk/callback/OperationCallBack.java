package com.tuya.smart.camera.camerasdk.callback;

public interface OperationCallBack {

    void onSuccess(int sessionId, int requestId, String data, Object ctx);

    /**
     * Failure carries an int error code where success carries the data.
     */
    void onFailure(int sessionId, int requestId, int errCode, Object ctx);
}
