package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the device cloud's storage of camera video: the requests that ask it for a device's
 * service, days, key, authority, time range, time line and data tags. A run gives it its devices
 * with putDevice; each request is answered from that data on a thread of its own, as over a
 * network, with the answer as JSON text, or with an error code: "100006" for an unknown device or
 * request, "100001" for storage queries of a device without service.
 */
public class CloudStorage {
    public static final String ERROR_QUERY = "100006";
    public static final String ERROR_NO_SERVICE = "100001";
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "cloud-storage");
        thread.setDaemon(true);
        return thread;
    });

    public interface Callback {
        void onSuccess(String result);

        void onFailure(String errorCode, String errorMsg);
    }

    /** One device's cloud storage; servedStatus is none, create, running, expire or release. */
    public static class Device {
        final String devId;
        final String uuid;
        final String servedStatus;
        String encryptKey;
        JSONObject authority = new JSONObject();
        final List<int[]> pieces = new ArrayList<>();

        Device(String devId, String uuid, String servedStatus) {
            this.devId = devId;
            this.uuid = uuid;
            this.servedStatus = servedStatus;
        }

        public Device secret(String encryptKey, JSONObject authority) {
            this.encryptKey = encryptKey;
            this.authority = authority;
            return this;
        }

        /** A piece of stored video, start and end in epoch seconds, in the data file prefix. */
        public Device piece(int start, int end, int prefix) {
            pieces.add(new int[]{start, end, prefix});
            return this;
        }
    }

    private static class Refused extends RuntimeException {
        Refused(String code) {
            super(code);
        }
    }

    public static Device putDevice(String devId, String uuid, String servedStatus) {
        Device device = new Device(devId, uuid, servedStatus);
        DEVICES.put(devId, device);
        return device;
    }

    public static void clear() {
        DEVICES.clear();
    }

    public static void request(final String api, final Map<String, Object> params, final Callback callback) {
        NETWORK.execute(() -> {
            Object result;
            try {
                result = answer(api, params);
            } catch (RuntimeException e) {
                String code = e instanceof Refused ? e.getMessage() : ERROR_QUERY;
                callback.onFailure(code, api + " refused: " + code);
                return;
            }
            callback.onSuccess(result instanceof String ? (String) result : JSON.toJSONString(result));
        });
    }

    private static Object answer(String api, Map<String, Object> params) {
        Device device = null;
        if ("cloud.served".equals(api)) {
            for (Device d : DEVICES.values()) {
                if (d.uuid != null && d.uuid.equals(params.get("uuid"))) {
                    device = d;
                }
            }
        } else {
            device = DEVICES.get(String.valueOf(params.get("devId")));
        }
        if (device == null) {
            throw new Refused(ERROR_QUERY);
        }
        if ("cloud.served".equals(api)) {
            JSONObject served = new JSONObject();
            if (!"none".equals(device.servedStatus)) {
                served.put("servedStatus", device.servedStatus);
            }
            return served;
        }
        if ("none".equals(device.servedStatus)) {
            throw new Refused(ERROR_NO_SERVICE);
        }
        switch (api) {
            case "cloud.days":
                return days(device, TimeZone.getTimeZone(String.valueOf(params.get("timeZone"))));
            case "cloud.secret":
                JSONObject secret = new JSONObject();
                secret.put("encryptKey", device.encryptKey);
                return secret;
            case "cloud.authority":
                return device.authority;
            case "cloud.timeRange":
                JSONArray inRange = within(device, seconds(params.get("startTime")), seconds(params.get("endTime")));
                int offset = Math.min(inRange.size(), ((Number) params.get("offset")).intValue());
                int end = Math.min(inRange.size(), offset + ((Number) params.get("pageSize")).intValue());
                JSONObject range = new JSONObject();
                range.put("totalCount", inRange.size());
                range.put("datas", new JSONArray(inRange.subList(offset, end)));
                return range;
            case "cloud.timeLine":
                return within(device, seconds(params.get("startTime")), seconds(params.get("endTime")));
            case "cloud.tags":
                JSONArray tags = new JSONArray();
                for (Object prefix : JSON.parseArray(String.valueOf(params.get("prefixs")))) {
                    JSONObject tag = tag(device, ((Number) prefix).intValue());
                    if (tag == null) {
                        throw new Refused(ERROR_QUERY);
                    }
                    if (!tags.contains(tag)) {
                        tags.add(tag);
                    }
                }
                return tags.toJSONString();
            default:
                throw new Refused(ERROR_QUERY);
        }
    }

    private static long seconds(Object value) {
        return Long.parseLong(String.valueOf(value));
    }

    /** The days with stored video in that zone, each with its count of pieces, ascending. */
    private static JSONArray days(Device device, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(zone);
        TreeMap<String, Integer> counts = new TreeMap<>();
        for (int[] piece : device.pieces) {
            counts.merge(format.format(new Date(piece[0] * 1000L)), 1, Integer::sum);
        }
        JSONArray days = new JSONArray();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            JSONObject day = new JSONObject();
            day.put("uploadDay", entry.getKey());
            day.put("count", entry.getValue());
            days.add(day);
        }
        return days;
    }

    /** The pieces that overlap start..end, in time order. */
    private static JSONArray within(Device device, long start, long end) {
        List<int[]> found = new ArrayList<>();
        for (int[] piece : device.pieces) {
            if (piece[1] >= start && piece[0] <= end) {
                found.add(piece);
            }
        }
        found.sort((a, b) -> Integer.compare(a[0], b[0]));
        JSONArray pieces = new JSONArray();
        for (int[] piece : found) {
            JSONObject json = new JSONObject();
            json.put("startTime", piece[0]);
            json.put("endTime", piece[1]);
            json.put("prefix", piece[2]);
            pieces.add(json);
        }
        return pieces;
    }

    /** Where the player finds the data of one prefix: its file and the time it covers. */
    private static JSONObject tag(Device device, int prefix) {
        JSONObject tag = null;
        for (int[] piece : device.pieces) {
            if (piece[2] != prefix) {
                continue;
            }
            if (tag == null) {
                tag = new JSONObject(true);
                tag.put("prefix", prefix);
                tag.put("path", device.devId + "/" + prefix + ".media");
                tag.put("startTime", piece[0]);
                tag.put("endTime", piece[1]);
            }
            tag.put("startTime", Math.min(tag.getIntValue("startTime"), piece[0]));
            tag.put("endTime", Math.max(tag.getIntValue("endTime"), piece[1]));
        }
        return tag;
    }
}
