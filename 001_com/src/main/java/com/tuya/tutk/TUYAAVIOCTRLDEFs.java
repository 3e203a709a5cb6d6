/*
 * Holds the numeric codes for custom IO-control commands: playback enter, leave, start, pause,
 * resume, mute and unmute, definition query and set, and record queries by day and month. It also
 * has a helper that packs a date into a small byte buffer. The outer class cannot be instantiated.
 * TY_STimeDay fills its buffer once, in a constructor, and returns it through toByteArray.
 */
package com.tuya.tutk;

import com.tutk.IOTC.Packet;

public final class TUYAAVIOCTRLDEFs {
    public static final int CUSTOM_CMD_QUERY_BY_DAY = 0x8002;
    public static final int CUSTOM_CMD_PB_ENTER = 0x8003;
    public static final int CUSTOM_CMD_PB_LEAVE = 0x8004;
    public static final int CUSTOM_CMD_PB_START = 0x8005;
    public static final int CUSTOM_CMD_PB_PAUSE = 0x8006;
    public static final int CUSTOM_CMD_PB_RESUME = 0x8007;
    public static final int CUSTOM_CMD_PB_MUTE = 0x8008;
    public static final int CUSTOM_CMD_PB_UN_MUTE = 0x8009;
    public static final int CUSTOM_CMD_SPEAKER_DENYED = 0x800A;
    public static final int CUSTOM_CMD_PB_PLAY_FINISH = 0x800B;
    public static final int CUSTOM_DEFINITION_QUERY = 0x800C;
    public static final int CUSTOM_DEFINITION_SET_REQ = 0x800D;
    public static final int CUSTOM_CMD_PB_QUERY_S = 0x8020;
    public static final int CUSTOM_CMD_PB_START_TS_S = 0x8021;
    public static final int CUSTOM_CMD_QUERY_BY_MONTH = 0x8022;

    private TUYAAVIOCTRLDEFs() {

    }

    public static class TY_STimeDay {

        private byte[] mBuf;

        /**
         * A day of 1 to 31 gives 4 bytes: year bytes from offset 0, month at index 2 and day at
         * index 3. Any other day, 0 included, gives 3 bytes with no day.
         */
        public TY_STimeDay(short year, byte month, byte day) {
            if (day > 0 && day <= 31) {
                mBuf = new byte[4];
                mBuf[3] = day;
            } else {
                mBuf = new byte[3];
            }
            byte[] yearByte = Packet.shortToByteArray_Little(year);
            System.arraycopy(yearByte, 0, mBuf, 0, yearByte.length);
            mBuf[2] = month;
        }
        /**
         * Month-only form: 4 bytes, with the year and the month each converted by
         * Packet.shortToByteArray_Little, year first.
         */
        public TY_STimeDay(short year, short month) {
            mBuf = new byte[4];
            byte[] yearByte = Packet.shortToByteArray_Little(year);
            System.arraycopy(yearByte, 0, mBuf, 0, yearByte.length);

            byte[] monthByte = Packet.shortToByteArray_Little(month);
            System.arraycopy(monthByte, 0, mBuf, yearByte.length, monthByte.length);
        }
        /**
         * Returns the internal array itself, so a caller that changes it changes this object.
         */
        public byte[] toByteArray() {
            return mBuf;
        }
    }


}
