/*
 * Runs CloudCameraManager against devices that setUp registers in CloudStorage, with the default
 * zone set to Asia/Shanghai. cam1 has stored pieces over two days, cam2 has service but no pieces,
 * cam3 has an expired service with one piece, and cam4 has no service. Each test issues calls,
 * then polls with await while running the main looper, where answers are posted. Answers collects
 * what the manager reports, and the assertions check order, paging, service states and playback
 * events. tearDown calls onDestroy and restores the zone, so a later test neither gets stale
 * answers nor sees a changed default zone.
 */
package com.syteno.camera.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syteno.camera.cloud.bean.CloudDayBean;
import com.tuya.smart.camera.camerasdk.callback.OperationCallBack;
import com.tuya.smart.home.sdk.CloudStorage;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CloudCameraManagerTest {
    /**
     * The default zone before setUp changes it, for tearDown to restore.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private int day1;
    private int day2;

    /** Collects what a manager callback reports. */
    static class Answers implements CloudCameraManager.ICloudManagerCallback<Object> {
        final List<Object> data = new ArrayList<>();
        final List<Integer> codes = new ArrayList<>();
        volatile Integer error;

        @Override
        public synchronized void onSuccess(Object o, int type) {
            data.add(o);
            codes.add(type);
        }

        @Override
        public void onError(int code) {
            error = code;
        }
    }

    /**
     * Polls for up to 10 seconds, idling the main looper on each round so posted answers run. A
     * last idle and check fail the test with "no answer in time" if done never holds.
     */
    static void await(BooleanSupplier done) {
        long until = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer in time", done.getAsBoolean());
    }

    static DeviceBean device(String devId) {
        DeviceBean bean = new DeviceBean();
        bean.setDevId(devId);
        bean.setUuid("uuid-" + devId);
        bean.setProductId("pid");
        return bean;
    }

    /**
     * Waits for the first outcome only, either an error or a first success code.
     */
    static Answers init(String devId) {
        Answers answers = new Answers();
        CloudCameraManager.getInstance().initCameraCloud(device(devId), answers);
        await(() -> answers.error != null || !answers.codes.isEmpty());
        return answers;
    }

    static CloudDayBean day(String uploadDay) {
        CloudDayBean bean = new CloudDayBean();
        bean.setUploadDay(uploadDay);
        return bean;
    }

    @Before
    public void setUp() {
        // Asia/Shanghai keeps a fixed +08:00 offset, so day2 - day1 is exactly 86400 seconds.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so day1 is midnight of 2024-05-10 in Shanghai,
        // 1715270400 in epoch seconds, and day2 is 1715356800.
        calendar.clear();
        calendar.set(2024, Calendar.MAY, 10);
        day1 = (int) (calendar.getTimeInMillis() / 1000);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        day2 = (int) (calendar.getTimeInMillis() / 1000);
        JSONObject authority = new JSONObject();
        authority.put("token", "t1");
        CloudStorage.clear();
        // The pieces are added out of start order. The one from day2 - 60 to day2 - 1 still falls
        // on 2024-05-10, since that day ends at day2 - 1. So 2024-05-10 holds four pieces, with
        // prefixes 2, 1, 2 and 3, and 2024-05-11 holds one.
        CloudStorage.putDevice("cam1", "uuid-cam1", "running").secret("key1", authority)
                .piece(day2 + 60, day2 + 120, 4)
                .piece(day1 + 7200, day1 + 7260, 2).piece(day1 + 3600, day1 + 3660, 1)
                .piece(day1 + 9000, day1 + 9060, 2).piece(day2 - 60, day2 - 1, 3);
        CloudStorage.putDevice("cam2", "uuid-cam2", "running").secret("key2", authority);
        CloudStorage.putDevice("cam3", "uuid-cam3", "expire").secret("key3", authority)
                .piece(day1 + 60, day1 + 120, 7);
        CloudStorage.putDevice("cam4", "uuid-cam4", "none");
    }

    @After
    public void tearDown() {
        CloudCameraManager.getInstance().onDestroy();
        TimeZone.setDefault(zone);
    }

    @Test
    public void initCameraCloudKeepsSortedDaysKeyAndAuthority() {
        Answers answers = new Answers();
        CloudCameraManager manager = SyteNoCloudVideoPlayer.getInstance();
        manager.initCameraCloud(device("cam1"), answers);
        await(() -> answers.error != null || !answers.codes.isEmpty());

        // Success code first, then the day list sorted ascending. 2024-05-10 counts 4 because the
        // piece ending at day2 - 1 belongs to it.
        assertEquals(Integer.valueOf(ServedStatus.SERVES_DATA), answers.codes.get(0));
        List<CloudDayBean> days = manager.getDayBeanList();
        assertEquals(2, days.size());
        assertEquals("2024-05-10", days.get(0).getUploadDay());
        assertEquals(4, days.get(0).getCount());
        assertEquals("2024-05-11", manager.getLastCloudDay().getUploadDay());
        assertEquals("key1", manager.getEncryptKey());
        assertEquals("t1", JSONObject.parseObject(manager.getAuthorityJson()).getString("token"));
    }

    @Test
    public void initCameraCloudReportsServiceState() {
        // Each device is queried with fresh state: onDestroy between calls keeps one answer from
        // reaching the next device's callback.
        assertEquals(Integer.valueOf(ServedStatus.SERVES_NO_CLOUD_DATA), init("cam2").error);
        CloudCameraManager.getInstance().onDestroy();
        assertEquals(Integer.valueOf(ServedStatus.EXPIRED_SERVES_DATA), init("cam3").codes.get(0));
        CloudCameraManager.getInstance().onDestroy();
        assertEquals(Integer.valueOf(ServedStatus.NO_SERVES), init("cam4").error);
        CloudCameraManager.getInstance().onDestroy();
        assertEquals(Integer.valueOf(ServedStatus.ERROR_QUERY_CODE), init("unknown").error);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void queryCloudMediaCountGivesDaysThenKeyThenAuthority() {
        Answers answers = new Answers();
        CloudCameraManager.getInstance().queryCloudMediaCount("cam1", "Asia/Shanghai", answers);
        // A successful count query reports three results in order: the days, the key, then the
        // authority JSON.
        await(() -> answers.data.size() == 3);

        List<CloudDayBean> days = (List<CloudDayBean>) answers.data.get(0);
        assertEquals(Integer.valueOf(ServedStatus.QUERY_SUCCESS), answers.codes.get(0));
        assertEquals(2, days.size());
        assertEquals("2024-05-11", days.get(1).getUploadDay());
        assertEquals("key1", answers.data.get(1));
        assertEquals("t1", JSONObject.parseObject((String) answers.data.get(2)).getString("token"));

        // a device with no stored video: its empty day list, and nothing more
        Answers none = new Answers();
        CloudCameraManager.getInstance().queryCloudMediaCount("cam2", "Asia/Shanghai", none);
        await(() -> none.error != null || !none.data.isEmpty());
        assertEquals(null, none.error);
        // cam2 gets just its empty day list with QUERY_SUCCESS; neither an error nor a key
        // follows.
        assertEquals(List.of(List.of()), none.data);
        assertEquals(List.of(ServedStatus.QUERY_SUCCESS), none.codes);
    }

    @Test
    public void getTimeRangeGivesTheDaysPiecesPageByPage() {
        Answers first = new Answers();
        Answers second = new Answers();
        Answers none = new Answers();
        CloudCameraManager manager = CloudCameraManager.getInstance();
        // Three requests are issued before any wait, so their answers arrive independently.
        manager.getTimeRange(day("2024-05-10"), "cam1", 0, 3, first);
        manager.getTimeRange(day("2024-05-10"), "cam1", 3, 3, second);
        manager.getTimeRange(day("2024-05-12"), "cam1", 0, 3, none);
        await(() -> first.data.size() == 1 && second.data.size() == 1 && none.error != null);

        JSONArray page1 = (JSONArray) first.data.get(0);
        JSONArray page2 = (JSONArray) second.data.get(0);
        // Pieces come sorted by start. Page 0 of 3 holds day1 + 3600, + 7200 and + 9000; page at
        // offset 3 holds only day2 - 60. 2024-05-12 has no pieces, so that request reports
        // NO_TIME_RANG_DATA.
        assertEquals(3, page1.size());
        assertEquals(day1 + 3600, page1.getJSONObject(0).getIntValue("startTime"));
        assertEquals(1, page2.size());
        assertEquals(day2 - 60, page2.getJSONObject(0).getIntValue("startTime"));
        assertEquals(Integer.valueOf(ServedStatus.NO_TIME_RANG_DATA), none.error);
    }

    @Test
    public void getCloudTimeLineGivesThePieces() {
        Answers answers = new Answers();
        Answers none = new Answers();
        CloudCameraManager manager = CloudCameraManager.getInstance();
        // day1 + 3000 to day1 + 8000 covers the pieces at + 3600 (prefix 1) and + 7200 (prefix 2),
        // so two come back, the second with prefix 2.
        manager.getCloudTimeLine("cam1", String.valueOf(day1 + 3000), String.valueOf(day1 + 8000), answers);
        await(() -> answers.data.size() == 1);
        manager.getCloudTimeLine("cam2", String.valueOf(day1), String.valueOf(day2), none);
        await(() -> none.error != null);

        JSONArray pieces = (JSONArray) answers.data.get(0);
        assertEquals(Integer.valueOf(ServedStatus.QUERY_SUCCESS), answers.codes.get(0));
        assertEquals(2, pieces.size());
        assertEquals(2, pieces.getJSONObject(1).getIntValue("prefix"));
        assertEquals(Integer.valueOf(ServedStatus.NO_TIME_PIECE_DATA), none.error);
    }

    @Test
    public void playCloudDataAfterTimeLinePlaysFramesToTheListener() throws InterruptedException {
        List<String> events = new CopyOnWriteArrayList<>();
        AtomicInteger frames = new AtomicInteger();
        CloudCameraManager manager = CloudCameraManager.getInstance();
        manager.registorOnCloudCameraVideoListener((sid, y, u, v, width, height, timestamp, camera) -> {
            // Each frame's Y plane must hold exactly width * height bytes.
            assertEquals(width * height, y.remaining());
            frames.incrementAndGet();
        });
        init("cam1");
        // Before any timeline has been fetched, play reports only "start fail".
        manager.playCloudDataWithStartTime(day1 + 3600, day1 + 3601, false, callback("start", events), callback("end", events));
        await(() -> events.contains("start fail"));

        Answers timeLine = new Answers();
        manager.getCloudTimeLine("cam1", String.valueOf(day1), String.valueOf(day2), timeLine);
        await(() -> timeLine.data.size() == 1);
        // With the timeline fetched, the one-second range starts and then ends on its own: "start
        // ok", then "end ok".
        manager.playCloudDataWithStartTime(day1 + 3600, day1 + 3601, false, callback("start", events), callback("end", events));
        await(() -> events.contains("end ok"));
        assertEquals(List.of("start fail", "start ok", "end ok"), events);
        assertTrue(frames.get() > 0);

        // The full 60-second piece keeps sending frames. Pause and stop must each halt them, and
        // resume must restart them. The final events show no "end" after stop.
        manager.playCloudDataWithStartTime(day1 + 3600, day1 + 3660, false, callback("start", events), callback("end", events));
        int before = frames.get();
        await(() -> frames.get() > before);
        manager.pausePlayCloudVideo();
        assertStill(frames);
        manager.resumePlayCloudVideo();
        int paused = frames.get();
        await(() -> frames.get() > paused);
        manager.stopPlayCloudVideo();
        assertStill(frames);
        assertEquals(List.of("start fail", "start ok", "end ok", "start ok"), events);
    }

    /**
     * Turns each outcome into a "<name> ok" or "<name> fail" entry in events, in arrival order.
     */
    static OperationCallBack callback(String name, List<String> events) {
        return new OperationCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data, Object ctx) {
                events.add(name + " ok");
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
                events.add(name + " fail");
            }
        };
    }

    /** No frame arrives for a while, once one in flight has landed. */
    static void assertStill(AtomicInteger frames) throws InterruptedException {
        // The first sleep lets a frame already in flight land; the count must then hold steady for
        // the next 400 ms.
        Thread.sleep(200);
        int count = frames.get();
        Thread.sleep(400);
        assertEquals(count, frames.get());
    }
}
