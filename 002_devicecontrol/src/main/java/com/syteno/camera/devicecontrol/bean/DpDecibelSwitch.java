package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

// 响度检测开关
public class DpDecibelSwitch extends BaseDpOperator {
    /**
     * Dp id this class returns from getDpId; its notifications are tagged SOUND_SENSITIVITY with
     * the sub action SWITCH.
     */
    public static final String ID = "139";
    public DpDecibelSwitch(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.SOUND_SENSITIVITY;
    }

    /**
     * DpDecibelSensitivity also uses SOUND_SENSITIVITY, so this SWITCH sub action is what tells
     * their callbacks apart.
     */
    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        return DpNotifyModel.SUB_ACTION.SWITCH;
    }
}
