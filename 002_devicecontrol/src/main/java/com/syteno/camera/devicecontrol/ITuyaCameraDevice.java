/*
 * A controller for one camera: check dp support, read cached dp values as several types, publish
 * values with optional tracking, register result callbacks per dp, send a wireless wake and
 * release resources.
 */
package com.syteno.camera.devicecontrol;

import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;
import com.syteno.camera.devicecontrol.bean.OperatorMsgBean;

public interface ITuyaCameraDevice {
    boolean isSupportCameraDps(String dpCode);
    Object queryObjectCameraDps(String dpCode);
    boolean queryBooleanCameraDps(String dpCode);
    String queryStringCurrentCameraDps(String dpCode);
    int queryIntegerCurrentCameraDps(String dpCode);
    void wirelessWake(String localKey,String devId);
    void registorTuyaCameraDeviceControlCallback(String dpCode, ITuyaCameraDeviceControlCallback callback);
    void unRegistorTuyaCameraDeviceControlCallback(String dpCode);
    void publishCameraDps(String dpCode, Object curValue, OperatorMsgBean operatorMsgBean);
    void publishCameraDps(String dpCode, Object curValue);
    void onDestroy();
}
