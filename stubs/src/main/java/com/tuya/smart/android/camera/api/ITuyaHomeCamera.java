package com.tuya.smart.android.camera.api;

/**
 * Stand-in for the device cloud SDK's camera messaging.
 */
public interface ITuyaHomeCamera {
    void publishWirelessWake(String topic, byte[] data);
}
