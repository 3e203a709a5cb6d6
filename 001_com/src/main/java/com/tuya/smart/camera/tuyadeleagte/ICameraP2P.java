package com.tuya.smart.camera.tuyadeleagte;

import android.content.Context;

/**
 * Camera control contract; T is the object handed to init and generateCameraView, so
 * implementations decide what they need to build a view.
 */
public interface ICameraP2P<T> {

    /**
     * Mute state values passed to setMute and returned by getMute: 1 means muted, 0 means sound
     * on.
     */
    int MUTE = 1;
    int UNMUTE = 0;
    /**
     * Clarity values for setVideoClarity; HD is 4 and STANDEND is 2, so they are not the 0/1
     * values of ORDER_DEFINITION.
     */
    int HD = 4;
    int STANDEND = 2;

    /**
     * get the camera api version
     *
     * @return the api version
     */
    String getAPIVersion();

    /**
     * to register the listener notified of camera events
     *
     * @param tuyaCameraListener the listener to notify
     */
    void registorTuyaCameraListener(OnDelegateCameraListener tuyaCameraListener);

    /**
     * to clear the tuyaCameralistener
     */
    void unReigstorTuyaCameraLisener();

    /**
     * to init the tuyaCamera
     */
    void init(T t);



    /**
     * to generate the camera view which can show the stream data
     */
    void generateCameraView(T t);



    /**
     * to destroy the camera view
     */
    void destroyCameraView();


    /**
     * to create the camera device
     */
    void createDevice(String did, String initStr, String p2pKey, boolean isRunSoft);

    /**
     * to connect the camera
     */
    void connect(String... args);



    /**
     * to connect for playback
     */
    void connectPlayback();


    /**
     * to disconnect the camera
     */
    void disconnect();



    /**
     * to start preview
     */
    void startPreview();



    /**
     * to stop preview
     */
    int stopPreview();


    /**
     * to take snapshot
     *
     * @param type the play mode
     */
    void snapshot(Context context, String localPath, PLAYMODE type);



    /**
     * to    start recording
     */
    int startRecordLocalMp4(String folderPath, String fileName, Context context);


    /**
     * to    start recording without audio
     */
    int startRecordLocalMp4WithoutAudio(String folderPath, String fileName, Context context);


    /**
     * to    stop recording
     */
    int stopRecordLocalMp4();


    /**
     * to enable  Talk
     */
    void startAudioTalk();


    /**
     * to stop  Talk
     */
    int stopAudioTalk();


    /**
     * to query the video clarity
     */
    void getVideoClarity();

    /**
     * to set the video clarity
     */
    void setVideoClarity(int clarity);

    /**
     * @param mode  model
     * @param state mute
     */
    void setMute(PLAYMODE mode, int state, Context context);


    /**
     * @return mute
     */
    int getMute();


    /**
     * to start playback
     */
    void startPlayBack(int startTime, int stopTime, int playTime);


    /**
     * to pause playback
     */
    void pausePlayBack();


    /**
     * to resume playback
     */
    void resumePlayBack();


    /**
     * to stop playback
     */
    void stopPlayBack();


    /**
     * to query the days with records in a month
     */
    void queryRecordDaysByMonth(int year, int month);


    /**
     * to query the record time slices of a day
     */
    void queryRecordTimeSliceByDay(int year, int month, int day);


    /**
     * the play mode of the device
     */
    enum PLAYMODE {
        /**
         * Each mode carries an explicit int, so reordering the constants does not change
         * getValue().
         */
        LIVE(0),
        PLAYBACK(1),
        CLOUD(2),
        VIDEO(3);

        /**
         * Package-visible and not final, so code in this package can change a constant's value at
         * runtime.
         */
        int value;

        PLAYMODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * to clear the tuyaCamera
     */
    void destroyCamera();
}
