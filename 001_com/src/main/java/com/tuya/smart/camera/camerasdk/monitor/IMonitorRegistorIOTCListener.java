/*
 * Receives one decoded frame as separate Y, U and V plane buffers with its size; MonitorView
 * implements it.
 */
package com.tuya.smart.camera.camerasdk.monitor;

import java.nio.ByteBuffer;

public interface IMonitorRegistorIOTCListener {

    void receiveFrameYUVData(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height, Object camera);

}
