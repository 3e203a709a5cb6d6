package com.syteno.camera.devicecontrol.utils;

public class IntToButeArray {
    /**
     * The int as 4 bytes, high byte first.
     */
    public static byte[] intToByteArray(int value) {
        // High byte first, e.g. 0x01020304 gives {1, 2, 3, 4}.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
