/*
 * Implements ISyteNoCamera by forwarding every call to one ICameraP2P backend, which
 * CameraStrategy picks once in the constructor from the P2P type code. Most methods pass their
 * arguments straight through and return the backend's result unchanged. The backend is built
 * eagerly, so an unsupported type code throws during construction and no half-built object exists.
 * Teardown goes through onDestroy, which releases both the view and the camera.
 */
package com.tuya.smart.camera.middleware;

import android.content.Context;

import com.tuya.smart.camera.tuyadeleagte.ICameraP2P;
import com.tuya.smart.camera.tuyadeleagte.OnDelegateCameraListener;

public class TuyaCamera implements ISyteNoCamera {

    /**
     * Assigned only in the constructor. After onDestroy it still refers to the destroyed backend,
     * so calls made after teardown reach that same object.
     */
    protected ICameraP2P mP2PCamera;

    /**
     * For example, type 1 yields a TutkCamera, type 2 a TuyaCameraPlayer, and 3 throws a
     * RuntimeException.
     */
    public TuyaCamera(int p2pType) {
        mP2PCamera = CameraStrategy.getCamera(p2pType);
    }

    @Override
    public String getAPIVersion() {
        // A fixed string kept in this class; the backend is not asked for its version.
        return "3.0.7";
    }

    @Override
    public void registorOnDelegateCameraListener(final OnDelegateCameraListener listener) {
        mP2PCamera.registorTuyaCameraListener(listener);
    }

    @Override
    public void unRegistorOnDelegateCameraListener() {
        mP2PCamera.unReigstorTuyaCameraLisener();
    }

    @Override
    public void generateCameraView(final Object view) {
        mP2PCamera.generateCameraView(view);
    }

    @Override
    public void destroyCameraView() {
        mP2PCamera.destroyCameraView();
    }

    @Override
    public void createDevice(final String did, final String initStr, final String p2pKey, boolean isRunSoft) {
        mP2PCamera.createDevice(did, initStr, p2pKey, isRunSoft);
    }


    @Override
    public void connect(String... args) {
        // The varargs array is handed on as one array, so zero arguments arrive as an empty array.
        mP2PCamera.connect(args);
    }

    @Override
    public void connectPlayback() {
        mP2PCamera.connectPlayback();
    }

    @Override
    public void disconnect() {
        mP2PCamera.disconnect();
    }

    @Override
    public void startPreview() {
        mP2PCamera.startPreview();
    }

    @Override
    public int stopPreview() {
        return mP2PCamera.stopPreview();
    }


    @Override
    public void snapshot(String absoluteFilePath, Context context, ICameraP2P.PLAYMODE playmode) {
        // The backend takes the context first and the path second, so the two are swapped here.
        mP2PCamera.snapshot(context, absoluteFilePath, playmode);
    }

    @Override
    public int startRecordLocalMp4(String folderPath, String fileName, Context context) {
        // The caller's first argument reaches the backend in the same first position, which the
        // backend names the folder path.
        return mP2PCamera.startRecordLocalMp4(folderPath, fileName, context);
    }

    @Override
    public int startRecordLocalMp4WithoutAudio(String folderPath, String fileName, Context context) {
        return mP2PCamera.startRecordLocalMp4WithoutAudio(folderPath, fileName, context);
    }

    @Override
    public int stopRecordLocalMp4() {
        return mP2PCamera.stopRecordLocalMp4();
    }

    @Override
    public void startAudioTalk() {
        mP2PCamera.startAudioTalk();
    }

    @Override
    public int stopAudioTalk() {
        return mP2PCamera.stopAudioTalk();
    }

    @Override
    public void getVideoClarity() {
        mP2PCamera.getVideoClarity();
    }

    @Override
    public void setVideoClarity(int mode) {
        mP2PCamera.setVideoClarity(mode);
    }

    @Override
    public int getMute(ICameraP2P.PLAYMODE playmode) {
        // The play mode is dropped because the backend's getMute takes none, so preview and
        // playback get the same answer.
        return mP2PCamera.getMute();
    }

    @Override
    public void setMute(final ICameraP2P.PLAYMODE playModel, int mute, Context context) {
        // Unlike getMute, the mode does reach the backend here.
        mP2PCamera.setMute(playModel, mute, context);
    }

    @Override
    public void startPlayBack(int startTime, int stopTime, int playTime) {
        mP2PCamera.startPlayBack(startTime, stopTime, playTime);
    }

    @Override
    public void pausePlayBack() {
        mP2PCamera.pausePlayBack();
    }

    @Override
    public void resumePlayBack() {
        mP2PCamera.resumePlayBack();
    }

    @Override
    public void stopPlayBack() {
        mP2PCamera.stopPlayBack();
    }

    @Override
    public void queryRecordDaysByMonth(int year, int month) {
        mP2PCamera.queryRecordDaysByMonth(year, month);
    }

    @Override
    public void queryRecordTimeSliceByDay(int year, int month, int day) {
        mP2PCamera.queryRecordTimeSliceByDay(year, month, day);
    }

    @Override
    public void onDestroy() {
        mP2PCamera.destroyCameraView();
        mP2PCamera.destroyCamera();
    }
}
