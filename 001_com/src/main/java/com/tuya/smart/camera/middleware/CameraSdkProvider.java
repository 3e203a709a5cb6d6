/*
 * Integer codes for the two P2P backends that the factory and view code switch on.
 */
package com.tuya.smart.camera.middleware;

public class CameraSdkProvider {
    public final static int P2P_TYPE_1 = 1;
    public final static int P2P_TYPE_2 = 2;
}
