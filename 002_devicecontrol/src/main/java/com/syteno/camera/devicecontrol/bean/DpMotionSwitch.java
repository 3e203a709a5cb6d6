/*
 * Binds dp id 134 to the MOTION_MONITOR notify action with the SWITCH sub action.
 * DpMotionSensitivity uses the same action with the SENSITIVITY sub action instead.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

public class DpMotionSwitch extends BaseDpOperator {
    public static final String ID = "134";
    public DpMotionSwitch(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.MOTION_MONITOR;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        return DpNotifyModel.SUB_ACTION.SWITCH;
    }

}
