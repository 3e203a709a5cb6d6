package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

// 响度灵敏度
public class DpDecibelSensitivity extends BaseDpOperator {
    /**
     * Dp id this class returns from getDpId; its notifications are tagged SOUND_SENSITIVITY with
     * the default sub action SET_STATUS.
     */
    public static final String ID = "140";
    public DpDecibelSensitivity(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    protected String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.SOUND_SENSITIVITY;
    }
}
