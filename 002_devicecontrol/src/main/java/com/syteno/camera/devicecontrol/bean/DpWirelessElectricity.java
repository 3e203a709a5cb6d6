/*
 * Binds dp id 145 to the ELECTRIC notify action for BaseDpOperator. The sub action is left to the
 * base class default.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

public class DpWirelessElectricity extends BaseDpOperator {
    /**
     * Dp id string; getDpId returns this constant.
     */
    public static final String ID = "145";

    public DpWirelessElectricity(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    protected String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.ELECTRIC;
    }
}
