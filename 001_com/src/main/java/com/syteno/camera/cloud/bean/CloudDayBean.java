package com.syteno.camera.cloud.bean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One day with stored video, as the day list gives it: the day ("yyyy-MM-dd", in the default time
 * zone) and how many pieces it holds. Days sort ascending.
 */
public class CloudDayBean implements Comparable<CloudDayBean> {
    private String uploadDay;
    private int count;

    public String getUploadDay() {
        return uploadDay;
    }

    public void setUploadDay(String uploadDay) {
        this.uploadDay = uploadDay;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The first second of the day, in epoch seconds.
     */
    public long getCurrentStartDayTime() {
        try {
            // Parses in the default time zone, so one day string gives different seconds in other
            // zones; e.g. 2024-05-10 in Asia/Shanghai gives 1715270400.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(uploadDay).getTime() / 1000;
        } catch (ParseException e) {
            throw new IllegalStateException("bad day " + uploadDay, e);
        }
    }

    /**
     * The last second of the day, in epoch seconds; a day of 23 or 25 hours keeps its length.
     */
    public long getCurrentDayEndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCurrentStartDayTime() * 1000);
        // Example: 2024-05-10 in Asia/Shanghai ends at 1715356799, one second before the next
        // day's start.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() / 1000 - 1;
    }

    @Override
    public int compareTo(CloudDayBean other) {
        // Plain string order is day order because the zero-padded yyyy-MM-dd fields run from
        // largest to smallest.
        return uploadDay.compareTo(other.uploadDay);
    }
}
