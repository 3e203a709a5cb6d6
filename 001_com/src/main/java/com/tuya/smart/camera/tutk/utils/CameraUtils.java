package com.tuya.smart.camera.tutk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraUtils {
    /**
     * A day, e.g. 20240307.
     */
    public static final String FORMAT_ONE = "yyyyMMdd";

    /**
     * The date in the pattern, in the default time zone.
     */
    public static String format(Date date, String pattern) {
        // A new formatter per call because SimpleDateFormat is not thread-safe; Locale.US keeps
        // ASCII digits.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
