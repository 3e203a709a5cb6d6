/*
 * Binds dp id 105 to the BASIC_PRIVATE notify action for BaseDpOperator. The sub action is left to
 * the base class default.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

public class DpBasicPrivate extends BaseDpOperator {
    /**
     * Dp id string; getDpId returns this constant.
     */
    public static final String ID = "105";
    public DpBasicPrivate(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    protected String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.BASIC_PRIVATE;
    }
}
