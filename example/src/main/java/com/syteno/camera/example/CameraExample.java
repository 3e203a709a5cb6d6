/*
 * Drives the library end to end under Robolectric and prints each result. A settings device has
 * dps published, read back and a wake sent. The cloud manager is initialised, asked for its days
 * and for one day's time line, and then plays two seconds. A camera of each p2p type connects,
 * previews, takes a snapshot and lists its recordings, and a G.711 u-law encoder and decoder
 * round-trip 20 ms of tone. Answers that arrive later are collected into lists and waited for by
 * idling the main looper, and main runs the one test so the class can be started as a program.
 */
package com.syteno.camera.example;

import android.app.Application;
import android.os.Looper;

import com.syteno.camera.cloud.CloudCameraManager;
import com.syteno.camera.cloud.ServedStatus;
import com.syteno.camera.cloud.bean.CloudDayBean;
import com.syteno.camera.devicecontrol.ITuyaCameraDevice;
import com.syteno.camera.devicecontrol.TuyaCameraDeviceControlSDK;
import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;
import com.syteno.camera.devicecontrol.bean.DpBasicFlip;
import com.syteno.camera.devicecontrol.bean.DpBasicNightvision;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tutk.libmediaconvert.AudioConvert;
import com.tutk.libmediaconvert.AudioDecoder;
import com.tutk.libmediaconvert.AudioEncoder;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.camera.camerasdk.callback.OperationCallBack;
import com.tuya.smart.camera.middleware.CameraSdkProvider;
import com.tuya.smart.camera.middleware.ISyteNoCamera;
import com.tuya.smart.camera.middleware.SyteNoCameraFactory;
import com.tuya.smart.camera.middleware.view.TuyaMonitorView;
import com.tuya.smart.camera.tuyadeleagte.ICameraP2P;
import com.tuya.smart.camera.tuyadeleagte.OnDelegateCameraListener;
import com.tuya.smart.home.sdk.CloudStorage;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * What an app does with the library, run under Robolectric as the Android host: it gives the
 * stand-ins a settings device, a cloud with stored video and a camera with recordings, then calls
 * the library and prints what each call returned.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraExample {
    public static void main(String[] args) {
        // JUnitCore runs the test with its Robolectric runner; failures print their stack traces,
        // and the exit status is 0 only if every test passed.
        Result result = JUnitCore.runClasses(CameraExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by run before any step, then used for the recordings list and the snapshots.
     */
    private File dir;

    @Test
    public void run() throws Exception {
        dir = Files.createTempDirectory("camera-example").toFile();
        settings();
        cloud();
        // the camera's recordings, one a line: start and end in epoch seconds
        File recordings = new File(dir, "recordings.txt");
        // Two recordings, June 3 from 9:00 to 9:10 and June 20 from 18:00 to 18:30; June 20 is
        // also the day camera() queries.
        Files.write(recordings.toPath(), Arrays.asList(
                at(3, 9, 0) + " " + at(3, 9, 10), at(20, 18, 0) + " " + at(20, 18, 30)));
        // Set before either camera is created, and points at the file just written.
        System.setProperty("syteno.camera.recordings", recordings.getPath());
        camera(CameraSdkProvider.P2P_TYPE_2, "camera-2");
        camera(CameraSdkProvider.P2P_TYPE_1, "camera-1");
        audio();
    }

    /** Epoch second of a moment in June 2025, in this machine's time zone. */
    private static int at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so seconds and milliseconds are 0 and the result falls
        // exactly on the minute; at(20, 18, 30) is 18:30:00 local time on June 20.
        calendar.clear();
        calendar.set(2025, Calendar.JUNE, day, hour, minute);
        // Dividing milliseconds by 1000 gives seconds, which fit in an int for these dates.
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    /** Lets the main thread deliver its callbacks until done, 10 s at most. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds with a 10 ms sleep give the 10 s limit. idle() runs whatever is queued
        // on the main looper, so callbacks posted there are delivered between checks. On timeout
        // it returns quietly, and callers print whatever state was reached.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A settings device: publish two data points, read them back, wake it. */
    private void settings() {
        DeviceBean bean = new DeviceBean();
        bean.setDevId("settings1");
        // The bool schema needs no range, so its property is empty JSON; the enum schema allows
        // "0" to "2".
        bean.getSchemaMap().put(DpBasicFlip.ID, new SchemaBean(DpBasicFlip.ID, "obj", "bool", "{}"));
        bean.getSchemaMap().put(DpBasicNightvision.ID,
                new SchemaBean(DpBasicNightvision.ID, "obj", "enum", "{\"range\":[\"0\",\"1\",\"2\"]}"));
        bean.getDps().put(DpBasicFlip.ID, false);
        bean.getDps().put(DpBasicNightvision.ID, "0");
        TuyaHomeSdk.getDataInstance().putDeviceBean(bean);

        ITuyaCameraDevice device = TuyaCameraDeviceControlSDK.getCameraDeviceInstance("settings1");
        // One printer serves both dps, and the action in each line tells which dp answered.
        ITuyaCameraDeviceControlCallback<Object> printer = new ITuyaCameraDeviceControlCallback<Object>() {
            @Override
            public void onSuccess(String devId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION sub, Object data) {
                System.out.println("settings: " + action + " confirmed " + data);
            }

            @Override
            public void onFailure(String devId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION sub, String code, String msg) {
                System.out.println("settings: " + action + " failed " + code + " " + msg);
            }
        };
        device.registorTuyaCameraDeviceControlCallback(DpBasicFlip.ID, printer);
        device.registorTuyaCameraDeviceControlCallback(DpBasicNightvision.ID, printer);
        device.publishCameraDps(DpBasicFlip.ID, true);
        device.publishCameraDps(DpBasicNightvision.ID, "2");
        System.out.println("settings: flip reads " + device.queryBooleanCameraDps(DpBasicFlip.ID)
                + ", night vision reads " + device.queryStringCurrentCameraDps(DpBasicNightvision.ID));
        // Passes the local key and the device id; the wake payload is then read back from the
        // topic "m/w/" plus that id.
        device.wirelessWake("localKey1", "settings1");
        byte[] wake = TuyaHomeSdk.getCameraInstance().getPublished().get("m/w/settings1");
        // Each byte prints as two hex digits, because %x treats a negative byte as unsigned, so -1
        // prints as ff.
        System.out.printf("settings: wake on m/w/settings1 sent %02x%02x%02x%02x%n", wake[0], wake[1], wake[2], wake[3]);
        device.onDestroy();
    }

    /** The cloud manager: the service, the day list, a time line, a moment of playback. */
    private void cloud() throws InterruptedException {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2025, Calendar.JUNE, 2);
        // Midnight at the start of June 2 in local time, in epoch seconds; every piece below is
        // placed relative to it.
        int june2 = (int) (day.getTimeInMillis() / 1000);
        JSONObject authority = new JSONObject();
        authority.put("token", "example-token");
        // Three pieces: 60 s from 01:00 and 30 s from 02:00 on June 2, then 60 s from 00:10 on
        // June 3, which is 86400 s later.
        CloudStorage.putDevice("cloud-camera", "uuid-1", "running").secret("example-key", authority)
                .piece(june2 + 3600, june2 + 3660, 1).piece(june2 + 7200, june2 + 7230, 2)
                .piece(june2 + 86400 + 600, june2 + 86400 + 660, 3);
        DeviceBean bean = new DeviceBean();
        bean.setDevId("cloud-camera");
        bean.setUuid("uuid-1");
        bean.setProductId("product-1");

        CloudCameraManager manager = CloudCameraManager.getInstance();
        // Filled by callbacks and read by the waiting loop; each answer adds one entry, so the
        // list's size counts the answers.
        List<String> answers = new CopyOnWriteArrayList<>();
        manager.initCameraCloud(bean, new Answer<>("service", answers));
        // The day list is read only after the service has answered.
        waitFor(() -> answers.size() == 1);
        System.out.println("cloud: " + answers.get(0));
        List<String> days = new ArrayList<>();
        for (CloudDayBean dayBean : manager.getDayBeanList()) {
            days.add(dayBean.getUploadDay() + " (" + dayBean.getCount() + ")");
        }
        System.out.println("cloud: days " + days + ", last " + manager.getLastCloudDay().getUploadDay());

        // The first listed day's start and end are passed as strings to bound the time line.
        CloudDayBean first = manager.getDayBeanList().get(0);
        manager.getCloudTimeLine("cloud-camera", String.valueOf(first.getCurrentStartDayTime()),
                String.valueOf(first.getCurrentDayEndTime()), new Answer<JSONArray>("time line", answers) {
                    // Overrides onSuccess to list the pieces instead of printing a status name;
                    // failures still go through Answer's onError.
                    @Override
                    public void onSuccess(JSONArray pieces, int type) {
                        answers.add("time line of " + pieces.size() + " pieces: " + pieces);
                    }
                });
        // Each step waits for the list to grow by its own answers, so get(1) is the time line; any
        // extra entry from an earlier step would shift these indexes.
        waitFor(() -> answers.size() == 2);
        System.out.println("cloud: " + answers.get(1));

        AtomicInteger frames = new AtomicInteger();
        manager.registorOnCloudCameraVideoListener((sid, y, u, v, width, height, time, camera) -> frames.incrementAndGet());
        // Plays from 01:00:00 to 01:00:02 on June 2, inside the first piece, which runs to
        // 01:01:00; the start and the end each answer through their own Played.
        manager.playCloudDataWithStartTime(june2 + 3600, june2 + 3602, false,
                new Played("playback start", answers), new Played("playback end", answers));
        // Four entries means both the start and the end have answered.
        waitFor(() -> answers.size() == 4);
        System.out.println("cloud: " + answers.subList(2, 4) + ", " + frames.get() + " frames");
        manager.onDestroy();
    }

    /** Prints what a cloud query answered, with the name of its ServedStatus code. */
    private static class Answer<T> implements CloudCameraManager.ICloudManagerCallback<T> {
        final String what;
        final List<String> answers;

        Answer(String what, List<String> answers) {
            this.what = what;
            this.answers = answers;
        }

        /**
         * Each outcome appends exactly one line, with the int turned into the name of the matching
         * ServedStatus constant.
         */
        @Override
        public void onSuccess(T t, int type) {
            answers.add(what + " answered " + statusName(type));
        }

        @Override
        public void onError(int code) {
            answers.add(what + " failed with " + statusName(code));
        }
    }

    private static String statusName(int code) {
        // Reads each public field of ServedStatus as a static int; the first field holding the
        // code gives its name, and a code that no field holds comes back as its digits.
        for (Field field : ServedStatus.class.getFields()) {
            try {
                if (field.getInt(null) == code) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return String.valueOf(code);
    }

    /**
     * Notes whether a playback step succeeded, with the error code on failure.
     */
    private static class Played implements OperationCallBack {
        final String what;
        final List<String> answers;

        Played(String what, List<String> answers) {
            this.what = what;
            this.answers = answers;
        }

        @Override
        public void onSuccess(int sessionId, int requestId, String data, Object ctx) {
            answers.add(what + " ok");
        }

        @Override
        public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
            answers.add(what + " failed " + errCode);
        }
    }

    /**
     * A camera of one p2p type shown in a TuyaMonitorView: create, connect, preview, snapshot, the
     * recordings of a month and of a day, disconnect and destroy.
     */
    private void camera(int p2pType, String did) throws Exception {
        String name = "camera type " + p2pType + ": ";
        TuyaMonitorView monitor = new TuyaMonitorView(app);
        // The view is made for the same p2p type as the camera, and its created view is handed to
        // the camera before connecting.
        monitor.createVideoView(p2pType, true);
        ISyteNoCamera camera = SyteNoCameraFactory.generateSyteNoCamera(p2pType);
        List<String> events = new CopyOnWriteArrayList<>();
        AtomicInteger frames = new AtomicInteger();
        // the app's listener: YUV frames go on to the view, the other callbacks are noted
        camera.registorOnDelegateCameraListener((OnDelegateCameraListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{OnDelegateCameraListener.class}, (proxy, method, a) -> {
                    // The listener is a dynamic proxy, so each call is told apart by method name.
                    // For YUV frames, a[0] to a[5] and a[7] go on to the view while a[6] is not
                    // passed, and these calls count as frames just like the other frame callback.
                    if (method.getName().equals("onReceiveFrameYUVData")) {
                        monitor.receiveFrameYUVData((int) a[0], (ByteBuffer) a[1], (ByteBuffer) a[2],
                                (ByteBuffer) a[3], (int) a[4], (int) a[5], a[7]);
                        frames.incrementAndGet();
                    } else if (method.getName().equals("onreceiveFrameDataCallback")) {
                        frames.incrementAndGet();
                    } else if (method.getName().startsWith("onQueryPlaybackData")) {
                        // Playback query answers keep their arguments as JSON, so the printout
                        // shows what the camera found.
                        events.add(method.getName() + JSON.toJSONString(a));
                    } else if (method.getDeclaringClass() == OnDelegateCameraListener.class) {
                        // Reached only for methods declared by the listener interface, so Object
                        // methods such as toString are not noted.
                        events.add(method.getName());
                    }
                    return null;
                }));
        // Create, bind the view, then connect; the channel 0 start event marks the connection.
        camera.createDevice(did, "init", "p2pKey", true);
        camera.generateCameraView(monitor.createdView());
        camera.connect(did, "password", "localKey");
        waitFor(() -> has(events, "onChannel0StartSuccess"));
        // Reads the event again after the wait, so a timeout shows as false.
        System.out.println(name + "view " + monitor.createdView().getClass().getSimpleName()
                + ", connected: " + has(events, "onChannel0StartSuccess"));

        camera.startPreview();
        waitFor(() -> frames.get() >= 5);
        System.out.println(name + frames.get() + " frames of preview");
        File snapshot = new File(dir, "snapshot-" + p2pType + ".jpg");
        // The snapshot is taken in live mode while preview runs; stopPreview follows only after
        // the success event or the timeout.
        camera.snapshot(snapshot.getPath(), app, ICameraP2P.PLAYMODE.LIVE);
        waitFor(() -> has(events, "onSnapshotSuccessCallback"));
        // File.length gives 0 for a file that was never written.
        System.out.println(name + "snapshot " + snapshot.getName() + " of " + snapshot.length() + " bytes");
        camera.stopPreview();

        // The month is given as 6 here, while at() uses Calendar.JUNE, whose value is 5.
        camera.queryRecordDaysByMonth(2025, 6);
        waitFor(() -> has(events, "onQueryPlaybackDataSuccessByMonth"));
        // June 20 is the second day in the recordings file.
        camera.queryRecordTimeSliceByDay(2025, 6, 20);
        waitFor(() -> has(events, "onQueryPlaybackDataSuccessByDay"));
        for (String event : events) {
            if (event.startsWith("onQueryPlaybackData")) {
                System.out.println(name + event);
            }
        }
        camera.disconnect();
        SyteNoCameraFactory.onDestroySyteNoCamera();
    }

    private static boolean has(List<String> events, String name) {
        // Matches by prefix, because playback events carry their JSON arguments after the method
        // name.
        return events.stream().anyMatch(event -> event.startsWith(name));
    }

    /** A TUTK media helper: 20 ms of a tone through G.711 u-law and back. */
    private void audio() {
        AudioEncoder encoder = new AudioEncoder();
        AudioDecoder decoder = new AudioDecoder();
        encoder.create(AudioConvert.AudioCodec.AUDIO_CODEC_G711U, AudioConvert.SAMPLE_RATE_8K,
                AudioConvert.SAMPLE_FMT_16, AudioConvert.CHANNEL_FMT_MONO);
        decoder.create(AudioConvert.AudioCodec.AUDIO_CODEC_G711U, AudioConvert.SAMPLE_RATE_8K,
                AudioConvert.SAMPLE_FMT_16, AudioConvert.CHANNEL_FMT_MONO);
        // 160 samples of a 400 Hz sine at 8 kHz with a peak of 8000 make 20 ms; each 16-bit sample
        // is stored low byte first, which gives 320 bytes.
        byte[] pcm = new byte[320];
        for (int i = 0; i < 160; i++) {
            short sample = (short) (8000 * Math.sin(2 * Math.PI * 400 * i / 8000));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        // G.711 uses one byte per sample, so 160 of the 320 coded bytes are enough, and decoding
        // back to 16-bit needs 320 of the 640.
        byte[] coded = new byte[320];
        byte[] back = new byte[640];
        // The encoder's result is used as the coded length, so the decoder reads only that many
        // bytes.
        int codedLength = encoder.encode(pcm, pcm.length, coded);
        int backLength = decoder.decode(coded, codedLength, back);
        System.out.println("audio: " + pcm.length + " bytes of PCM -> " + codedLength + " bytes of G.711 u-law -> "
                + backLength + " bytes of PCM");
        encoder.release();
        decoder.release();
    }
}
