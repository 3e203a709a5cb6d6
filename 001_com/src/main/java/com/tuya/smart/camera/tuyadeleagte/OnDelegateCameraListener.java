package com.tuya.smart.camera.tuyadeleagte;

import java.nio.ByteBuffer;

/**
 * Callbacks for camera events; success and failure usually come in pairs, so listeners should
 * handle both outcomes of each request.
 */
public interface OnDelegateCameraListener {

    /**
     * create Device Success
     */
    void onCreateDeviceSuccess();

    /**
     * create Device failure
     */
    void onCreateDeviceFail(int code);

    /**
     * connect failure
     */
    void connectFail(String errorCode, String errorMsg);

    /**
     * start preview channel success
     */
    void onChannel0StartSuccess();

    /**
     * start preview channel1 success
     */
    void onChannel1StartSuccess();

    /**
     * other channel status
     *
     * @param status the channel status
     */
    void onChannelOtherStatus(int status);

    /**
     * start preview  success
     */
    void onPreviewSuccess();


    /**
     * start preview  failure
     */
    void onPreviewFail(int code);

    /**
     * stop preview
     */
    void onStopPreviewSuccess();

    /**
     * stop preview failure
     */
    void onStopPreviewFail();

    /**
     * mute operate success
     */
    void onMuteOperateSuccess(ICameraP2P.PLAYMODE mode, int mute);

    /**
     * mute operate failure
     */
    void onMuteOperateFail(ICameraP2P.PLAYMODE mode);


    /**
     * get the video clarity status
     *
     * @param clarity the video clarity
     */
    void onDefinitionStatusCallback(boolean isSupport, int clarity);

    /**
     * snapshot success
     */
    void onSnapshotSuccessCallback();

    /**
     * snapshot failure
     */
    void onSnapshotFailCallback();

    /**
     * playback enter failure
     */
    void onPlaybackEnterFail(String errorCode, String errorMsg);

    /**
     * playback start success
     */
    void onPlaybackStartSuccess();

    /**
     * playback start failure
     */
    void onPlaybackStartFail(String errorCode, String errorMsg);


    /**
     * playback pause success
     */
    void onPlaybackPauseSuccess();

    /**
     * pause fail
     */
    void onPlaybackPauseFail(String errorCode, String errorMsg);


    /**
     * playback resume success
     */
    void onPlaybackResumeSuccess();

    /**
     * playback resume failure
     */
    void onPlaybackResumeFail(String errorCode, String errorMsg);


    /**
     * playback end
     */
    void onPlaybackEnd();

    /**
     * playback end failure
     */
    void onPlaybackEndFail();


    /**
     * query month Time slice
     */
    void onQueryPlaybackDataSuccessByMonth(int year, int month, Object obj);


    /**
     * query month Time slice Fail
     */
    void onQueryPlaybackDataFailureByMonth(int code, String msg);

    /**
     * query Day Time slice Success
     */
    void onQueryPlaybackDataSuccessByDay(String day, Object obj);

    /**
     * query Day Time slice Fail
     */
    void onQueryPlaybackDataFailureByDay(int code, String msg);


    /**
     * frame data received
     */
    void onreceiveFrameDataCallback();


    /**
     * talk start success
     */
    void onSpeakSuccessCallback();

    /**
     * talk start failure
     */
    void onSpeakFailueCallback(int code);

    /**
     * Counterparts to onSpeakSuccessCallback and onSpeakFailueCallback for stopping talk.
     */
    void onStopSpeakSuccessCallback();

    void onStopSpeakFailueCallback(int code);

    /**
     * frame data for hardware decoding
     */
    void receiveFrameDataForMediaCodec(int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfoBuf, boolean isIframe, int codecId);

    /**
     * decoded YUV frame data
     */
    void onReceiveFrameYUVData(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, final int height, long timeStampMs, Object object);

    /**
     * Session Connect Status
     *
     * @param object
     * @param sessionId Channel ID
     * @param errCode
     */
    void onSessionStatusChanged(Object object, int sessionId, int errCode);


}
