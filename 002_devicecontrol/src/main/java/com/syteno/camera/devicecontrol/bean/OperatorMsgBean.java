/*
 * Tracks one pending device command by id and command code, remembering when it started. isTimeout
 * compares the elapsed wall-clock milliseconds against a limit that defaults to five seconds.
 */
package com.syteno.camera.devicecontrol.bean;

import java.io.Serializable;

public class OperatorMsgBean implements Serializable {
    /**
     * Milliseconds; 5 * 1000 = 5000.
     */
    private static final int DEFAULT_DEVICE_TIMEOUT = 5 * 1000;

    private String id;
    private String commandCode;
    private int mTimeoutLimit = DEFAULT_DEVICE_TIMEOUT;
    private long startTime;

    /**
     * The start time must be in epoch milliseconds, because isTimeout subtracts it from
     * System.currentTimeMillis.
     */
    public OperatorMsgBean(long datatime) {
        startTime = datatime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(String commandCode) {
        this.commandCode = commandCode;
    }

    public void setTimeoutLimit(int timeoutLimit) {
        mTimeoutLimit = timeoutLimit;
    }

    // 超时上限为 0 表示永不超时
    public boolean isTimeout() {
        if (mTimeoutLimit == 0) return false;
        long now = System.currentTimeMillis();
        // The comparison is strict. With the 5000 ms default, an elapsed time of exactly 5000 is
        // not a timeout, but 5001 is.
        return now - startTime > mTimeoutLimit;
    }

    @Override
    public String toString() {
        return "OperatorMsgBean{" +
                "startTime=" + startTime +
                ", id='" + id + '\'' +
                ", commandCode='" + commandCode + '\'' +
                ", mTimeoutLimit=" + mTimeoutLimit +
                '}';
    }
}
