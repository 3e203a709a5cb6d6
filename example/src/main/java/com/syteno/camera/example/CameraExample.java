package com.syteno.camera.example;

import com.syteno.camera.devicecontrol.ITuyaCameraDevice;
import com.syteno.camera.devicecontrol.TuyaCameraDeviceControlSDK;
import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;
import com.syteno.camera.devicecontrol.bean.DpBasicFlip;
import com.syteno.camera.devicecontrol.bean.DpBasicNightvision;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What an app does with the library, run under Robolectric as the Android host: it gives the
 * stand-ins a settings device, a cloud with stored video and a camera with recordings, then calls
 * the library and prints what each call returned.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraExample {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(CameraExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        settings();
    }

    /** A settings device: publish two data points, read them back, wake it. */
    private void settings() {
        DeviceBean bean = new DeviceBean();
        bean.setDevId("settings1");
        bean.getSchemaMap().put(DpBasicFlip.ID, new SchemaBean(DpBasicFlip.ID, "obj", "bool", "{}"));
        bean.getSchemaMap().put(DpBasicNightvision.ID,
                new SchemaBean(DpBasicNightvision.ID, "obj", "enum", "{\"range\":[\"0\",\"1\",\"2\"]}"));
        bean.getDps().put(DpBasicFlip.ID, false);
        bean.getDps().put(DpBasicNightvision.ID, "0");
        TuyaHomeSdk.getDataInstance().putDeviceBean(bean);

        ITuyaCameraDevice device = TuyaCameraDeviceControlSDK.getCameraDeviceInstance("settings1");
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
        device.wirelessWake("localKey1", "settings1");
        byte[] wake = TuyaHomeSdk.getCameraInstance().getPublished().get("m/w/settings1");
        System.out.printf("settings: wake on m/w/settings1 sent %02x%02x%02x%02x%n", wake[0], wake[1], wake[2], wake[3]);
        device.onDestroy();
    }
}
