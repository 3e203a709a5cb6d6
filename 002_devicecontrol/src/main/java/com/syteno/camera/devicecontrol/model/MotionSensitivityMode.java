/*
 * Maps each motion sensitivity level to the string code sent as its data point value.
 */
package com.syteno.camera.devicecontrol.model;

public enum MotionSensitivityMode {
    HIGH("2"),
    MIDDLE("1"),
    LOW("0");
    private String dpValue;

    MotionSensitivityMode(String dpValue) {
        this.dpValue = dpValue;
    }

    public String getDpValue() {
        return dpValue;
    }
}
