/*
 * Binds dp id 108 to the IR_NIGHT_VISION_MODE notify action for BaseDpOperator. The sub action is
 * left to the base class default.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

public class DpBasicNightvision extends BaseDpOperator {
    public final static String ID = "108";

    public DpBasicNightvision(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }
    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.IR_NIGHT_VISION_MODE;
    }
}
