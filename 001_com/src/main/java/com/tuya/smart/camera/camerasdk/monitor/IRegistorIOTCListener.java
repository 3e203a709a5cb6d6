/*
 * Receives a session's decoded video as Y, U and V planes with a TuyaVideoFrameInfo, its PCM audio
 * with a TuyaAudioFrameInfo, and its status changes, and is asked to send a JSON string for a
 * devId.
 */
package com.tuya.smart.camera.camerasdk.monitor;

import com.tuya.smart.camera.camerasdk.bean.TuyaAudioFrameInfo;
import com.tuya.smart.camera.camerasdk.bean.TuyaVideoFrameInfo;

import java.nio.ByteBuffer;

public interface IRegistorIOTCListener {

    void receiveFrameYUVData(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, TuyaVideoFrameInfo videoFrameInfo, Object camera);

    void onSessionStatusChanged(Object camera, int sessionId, int statusCode);

    void receivePCMData(int sessionId, ByteBuffer pcmData, TuyaAudioFrameInfo audioFrameInfo, Object camera);

    void sendMessageThroughMqtt(String devId, String jsonString);
}
