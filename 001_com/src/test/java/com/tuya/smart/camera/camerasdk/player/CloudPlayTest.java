package com.tuya.smart.camera.camerasdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tuya.smart.camera.camerasdk.callback.OperationCallBack;
import com.tuya.smart.camera.tuyadeleagte.OnDelegateCameraListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Cloud play over the player, as CloudCamera drives it: the rules of the cloud natives. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlayTest {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final TuyaCameraPlayer player = new TuyaCameraPlayer();

    private OperationCallBack callback(String name) {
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

    @After
    public void tearDown() {
        player.destroyCamera();
    }

    @Test
    public void cloudPlayNeedsTagsAuthorityAndKey() throws Exception {
        player.registorTuyaCameraListener((OnDelegateCameraListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnDelegateCameraListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onReceiveFrameYUVData")) {
                        events.add("frame");
                    }
                    return null;
                }));
        player.createDevice("tuya_cloud", "", "", true);
        long start = 1700000000L;
        player.playCloudDataWithStartTime(start, start + 1, false, "{\"a\":1}", "key", callback("start"), callback("end"));
        assertEquals(List.of("start fail"), events);
        assertNotEquals(0, player.pausePlayCloudVideo());
        assertEquals(0, player.configCloudDataTags("{\"tags\":[1]}"));
        player.playCloudDataWithStartTime(start, start + 1, false, "{\"a\":1}", "", callback("start"), callback("end"));
        assertEquals(List.of("start fail", "start fail"), events);

        player.playCloudDataWithStartTime(start, start + 1, false, "{\"a\":1}", "key", callback("start"), callback("end"));
        assertEquals("start ok", events.get(2));
        assertEquals(0, player.pausePlayCloudVideo());
        assertEquals(0, player.resumePlayCloudVideo());
        for (int i = 0; i < 500 && !events.contains("end ok"); i++) {
            Thread.sleep(10);
        }
        assertTrue(events.contains("frame"));
        assertEquals("end ok", events.get(events.size() - 1));
        assertNotEquals(0, player.stopPlayCloudVideo());
        player.playCloudDataWithStartTime(start, start + 60, false, "{\"a\":1}", "key", callback("start"), callback("end"));
        assertEquals(0, player.stopPlayCloudVideo());
    }
}
