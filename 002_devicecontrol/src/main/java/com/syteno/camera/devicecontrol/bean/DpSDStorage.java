/*
 * Binds dp id 109 to the SDCARD notify action with the REQUEST_STORAGE sub action. This separates
 * it from the other operators that share SDCARD.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

public class DpSDStorage extends BaseDpOperator {
    /**
     * Dp id string; getDpId returns this constant.
     */
    public final static String ID = "109";

    public DpSDStorage(DeviceBean deviceBean) {
        super(deviceBean);
    }
    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.SDCARD;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        return DpNotifyModel.SUB_ACTION.REQUEST_STORAGE;
    }
}
