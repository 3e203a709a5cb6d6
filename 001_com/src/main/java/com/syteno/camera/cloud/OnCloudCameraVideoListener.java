/*
 * Receives decoded cloud-video frames as separate Y, U and V buffers, with size and timestamp.
 */
package com.syteno.camera.cloud;

import java.nio.ByteBuffer;

public interface OnCloudCameraVideoListener {

    void onReceiveFrameYUVData(int sessionId, ByteBuffer by,  ByteBuffer bu,  ByteBuffer bv, int width, int height, long timestamp, Object camera);
}
