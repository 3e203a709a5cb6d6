/*
 * Maps each night vision mode to the string code sent as its data point value.
 */
package com.syteno.camera.devicecontrol.model;

public enum NightStatusMode {
    AUTO("0"),
    CLOSE("1"),
    OPEN("2");
    private String dpValue;

    NightStatusMode(String dpValue) {
        this.dpValue = dpValue;
    }

    public String getDpValue() {
        return dpValue;
    }
}
