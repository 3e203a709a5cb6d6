package com.syteno.camera.devicecontrol.utils;

public class CRC32 {
    /**
     * The CRC-32 of the bytes, its 32 bits held in an int.
     */
    public static int getChecksum(byte[] data) {
        java.util.zip.CRC32 crc32 = new java.util.zip.CRC32();
        crc32.update(data);
        // getValue holds the unsigned CRC in a long. The cast keeps the low 32 bits, so sums above
        // 2^31-1 become negative ints.
        return (int) crc32.getValue();
    }
}
