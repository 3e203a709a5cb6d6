/*
 * Receives speaker echo data as one ByteBuffer per callback.
 */
package com.tuya.smart.camera.camerasdk.monitor;

import java.nio.ByteBuffer;

public interface IRegistorTalkListener {

    void receiveSpeakerEchoData(ByteBuffer echo);
}
