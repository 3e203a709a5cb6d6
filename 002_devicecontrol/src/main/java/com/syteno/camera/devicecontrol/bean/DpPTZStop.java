/*
 * Binds dp id 116 to the PTZ notify action for BaseDpOperator. It shares that action with
 * DpPTZControl and overrides no sub action.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

public class DpPTZStop extends BaseDpOperator {
    /**
     * Dp id string; getDpId returns this constant.
     */
    public final static String ID = "116";

    public DpPTZStop(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.PTZ;
    }
}
