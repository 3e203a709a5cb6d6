/*
 * Builds the JSON command body for a boolean data point. Both getDps variants put exactly one
 * entry, the inherited dp id mapped to a value, into a fresh fastjson object and serialize it.
 */
package com.syteno.camera.devicecontrol.bean;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.SchemaBean;

public class BoolDpOperateBean extends DpOperateBean {
    public BoolDpOperateBean(String devId, String dpId, Object curDpValue, SchemaBean schemaBean) {
        super(devId, dpId, curDpValue, schemaBean);
    }

    @Override
    public String getDps() {
        JSONObject jsonRoot = new JSONObject();
        jsonRoot.put(dpId, curDpValue);
        return jsonRoot.toJSONString();
    }

    @Override
    public String getDps(Object value) {
        JSONObject jsonRoot = new JSONObject();
        jsonRoot.put(dpId, value);
        return jsonRoot.toJSONString();
    }
}
