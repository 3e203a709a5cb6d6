/*
 * Exercises a camera device control instance against one device put into the SDK data cache. setUp
 * gives that device five dp schemas plus a raw dp, each with a starting value. Each test registers
 * Recorder callbacks per dp id, publishes or queries, and then compares what the callbacks
 * received with what the queries return. tearDown destroys the instance and clears the cache, so
 * every test starts from the same values.
 */
package com.syteno.camera.devicecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;
import com.syteno.camera.devicecontrol.bean.DpBasicFlip;
import com.syteno.camera.devicecontrol.bean.DpBasicNightvision;
import com.syteno.camera.devicecontrol.bean.DpDecibelSensitivity;
import com.syteno.camera.devicecontrol.bean.DpDecibelSwitch;
import com.syteno.camera.devicecontrol.bean.DpSDStatus;
import com.syteno.camera.devicecontrol.bean.OperatorMsgBean;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class CameraDeviceTest {
    private static final String DEV = "cam1";
    private ITuyaCameraDevice device;

    /** What reached one dp's callback: "ok ACTION SUB value" or "fail ACTION SUB code". */
    private static class Recorder implements ITuyaCameraDeviceControlCallback<Object> {
        /**
         * Calls are kept in arrival order; toString gives the bracketed, comma-separated form the
         * assertions compare against, so one call reads as "[ok BASIC_FLIP SET_STATUS true]".
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(String devId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION sub, Object data) {
            calls.add("ok " + action + " " + sub + " " + data);
        }

        @Override
        public void onFailure(String devId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION sub, String code, String msg) {
            // Code and message are left out, so a failure is matched on action and sub-action
            // alone.
            calls.add("fail " + action + " " + sub);
        }
    }

    @Before
    public void setUp() {
        DeviceBean bean = new DeviceBean();
        bean.setDevId(DEV);
        // Starting values are flip false, night vision "0", sensitivity 3, sound switch false and
        // SD status 1.
        schema(bean, DpBasicFlip.ID, "obj", "bool", "{\"type\":\"bool\"}", false);
        // The range allows only "0", "1" and "2", which is why publishing "7" is expected to fail.
        schema(bean, DpBasicNightvision.ID, "obj", "enum", "{\"range\":[\"0\",\"1\",\"2\"]}", "0");
        // Sensitivity spans 0 to 10 in steps of 1; the starting 3 is what a refused publish must
        // leave in place.
        schema(bean, DpDecibelSensitivity.ID, "obj", "value", "{\"min\":0,\"max\":10,\"step\":1}", 3);
        schema(bean, DpDecibelSwitch.ID, "obj", "bool", "{\"type\":\"bool\"}", false);
        schema(bean, DpSDStatus.ID, "obj", "value", "{\"min\":1,\"max\":5,\"step\":1}", 1);
        // A dp id with no named bean, schema type "raw" and hex text as its stored value;
        // rawDpIsReadBackDecoded reads it.
        schema(bean, "150", "raw", "raw", "{}", "48656c6c6f");
        TuyaHomeSdk.getDataInstance().putDeviceBean(bean);
        device = TuyaCameraDeviceControlSDK.getCameraDeviceInstance(DEV);
    }

    /**
     * Puts the schema and the starting value under the same id, so every dp with a schema also has
     * a value.
     */
    private static void schema(DeviceBean bean, String id, String type, String schemaType, String property, Object value) {
        bean.getSchemaMap().put(id, new SchemaBean(id, type, schemaType, property));
        bean.getDps().put(id, value);
    }

    @After
    public void tearDown() {
        // The instance is destroyed and the cache cleared after each test, and setUp then puts a
        // fresh bean holding the starting values.
        device.onDestroy();
        TuyaHomeSdk.getDataInstance().clear();
    }

    @Test
    public void publishedBoolAndEnumAreConfirmedOnTheirCallbacks() {
        Recorder flip = new Recorder();
        Recorder night = new Recorder();
        device.registorTuyaCameraDeviceControlCallback(DpBasicFlip.ID, flip);
        device.registorTuyaCameraDeviceControlCallback(DpBasicNightvision.ID, night);

        // Both publishes are expected to be confirmed at once, without waiting, and the queries
        // then return the published values rather than the starting ones.
        device.publishCameraDps(DpBasicFlip.ID, true);
        device.publishCameraDps(DpBasicNightvision.ID, "2");

        assertEquals("[ok BASIC_FLIP SET_STATUS true]", flip.calls.toString());
        assertEquals("[ok IR_NIGHT_VISION_MODE SET_STATUS 2]", night.calls.toString());
        assertTrue(device.queryBooleanCameraDps(DpBasicFlip.ID));
        assertEquals("2", device.queryStringCurrentCameraDps(DpBasicNightvision.ID));
    }

    @Test
    public void publishWithTheCallersOwnMsgBeanIsConfirmed() {
        Recorder flip = new Recorder();
        device.registorTuyaCameraDeviceControlCallback(DpBasicFlip.ID, flip);

        // The same publish, but with an explicit OperatorMsgBean stamped with the current time in
        // milliseconds.
        device.publishCameraDps(DpBasicFlip.ID, true, new OperatorMsgBean(System.currentTimeMillis()));

        assertEquals("[ok BASIC_FLIP SET_STATUS true]", flip.calls.toString());
    }

    @Test
    public void soundSwitchAndSensitivityAreToldApart() {
        Recorder soundSwitch = new Recorder();
        Recorder sensitivity = new Recorder();
        device.registorTuyaCameraDeviceControlCallback(DpDecibelSwitch.ID, soundSwitch);
        device.registorTuyaCameraDeviceControlCallback(DpDecibelSensitivity.ID, sensitivity);

        // Both dps report the action SOUND_SENSITIVITY; only the sub-action shows which one
        // answered, SWITCH for the on/off dp and SET_STATUS for the level.
        device.publishCameraDps(DpDecibelSwitch.ID, true);
        device.publishCameraDps(DpDecibelSensitivity.ID, 5);

        assertEquals("[ok SOUND_SENSITIVITY SWITCH true]", soundSwitch.calls.toString());
        assertEquals("[ok SOUND_SENSITIVITY SET_STATUS 5]", sensitivity.calls.toString());
    }

    @Test
    public void refusedPublishReachesOnFailureAndKeepsTheValue() {
        Recorder sensitivity = new Recorder();
        Recorder night = new Recorder();
        device.registorTuyaCameraDeviceControlCallback(DpDecibelSensitivity.ID, sensitivity);
        device.registorTuyaCameraDeviceControlCallback(DpBasicNightvision.ID, night);

        // "loud" is not a number for a value schema and "7" lies outside the enum range, so each
        // is expected to reach onFailure and not onSuccess.
        device.publishCameraDps(DpDecibelSensitivity.ID, "loud");
        device.publishCameraDps(DpBasicNightvision.ID, "7");

        assertEquals("[fail SOUND_SENSITIVITY SET_STATUS]", sensitivity.calls.toString());
        assertEquals("[fail IR_NIGHT_VISION_MODE SET_STATUS]", night.calls.toString());
        // The refused value did not replace the starting 3.
        assertEquals(3, device.queryIntegerCurrentCameraDps(DpDecibelSensitivity.ID));
    }

    @Test
    public void readOnlyDpIsAskedForInsteadOfPublished() {
        Recorder sd = new Recorder();
        device.registorTuyaCameraDeviceControlCallback(DpSDStatus.ID, sd);
        // Sets the stored SD status to 4 before the publish, so the answer can be told apart from
        // the published 1.
        TuyaHomeSdk.getDataInstance().getDeviceBean(DEV).getDps().put(DpSDStatus.ID, 4);

        device.publishCameraDps(DpSDStatus.ID, 1);

        // The callback reports SDCARD_STATUS with the stored 4, and the stored value stays 4, so
        // the publish of 1 is not applied.
        assertEquals("[ok SDCARD SDCARD_STATUS 4]", sd.calls.toString());
        assertEquals(4, TuyaHomeSdk.getDataInstance().getDeviceBean(DEV).getDps().get(DpSDStatus.ID));
    }

    @Test
    public void supportFollowsTheDeviceSchema() {
        assertTrue(device.isSupportCameraDps(DpBasicFlip.ID));
        // Neither "109" nor "999" has a schema in setUp; their queries give null, false and -1
        // rather than throwing.
        assertFalse(device.isSupportCameraDps("109"));
        assertFalse(device.isSupportCameraDps("999"));
        assertNull(device.queryObjectCameraDps("109"));
        assertFalse(device.queryBooleanCameraDps("999"));
        assertEquals(-1, device.queryIntegerCurrentCameraDps("109"));
    }

    @Test
    public void rawDpIsReadBackDecoded() {
        // The stored value is hex text, and the query is expected to return it decoded into a
        // string.
        assertEquals("Hello", device.queryObjectCameraDps("150"));
    }

    @Test
    public void noCallbackAfterUnregistering() {
        Recorder flip = new Recorder();
        device.registorTuyaCameraDeviceControlCallback(DpBasicFlip.ID, flip);
        // Unregistering stops the callbacks but not the publish itself, which the later query
        // still shows.
        device.unRegistorTuyaCameraDeviceControlCallback(DpBasicFlip.ID);

        device.publishCameraDps(DpBasicFlip.ID, true);

        assertTrue(flip.calls.isEmpty());
        assertTrue(device.queryBooleanCameraDps(DpBasicFlip.ID));
    }

    @Test
    public void wirelessWakePublishesTheKeyCrcOnTheDeviceTopic() {
        device.wirelessWake("secretKey", "abc");

        // Builds the expected payload on its own: the key's CRC-32, whose value fits in 32 bits,
        // split into four bytes with the high byte first. It is expected on the topic "m/w/" plus
        // the device id passed in.
        CRC32 crc = new CRC32();
        crc.update("secretKey".getBytes());
        long v = crc.getValue();
        byte[] expected = {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
        assertArrayEquals(expected, TuyaHomeSdk.getCameraInstance().getPublished().get("m/w/abc"));
    }
}
