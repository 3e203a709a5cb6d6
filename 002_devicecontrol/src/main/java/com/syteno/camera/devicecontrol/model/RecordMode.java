/*
 * Maps each recording mode to the string code sent as its data point value.
 */
package com.syteno.camera.devicecontrol.model;

public enum RecordMode {
    EVENT("1"),
    CONTINUOUS_RECORD("2");
    private String dpValue;

    RecordMode(String dpValue) {
        this.dpValue = dpValue;
    }

    public String getDpValue() {
        return dpValue;
    }
}
