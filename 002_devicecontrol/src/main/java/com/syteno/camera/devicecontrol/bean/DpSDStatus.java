/*
 * Binds dp id 110 to the SDCARD notify action with the SDCARD_STATUS sub action. This separates it
 * from the other operators that share SDCARD.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

public class DpSDStatus extends BaseDpOperator {
    /**
     * Dp id string; getDpId returns this constant.
     */
    public final static String ID = "110";

    public DpSDStatus(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    protected String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.SDCARD;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        return DpNotifyModel.SUB_ACTION.SDCARD_STATUS;
    }
}
