package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.camera.api.ITuyaHomeCamera;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device cloud SDK and the devices behind it. A run gives it its devices with
 * getDataInstance().putDeviceBean; a device stores what is published to it when every dp is
 * known and of its schema type, and reports it to its listener, as a device and its cloud would.
 * Wireless wake messages are kept by topic in getCameraInstance().getPublished().
 */
public class TuyaHomeSdk {
    private static final DataInstance DATA = new DataInstance();
    private static final HomeCamera CAMERA = new HomeCamera();

    public static ITuyaDevice newDeviceInstance(String devId) {
        return new Device(devId);
    }

    public static DataInstance getDataInstance() {
        return DATA;
    }

    public static HomeCamera getCameraInstance() {
        return CAMERA;
    }

    public static class DataInstance {
        private final Map<String, DeviceBean> devices = new HashMap<>();

        public DeviceBean getDeviceBean(String devId) {
            return devices.get(devId);
        }

        public void putDeviceBean(DeviceBean bean) {
            devices.put(bean.getDevId(), bean);
        }

        public void clear() {
            devices.clear();
        }
    }

    public static class HomeCamera implements ITuyaHomeCamera {
        private final Map<String, byte[]> published = new HashMap<>();

        /**
         * Sends nothing: this stub keeps a copy of the last data for each topic, whereas the real
         * SDK publishes the wake message to the device through the cloud.
         */
        @Override
        public void publishWirelessWake(String topic, byte[] data) {
            published.put(topic, data.clone());
        }

        public Map<String, byte[]> getPublished() {
            return published;
        }
    }

    /**
     * Only onDpUpdate is ever called on the registered listener in this stub, whereas the real SDK
     * also calls the other IDevListener methods for removal, online status, network status and
     * info changes.
     */
    private static class Device implements ITuyaDevice {
        private final String devId;
        private IDevListener listener;

        Device(String devId) {
            this.devId = devId;
        }

        @Override
        public void registerDevListener(IDevListener listener) {
            this.listener = listener;
        }

        @Override
        public void unRegisterDevListener() {
            listener = null;
        }

        /**
         * This stub checks the dps against the local schema, then calls the callback and the
         * listener before returning, whereas the real SDK sends the dps to the device and its
         * result and onDpUpdate come back later over the network.
         */
        @Override
        public void publishDps(String dps, IResultCallback callback) {
            DeviceBean bean = DATA.getDeviceBean(devId);
            if (bean == null) {
                callback.onError("1", "device not found");
                return;
            }
            JSONObject values;
            try {
                values = dps == null ? null : JSON.parseObject(dps);
            } catch (RuntimeException e) {
                values = null;
            }
            if (values == null || values.isEmpty()) {
                callback.onError("2", "no dps: " + dps);
                return;
            }
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                SchemaBean schema = bean.getSchemaMap().get(entry.getKey());
                if (schema == null || !fits(schema, entry.getValue())) {
                    callback.onError("3", "dp " + entry.getKey() + " refused " + entry.getValue());
                    return;
                }
            }
            bean.getDps().putAll(values);
            callback.onSuccess();
            report(values);
        }

        /**
         * This stub answers at once from the stored dps, whereas the real SDK asks the device and
         * its reply reaches onDpUpdate later.
         */
        @Override
        public void getDp(String dpId, IResultCallback callback) {
            DeviceBean bean = DATA.getDeviceBean(devId);
            if (bean == null || !bean.getDps().containsKey(dpId)) {
                callback.onError("3", "dp " + dpId + " not found");
                return;
            }
            callback.onSuccess();
            JSONObject values = new JSONObject();
            values.put(dpId, bean.getDps().get(dpId));
            report(values);
        }

        @Override
        public void onDestroy() {
            listener = null;
        }

        private void report(JSONObject values) {
            if (listener != null) {
                listener.onDpUpdate(devId, values.toJSONString());
            }
        }

        private static boolean fits(SchemaBean schema, Object value) {
            if ("raw".equals(schema.getType())) {
                return value instanceof String;
            }
            switch (schema.getSchemaType()) {
                case "bool":
                    return value instanceof Boolean;
                case "value":
                    return value instanceof Integer;
                case "enum":
                    return value instanceof String
                            && JSON.parseObject(schema.getProperty()).getJSONArray("range").contains(value);
                case "string":
                    return value instanceof String;
                default:
                    return false;
            }
        }
    }
}
