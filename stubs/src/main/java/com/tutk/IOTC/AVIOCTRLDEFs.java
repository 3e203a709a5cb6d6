package com.tutk.IOTC;

/**
 * Stand-in for the TUTK link's IO control definitions: the codes this stand-in's camera knows
 * besides the custom ones, and the PTZ command's payload. 0x1001 is the code the soft view sends
 * with a PTZ command; the other numbers are this stand-in's own.
 */
public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;
    /** asks the audio the camera plays; answered with channel, codec and sample rate (ints) */
    public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ = 0x1010;
    public static final int IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP = 0x1011;
    /** asks the picture size of a channel; answered with channel, width and height (ints) */
    public static final int IOTYPE_USER_IPCAM_GET_QVGA_REQ = 0x1012;
    public static final int IOTYPE_USER_IPCAM_GET_QVGA_RESP = 0x1013;

    public static class SMsgAVIoctrlPtzCmd {
        /**
         * The command's six fields, one byte each, in this order. control is the move (0 stops),
         * speed its speed.
         */
        public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
            return new byte[]{control, speed, point, limit, aux, channel};
        }
    }
}
