package com.tuya.smart.android.common.utils;

/**
 * Stand-in for the device cloud SDK's hex helper.
 */
public class HexUtil {
    /**
     * "414243" gives the bytes 0x41 0x42 0x43; null or an odd length gives an empty array.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
