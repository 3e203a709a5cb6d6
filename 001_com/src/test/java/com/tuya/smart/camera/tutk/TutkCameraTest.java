/*
 * Drives the p2p type 1 camera from SyteNoCameraFactory through the soft video view that the
 * monitor view creates, and separately tests the hard view on its own. setUp writes a recordings
 * file and names it in a system property, then lays the monitor view out at 640x360. It also
 * registers a proxy listener that stores each callback as an array of its method name followed by
 * its arguments, and creates the device. Each test then connects and waits for the events it
 * needs; tearDown disconnects and destroys the factory's camera. The touch helpers build
 * multi-pointer MotionEvents for a fling that sends PTZ commands, a click, a pinch capped at 4x
 * and a pan on the hard view.
 */
package com.tuya.smart.camera.tutk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import com.tutk.IOTC.Camera;
import com.tuya.smart.camera.middleware.ISyteNoCamera;
import com.tuya.smart.camera.middleware.SyteNoCameraFactory;
import com.tuya.smart.camera.middleware.view.TuyaMonitorView;
import com.tuya.smart.camera.tuyadeleagte.ICameraP2P;
import com.tuya.smart.camera.tuyadeleagte.OnDelegateCameraListener;
import com.tuya.smart.camera.tuyadeleagte.bean.TimePieceBean;
import com.tuya.tutk.view.TutkMoniterHardVideoView;
import com.tuya.tutk.view.TutkMoniterSoftVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The TUTK link (p2p type 1), its recordings and the TUTK views, through SyteNoCameraFactory and
 * a TUTK view made by TuyaMonitorView.createVideoView(1, true).
 */
