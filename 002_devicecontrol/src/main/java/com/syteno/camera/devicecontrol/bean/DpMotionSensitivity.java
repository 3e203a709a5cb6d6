/*
 * Binds dp id 106 to the MOTION_MONITOR notify action with the SENSITIVITY sub action.
 * DpMotionSwitch shares MOTION_MONITOR, so the sub action is what separates their callbacks.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

public class DpMotionSensitivity extends BaseDpOperator {
    public static final String ID = "106";
    public DpMotionSensitivity(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    protected String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.MOTION_MONITOR;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        return DpNotifyModel.SUB_ACTION.SENSITIVITY;
    }

}
