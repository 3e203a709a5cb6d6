/*
 * Callback contract for a camera session: status changes, decoded video as separate Y, U and V
 * buffers with frame info, and PCM audio, each with session ID and camera.
 */
package com.tuya.smart.camera.camerasdk;

import com.tuya.smart.camera.camerasdk.bean.TuyaAudioFrameInfo;
import com.tuya.smart.camera.camerasdk.bean.TuyaVideoFrameInfo;

import java.nio.ByteBuffer;

public interface OnTuyaCameraRegistorListener {
    public void onSessionStatusChanged(Object camera, int sessionId, int errorCode);

    public void onReceiveFrameYUVData(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, TuyaVideoFrameInfo videoFrameInfo, final Object camera);

    public void onReceivePCMData(int sessionId, ByteBuffer pcm, TuyaAudioFrameInfo audioFrameInfo, final Object camera);
}
