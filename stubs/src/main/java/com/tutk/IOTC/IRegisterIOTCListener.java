package com.tutk.IOTC;

/**
 * Stand-in for the TUTK link's listener: what a Camera reports of its session, channels, IO
 * controls and frames. Each frame is reported through both receiveFrameData forms (the picture's
 * format and size, and the frame number and byte size), so they have empty defaults.
 */
public interface IRegisterIOTCListener {
    default void receiveFrameData(Camera camera, int avChannel, int imgFormat, int imgWidth, int imgHeight, boolean isIFrame) {
    }

    default void receiveFrameData(Camera camera, int avChannel, int avFrameId, int size, boolean isIFrame) {
    }

    void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId);

    void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

    void receiveSessionInfo(Camera camera, int resultCode);

    void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

    void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);

    void retStartChannel(Camera camera, int avChannel, int resultCode);

    void retStartListen(Camera camera, int avChannel, Boolean isListening);

    void debugSessionInfo(Camera camera, int resultCode);

    void debugChannelInfo(Camera camera, int avChannel, int resultCode);

    void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte[] data);
}
