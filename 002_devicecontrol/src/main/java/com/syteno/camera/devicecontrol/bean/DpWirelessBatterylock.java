/*
 * Binds dp id 153 to the ELECTRIC_LOCK notify action for BaseDpOperator. It overrides no sub
 * action, so the base class default applies.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

// 电池锁
public class DpWirelessBatterylock extends BaseDpOperator {
    /**
     * Dp id string; getDpId returns this constant.
     */
    public final static String ID = "153";

    public DpWirelessBatterylock(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    protected String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.ELECTRIC_LOCK;
    }
}
