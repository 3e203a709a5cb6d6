/*
 * Maps each pan-tilt direction to the string code sent as its data point value; the codes are not
 * consecutive.
 */
package com.syteno.camera.devicecontrol.model;

public enum PTZDirection {
    UP("0"),
    RIGHT("2"),
    DOWN("4"),
    LEFT("6");
    private String dpValue;

    PTZDirection(String dpValue) {
        this.dpValue = dpValue;
    }

    public String getDpValue() {
        return dpValue;
    }
}
