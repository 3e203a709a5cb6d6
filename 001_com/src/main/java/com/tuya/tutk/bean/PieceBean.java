package com.tuya.tutk.bean;

import com.tutk.IOTC.Packet;

/**
 * One piece of an answer the device splits: a little-endian int count of pieces, a little-endian
 * int index of this piece (1 to count), then this piece's share of the data.
 */
public class PieceBean {
    private int counts;
    private int index;
    private byte[] data;

    public PieceBean(byte[] value) {
        // Null or shorter than the 8-byte header gives counts and index 0 and no data.
        if (value == null || value.length < 8) {
            data = new byte[0];
            return;
        }
        counts = Packet.byteArrayToInt_Little(value, 0);
        index = Packet.byteArrayToInt_Little(value, 4);
        // e.g. a 10-byte value leaves 2 data bytes.
        data = new byte[value.length - 8];
        System.arraycopy(value, 8, data, 0, data.length);
    }

    public int getCounts() {
        return counts;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getData() {
        return data;
    }
}
