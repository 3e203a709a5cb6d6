/*
 * One camera data point: support flag, cached value and range, encoding a value for publishing,
 * and a single result callback.
 */
package com.syteno.camera.devicecontrol;

import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;

public interface IDpOperator {
    boolean isSupport();
    String generateDps(Object curValue);
    Object getCurValue();
    void updateCurValue(Object curValue);
    void setControlCallback(ITuyaCameraDeviceControlCallback callback);
    int getMin();
    int getMax();
    void notifySuccess();
    void notifyFail(String errorCode,String errorMsg);
    String getID();
    String getDevId();
}
