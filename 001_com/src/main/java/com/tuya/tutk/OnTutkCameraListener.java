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
    void connectFail(String p1, String p2);

    /**
     * start channel success
     */
    void onChannelStartSuccess(int channelId);

    /**
     * other channel status
     */
    void onChannelOtherStatus(int channelId);

    /**
     * playback enter success
     */
    void onPlaybackEnterSuccess(int channelId);

    /**
     * playback enter fail
     */
    void onPlaybackEnterFail(String p1, String p2);

    /**
     * playback start success
     */
    void onPlaybackStartSuccess();

    /**
     * playback start fail
     */
    void onPlaybackStartFail(String p1, String p2);

    /**
     * playback pause success
     */
    void onPlaybackPauseSuccess();

    /**
     * playback pause fail
     */
    void onPlaybackPauseFail(String p1, String p2);

    /**
     * playback resume success
     */
    void onPlaybackResumeSuccess();

    /**
     * playback resume fail
     */
    void onPlaybackResumeFail(String p1, String p2);

    /**
     * definition status info
     */
    void onDefinitionStatusCallback(boolean isSupportHD, ORDER_DEFINITION message);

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
    void onPlaybackMuteOperateFail(boolean isMute, String p1, String p2);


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
    void onStartChannelCallback(int channelId);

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
    void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int writeTimestamp, byte[] infos, boolean is1280x720, int readTimestamp);
}
