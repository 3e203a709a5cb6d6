package com.syteno.camera.cloud.utils;

import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtils {

    /**
     * The zone's offset from GMT at this moment, as "GMT+hh:mm" or "GMT-hh:mm".
     */
    public static String getTimezoneGCMById(String id) {
        // Includes daylight saving in force now; e.g. -330 minutes gives GMT-05:30, and
        // Asia/Shanghai gives GMT+08:00.
        int minutes = TimeZone.getTimeZone(id).getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "GMT%c%02d:%02d", minutes < 0 ? '-' : '+', Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
