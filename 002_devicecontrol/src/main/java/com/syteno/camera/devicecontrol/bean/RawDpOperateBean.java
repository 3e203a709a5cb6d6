/*
 * Wraps a raw data point whose current value is stored as a hex string. Reading the value decodes
 * it into text, and both getDps variants return null.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.android.common.utils.HexUtil;
import com.tuya.smart.android.device.bean.SchemaBean;

public class RawDpOperateBean extends DpOperateBean {

    public RawDpOperateBean(String devId, String dpId, Object curDpValue, SchemaBean schemaBean) {
        super(devId, dpId, curDpValue, schemaBean);
    }

    /**
     * 将十六进制字符串形式的当前值解码为字符串，无值时返回空串
     */
    @Override
    public Object getCurDpValue() {
        if(this.curDpValue == null || this.curDpValue.toString() == null) return "";
        // new String(byte[]) decodes with the platform default charset. For example, a stored
        // value of "414243" gives bytes 0x41 0x42 0x43, which decode to "ABC".
        return new String(HexUtil.hexStringToBytes(this.curDpValue.toString()));
    }

    @Override
    public String getDps() {
        return null;
    }

    @Override
    public String getDps(Object value) {
        return null;
    }
}
