/*
 * Checks that LocalRecorder turns H.264 frames and AAC audio into an MP4 whose tracks have the
 * expected sample counts, key sample counts and durations, and that Close blocks on the recorder's
 * own monitor and makes later writes do nothing. The first test takes its frames from
 * MediaConvertTest's clip and its audio from an AudioEncoder. It then parses the written file with
 * a small box walker: tracks descends through moov, and box, type and u32 read the raw box
 * headers. The second test holds the recorder's lock on the test thread and polls the closing
 * thread's lock info until that thread is blocked on the same object.
 */
package com.tutk.liblocalrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tutk.libmediaconvert.AudioConvert;
import com.tutk.libmediaconvert.AudioConvert.AudioCodec;
import com.tutk.libmediaconvert.AudioEncoder;
import com.tutk.libmediaconvert.MediaConvertTest;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalRecorderTest {
    /**
     * Each test gets a fresh directory that is deleted after it, so the written MP4 files never
     * carry over between runs.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAnMp4OfTheFramesWithTheirDuration() throws Exception {
        List<byte[]> video = MediaConvertTest.clipFrames();
        AudioEncoder aac = new AudioEncoder();
        // Creation has to succeed before encode is called; 16 kHz here matches the 16000 given to
        // SetAudioTrack below.
        assertTrue(aac.create(AudioCodec.AUDIO_CODEC_AAC_ADTS, AudioConvert.SAMPLE_RATE_16K,
                AudioConvert.SAMPLE_FMT_16, AudioConvert.CHANNEL_FMT_MONO));
        // One encode call's input is 1024 samples of a 500 Hz sine at 16 kHz, which is 2048 bytes;
        // coded is the output buffer for a call.
        byte[] pcm = MediaConvertTest.sine(1024, 16000, 500, 8000), coded = new byte[4096];
        File mp4 = new File(tmp.getRoot(), "clip.mp4");

        LocalRecorder rec = new LocalRecorder();
        // The test opens the recorder and sets up both tracks and the parser before the first
        // write.
        rec.Open(mp4.getPath(), LocalRecorder.VIDEO_TYPE_AVC);
        rec.SetVideoTrack(64, 48);
        rec.SetAudioTrack(1, 16000);
        // The parser is fed the clip's first frame, a key frame, and must accept it.
        assertTrue(rec.SetVideoParser(video.get(0), video.get(0).length));
        // 8 video frames 40 ms apart, AAC frames of 1024 samples at 16 kHz (64 ms) as the encoder gives them
        int audio = 0;
        for (int i = 0; i < video.size(); i++) {
            rec.WriteVideo(video.get(i), video.get(i).length, 5000 + 40 * i);
            int n = aac.encode(pcm, pcm.length, coded);
            // A call can yield no output, so audio counts only the frames actually written, and
            // their timestamps stay 64 ms apart with no gaps.
            if (n > 0) rec.WriteAudio(coded, n, 5000 + 64 * audio++);
        }
        // The eighth frame is written at 5000 + 40 * 7 = 5280.
        assertEquals(5280, rec.GetVideoTimeStamp());
        assertEquals(5000 + 64 * (audio - 1), rec.GetAudioTimeStamp());
        // The timestamps span 280 ms, so the duration of 320 also counts the last frame's own 40
        // ms: 8 frames * 40 ms.
        assertEquals(320, rec.GetVideoDuration());
        rec.Close();
        aac.release();

        // The file is read only after Close.
        Map<String, long[]> tracks = tracks(Files.readAllBytes(mp4.toPath()));
        // Video has 8 samples, 2 of them key samples (frames 0 and 4), and a media duration of 320
        // ms.
        assertArrayEquals(new long[] {8, 2, 320}, tracks.get("vide"));
        // Audio has one sample per written AAC frame and no stss box, hence -1, and lasts 64 ms
        // per frame.
        assertArrayEquals(new long[] {audio, -1, 64 * audio}, tracks.get("soun"));
    }

    @Test
    public void closeWaitsForAWriteInProgressAndLaterWritesAreIgnored() throws Exception {
        List<byte[]> video = MediaConvertTest.clipFrames();
        LocalRecorder rec = new LocalRecorder();
        rec.Open(new File(tmp.getRoot(), "closed.mp4").getPath(), LocalRecorder.VIDEO_TYPE_AVC);
        rec.SetVideoTrack(64, 48);
        rec.WriteVideo(video.get(0), video.get(0).length, 0);
        // Close runs on its own thread so that the test thread can keep holding the recorder's
        // monitor.
        Thread closer = new Thread(rec::Close);
        // holds the recorder as a write in progress does, until Close waits for it
        synchronized (rec) {
            closer.start();
            ThreadInfo info;
            do {
                // getThreadInfo reports the lock a thread is blocked on. The loop ends when that
                // lock's identity hash equals the recorder's, or when info is null because the
                // closing thread has already ended, which the assert below then fails.
                Thread.sleep(1);
                info = ManagementFactory.getThreadMXBean().getThreadInfo(closer.getId());
            } while (info != null && (info.getLockInfo() == null
                    || info.getLockInfo().getIdentityHashCode() != System.identityHashCode(rec)));
            assertNotNull("Close did not wait for the write", info);
        }
        // Once the monitor is released, Close can finish.
        closer.join();
        // This write comes after Close, so the video timestamp stays at 0 from the only frame
        // written before it.
        rec.WriteVideo(video.get(1), video.get(1).length, 40);
        assertEquals(0, rec.GetVideoTimeStamp());
    }

    /** Each track of an MP4 by handler type: {samples (stsz), key samples (stss, -1 when all), ms (mdhd)}. */
    private static Map<String, long[]> tracks(byte[] b) {
        Map<String, long[]> tracks = new HashMap<>();
        int[] moov = box(b, new int[] {0, b.length}, "moov");
        // Each box begins with a 4-byte big-endian size that includes its 8-byte header, followed
        // by a 4-byte type, so adding the size moves p to the next sibling.
        for (int p = moov[0]; p < moov[1]; p += u32(b, p)) {
            if (!type(b, p).equals("trak")) continue;
            int[] mdia = box(b, new int[] {p + 8, p + (int) u32(b, p)}, "mdia");
            int[] stbl = box(b, box(b, mdia, "minf"), "stbl");
            int[] mdhd = box(b, mdia, "mdhd"), stss = box(b, stbl, "stss");
            // The handler type sits 8 bytes into hdlr's content, and type reads from its argument
            // + 4. The sample count sits 8 bytes into stsz and the entry count 4 bytes into stss.
            // In a version 0 mdhd the timescale is at +12 and the duration at +16, so, for
            // instance, duration 28800 at timescale 90000 gives 320 ms.
            tracks.put(type(b, box(b, mdia, "hdlr")[0] + 4), new long[] {u32(b, box(b, stbl, "stsz")[0] + 8),
                    stss == null ? -1 : u32(b, stss[0] + 4), u32(b, mdhd[0] + 16) * 1000 / u32(b, mdhd[0] + 12)});
        }
        return tracks;
    }

    /** The content of the first box of that type inside the range, or null. */
    private static int[] box(byte[] b, int[] in, String type) {
        // p + 8 <= in[1] keeps a whole box header inside the range before its size and type are
        // read.
        for (int p = in[0]; p + 8 <= in[1]; p += u32(b, p)) {
            if (type(b, p).equals(type)) return new int[] {p + 8, p + (int) u32(b, p)};
        }
        return null;
    }

    private static String type(byte[] b, int box) {
        return new String(Arrays.copyOfRange(b, box + 4, box + 8), StandardCharsets.US_ASCII);
    }

    private static long u32(byte[] b, int at) {
        // ByteBuffer reads big-endian by default, and the mask turns the signed int into an
        // unsigned 32-bit value.
        return ByteBuffer.wrap(b, at, 4).getInt() & 0xffffffffL;
    }
}
