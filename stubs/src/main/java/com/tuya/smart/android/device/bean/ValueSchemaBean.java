package com.tuya.smart.android.device.bean;

/**
 * Stand-in for the device cloud's value schema property, e.g. {"min":0,"max":100,"step":1}.
 */
public class ValueSchemaBean {
    private int min;
    private int max;
    private int step;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
