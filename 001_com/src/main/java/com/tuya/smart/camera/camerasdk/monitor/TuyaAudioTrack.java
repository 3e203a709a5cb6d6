/*
 * Plays raw PCM audio through one streaming AudioTrack at 8000 Hz, mono, 16-bit, on the voice-call
 * stream. init creates and starts the track, doAudioTrack writes chunks to it, and release stops
 * and frees it. Calling init again replaces the track.
 */
package com.tuya.smart.camera.camerasdk.monitor;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

public class TuyaAudioTrack {

    private final static String TAG = "TuyaAudioTrack";

    AudioTrack mAudioTrack;

    int mSampleRateInHz = 8000;
    int mChannel =  AudioFormat.CHANNEL_OUT_MONO;
    int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    int mMinBufferSize;

    public AudioTrack getmAudioTrack() {
        return mAudioTrack;
    }

    public void init() {
        if (mAudioTrack != null) {
            release();
        }

        // At 8000 Hz mono 16-bit the stream uses 16,000 bytes per second; the minimum buffer is
        // asked for in this format.
        mMinBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz,
                mChannel,
                AudioFormat.ENCODING_PCM_16BIT);

        // If construction or play throws, the error is only printed, and the track may then be
        // null or not playing.
        try {
            mAudioTrack = new AudioTrack( AudioManager.STREAM_VOICE_CALL, mSampleRateInHz, mChannel, mAudioFormat, mMinBufferSize, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void doAudioTrack(byte[] pcms, int size) {
        if(null == pcms || 0 == pcms.length) {
            return;
        }
        // A null track, from init never called or failed, throws here and is logged, so the chunk
        // is dropped; size, not pcms.length, sets the byte count.
        try {
            mAudioTrack.write(pcms, 0, size);
        }catch (Exception ex) {
            Log.e(TAG, "do Audio Track exception " + ex.getMessage());
        }
    }

    /**
     * Calling it again after the track is freed does nothing.
     */
    public void release(){
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    /**
     * Twice the minimum buffer size from the last init, or 0 before init.
     */
    public int getPrimePlaySize(){
        return mMinBufferSize*2;
    }
}
