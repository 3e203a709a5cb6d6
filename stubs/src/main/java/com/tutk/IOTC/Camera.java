package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.TextureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the TUTK link's Camera: the link and the camera at its end, in Java.
 * <ul>
 * <li>connect reports the session (connected for a non-empty uid and password, refused otherwise),
 * start a channel (0, or the playback channel after playback enter, with the session's
 * password); what the link reports goes to the registered IRegisterIOTCListeners, in order, from
 * one link thread.</li>
 * <li>sendIOCtrl is answered as a camera would, with the same code; the recordings are read from
 * the file named by the system property syteno.camera.recordings (one "start end" in epoch
 * seconds a line, days in the default time zone), a recording counting for each day it runs on,
 * cut to that day.
 * The day query's answer comes in pieces: count, index (from 1), then up to 32 bytes of the
 * answer. PTZ commands are kept in getPtzCommands().</li>
 * <li>startShow delivers frames of a generated picture (JPEG, codec id 1) at 10 a second to the
 * listeners and to the channel's TextureView until stopShow; a playback channel only while the
 * playback plays, until its end time, when the camera sends CUSTOM_CMD_PB_PLAY_FINISH.</li>
 * <li>setSnapshot has the channel's IHardSnapshot write the file (else writes the last frame),
 * then calls CameraListener.OnSnapshotComplete; recording writes the frames between start and
 * stop to its file (a motion JPEG stream).</li>
 * </ul>
 */
public class Camera {
    private static final String TAG = "IOTC.Camera";
    /** a session or channel up; also what retStartChannel reports for a started speaker */
    public static final int CONNECTION_STATE_CONNECTED = 2;
    /** the link was not set up with init */
    public static final int CONNECTION_STATE_NOT_INITIALIZED = -1;
    /** the camera refused: empty uid, account or password, or a wrong password */
    public static final int CONNECTION_STATE_REFUSED = -2;
    /** no session, or the channel is not offered by the camera */
    public static final int CONNECTION_STATE_NO_CHANNEL = -3;
    public static final int VIDEO_CODEC_JPEG = 1;
    public static final int FRAME_WIDTH = 320;
    public static final int FRAME_HEIGHT = 180;
    private static final int FRAME_INTERVAL_MS = 100;
    private static final int PLAYBACK_CHANNEL = 1;
    private static final int PIECE_DATA_SIZE = 32;
    private static final int AUDIO_CODEC_PCM16 = 1;
    private static final int AUDIO_SAMPLE_RATE = 8000;

    // the camera's custom IO control codes (the app's TUYAAVIOCTRLDEFs)
    private static final int CUSTOM_CMD_PB_ENTER = 0x8003;
    private static final int CUSTOM_CMD_PB_PAUSE = 0x8006;
    private static final int CUSTOM_CMD_PB_RESUME = 0x8007;
    private static final int CUSTOM_CMD_PB_MUTE = 0x8008;
    private static final int CUSTOM_CMD_PB_UN_MUTE = 0x8009;
    private static final int CUSTOM_CMD_SPEAKER_DENYED = 0x800A;
    private static final int CUSTOM_CMD_PB_PLAY_FINISH = 0x800B;
    private static final int CUSTOM_DEFINITION_QUERY = 0x800C;
    private static final int CUSTOM_DEFINITION_SET_REQ = 0x800D;
    private static final int CUSTOM_CMD_PB_QUERY_S = 0x8020;
    private static final int CUSTOM_CMD_PB_START_TS_S = 0x8021;
    private static final int CUSTOM_CMD_QUERY_BY_MONTH = 0x8022;

    private static volatile boolean sInitialized;
    private static final List<byte[]> PTZ_COMMANDS = new CopyOnWriteArrayList<>();

