/*
 * Binds dp id 147 to the ELECTRIC_LOW_POWER_TIP notify action for BaseDpOperator. It overrides no
 * sub action, so the base class default applies.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

// 电池低电量提醒
public class DpWirelessLowpower extends BaseDpOperator {
    /**
     * Dp id string; getDpId returns this constant.
     */
    public static final String ID = "147";

    public DpWirelessLowpower(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    protected String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.ELECTRIC_LOW_POWER_TIP;
    }
}
