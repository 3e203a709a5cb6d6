package com.syteno.camera.devicecontrol.api;

import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * E is the payload type handed to onSuccess; failures carry only an error code and message
 * instead.
 */
public interface ITuyaCameraDeviceControlCallback<E> {

    void onSuccess(String devId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION sub_action, E data);

    /**
     * @param devId      设备id
     * @param action     操作类型
     * @param sub_action 子操作类型
     * @param errorCode  错误码
     * @param errorMsg   错误码描述
     */
    void onFailure(String devId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION sub_action, String errorCode, String errorMsg);
}
