/*
 * Tests the media conversion wrappers. It round-trips G.711 μ-law and AAC audio through
 * AudioEncoder and AudioDecoder, checks that create refuses an unsupported codec, and decodes a
 * bundled H.264 clip to YUV420P planes and to RGB565 pixels. The decoded pictures are checked at
 * spots known to be red or blue. clipFrames and sine also serve as shared helpers for
 * LocalRecorderTest. Each test creates its codec objects, uses them, then releases them.
 */
package com.tutk.libmediaconvert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.libmediaconvert.AudioConvert.AudioCodec;
import com.tutk.libmediaconvert.VideoDecoder.ColorFormat;
import com.tutk.libmediaconvert.VideoDecoder.VideoCodec;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaConvertTest {

    /**
      * The frames of the test clip, made once with ffmpeg: 8 frames of H.264, 64x48, left half red and
      * right half blue, key frames 0 and 4, each frame starting with an access unit delimiter.
      */
    public static List<byte[]> clipFrames() throws IOException {
        byte[] d;
        // The clip must be on the test classpath under /media.
        try (InputStream in = MediaConvertTest.class.getResourceAsStream("/media/red-blue-64x48.h264")) {
            d = in.readAllBytes();
        }
        List<byte[]> frames = new ArrayList<>();
        int start = -1;
        // The scan looks for a 00 00 01 start code followed by a NAL header whose low 5 bits are
        // 9, the access unit delimiter; i + 3 < d.length keeps d[i + 3] in range.
        for (int i = 0; i + 3 < d.length; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1 && (d[i + 3] & 0x1f) == 9) {
                // A zero just before the start code makes it a 4-byte start code, so the boundary
                // moves back one byte and all four bytes stay with the new frame.
                int at = i > 0 && d[i - 1] == 0 ? i - 1 : i;
                // While start is still -1 nothing is added, so any bytes before the first
                // delimiter are dropped.
                if (start >= 0) frames.add(Arrays.copyOfRange(d, start, at));
                start = at;
            }
        }
        // The last frame runs to the end of the data, since no delimiter follows it.
        frames.add(Arrays.copyOfRange(d, start, d.length));
        return frames;
    }

    /** 16-bit little-endian mono sine of the given frequency. */
    public static byte[] sine(int samples, int rate, int hz, int amplitude) {
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // Sample i is amplitude * sin(2π * hz * i / rate), cut toward zero by the cast; an
        // amplitude above 32767 would wrap.
        for (int i = 0; i < samples; i++) b.putShort((short) (amplitude * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    private static short sample(byte[] pcm, int i) {
        // The low byte is masked to unsigned and the high byte stays signed, so bytes 00 FF read
        // as -256.
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }

    @Test
    public void g711uEncodeThenDecodeGivesThePcmBack() {
        AudioEncoder enc = new AudioEncoder();
        AudioDecoder dec = new AudioDecoder();
        assertTrue(enc.create(AudioCodec.AUDIO_CODEC_G711U, AudioConvert.SAMPLE_RATE_8K,
                AudioConvert.SAMPLE_FMT_16, AudioConvert.CHANNEL_FMT_MONO));
        assertTrue(dec.create(AudioCodec.AUDIO_CODEC_G711U, AudioConvert.SAMPLE_RATE_8K,
                AudioConvert.SAMPLE_FMT_16, AudioConvert.CHANNEL_FMT_MONO));
        byte[] pcm = sine(320, 8000, 440, 20000), coded = new byte[1024], back = new byte[2048];
        // G.711 gives one byte per 16-bit sample: 640 PCM bytes encode to 320, and decoding gives
        // back 640.
        assertEquals(320, enc.encode(pcm, pcm.length, coded));
        assertEquals(640, dec.decode(coded, 320, back));
        for (int i = 0; i < 320; i++) {
            int want = sample(pcm, i), got = sample(back, i);
            // The allowed error grows with the sample, 1/16 of its size plus 16, because μ-law
            // steps widen with amplitude: a sample of 16000 may be off by up to 1016.
            assertTrue(i + ": " + want + " -> " + got, Math.abs(got - want) <= Math.abs(want) / 16 + 16);
        }
        enc.release();
        dec.release();
    }

    @Test
    public void aacEncodeThenDecodeGivesPcmOfTheSameLength() {
        AudioEncoder enc = new AudioEncoder();
        AudioDecoder dec = new AudioDecoder();
        assertTrue(enc.create(AudioCodec.AUDIO_CODEC_AAC_ADTS, AudioConvert.SAMPLE_RATE_16K,
                AudioConvert.SAMPLE_FMT_16, AudioConvert.CHANNEL_FMT_MONO));
        assertTrue(dec.create(AudioCodec.AUDIO_CODEC_AAC_ADTS, AudioConvert.SAMPLE_RATE_16K,
                AudioConvert.SAMPLE_FMT_16, AudioConvert.CHANNEL_FMT_MONO));
        // one AAC frame of 1024 samples a call; 500 Hz fits 32 times, so the calls join up smoothly
        byte[] pcm = sine(1024, 16000, 500, 8000), coded = new byte[4096], back = new byte[8192];
        int aacFrames = 0;
        double rms = 0;
        for (int call = 0; call < 12; call++) {
            // Every call feeds the same 1024 samples.
            int n = enc.encode(pcm, pcm.length, coded);
            int frames = 0;
            for (int p = 0; p < n; frames++) {
                // Each ADTS frame must start with the 12-bit sync word 0xFFF.
                assertEquals(0xfff, ((coded[p] & 0xff) << 4) | ((coded[p + 1] & 0xff) >> 4));
                // The 13-bit frame length is spread over bytes 3 to 5 and includes the header, so
                // adding it lands on the next frame.
                p += ((coded[p + 3] & 3) << 11) | ((coded[p + 4] & 0xff) << 3) | ((coded[p + 5] & 0xff) >> 5);
            }
            // Each decoded AAC frame yields 1024 samples, which is 2048 bytes, the length of pcm.
            assertEquals(frames * pcm.length, dec.decode(coded, n, back));
            aacFrames += frames;
            // The level is measured only on the last call, when any start-up output of the codecs
            // lies well behind.
            if (call == 11) {
                for (int i = 0; i < 1024; i++) rms += sample(back, i) * (double) sample(back, i) / 1024;
            }
        }
        // Twelve calls must yield at least 10 frames, which leaves room for frames the encoder
        // holds back.
        assertTrue(aacFrames >= 10);
        // A sine of amplitude 8000 has an RMS of 8000/√2 ≈ 5657, and the tolerance is 15% of 8000,
        // which is 1200.
        assertEquals(8000 / Math.sqrt(2), Math.sqrt(rms), 8000 * 0.15);
        enc.release();
        dec.release();
    }

    @Test
    public void aCodecFfmpegLacksIsNotCreated() {
        // create reports an unsupported codec by returning false.
        assertFalse(new AudioEncoder().create(AudioCodec.AUDIO_CODEC_AAC_LATM,
                AudioConvert.SAMPLE_RATE_16K, AudioConvert.SAMPLE_FMT_16, AudioConvert.CHANNEL_FMT_MONO));
    }

    @Test
    public void h264KeyFrameDecodesToYuv420pPlanes() throws IOException {
        VideoDecoder dec = new VideoDecoder();
        assertTrue(dec.create(VideoCodec.VIDEO_CODEC_H264, ColorFormat.YUV420P));
        // A 64x48 YUV420P picture is 3072 luma bytes plus two 32x24 chroma planes, 4608 bytes in
        // all.
        byte[] key = clipFrames().get(0), yuv = new byte[64 * 48 * 3 / 2];
        int[] size = new int[2];
        // The decoder writes the picture's width and height into size.
        assertTrue(dec.decode(key, key.length, yuv, size, 0));
        assertArrayEquals(new int[] {64, 48}, size);
        // BT.601: red is Y 81, U 90, V 240; blue is Y 41, U 240, V 110
        int u = 64 * 48, v = u + 32 * 24;
        // The Y spots are in row 20 at column 8 (red half) and column 56 (blue half). The chroma
        // spots are in row 10 at columns 4 and 28 of the 32-wide planes. Each must lie within 4 of
        // its BT.601 value.
        int[][] want = {{20 * 64 + 8, 81}, {20 * 64 + 56, 41}, {u + 10 * 32 + 4, 90}, {u + 10 * 32 + 28, 240},
                {v + 10 * 32 + 4, 240}, {v + 10 * 32 + 28, 110}};
        for (int[] w : want) assertEquals("byte " + w[0], w[1], yuv[w[0]] & 0xff, 4);
        dec.release();
    }

    @Test
    public void h264FramesDecodeToRgb565() throws IOException {
        VideoDecoder dec = new VideoDecoder();
        assertTrue(dec.create(VideoCodec.VIDEO_CODEC_H264)); // RGB565
        // RGB565 takes 2 bytes per pixel.
        byte[] rgb = new byte[64 * 48 * 2];
        int[] size = new int[2];
        for (byte[] frame : clipFrames()) {
            assertTrue(dec.decode(frame, frame.length, rgb, size, 0));
            assertArrayEquals(new int[] {64, 48}, size);
            // The pixels at row 30, columns 10 and 50, are read as little-endian 16-bit values,
            // the same way sample reads PCM.
            int red = sample(rgb, 30 * 64 + 10) & 0xffff, blue = sample(rgb, 30 * 64 + 50) & 0xffff;
            // RGB565 packs 5 red bits at the top, 6 green bits, then 5 blue bits. A red pixel
            // needs red ≥ 29 of 31 with green ≤ 4 and blue ≤ 3, and blue is the mirror case.
            assertTrue(Integer.toHexString(red), (red >> 11) >= 29 && ((red >> 5) & 63) <= 4 && (red & 31) <= 3);
            assertTrue(Integer.toHexString(blue), (blue >> 11) <= 3 && ((blue >> 5) & 63) <= 4 && (blue & 31) >= 29);
        }
        dec.release();
    }
}
