/*
 * Plain bean with one getter and setter per field, filled from an enum schema's property JSON. The
 * range holds the allowed values as strings, and both fields stay null until set.
 */
package com.syteno.camera.devicecontrol.bean;

import java.util.List;

/**
 * The property of an enum schema, e.g. {"type":"enum","range":["0","1","2"]}.
 */
public class EnumSchemaExBean {
    private String type;
    private List<String> range;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getRange() {
        return range;
    }

    public void setRange(List<String> range) {
        this.range = range;
    }
}
