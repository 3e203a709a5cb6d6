package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.android.device.bean.SchemaBean;

/**
 * One data point of a device: its id, its current value and its schema. Subclasses encode a value
 * as the dps JSON that the device takes.
 */
public abstract class DpOperateBean {
    protected String devId;
    protected String dpId;
    protected Object curDpValue;
    protected SchemaBean schemaBean;

    public DpOperateBean() {

    }

    public DpOperateBean(String devId, String dpId, Object curDpValue, SchemaBean schemaBean) {
        this.devId = devId;
        this.dpId = dpId;
        this.curDpValue = curDpValue;
        this.schemaBean = schemaBean;
    }

    public abstract String getDps();

    public abstract String getDps(Object value);

    public Object getCurDpValue() {
        return curDpValue;
    }

    /**
     * Stores the value as given. Nothing here checks it against the schema.
     */
    public void setCurDpValue(Object curDpValue) {
        this.curDpValue = curDpValue;
    }

    /**
     * -1 unless the data point has a numeric range.
     */
    public int getMin() {
        // Both bounds return -1 together here, so -1 means "no range". A subclass with a range
        // overrides both getMin and getMax.
        return -1;
    }

    public int getMax() {
        return -1;
    }
}
