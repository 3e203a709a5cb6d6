/*
 * Builds JSON command strings for a string-type data point. Each getDps call puts a value under
 * dpId in a new fastjson object and returns its text, without checking the value's type.
 */
package com.syteno.camera.devicecontrol.bean;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.SchemaBean;

public class StringDpOperateBean extends DpOperateBean {

    private StringDpOperateBean() {

    }

    public StringDpOperateBean(String devId, String dpId, Object curDpValue, SchemaBean schemaBean) {
        super(devId, dpId, curDpValue, schemaBean);
    }

    @Override
    public String getDps(Object value) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(dpId, value);
        return jsonObject.toString();
    }

    @Override
    public String getDps() {
        // Uses the value stored at construction, so dpId "5" with current value "abc" yields
        // {"5":"abc"}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(dpId, curDpValue);
        return jsonObject.toString();
    }
}
