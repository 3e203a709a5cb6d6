package com.syteno.camera.standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Java side of the stand-in for the native camera library TYCameraSDK (stubs/src/main/c/TYCameraSDK):
 * the camera's recordings, read from the file that the system property syteno.camera.recordings
 * names (one recording a line, "start end" in epoch seconds; blank lines and # comments ignored),
 * with days in the JVM's default time zone. No property means no recordings.
 */
public class NativeCamera {

    public static final String RECORDINGS = "syteno.camera.recordings";

    /** Bytes of microphone PCM that the camera of did has taken while talking. */
    public static native long talkBytes(String did);

    private static List<long[]> recordings() throws IOException {
        List<long[]> list = new ArrayList<>();
        String file = System.getProperty(RECORDINGS);
        if (file == null) {
            return list;
        }
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            list.add(new long[]{Long.parseLong(parts[0]), Long.parseLong(parts[1])});
        }
        list.sort((a, b) -> Long.compare(a[0], b[0]));
        return list;
    }

    private static long startOf(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The days of month "yyyyMM" with recordings: {"count":2,"dataDays":["05","12"]}. */
    static String recordingDays(String month) throws IOException {
        YearMonth ym = YearMonth.parse(month, DateTimeFormatter.ofPattern("yyyyMM"));
        TreeSet<Integer> days = new TreeSet<>();
        for (long[] r : recordings()) {
            for (int d = 1; d <= ym.lengthOfMonth(); d++) {
                LocalDate day = ym.atDay(d);
                if (r[0] < startOf(day.plusDays(1)) && r[1] > startOf(day)) {
                    days.add(d);
                }
            }
        }
        StringBuilder json = new StringBuilder("{\"count\":" + days.size() + ",\"dataDays\":[");
        for (int d : days) {
            json.append(d == days.first() ? "" : ",").append(String.format("\"%02d\"", d));
        }
        return json.append("]}").toString();
    }

    /**
     * The recordings of day "yyyyMMdd", cut to the day:
     * {"count":1,"items":[{"startTime":..,"endTime":..,"playTime":..}]}.
     */
    static String recordingsOfDay(String date) throws IOException {
        LocalDate day = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
        long from = startOf(day);
        long to = startOf(day.plusDays(1));
        StringBuilder items = new StringBuilder();
        int count = 0;
        for (long[] r : recordings()) {
            if (r[0] < to && r[1] > from) {
                long start = Math.max(r[0], from);
                items.append(count++ == 0 ? "" : ",").append("{\"startTime\":").append(start)
                        .append(",\"endTime\":").append(Math.min(r[1], to))
                        .append(",\"playTime\":").append(start).append('}');
            }
        }
        return "{\"count\":" + count + ",\"items\":[" + items + "]}";
    }

    /** Whether start..end (epoch seconds) lies in one recording. */
    static boolean isRecorded(long start, long end) throws IOException {
        for (long[] r : recordings()) {
            if (r[0] <= start && end <= r[1]) {
                return true;
            }
        }
        return false;
    }
}
