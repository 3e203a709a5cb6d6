package com.tuya.smart.camera.tuyadeleagte.bean;

/**
 * One piece of recorded video: start and end in epoch seconds, the second to play from, and for
 * cloud video the prefix of its data tag.
 */
public class TimePieceBean {
    /**
     * Signed 32-bit seconds. Property names are the JSON keys of a piece, e.g. startTime and
     * prefix, as the record and cloud lists give them.
     */
    private int startTime;
    private int endTime;
    private int playTime;
    private int prefix;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getPrefix() {
        return prefix;
    }

    public void setPrefix(int prefix) {
        this.prefix = prefix;
    }
}
