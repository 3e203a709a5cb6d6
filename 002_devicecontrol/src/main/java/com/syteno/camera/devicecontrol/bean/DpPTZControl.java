/*
 * Binds dp id 119 to the PTZ notify action. It also overrides getCurValue to return the operate
 * bean's stored value directly.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

public class DpPTZControl extends BaseDpOperator {
    public static final String ID = "119";

    public DpPTZControl(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    public Object getCurValue() {
        return dpOperateBean.getCurDpValue();
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.PTZ;
    }
}
