package com.tuya.smart.camera.middleware;

public class SyteNoCameraFactory {

    /**
     * This field is volatile so that the unsynchronized first check in generateSyteNoCamera
     * sees a fully built instance.
     */
    private static volatile ISyteNoCamera mSyteNoCamera = null;

    private SyteNoCameraFactory() {
    }

    /**
     * 生成摄像机对象
     */
    public static ISyteNoCamera generateSyteNoCamera(int p2pType) {
        // Only the first call's p2pType takes effect. Later calls return the same instance until
        // onDestroySyteNoCamera clears it.
        if (mSyteNoCamera == null) {
            synchronized (SyteNoCameraFactory.class) {
                if (mSyteNoCamera == null) {
                    mSyteNoCamera = new TuyaCamera(p2pType);
                }
            }
        }
        return mSyteNoCamera;
    }

    /**
     * 销毁摄像机对象
     */
    public static void onDestroySyteNoCamera() {
        if (mSyteNoCamera != null) {
            mSyteNoCamera.onDestroy();
            mSyteNoCamera = null;
        }
    }
}
