/*
 * Builds JSON command strings for an integer-range data point whose max, min and step are read
 * from the schema's property JSON at construction. getDps(Object) sends a given Integer as it is.
 * getDps() moves the stored current value up or down by one step, as the add flag chooses, and
 * keeps it within the range.
 */
package com.syteno.camera.devicecontrol.bean;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.device.bean.ValueSchemaBean;

public class ValueDpOperateBean extends DpOperateBean {

    private int max;
    private int min;
    private int step;

    /**
     * Defaults to stepping up. setReduce or setAddFlag(false) switch getDps() to stepping down,
     * and the flag stays until it is changed again.
     */
    private boolean isAddFlag = true;

    private ValueDpOperateBean() {

    }

    public ValueDpOperateBean(String devId, String dpId, Object curDpValue, SchemaBean schemaBean) {
        super(devId, dpId, curDpValue, schemaBean);
        // The schema property string is parsed into the range bean. The setters below can later
        // replace these bounds, which only affects later getDps() calls.
        ValueSchemaBean valueSchemaBean = JSONObject.parseObject(schemaBean.getProperty(), ValueSchemaBean.class);
        max = valueSchemaBean.getMax();
        min = valueSchemaBean.getMin();
        step = valueSchemaBean.getStep();
    }

    @Override
    public String getDps(Object value) {
        JSONObject jsonObject = new JSONObject();
        // Any non-Integer value, including null, returns null instead of JSON, and the value is
        // not kept within min or max here.
        if (value instanceof Integer) {
            jsonObject.put(dpId, value);
            return jsonObject.toString();
        } else {
            return null;
        }
    }

    @Override
    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public boolean isAddFlag() {
        return isAddFlag;
    }

    public void setAddFlag(boolean addFlag) {
        isAddFlag = addFlag;
    }

    public void setReduce() {
        this.isAddFlag = false;
    }

    @Override
    public String getDps() {
        // curDpValue must be an Integer or this cast throws. Each call moves it by one step and
        // keeps it within min and max, e.g. 5 gives 6, or 4 after setReduce(), with a step of 1.
        int desValue = (int) curDpValue;
        if (isAddFlag) {
            desValue = Math.min(desValue + step, max);
        } else {
            desValue = Math.max(desValue - step, min);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(dpId, desValue);
        return jsonObject.toString();
    }


    @Override
    public String toString() {
        return "ValueDpOperateBean{" + "max=" + max + ", min=" + min + ", step=" + step + ", isAddFlag=" + isAddFlag + '}';
    }
}
