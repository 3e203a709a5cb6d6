/*
 * Carries one video frame's size, frame rate, key-frame flag and timestamp, plus playback progress
 * and duration. All fields are public and set once by the constructor, which takes progress before
 * duration, the reverse of the field order.
 */
package com.tuya.smart.camera.camerasdk.bean;

public class TuyaVideoFrameInfo {

    public int nWidth;
    public int nHeight;
    public int nFrameRate;
    public int nIsKeyFrame;
    public long nTimeStamp;
    public long nDuration;
    public long nProgress;

    public TuyaVideoFrameInfo(int nWidth, int nHeight, int nFrameRate, int nIsKeyFrame, long time, long progress, long duration){
        this.nWidth = nWidth;
        this.nHeight = nHeight;
        this.nFrameRate = nFrameRate;
        this.nIsKeyFrame = nIsKeyFrame;
        this.nTimeStamp = time;
        this.nProgress = progress;
        this.nDuration = duration;
    }

    /**
     * Prints all seven fields on one line for logging.
     */
    @Override
    public String toString() {
        return "TuyaVideoFrameInfo{" +
                "nWidth=" + nWidth +
                ", nHeight=" + nHeight +
                ", nFrameRate=" + nFrameRate +
                ", nIsKeyFrame=" + nIsKeyFrame +
                ", nTimeStamp=" + nTimeStamp +
                ", nDuration=" + nDuration +
                ", nProgress=" + nProgress +
                '}';
    }
}
