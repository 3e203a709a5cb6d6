package com.tuya.tutk;

import com.tutk.IOTC.Camera;

/**
 * Events raised by the camera layer, one level below OnDelegateCameraListener.
 */
public interface OnTutkCameraListener {
    /**
     * connect success
     */
    void connectSuccess();

    /**
     * connect failure
     */
    void connectFail(String errorCode, String errorMsg);

    /**
     * start channel success
     */
    void onChannelStartSuccess(int channelId);

    /**
     * other channel status
     */
    void onChannelOtherStatus(int status);

    /**
     * playback enter success
     */
    void onPlaybackEnterSuccess(int channelId);

    /**
     * playback enter fail
     */
    void onPlaybackEnterFail(String errorCode, String errorMsg);

    /**
     * playback start success
     */
    void onPlaybackStartSuccess();

    /**
     * playback start fail
     */
    void onPlaybackStartFail(String errorCode, String errorMsg);

    /**
     * playback pause success
     */
    void onPlaybackPauseSuccess();

    /**
     * playback pause fail
     */
    void onPlaybackPauseFail(String errorCode, String errorMsg);

    /**
     * playback resume success
     */
    void onPlaybackResumeSuccess();

    /**
     * playback resume fail
     */
    void onPlaybackResumeFail(String errorCode, String errorMsg);

    /**
     * definition status info
     */
    void onDefinitionStatusCallback(boolean isQuery, ORDER_DEFINITION definition);

    /**
     * playback end
     */
    void onPlaybackEnd();

    /**
     * playback data queried by month
     */
    void onQueryPlaybackDataByMonth(byte[] data);

    /**
     * playback data queried by day
     */
    void onQueryPlaybackDataByDay(byte[] data);

    /**
     * playback mute operation success
     */
    void onPlaybackMuteOperateSuccess(boolean isMute);

    /**
     * playback mute operation fail
     */
    void onPlaybackMuteOperateFail(boolean isMute, String errorCode, String errorMsg);


    /**
     * changed definition while playback
     */
    void onDefinitionChangeCallback();


    /**
     * frame data received
     */
    void onreceiveFrameDataCallback();


    /**
     * channel start result
     */
    void onStartChannelCallback(int resultCode);

    /**
     * Its values 0 and 1 differ from ICameraP2P.HD and STANDEND, so they must be mapped when
     * passed upward.
     */
    enum ORDER_DEFINITION {
        /**
         * Standard Definition
         */
        NORMAL(0),

        /**
         * High Definition
         */
        HD(1);
        int value;

        ORDER_DEFINITION(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * frame data for hardware decoding
     */
    void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId);
}