@RunWith(RobolectricTestRunner.class)
public class TutkCameraTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each entry is [name, arg0, arg1, ...], so index 1 holds the first argument.
     */
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private final List<String> viewEvents = new CopyOnWriteArrayList<>();
    private Context context;
    private ISyteNoCamera camera;
    private TuyaMonitorView monitorView;
    private TutkMoniterSoftVideoView videoView;

    private static int at(int day, int hour, int second) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first leaves milliseconds and other unset fields at zero, so each result is a
        // whole second in the default zone.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day, hour, 0, second);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    @Before
    public void setUp() throws Exception {
        // four recordings on 5 March (an answer of two pieces), one of 2 s on 12 March
        File recordings = tmp.newFile("recordings.txt");
        // A comment line and a blank line come ahead of the records.
        StringBuilder lines = new StringBuilder("# start end\n\n");
        for (int hour = 8; hour < 12; hour++) {
            // Four recordings of 30 s each, at hours 8 to 11.
            lines.append(at(5, hour, 0)).append(' ').append(at(5, hour, 30)).append('\n');
        }
        lines.append(at(12, 8, 0)).append(' ').append(at(12, 8, 2)).append('\n');
        Files.write(recordings.toPath(), lines.toString().getBytes());
        // The property is set before the camera is made.
        System.setProperty("syteno.camera.recordings", recordings.getPath());

        context = RuntimeEnvironment.getApplication();
        monitorView = new TuyaMonitorView(context);
        monitorView.setCameraViewCallback(new TuyaMonitorView.CreateVideoViewCallback<Object>() {
            @Override
            public void onCreated(Object view) {
                viewEvents.add("created " + view.getClass().getSimpleName());
            }

            @Override
            public void videoViewClick() {
                viewEvents.add("click");
            }

            @Override
            public void onActionUP() {
            }
        });
        // true selects the soft view, as the cast and the "created" event below show.
        monitorView.createVideoView(1, true);
        // The view is laid out first so that touch coordinates land in a 640x360 area.
        layout(monitorView);
        videoView = (TutkMoniterSoftVideoView) monitorView.createdView();

        camera = SyteNoCameraFactory.generateSyteNoCamera(1);
        camera.registorOnDelegateCameraListener((OnDelegateCameraListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{OnDelegateCameraListener.class}, (proxy, method, args) -> {
                    Object[] event = new Object[1 + (args == null ? 0 : args.length)];
                    event[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, event, 1, args.length);
                    }
                    events.add(event);
                    return null;
                }));
        camera.createDevice("did", "init", "p2pKey", true);
        // The created view is handed to the camera, which the snapshot in liveVideoOverTheTutkLink
        // relies on.
        camera.generateCameraView(monitorView.createdView());
    }

    @After
    public void tearDown() {
        try {
            // The finally block destroys the factory's camera even if disconnect throws.
            camera.disconnect();
        } finally {
            SyteNoCameraFactory.onDestroySyteNoCamera();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10 s deadline; past it the assert fails with "timed out".
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private int indexOf(String name) {
        for (int i = 0; i < events.size(); i++) {
            // Returns the first match, so a callback that repeats always yields its earliest
            // event.
            if (events.get(i)[0].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private Object[] await(String name) throws InterruptedException {
        waitFor(() -> indexOf(name) >= 0);
        // The list only grows, so the index found after the wait still points at the same event.
        return events.get(indexOf(name));
    }

    private void connect() throws InterruptedException {
        camera.connect("camera-uid", "password", "localKey");
        await("onChannel0StartSuccess");
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 360);
    }

    private static void touch(View view, int action, long downTime, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // The 20 ms pause spaces out the event times so that a move has a speed, which the fling
        // relies on.
        SystemClock.sleep(20);
        // The arguments after coords are meta state 0, button state 0, x and y precision 1, device
        // id 0, edge flags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, points.length,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** two fingers around the middle, spread far apart */
    private static void pinch(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, new float[]{300, 180});
        // Pointer index 1 is shifted into the action, which makes it the second finger going down.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, down,
                new float[]{300, 180}, new float[]{340, 180});
        // The spread grows in steps of 60 up to 600, moving the fingers from 40 px apart to 1200
        // px apart at x = -280 and 920.
        for (int spread = 60; spread <= 600; spread += 60) {
            touch(view, MotionEvent.ACTION_MOVE, down, new float[]{320 - spread, 180}, new float[]{320 + spread, 180});
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, down,
                new float[]{-280, 180}, new float[]{920, 180});
        touch(view, MotionEvent.ACTION_UP, down, new float[]{-280, 180});
    }

    @Test
    public void liveVideoOverTheTutkLink() throws Exception {
        // Before connecting, the only view event is the creation of the soft view.
        assertEquals(Arrays.asList("created TutkMoniterSoftVideoView"), viewEvents);
        connect();

        camera.startPreview();
        await("onreceiveFrameDataCallback");
        // frame[2] is the callback's second argument, a JPEG buffer.
        Object[] frame = await("receiveFrameDataForMediaCodec");
        byte[] jpeg = (byte[]) frame[2];
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        camera.setVideoClarity(ICameraP2P.HD);
        // The clarity is the callback's second argument.
        assertEquals(ICameraP2P.HD, await("onDefinitionStatusCallback")[2]);

        camera.setMute(ICameraP2P.PLAYMODE.LIVE, ICameraP2P.UNMUTE, context);
        assertEquals(ICameraP2P.UNMUTE, camera.getMute(ICameraP2P.PLAYMODE.LIVE));
        camera.setMute(ICameraP2P.PLAYMODE.LIVE, ICameraP2P.MUTE, context);
        assertEquals(ICameraP2P.MUTE, camera.getMute(ICameraP2P.PLAYMODE.LIVE));

        // the snapshot is written by the soft view
        File snapshot = new File(tmp.getRoot(), "snapshot.jpg");
        camera.snapshot(snapshot.getPath(), context, ICameraP2P.PLAYMODE.LIVE);
        await("onSnapshotSuccessCallback");
        byte[] picture = Files.readAllBytes(snapshot.toPath());
        assertEquals((byte) 0xFF, picture[0]);
        assertEquals((byte) 0xD8, picture[1]);

        String folder = tmp.getRoot().getPath() + File.separator;
        assertEquals(0, camera.startRecordLocalMp4(folder, "record.mp4", context));
        int frames = events.size();
        // Waits for at least seven more events while recording before stopping.
        waitFor(() -> events.size() > frames + 6);
        assertEquals(0, camera.stopRecordLocalMp4());
        assertTrue(new File(folder, "record.mp4").length() > 0);

        // talk needs the second channel: playback is entered first
        camera.startAudioTalk();
        await("onSpeakSuccessCallback");
        // Channel 1 must have started before talk reports success.
        assertTrue(indexOf("onChannel1StartSuccess") < indexOf("onSpeakSuccessCallback"));
        assertEquals(0, camera.stopAudioTalk());

        assertEquals(0, camera.stopPreview());
    }

    @Test
    public void emptyCameraIdIsRefused() throws Exception {
        camera.connect("", "password", "localKey");
        // The refused state comes back as a string in the first argument.
        assertEquals(String.valueOf(Camera.CONNECTION_STATE_REFUSED), await("connectFail")[1]);
        assertEquals(-1, indexOf("onChannel0StartSuccess"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recordingsByMonthAndDay() throws Exception {
        connect();
        camera.queryRecordDaysByMonth(2024, 3);
        Object[] month = await("onQueryPlaybackDataSuccessByMonth");
        // The third argument lists the days with recordings, in the order 12 then 05.
        assertEquals(Arrays.asList("12", "05"), month[3]);

        camera.queryRecordTimeSliceByDay(2024, 3, 5);
        Object[] day = await("onQueryPlaybackDataSuccessByDay");
        assertEquals("20240305", day[1]);
        List<TimePieceBean> pieces = (List<TimePieceBean>) day[2];
        // All four day-5 pieces come back in order, and the last one covers hour 11 from :00 to
        // :30.
        assertEquals(4, pieces.size());
        assertEquals(at(5, 11, 0), pieces.get(3).getStartTime());
        assertEquals(at(5, 11, 30), pieces.get(3).getEndTime());

        camera.queryRecordTimeSliceByDay(2024, 3, 6);
        // A day without recordings fails with code 10002.
        assertEquals(10002, await("onQueryPlaybackDataFailureByDay")[1]);
    }

    @Test
    public void playbackOfARecording() throws Exception {
        connect();
        camera.connectPlayback();
        await("onChannel1StartSuccess");

        // Day 12 has no recording at hour 9, so playback start fails.
        camera.startPlayBack(at(12, 9, 0), at(12, 9, 30), at(12, 9, 0));
        await("onPlaybackStartFail");

        camera.startPlayBack(at(12, 8, 0), at(12, 8, 2), at(12, 8, 0));
        await("onPlaybackStartSuccess");
        // Resuming playback that was never paused fails.
        camera.resumePlayBack();
        await("onPlaybackResumeFail");
        camera.pausePlayBack();
        await("onPlaybackPauseSuccess");
        camera.resumePlayBack();
        await("onPlaybackResumeSuccess");
        await("onreceiveFrameDataCallback");
        // The 2 s recording plays through to its end.
        await("onPlaybackEnd");
    }

    @Test
    public void softViewGestures() throws Exception {
        connect();
        camera.startPreview();
        await("onreceiveFrameDataCallback");

        // a fling to the left turns the camera left, and 1.5 s later stops it
        int sent = Camera.getPtzCommands().size();
        long down = SystemClock.uptimeMillis();
        touch(videoView, MotionEvent.ACTION_DOWN, down, new float[]{500, 180});
        touch(videoView, MotionEvent.ACTION_MOVE, down, new float[]{400, 180});
        touch(videoView, MotionEvent.ACTION_MOVE, down, new float[]{300, 180});
        // The finger travels 200 px to the left within about 60 ms.
        touch(videoView, MotionEvent.ACTION_UP, down, new float[]{300, 180});
        waitFor(() -> Camera.getPtzCommands().size() == sent + 1);
        // The gesture sends one command at once, then a second one differing only in its first
        // byte, 6 then 0.
        assertArrayEquals(new byte[]{6, 8, 0, 0, 0, 0}, Camera.getPtzCommands().get(sent));
        // Moving the main looper's clock on by 1.5 s runs the delayed stop command.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> Camera.getPtzCommands().size() == sent + 2);
        assertArrayEquals(new byte[]{0, 8, 0, 0, 0, 0}, Camera.getPtzCommands().get(sent + 1));

        assertTrue(!viewEvents.contains("click"));
        down = SystemClock.uptimeMillis();
        // A tap with no movement reaches the callback as a click.
        touch(videoView, MotionEvent.ACTION_DOWN, down, new float[]{320, 180});
        touch(videoView, MotionEvent.ACTION_UP, down, new float[]{320, 180});
        assertEquals("click", viewEvents.get(viewEvents.size() - 1));

        // a wide pinch stops at 4x
        pinch(videoView);
        assertEquals(4f, videoView.getScale(), 0.001f);
    }

    @Test
    public void hardViewZoomsAndPans() {
        TuyaMonitorView hardMonitor = new TuyaMonitorView(context);
        List<String> clicks = new ArrayList<>();
        hardMonitor.setCameraViewCallback(new TuyaMonitorView.CreateVideoViewCallback<Object>() {
            @Override
            public void onCreated(Object view) {
            }

            @Override
            public void videoViewClick() {
                clicks.add("click");
            }

            @Override
            public void onActionUP() {
            }
        });
        hardMonitor.createVideoView(1, false);
        layout(hardMonitor);
        TutkMoniterHardVideoView hardView = (TutkMoniterHardVideoView) hardMonitor.createdView();
        // The pinch works on the hard view without any camera attached.
        pinch(hardView);
        assertEquals(4f, hardView.getScale(), 0.001f);
        // the pinch is no click
        assertTrue(clicks.isEmpty());

        // a drag of 20 px pans the zoomed picture by 40 px (the pan step is at most 2x)
        float[] before = new float[9];
        // getValues copies the view's transform into a 9-float array; MTRANS_X is its x
        // translation.
        hardView.getTransform(null).getValues(before);
        long down = SystemClock.uptimeMillis();
        touch(hardView, MotionEvent.ACTION_DOWN, down, new float[]{320, 180});
        touch(hardView, MotionEvent.ACTION_MOVE, down, new float[]{300, 180});
        touch(hardView, MotionEvent.ACTION_UP, down, new float[]{300, 180});
        float[] after = new float[9];
        hardView.getTransform(null).getValues(after);
        // The 20 px drag to the left moves the translation by -40.
        assertEquals(before[Matrix.MTRANS_X] - 40, after[Matrix.MTRANS_X], 0.001f);
    }
}