    protected final List<IRegisterIOTCListener> mIOTCListeners = new CopyOnWriteArrayList<>();
    private final ExecutorService mLink = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "IOTC link");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<Integer, Thread> mShows = new ConcurrentHashMap<>();
    private final Map<Integer, IHardSnapshot> mHardSnapshots = new ConcurrentHashMap<>();
    private final Map<Integer, TextureView> mTextureViews = new ConcurrentHashMap<>();
    private final Set<Integer> mStartedChannels = ConcurrentHashMap.newKeySet();
    private final Set<Integer> mListeningChannels = ConcurrentHashMap.newKeySet();
    private volatile CameraListener mCameraListener;
    private volatile String mPwd;
    private volatile boolean mSpeaking;
    private volatile byte[] mLastFrame;
    private OutputStream mRecording;
    private int mPlaybackChannel = -1;

    // the camera's own state
    private int mDefinition;
    private boolean mPlaying;
    private boolean mPlaybackPaused;
    private boolean mPlaybackMuted;
    private int mPlaybackCommandChannel;
    private long mPlaybackPositionMs;
    private long mPlaybackEndMs;

    /**
     * Sets the link up; sessions are refused before it.
     */
    public static synchronized int init(String privateKey, String tag) {
        sInitialized = true;
        return 0;
    }

    /**
     * The PTZ commands the camera got, oldest first, each the 6 bytes of SMsgAVIoctrlPtzCmd.
     */
    public static List<byte[]> getPtzCommands() {
        return Collections.unmodifiableList(PTZ_COMMANDS);
    }

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        if (!mIOTCListeners.contains(listener)) {
            mIOTCListeners.add(listener);
        }
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        mIOTCListeners.remove(listener);
    }

    public void registerHardSnapshot(IHardSnapshot snapshot, int avChannel) {
        mHardSnapshots.put(avChannel, snapshot);
    }

    public void unregisterHardSnapshot(int avChannel) {
        mHardSnapshots.remove(avChannel);
    }

    public void setTextureView(TextureView view, int surfaceVersion, int avChannel) {
        mTextureViews.put(avChannel, view);
    }

    public void SetCameraListener(CameraListener listener) {
        mCameraListener = listener;
    }

    public void connect(String uid, String pwd) {
        mLink.execute(() -> {
            int state;
            if (!sInitialized) {
                state = CONNECTION_STATE_NOT_INITIALIZED;
            } else if (uid == null || uid.isEmpty() || pwd == null || pwd.isEmpty()) {
                state = CONNECTION_STATE_REFUSED;
            } else {
                mPwd = pwd;
                state = CONNECTION_STATE_CONNECTED;
            }
            for (IRegisterIOTCListener listener : mIOTCListeners) {
                listener.receiveSessionInfo(this, state);
            }
        });
    }

    public void disconnect() {
        for (Integer channel : new ArrayList<>(mShows.keySet())) {
            stopShow(channel);
        }
        stopRecording();
        mLink.execute(() -> {
            synchronized (this) {
                mPwd = null;
                mStartedChannels.clear();
                mListeningChannels.clear();
                mSpeaking = false;
                mPlaybackChannel = -1;
                mPlaying = false;
            }
        });
    }

    public void start(int avChannel, String account, String pwd) {
        mLink.execute(() -> {
            int state;
            synchronized (this) {
                if (mPwd == null || (avChannel != 0 && avChannel != mPlaybackChannel)) {
                    state = CONNECTION_STATE_NO_CHANNEL;
                } else if (account == null || account.isEmpty() || !mPwd.equals(pwd)) {
                    state = CONNECTION_STATE_REFUSED;
                } else {
                    mStartedChannels.add(avChannel);
                    state = CONNECTION_STATE_CONNECTED;
                }
            }
            for (IRegisterIOTCListener listener : mIOTCListeners) {
                listener.receiveChannelInfo(this, avChannel, state);
            }
        });
    }

    /**
     * An IO control goes over a started channel; on any other it is dropped.
     */
    public void sendIOCtrl(int avChannel, int type, byte[] data) {
        final byte[] payload = data == null ? new byte[0] : data.clone();
        mLink.execute(() -> {
            if (!mStartedChannels.contains(avChannel)) {
                Log.w(TAG, "io control " + type + " dropped: channel " + avChannel + " not started");
                return;
            }
            answer(avChannel, type, payload);
        });
    }

    private void answer(int avChannel, int type, byte[] data) {
        switch (type) {
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND:
                PTZ_COMMANDS.add(data);
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ:
                report(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP, ints(avChannel, AUDIO_CODEC_PCM16, AUDIO_SAMPLE_RATE));
                break;
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_QVGA_REQ:
                report(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_QVGA_RESP, ints(avChannel, FRAME_WIDTH, FRAME_HEIGHT));
                break;
            case CUSTOM_DEFINITION_QUERY:
                report(avChannel, type, new byte[]{(byte) mDefinition});
                break;
            case CUSTOM_DEFINITION_SET_REQ:
                if (data.length > 0 && (data[0] == 0 || data[0] == 1)) {
                    mDefinition = data[0];
                }
                report(avChannel, type, new byte[]{(byte) mDefinition});
                break;
            case CUSTOM_CMD_QUERY_BY_MONTH:
                report(avChannel, type, monthAnswer(data));
                break;
            case CUSTOM_CMD_PB_QUERY_S: {
                byte[] dayAnswer = dayAnswer(data);
                int count = Math.max(1, (dayAnswer.length + PIECE_DATA_SIZE - 1) / PIECE_DATA_SIZE);
                for (int i = 0; i < count; i++) {
                    int from = i * PIECE_DATA_SIZE;
                    int size = Math.min(PIECE_DATA_SIZE, dayAnswer.length - from);
                    byte[] piece = new byte[8 + size];
                    System.arraycopy(ints(count, i + 1), 0, piece, 0, 8);
                    System.arraycopy(dayAnswer, from, piece, 8, size);
                    report(avChannel, type, piece);
                }
                break;
            }
            case CUSTOM_CMD_PB_ENTER:
                synchronized (this) {
                    mPlaybackChannel = PLAYBACK_CHANNEL;
                }
                report(avChannel, type, ints(PLAYBACK_CHANNEL));
                break;
            case CUSTOM_CMD_PB_START_TS_S:
                report(avChannel, type, ints(startPlayback(avChannel, data)));
                break;
            case CUSTOM_CMD_PB_PAUSE:
            case CUSTOM_CMD_PB_RESUME: {
                boolean pause = type == CUSTOM_CMD_PB_PAUSE;
                int result = -1;
                synchronized (this) {
                    if (mPlaying && mPlaybackPaused != pause) {
                        mPlaybackPaused = pause;
                        result = 0;
                    }
                }
                report(avChannel, type, ints(result));
                break;
            }
            case CUSTOM_CMD_PB_MUTE:
            case CUSTOM_CMD_PB_UN_MUTE: {
                int result = -1;
                synchronized (this) {
                    if (mPlaying) {
                        mPlaybackMuted = type == CUSTOM_CMD_PB_MUTE;
                        result = 0;
                    }
                }
                report(avChannel, type, ints(result));
                break;
            }
            default:
                Log.w(TAG, "io control " + type + " not known to this camera");
                break;
        }
    }

    /**
     * 12 bytes: play time, start time, end time. Plays from the play time to the end time (or the
     * recording's end) if a recording holds the play time and playback was entered; 0 when it
     * plays, -1 when no recording holds the time, -2 before playback enter.
     */
    private synchronized int startPlayback(int avChannel, byte[] data) {
        if (data.length < 12) {
            return -1;
        }
        if (mPlaybackChannel < 0) {
            return -2;
        }
        long play = Packet.byteArrayToInt_Little(data, 0) & 0xffffffffL;
        long end = Packet.byteArrayToInt_Little(data, 8) & 0xffffffffL;
        for (long[] recording : readRecordings()) {
            if (recording[0] <= play && play < recording[1]) {
                mPlaying = true;
                mPlaybackPaused = false;
                mPlaybackCommandChannel = avChannel;
                mPlaybackPositionMs = play * 1000;
                mPlaybackEndMs = Math.min(end > play ? end : recording[1], recording[1]) * 1000;
                return 0;
            }
        }
        return -1;
    }

    private byte[] monthAnswer(byte[] data) {
        YearMonth month = YearMonth.of(Packet.byteArrayToShort_Little(data, 0), Packet.byteArrayToShort_Little(data, 2));
        int mask = 0;
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            if (!recordingsOf(month.atDay(day)).isEmpty()) {
                mask |= 1 << day;
            }
        }
        byte[] answer = new byte[8];
        System.arraycopy(data, 0, answer, 0, 4);
        System.arraycopy(ints(mask), 0, answer, 4, 4);
        return answer;
    }

    /**
     * The recordings of the day (year, month, day): a count, then start and end of each, cut to
     * the day, little-endian ints. A date without a day (3 bytes) has none.
     */
    private byte[] dayAnswer(byte[] data) {
        List<long[]> pieces = data.length < 4 ? new ArrayList<>()
                : recordingsOf(LocalDate.of(Packet.byteArrayToShort_Little(data, 0), data[2], data[3]));
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(ints(pieces.size()), 0, 4);
        for (long[] piece : pieces) {
            answer.write(ints((int) piece[0], (int) piece[1]), 0, 8);
        }
        return answer.toByteArray();
    }

    /**
     * The recordings that run on the day (default time zone), cut to it.
     */
    private static List<long[]> recordingsOf(LocalDate day) {
        long from = day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        long to = day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        List<long[]> pieces = new ArrayList<>();
        for (long[] recording : readRecordings()) {
            if (recording[0] < to && recording[1] > from) {
                pieces.add(new long[]{Math.max(recording[0], from), Math.min(recording[1], to)});
            }
        }
        return pieces;
    }

    /**
     * The recordings file's lines as {start, end}, sorted by start; none without the file.
     */
    private static List<long[]> readRecordings() {
        List<long[]> recordings = new ArrayList<>();
        String path = System.getProperty("syteno.camera.recordings");
        if (path == null) {
            return recordings;
        }
        try {
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\s+");
                recordings.add(new long[]{Long.parseLong(fields[0]), Long.parseLong(fields[1])});
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "recordings not read: " + e);
        }
        recordings.sort((a, b) -> Long.compare(a[0], b[0]));
        return recordings;
    }

    private void report(int avChannel, int type, byte[] data) {
        for (IRegisterIOTCListener listener : mIOTCListeners) {
            listener.receiveIOCtrlData(this, avChannel, type, data);
        }
    }

    private static byte[] ints(int... values) {
        byte[] bytes = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(Packet.intToByteArray_Little(values[i]), 0, bytes, i * 4, 4);
        }
        return bytes;
    }

    /**
     * Frames of a started channel until stopShow; a second start of a shown channel is ignored.
     */
    public void startShow(int avChannel, boolean avNoClearBuf, boolean runSoftwareDecode, boolean dropFrame) {
        if (!mStartedChannels.contains(avChannel) || mShows.containsKey(avChannel)) {
            return;
        }
        Thread show = new Thread(() -> show(avChannel), "IOTC show " + avChannel);
        show.setDaemon(true);
        mShows.put(avChannel, show);
        show.start();
    }

    public void stopShow(int avChannel) {
        Thread show = mShows.remove(avChannel);
        if (show != null) {
            show.interrupt();
        }
    }

    private void show(int avChannel) {
        Bitmap picture = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[FRAME_WIDTH * FRAME_HEIGHT];
        int frameNo = 0;
        while (mShows.get(avChannel) == Thread.currentThread()) {
            long shownMs = frameTime(avChannel);
            if (shownMs >= 0) {
                deliver(avChannel, frameNo++, draw(picture, pixels, shownMs), picture);
            }
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
        picture.recycle();
    }

    /**
     * The time the next frame shows, in ms: now on a live channel; on the playback channel the
     * playback's position, or -1 while it doesn't play. Reaching the end stops the playback and
     * sends CUSTOM_CMD_PB_PLAY_FINISH.
     */
    private synchronized long frameTime(int avChannel) {
        if (avChannel != mPlaybackChannel) {
            return System.currentTimeMillis();
        }
        if (!mPlaying || mPlaybackPaused) {
            return -1;
        }
        if (mPlaybackPositionMs >= mPlaybackEndMs) {
            mPlaying = false;
            int channel = mPlaybackCommandChannel;
            mLink.execute(() -> report(channel, CUSTOM_CMD_PB_PLAY_FINISH, new byte[0]));
            return -1;
        }
        long position = mPlaybackPositionMs;
        mPlaybackPositionMs += FRAME_INTERVAL_MS;
        return position;
    }

    /**
     * Colour bands that move with the shown time, and a bar at the second within the minute.
     */
    private static byte[] draw(Bitmap picture, int[] pixels, long shownMs) {
        int shift = (int) (shownMs / FRAME_INTERVAL_MS);
        int bar = (int) (shownMs / 1000 % 60) * FRAME_WIDTH / 60;
        for (int y = 0; y < FRAME_HEIGHT; y++) {
            for (int x = 0; x < FRAME_WIDTH; x++) {
                pixels[y * FRAME_WIDTH + x] = Math.abs(x - bar) < 3 ? 0xffffffff
                        : 0xff000000 | ((x + shift) & 0xff) << 16 | ((y * 2 + shift) & 0xff) << 8 | 0x80;
            }
        }
        picture.setPixels(pixels, 0, FRAME_WIDTH, 0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        return jpeg.toByteArray();
    }

    private void deliver(int avChannel, int frameNo, byte[] jpeg, Bitmap picture) {
        mLastFrame = jpeg;
        TextureView view = mTextureViews.get(avChannel);
        if (view != null && view.isAvailable()) {
            Canvas canvas = view.lockCanvas();
            if (canvas != null) {
                canvas.drawBitmap(picture, null, new android.graphics.Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                view.unlockCanvasAndPost(canvas);
            }
        }
        synchronized (this) {
            if (mRecording != null) {
                try {
                    mRecording.write(jpeg);
                } catch (IOException e) {
                    Log.w(TAG, "recording: " + e);
                }
            }
        }
        byte[] info = ints(FRAME_WIDTH, FRAME_HEIGHT, frameNo * FRAME_INTERVAL_MS);
        for (IRegisterIOTCListener listener : mIOTCListeners) {
            listener.receiveFrameData(this, avChannel, VIDEO_CODEC_JPEG, FRAME_WIDTH, FRAME_HEIGHT, true);
            listener.receiveFrameData(this, avChannel, frameNo, jpeg.length, true);
            listener.receiveFrameDataForMediaCodec(this, avChannel, jpeg, jpeg.length, frameNo, info, true, VIDEO_CODEC_JPEG);
        }
    }

    public void setSnapshot(Context context, int avChannel, String path) {
        mLink.execute(() -> {
            IHardSnapshot snapshot = mHardSnapshots.get(avChannel);
            boolean written;
            if (snapshot != null) {
                written = snapshot.hardSnapshot(path, 0, FRAME_WIDTH, FRAME_HEIGHT);
            } else {
                written = writeFile(new File(path), mLastFrame);
            }
            CameraListener listener = mCameraListener;
            if (written && listener != null) {
                listener.OnSnapshotComplete();
            }
        });
    }

    private static boolean writeFile(File file, byte[] data) {
        if (data == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "not written: " + file + ": " + e);
            return false;
        }
    }

    /**
     * The frames shown from now to stopRecording go to path; false when already recording or the
     * file can't be made. The camera's audio isn't kept.
     */
    public synchronized boolean startRecording(String path, boolean withAudio) {
        if (mRecording != null) {
            return false;
        }
        try {
            mRecording = new FileOutputStream(path);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "recording not started: " + e);
            return false;
        }
    }

    public boolean startRecordingWithoutAudio(String path, boolean withAudio) {
        return startRecording(path, false);
    }

    /**
     * Writes the last frame as the recording's thumbnail: path.jpg, or thumbnail.jpg in path when
     * it is a folder.
     */
    public void setThumbnailPath(String path, Context context) {
        File file = new File(path);
        writeFile(file.isDirectory() ? new File(file, "thumbnail.jpg") : new File(path + ".jpg"), mLastFrame);
    }

    public synchronized boolean stopRecording() {
        if (mRecording == null) {
            return false;
        }
        try {
            mRecording.close();
        } catch (IOException e) {
            Log.w(TAG, "recording: " + e);
        }
        mRecording = null;
        return true;
    }

    /**
     * The speaker takes a free channel besides the live one, so it starts (retStartChannel with
     * CONNECTION_STATE_CONNECTED) once a second channel runs; else the camera denies it with
     * CUSTOM_CMD_SPEAKER_DENYED carrying CONNECTION_STATE_NO_CHANNEL.
     */
    public void startSpeaking(int avChannel) {
        mLink.execute(() -> {
            if (mPwd != null && mStartedChannels.size() >= 2) {
                mSpeaking = true;
                for (IRegisterIOTCListener listener : mIOTCListeners) {
                    listener.retStartChannel(this, avChannel, CONNECTION_STATE_CONNECTED);
                }
            } else {
                report(avChannel, CUSTOM_CMD_SPEAKER_DENYED, ints(CONNECTION_STATE_NO_CHANNEL));
            }
        });
    }

    public void stopSpeaking(int avChannel) {
        mSpeaking = false;
    }

    public void startListening(int avChannel, boolean isRecording) {
        mListeningChannels.add(avChannel);
    }

    public void stopListening(int avChannel) {
        mListeningChannels.remove(avChannel);
    }
}
