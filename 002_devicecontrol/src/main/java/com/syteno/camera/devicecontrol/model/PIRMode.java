/*
 * Maps each PIR setting, including off, to the string code sent as its data point value.
 */
package com.syteno.camera.devicecontrol.model;

public enum PIRMode {
    CLOSE("0"),
    LOW("1"),
    MID("2"),
    HIGH("3");
    private String dpValue;

    PIRMode(String dpValue) {
        this.dpValue = dpValue;
    }

    public String getDpValue() {
        return dpValue;
    }
}
