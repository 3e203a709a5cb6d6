package com.tuya.smart.sdk.api;

/**
 * Stand-in for the device cloud SDK's handle on one device.
 */
public interface ITuyaDevice {
    void registerDevListener(IDevListener listener);

    void unRegisterDevListener();

    void publishDps(String dps, IResultCallback callback);

    void getDp(String dpId, IResultCallback callback);

    void onDestroy();
}
