/*
 * Checks that the audio track helper plays PCM at 8 kHz mono, survives a double release and plays
 * again after a new init. Robolectric's ShadowAudioTrack listener captures every byte written and
 * its format. It also checks that writeFile appends to a PCM dump under external storage.
 */
package com.tuya.smart.camera.camerasdk.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.os.Environment;

import com.tuya.smart.camera.camerasdk.TuyaCameraSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The audio out helper and the PCM dump. */
@RunWith(RobolectricTestRunner.class)
public class AudioOutTest {

    @Test
    public void audioTrackPlaysPcmAt8kMono() {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        int[] rate = new int[1];
        // The listener sees writes to any AudioTrack and keeps their bytes and sample rate.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            played.write(data, 0, data.length);
            rate[0] = format.getSampleRate();
            assertEquals(AudioFormat.CHANNEL_OUT_MONO, format.getChannelMask());
        };
        // The listener is registered statically, so the finally block removes it even when an
        // assert fails.
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            TuyaAudioTrack audio = new TuyaAudioTrack();
            audio.init();
            byte[] pcm = {1, 2, 3, 4, 5, 6, 7, 8};
            // Only the first 6 of the 8 bytes are played, and the empty write adds nothing.
            audio.doAudioTrack(pcm, 6);
            audio.doAudioTrack(new byte[0], 0);
            assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, played.toByteArray());
            assertEquals(8000, rate[0]);
            assertTrue(audio.getPrimePlaySize() > 0);
            audio.release();
            // A second release in a row must not throw.
            audio.release();
            // a released helper plays again after init
            audio.init();
            audio.doAudioTrack(pcm, 2);
            assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 1, 2}, played.toByteArray());
            audio.release();
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void writeFileAppendsPcmToTheDump() throws Exception {
        File dump = new File(new File(Environment.getExternalStorageDirectory(), "audio"), "audio.pcm");
        // The dump is deleted first because writeFile appends, so an earlier run would otherwise
        // add bytes to the expected content.
        dump.delete();
        assertTrue(TuyaCameraSDK.writeFile(new byte[]{1, 2}));
        assertTrue(TuyaCameraSDK.writeFile(new byte[]{3}));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(dump.toPath()));
    }
}
