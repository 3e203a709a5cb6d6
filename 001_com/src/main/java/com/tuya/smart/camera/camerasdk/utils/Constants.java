package com.tuya.smart.camera.camerasdk.utils;

import android.content.Context;
import android.media.AudioManager;

public class Constants {
    /**
     * Routes audio output to the loudspeaker, as for a call with the camera.
     */
    public static void changeToSpeaker(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Both settings are device-wide and stay after this returns until something sets them
        // back.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }
}
