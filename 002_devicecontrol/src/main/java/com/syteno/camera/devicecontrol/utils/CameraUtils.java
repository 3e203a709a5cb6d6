/*
 * Parses a JSON object string into a Map of its keys to values using fastjson.
 */
package com.syteno.camera.devicecontrol.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class CameraUtils {
    public static Map<String, Object> toMap(String jsonString) {
        return JSONObject.parseObject(jsonString, Map.class);
    }
}
