/*
 * Wraps a TuyaCameraPlayer for cloud-stored video. The constructor creates the player and
 * registers this object as its listener. Each playback method forwards to that player and returns
 * its result. Of the listener callbacks, only onReceiveFrameYUVData does anything: it passes
 * decoded YUV frames to whichever OnCloudCameraVideoListener was registered last.
 * CloudCameraManager calls initCloudCameraPlayer first, then configures tags and plays, and ends
 * with destroyCamera.
 */
package com.syteno.camera.cloud;

import com.tuya.smart.camera.camerasdk.callback.OperationCallBack;
import com.tuya.smart.camera.camerasdk.player.TuyaCameraPlayer;
import com.tuya.smart.camera.tuyadeleagte.ICameraP2P;
import com.tuya.smart.camera.tuyadeleagte.OnDelegateCameraListener;

import java.nio.ByteBuffer;

public class CloudCamera implements OnDelegateCameraListener {

    /**
     * Created once per CloudCamera and never reassigned, so every forwarding method acts on the
     * same player.
     */
    private TuyaCameraPlayer mCameraPlayer;
    /**
     * Null until a listener is registered. Each registration replaces the previous one, so at most
     * one listener receives frames.
     */
    private OnCloudCameraVideoListener mListener;

    /**
     * Marked volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CloudCamera mCloudCamera;

    public CloudCamera() {
        mCameraPlayer = new TuyaCameraPlayer();
        mCameraPlayer.registorTuyaCameraListener(this);
    }

    public void registorOnCloudCameraVideoListener(OnCloudCameraVideoListener listener) {
        this.mListener = listener;
    }

    /**
     * Lazily creates a shared instance with double-checked locking, using the CloudCameraManager
     * class object as the lock. CloudCameraManager builds its own CloudCamera with the
     * constructor, so that object is a different instance from this one.
     */
    public static CloudCamera getInstance() {
        if (mCloudCamera == null) {
            synchronized (CloudCameraManager.class) {
                if (mCloudCamera == null) {
                    mCloudCamera = new CloudCamera();
                }
            }
        }
        return mCloudCamera;
    }

    /**
     * Creates the player's device with the fixed "tuya_cloud" identifier, two empty strings and
     * true. CloudCameraManager calls this at the start of initCameraCloud, ahead of tag
     * configuration and playback.
     */
    public void initCloudCameraPlayer(){
        mCameraPlayer.createDevice("tuya_cloud", "", "", true);
    }


    /**
     * Returns the player's int result unchanged. CloudCameraManager passes in the prefix response
     * it gets in getCloudTimeLine.
     */
    public int configCloudDataTags(String dataTags){
       return mCameraPlayer.configCloudDataTags(dataTags);
    }

    /**
     * jsonAuthParams and secretKey are the authority JSON and encrypt key cached by
     * CloudCameraManager. Both callbacks are handed to the player as given.
     */
    public void playCloudDataWithStartTime(long startTime, long endTime, boolean isEvent, String jsonAuthParams, String secretKey, OperationCallBack callBack, OperationCallBack playFinishedCallBack) {
        mCameraPlayer.playCloudDataWithStartTime(startTime, endTime, isEvent, jsonAuthParams, secretKey, callBack, playFinishedCallBack);
    }

    public int pausePlayCloudVideo(){
        return mCameraPlayer.pausePlayCloudVideo();
    }

    public int resumePlayCloudVideo(){
       return  mCameraPlayer.resumePlayCloudVideo();
    }

    public int stopPlayCloudVideo(){
        return mCameraPlayer.stopPlayCloudVideo();
    }

    public void destroyCamera(){
        mCameraPlayer.destroyCamera();
    }


    /**
     * Every callback from here through onSessionStatusChanged has an empty body, so device,
     * connection, preview, playback, talk and session events from the player have no effect here.
     */
    @Override
    public void onCreateDeviceSuccess() {

    }

    @Override
    public void onCreateDeviceFail(int ret) {

    }

    @Override
    public void connectFail(String errorCode, String errorMsg) {

    }

    @Override
    public void onChannel0StartSuccess() {

    }

    @Override
    public void onChannel1StartSuccess() {

    }

    @Override
    public void onChannelOtherStatus(int channel) {

    }

    @Override
    public void onPreviewSuccess() {

    }

    @Override
    public void onPreviewFail(int errorCode) {

    }

    @Override
    public void onStopPreviewSuccess() {

    }

    @Override
    public void onStopPreviewFail() {

    }

    @Override
    public void onMuteOperateSuccess(ICameraP2P.PLAYMODE playmode, int isMute) {

    }

    @Override
    public void onMuteOperateFail(ICameraP2P.PLAYMODE playmode) {

    }

    @Override
    public void onDefinitionStatusCallback(boolean isOpen, int type) {

    }

    @Override
    public void onSnapshotSuccessCallback() {

    }

    @Override
    public void onSnapshotFailCallback() {

    }

    @Override
    public void onPlaybackEnterFail(String errorCode, String errorMsg) {

    }

    @Override
    public void onPlaybackStartSuccess() {

    }

    @Override
    public void onPlaybackStartFail(String errorCode, String errorMsg) {

    }

    @Override
    public void onPlaybackPauseSuccess() {

    }

    @Override
    public void onPlaybackPauseFail(String errorCode, String errorMsg) {

    }

    @Override
    public void onPlaybackResumeSuccess() {

    }

    @Override
    public void onPlaybackResumeFail(String errorCode, String errorMsg) {

    }

    @Override
    public void onPlaybackEnd() {

    }

    @Override
    public void onPlaybackEndFail() {

    }

    @Override
    public void onQueryPlaybackDataSuccessByMonth(int year, int month, Object object) {

    }

    @Override
    public void onQueryPlaybackDataFailureByMonth(int errNo, String msg) {

    }

    @Override
    public void onQueryPlaybackDataSuccessByDay(String day, Object object) {

    }

    @Override
    public void onQueryPlaybackDataFailureByDay(int errNo, String msg) {

    }

    @Override
    public void onreceiveFrameDataCallback() {

    }

    @Override
    public void onSpeakSuccessCallback() {

    }

    @Override
    public void onSpeakFailueCallback(int errorCode) {

    }

    @Override
    public void onStopSpeakSuccessCallback() {

    }

    @Override
    public void onStopSpeakFailueCallback(int errorCode) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfoBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void onSessionStatusChanged(Object camera, int sessionId, int sessionStatus) {

    }

    @Override
    public void onReceiveFrameYUVData(int sessionId, ByteBuffer by,  ByteBuffer bu,  ByteBuffer bv, int width, int height, long timestamp, Object camera) {
        // Reads the field once into a local, so a registration of null, as
        // CloudCameraManager.onDestroy does, cannot clear it between the null check and the call.
        OnCloudCameraVideoListener listener = mListener;
        if(null != listener){
            listener.onReceiveFrameYUVData(sessionId, by, bu, bv, width, height, timestamp, camera);
        }
    }

}
