/*
 * Builds commands for an enum data point whose allowed values come from the schema's property
 * JSON. getDps(value) sends a chosen value, while getDps() cycles to the entry after the current
 * one.
 */
package com.syteno.camera.devicecontrol.bean;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.SchemaBean;

import java.util.ArrayList;

public class EnumDpOperateBean extends DpOperateBean {
    /**
     * Leaves rangList and displayNameList null. setRangList must be called before getDps() or
     * getRangList is used.
     */
    public EnumDpOperateBean(){

    }
    public EnumDpOperateBean(String devId, String dpId, Object curDpValue, SchemaBean schemaBean) {
        super(devId, dpId, curDpValue, schemaBean);

        // Parses the schema property JSON and copies its range into a new list. The constructor
        // never fills displayNameList; only the setter does.
        EnumSchemaExBean enumSchemaBean = JSONObject.parseObject(schemaBean.getProperty(), EnumSchemaExBean.class);
        rangList = new ArrayList<>();
        rangList.addAll(enumSchemaBean.getRange());
    }

    public ArrayList<Object> getRangList() {
        return rangList;
    }

    ArrayList<Object> rangList;

    public ArrayList<String> getDisplayNameList() {
        return displayNameList;
    }

    ArrayList<String> displayNameList;

    @Override
    public String getDps(Object value) {
        JSONObject jsonRoot = new JSONObject();
        jsonRoot.put(dpId, value);
        return jsonRoot.toString();
    }

    // 切换到取值范围中的下一个值，到末尾后回到第一个
    @Override
    public String getDps() {
        // If curDpValue is not in the range, indexOf gives -1 and the next index becomes 0, the
        // first entry. With range [a, b, c] and current c, index 2 becomes 3, which wraps to 0 and
        // sends a.
        int curIndex = rangList.indexOf(curDpValue);
        int nextIndex = curIndex + 1;
        if (nextIndex >= rangList.size()) {
            nextIndex = 0;
        }
        JSONObject jsonRoot = new JSONObject();
        jsonRoot.put(dpId, rangList.get(nextIndex));
        return jsonRoot.toString();
    }

    public void setRangList(ArrayList<Object> rangList) {
        this.rangList = rangList;
    }

    public void setDisplayNameList(ArrayList<String> displayNameList) {
        this.displayNameList = displayNameList;
    }
}
