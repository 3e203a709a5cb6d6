/*
 * Binds dp id 101 to the BASIC_INDICATOR notify action for BaseDpOperator. It overrides no sub
 * action, so the base class default applies.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

public class DpBasicIndicator extends BaseDpOperator {
    /**
     * Dp id string; getDpId returns this constant.
     */
    public static final String ID = "101";
    public DpBasicIndicator(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    protected String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.BASIC_INDICATOR;
    }
}
