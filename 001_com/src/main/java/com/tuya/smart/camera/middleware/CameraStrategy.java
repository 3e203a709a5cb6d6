/*
 * Maps a P2P type code to a newly built backend, with no caching, so each call returns a fresh
 * instance.
 */
package com.tuya.smart.camera.middleware;

import com.tuya.smart.camera.camerasdk.player.TuyaCameraPlayer;
import com.tuya.smart.camera.tutk.TutkCamera;
import com.tuya.smart.camera.tuyadeleagte.ICameraP2P;

/**
 *
 * Description: TUTKCamera策略类
 */

public class CameraStrategy {

    public static ICameraP2P getCamera(int p2pType) {
        switch (p2pType){
            case CameraSdkProvider.P2P_TYPE_1:
                return  new TutkCamera();
            case  CameraSdkProvider.P2P_TYPE_2:
                return  new TuyaCameraPlayer();
            // Any other code, including 0, throws, which makes the TuyaCamera constructor fail for
            // that type.
            default:
                throw new RuntimeException("provider is not support!!!");
        }
    }
}
