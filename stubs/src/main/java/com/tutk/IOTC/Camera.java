package com.tutk.IOTC;

import android.content.Context;
import android.view.TextureView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the TUTK link's Camera: the link and the camera at its end.
 */
public class Camera {
    public static final int CONNECTION_STATE_CONNECTED = 2;

    protected final List<IRegisterIOTCListener> mIOTCListeners = new CopyOnWriteArrayList<>();

    public static synchronized int init(String privateKey, String tag) {
        return 0;
    }

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        if (!mIOTCListeners.contains(listener)) {
            mIOTCListeners.add(listener);
        }
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        mIOTCListeners.remove(listener);
    }

    public void registerHardSnapshot(IHardSnapshot snapshot, int avChannel) {
    }

    public void unregisterHardSnapshot(int avChannel) {
    }

    public void setTextureView(TextureView view, int surfaceVersion, int avChannel) {
    }

    public void SetCameraListener(CameraListener listener) {
    }

    public void connect(String uid, String pwd) {
    }

    public void disconnect() {
    }

    public void start(int avChannel, String account, String pwd) {
    }

    public void sendIOCtrl(int avChannel, int type, byte[] data) {
    }

    public void startShow(int avChannel, boolean avNoClearBuf, boolean runSoftwareDecode, boolean dropFrame) {
    }

    public void stopShow(int avChannel) {
    }

    public void setSnapshot(Context context, int avChannel, String path) {
    }

    public boolean startRecording(String path, boolean withAudio) {
        return false;
    }

    public boolean startRecordingWithoutAudio(String path, boolean withAudio) {
        return false;
    }

    public void setThumbnailPath(String path, Context context) {
    }

    public boolean stopRecording() {
        return false;
    }

    public void startSpeaking(int avChannel) {
    }

    public void stopSpeaking(int avChannel) {
    }

    public void startListening(int avChannel, boolean isRecording) {
    }

    public void stopListening(int avChannel) {
    }
}
