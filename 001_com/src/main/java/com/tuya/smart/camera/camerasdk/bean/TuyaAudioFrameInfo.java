/*
 * Carries the format of one audio frame (sample rate, channel count, bit width) and its timestamp;
 * the constructor takes the sample rate first.
 */
package com.tuya.smart.camera.camerasdk.bean;

public class TuyaAudioFrameInfo {

    public int nChannelNum;
    public int nBitWidth;
    public int nSampleRate;
    public long nTimeStamp;

    public TuyaAudioFrameInfo(int nSampleRate, int nChannelNum, int nBitWidth, long time){
        this.nChannelNum = nChannelNum;
        this.nBitWidth = nBitWidth;
        this.nSampleRate = nSampleRate;
        this.nTimeStamp = time;
    }
}
