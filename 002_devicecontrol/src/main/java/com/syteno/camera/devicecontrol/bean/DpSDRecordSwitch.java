/*
 * Binds dp id 150 to the SDCARD_RECORD_SWITCH notify action for BaseDpOperator. The sub action is
 * left to the base class default.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

public class DpSDRecordSwitch extends BaseDpOperator {
    /**
     * Dp id string; getDpId returns this constant.
     */
    public static final String ID = "150";

    public DpSDRecordSwitch(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    protected String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.SDCARD_RECORD_SWITCH;
    }
}
