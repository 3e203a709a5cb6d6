/*
 * Builds a new controller for the given device id on each call.
 */
package com.syteno.camera.devicecontrol;

public class TuyaCameraDeviceControlSDK  {
    public static ITuyaCameraDevice getCameraDeviceInstance(String devId){
        return new CameraDeviceCotroller(devId);
    }
}
