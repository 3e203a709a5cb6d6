/*
 * Drives the p2p type 2 camera made by SyteNoCameraFactory over NativeCamera, including its
 * recordings and playback. A dynamic-proxy listener forwards YUV frames to a monitor view and
 * records every other callback as its method name plus arguments. The tests cover connect,
 * preview, clarity, mute, talk, snapshot, local MP4 recording, input checks, recording queries and
 * playback. Callbacks arrive from other threads and through the main looper, so await keeps idling
 * that looper and sleeping until its condition holds. After each test the factory's camera is
 * destroyed and the recordings property cleared.
 */
package com.tuya.smart.camera.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.syteno.camera.cloud.CloudCamera;
import com.syteno.camera.standin.NativeCamera;
import com.tuya.smart.camera.camerasdk.monitor.MonitorView;
import com.tuya.smart.camera.middleware.view.TuyaMonitorView;
import com.tuya.smart.camera.tuyadeleagte.ICameraP2P;
import com.tuya.smart.camera.tuyadeleagte.OnDelegateCameraListener;
import com.tuya.smart.camera.tuyadeleagte.bean.TimePieceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The live camera of p2p type 2, its recordings and its view, over the native player. */
@RunWith(RobolectricTestRunner.class)
public class Type2CameraTest {
    private static final String DID = "cam-2";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, because callbacks append from worker threads while the test reads the
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final AtomicInteger frames = new AtomicInteger();
    /**
     * volatile because a callback thread writes it and the test thread reads it.
     */
    private volatile ByteBuffer lastY;
    private TuyaMonitorView monitor;
    private ISyteNoCamera camera;
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("type2").toFile();
        monitor = new TuyaMonitorView(app);
        monitor.createVideoView(CameraSdkProvider.P2P_TYPE_2, false);
        // An app's listener: frames go on to the video view, everything else is noted.
        OnDelegateCameraListener listener = (OnDelegateCameraListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{OnDelegateCameraListener.class}, (p, m, a) -> {
                    // The frame goes on to the view without argument 6; the counter lets
                    // afterFrames wait for a given number of frames.
                    if (m.getName().equals("onReceiveFrameYUVData")) {
                        monitor.receiveFrameYUVData((int) a[0], (ByteBuffer) a[1], (ByteBuffer) a[2],
                                (ByteBuffer) a[3], (int) a[4], (int) a[5], a[7]);
                        lastY = (ByteBuffer) a[1];
                        frames.incrementAndGet();
                    } else if (m.getDeclaringClass() != Object.class) {
                        // An event reads like "onCreateDeviceFail[-4]", and awaitEvent matches
                        // that whole string exactly.
                        events.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    }
                    return null;
                });
        camera = SyteNoCameraFactory.generateSyteNoCamera(CameraSdkProvider.P2P_TYPE_2);
        camera.registorOnDelegateCameraListener(listener);
    }

    @After
    public void tearDown() {
        // The factory keeps the camera it made, so destroying it gives the next test a new one.
        SyteNoCameraFactory.onDestroySyteNoCamera();
        System.clearProperty(NativeCamera.RECORDINGS);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of at least 10 ms each, so a condition gets roughly 10 s or more.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // Idling runs the tasks posted to the main looper, which Robolectric would otherwise
            // leave pending.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void awaitEvent(String event) throws InterruptedException {
        await(() -> events.contains(event));
    }

    private void connect() throws InterruptedException {
        camera.createDevice(DID, "init", "local", false);
        camera.connect(DID, "pwd", "localKey");
        awaitEvent("onCreateDeviceSuccess");
        awaitEvent("onChannel0StartSuccess");
        // The session status change must report 0 as its last argument.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("onSessionStatusChanged") && e.endsWith(", 0]")));
    }

    private void afterFrames(int count) throws InterruptedException {
        // The target counts from the frames already seen, so earlier frames don't satisfy the
        // wait.
        int target = frames.get() + count;
        await(() -> frames.get() >= target);
    }

    @Test
    public void liveVideoReachesTheMonitorView() throws Exception {
        connect();
        assertTrue(monitor.createdView() instanceof MonitorView);
        assertSame(monitor.getChildAt(0), monitor.createdView());
        camera.startPreview();
        awaitEvent("onPreviewSuccess");
        afterFrames(2);
        // The view's renderer took the whole Y plane of the frame.
        assertEquals(0, lastY.remaining());
        assertEquals(0, camera.stopPreview());
        int stopped = frames.get();
        // 200 ms with no new frame shows that stopPreview halted delivery.
        Thread.sleep(200);
        assertEquals(stopped, frames.get());
        camera.disconnect();
        // Preview after a disconnect must end in onPreviewFail.
        camera.startPreview();
        await(() -> events.stream().anyMatch(e -> e.startsWith("onPreviewFail")));
    }

    /** A frame whose Y plane is all of one value. */
    private static void frame(MonitorView view, int width, int height, int value) {
        ByteBuffer y = ByteBuffer.allocate(width * height);
        // U and V are quarter-size planes, as in YUV420.
        ByteBuffer u = ByteBuffer.allocate(width * height / 4);
        ByteBuffer v = ByteBuffer.allocate(width * height / 4);
        Arrays.fill(y.array(), (byte) value);
        view.receiveFrameYUVData(0, y, u, v, width, height, null);
    }

    private static int shownY(MonitorView view) {
        // The renderer and its Y buffer are private and read by reflection; their first byte is
        // the fill value of the last frame shown.
        ByteBuffer shown = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "myRenderer"), "yBuffer");
        return shown.get(0);
    }

    @Test
    public void eachMonitorViewShowsItsOwnFramesAndDropsOversizedOnes() {
        MonitorView first = new MonitorView(app);
        frame(first, 64, 48, 1);
        MonitorView second = new MonitorView(app);
        frame(second, 64, 48, 7);
        // The first view gets a new frame after the second was made, so each view must keep a
        // renderer of its own.
        frame(first, 64, 48, 2);
        assertEquals(2, shownY(first));
        assertEquals(7, shownY(second));

        // larger than the renderer's 1920x1080 planes: dropped, and the next frame shows
        frame(first, 2048, 1152, 3);
        frame(first, 64, 48, 4);
        // 2048x1152 is 2,359,296 luma bytes against 2,073,600 for 1920x1080, so the 3 is never
        // shown, while the 64x48 frame after it is.
        assertEquals(4, shownY(first));
    }

    @Test
    public void clarityMuteTalkSnapshotAndRecording() throws Exception {
        connect();
        // a cloud player made beside the camera keeps its own listener
        new CloudCamera();
        camera.setVideoClarity(2);
        camera.getVideoClarity();
        // Setting and then getting the clarity each report [true, 2], and they are the last two
        // events.
        assertEquals(Arrays.asList("onDefinitionStatusCallback[true, 2]", "onDefinitionStatusCallback[true, 2]"),
                events.subList(events.size() - 2, events.size()));

        camera.setMute(ICameraP2P.PLAYMODE.LIVE, 0, app);
        assertEquals(0, camera.getMute(ICameraP2P.PLAYMODE.LIVE));
        camera.setMute(ICameraP2P.PLAYMODE.LIVE, 1, app);
        assertEquals(1, camera.getMute(ICameraP2P.PLAYMODE.LIVE));
        // The success event carries the play mode and the new mute value.
        assertTrue(events.contains("onMuteOperateSuccess[LIVE, 1]"));

        camera.startAudioTalk();
        awaitEvent("onSpeakSuccessCallback");
        // The microphone's data goes to the camera while talking.
        await(() -> NativeCamera.talkBytes(DID) > 0);
        assertEquals(0, camera.stopAudioTalk());
        awaitEvent("onStopSpeakSuccessCallback");

        String picture = new File(dir, "snap.jpg").getPath();
        camera.snapshot(picture, app, ICameraP2P.PLAYMODE.LIVE);
        awaitEvent("onSnapshotFailCallback");   // no frame yet
        camera.startPreview();
        afterFrames(1);
        camera.snapshot(picture, app, ICameraP2P.PLAYMODE.LIVE);
        awaitEvent("onSnapshotSuccessCallback");
        byte[] jpeg = Files.readAllBytes(new File(picture).toPath());
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        assertEquals(0, camera.startRecordLocalMp4(dir.getPath(), "rec.mp4", app));
        afterFrames(3);
        assertEquals(0, camera.stopRecordLocalMp4());
        // The file must hold more than three frames' raw luma, 3 * 64 * 48 = 9216 bytes.
        assertTrue(new File(dir, "rec.mp4").length() > 3 * 64 * 48);
        // A second stop fails because nothing is recording any more.
        assertNotEquals(0, camera.stopRecordLocalMp4());
    }

    @Test
    public void connectNeedsACreatedDeviceAndAPassword() throws Exception {
        // An empty device id fails creation with -4.
        camera.createDevice("", "init", "local", false);
        awaitEvent("onCreateDeviceFail[-4]");
        camera.connect(DID, "pwd", "localKey");
        // A connect without a created device reports onChannelOtherStatus instead of starting
        // channel 0.
        assertTrue(events.stream().anyMatch(e -> e.startsWith("onChannelOtherStatus")));
        camera.createDevice(DID, "init", "local", false);
        try {
            // A null password is refused with a RuntimeException whose message names pwd.
            camera.connect(DID, null, "localKey");
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("pwd"));
        }
    }

    private static long epoch(int day, int hour) {
        // The local zone is used so that each hour falls on the intended day wherever the test
        // runs.
        return LocalDateTime.of(2024, 3, day, hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    @Test
    public void recordingsByMonthAndDayAndTheirPlayback() throws Exception {
        File recordings = new File(dir, "recordings.txt");
        // A comment line and a blank line sit among records of start and end epoch seconds: 600 s
        // on day 5 and 1800 s on day 12.
        Files.write(recordings.toPath(), Arrays.asList("# camera recordings",
                epoch(5, 10) + " " + (epoch(5, 10) + 600), "", epoch(12, 22) + " " + (epoch(12, 22) + 1800)));
        System.setProperty(NativeCamera.RECORDINGS, recordings.getPath());
        connect();

        camera.queryRecordDaysByMonth(2024, 3);
        // The day list is the JSON object between the first '{' and the last '}' of the event
        // string.
        String month = events.stream().filter(e -> e.startsWith("onQueryPlaybackDataSuccessByMonth")).findFirst().get();
        String days = month.substring(month.indexOf('{'), month.lastIndexOf('}') + 1);
        assertEquals(Arrays.asList("05", "12"), JSON.parseObject(days).getJSONArray("dataDays").toJavaList(String.class));

        Object[] day = new Object[2];
        // From here on events are noted by name only, which the awaitEvent calls below match; day
        // keeps the first two arguments of the per-day answer.
        camera.registorOnDelegateCameraListener((OnDelegateCameraListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{OnDelegateCameraListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onQueryPlaybackDataSuccessByDay")) {
                        System.arraycopy(a, 0, day, 0, 2);
                    }
                    events.add(m.getName());
                    return null;
                }));
        camera.queryRecordTimeSliceByDay(2024, 3, 5);
        // The day comes back as year, month and day in yyyyMMdd form.
        assertEquals("20240305", day[0]);
        List<?> pieces = (List<?>) day[1];
        assertEquals(1, pieces.size());
        assertEquals(epoch(5, 10), ((TimePieceBean) pieces.get(0)).getStartTime());
        assertEquals(epoch(5, 10) + 600, ((TimePieceBean) pieces.get(0)).getEndTime());

        // One minute into the day-5 recording.
        int start = (int) epoch(5, 10) + 60;
        // Pausing before any playback has started fails.
        camera.pausePlayBack();
        awaitEvent("onPlaybackPauseFail");
        // The range is only 2 s long, so onPlaybackEnd follows soon after the resume.
        camera.startPlayBack(start, start + 2, start);
        awaitEvent("onPlaybackStartSuccess");
        camera.pausePlayBack();
        awaitEvent("onPlaybackPauseSuccess");
        camera.resumePlayBack();
        awaitEvent("onPlaybackResumeSuccess");
        awaitEvent("onPlaybackEnd");

        // Day 6 has no recording, so playback start fails, and it fails without
        // onPlaybackEnterFail.
        camera.startPlayBack((int) epoch(6, 10), (int) epoch(6, 10) + 2, (int) epoch(6, 10));
        awaitEvent("onPlaybackStartFail");
        assertFalse(events.contains("onPlaybackEnterFail"));
    }
}
