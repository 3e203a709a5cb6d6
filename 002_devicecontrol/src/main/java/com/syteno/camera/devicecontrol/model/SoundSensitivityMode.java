/*
 * Maps each sound sensitivity level to the string code sent as its data point value.
 */
package com.syteno.camera.devicecontrol.model;

public enum SoundSensitivityMode {
    LOW("0"),
    HIGH("1");
    private String dpValue;

    SoundSensitivityMode(String dpValue) {
        this.dpValue = dpValue;
    }

    public String getDpValue() {
        return dpValue;
    }
}
