/*
 * Declares the native camera API as static methods and forwards session status, decoded frames and
 * speaker echo data from static callback methods to registered listeners. The two setters store
 * listeners through weak references. Each callback fetches its listener once and silently drops
 * the event when none is set or it has been collected, and clearCameraListener drops both. The
 * class also keeps error, session status and clarity codes. Two helpers write an NV21 frame as a
 * JPEG and append raw bytes to a PCM file on external storage.
 */
package com.tuya.smart.camera.camerasdk;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.support.annotation.Keep;

import com.tuya.smart.camera.camerasdk.bean.TuyaAudioFrameInfo;
import com.tuya.smart.camera.camerasdk.bean.TuyaVideoFrameInfo;
import com.tuya.smart.camera.camerasdk.callback.OperationCallBack;
import com.tuya.smart.camera.camerasdk.monitor.IRegistorIOTCListener;
import com.tuya.smart.camera.camerasdk.monitor.IRegistorTalkListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * 摄像机SDK接口
 */
@Keep
public class TuyaCameraSDK {

    private static final String TAG = "TuyaCameraSDK";
    /**
     * Held weakly, so registering a listener does not keep it alive; once it is collected,
     * callbacks find null and drop their events.
     */
    private static WeakReference<IRegistorIOTCListener> mIRegistorListener;
    private static WeakReference<IRegistorTalkListener> mIRegistorTalkListener;

    /**
     * Replaces any earlier listener; passing null makes later callbacks drop their events.
     */
    public static void setmIRegistorListener(IRegistorIOTCListener iRegistorListener) {

        TuyaCameraSDK.mIRegistorListener = new WeakReference<>(iRegistorListener);

    }

    public static void setmIRegistorTalkListener(IRegistorTalkListener iRegistorTalkListener) {

        TuyaCameraSDK.mIRegistorTalkListener = new WeakReference<>(iRegistorTalkListener);

    }

    /** 错误码定义 */
    public int kTuyaErrCode_NoErr = 0;                       // 无错误
    /**
     * These error codes and the session status codes below are instance fields, so reading them
     * needs an object of this class; only the clarity values are static.
     */
    public int kTuyaErrCode_TimeOut = -1;                    // 请求超时
    public int kTuyaErrCode_InvalidCommand = -2;             // 无效的命令
    public int kTuyaErrCode_SessionInvalid = -3;             // 无效的session实例
    public int kTuyaErrCode_ParamsInvalid = -4;              // 无效的入参
    public int kTuyaErrCode_ConnectionCancelled = -5;        // 连接被取消
    public int kTuyaErrCode_DeviceNotOnline = -6;            // 设备不在线
    public int kTuyaErrCode_DataInvalid = -7;                // 数据不合法
    public int kTuyaErrCode_NotConnected = -8;               // session未连接
    public int kTuyaErrCode_CloudVideoInterrupted = -9;      // 云视频操作时被打断
    public int kTuyaErrCode_SdkNotInitialized = -10;         // sdk未初始化
    public int kTuyaErrCode_OperationNotAllowed = -11;       // 不当前状态不允许的操作

    /** session状态定义 */
    public int kTuyaSessionStatus_Connected = 0;             // 连接成功
    /**
     * The value -3 also appears as kTuyaErrCode_SessionInvalid, so a bare -3 needs context to tell
     * which list it belongs to.
     */
    public int kTuyaSessionStatus_ConnectTimeout = -3;       // 连接超时
    public int kTuyaSessionStatus_ClosedRemote = -12;        // session被对端关闭
    public int kTuyaSessionStatus_ClosedTimeout = -13;       // session接收数据超时被断开连接

    /** 画质定义 */
    public static int kTuyaVideoClarityStandard = 2;           // 标清
    /**
     * Static, so readable without an instance, unlike the codes above.
     */
    public static int kTuyaVideoClarityHigh = 4;               // 高清

    /**
     * native接口---------------------------------------------------------------------------------
     */
    public static native String getApiVersion();

    public static native int initLogModule();

    public static native int setLogPath(String logfolder);

    public static native int initP2pModuleV1(String version);

    public static native int deinitP2pModuleV1();

    public static native int initP2pModuleV2(String version);

    public static native int deinitP2pModuleV2();

    public static native int initCloudModule(String token);

    public static native int deinitCloudModule();

    public static native int deinitAllModules();

    public static native int createDevice(String version, Object object, int sessionId);

    public static native int destroyCamera(String mac, int sessionId);

    /**
     * Takes the same arguments as connect_v2.
     */
    public static native int connect_v2(String mac, String uid, String p2pKey, String token, int sessionId);

    public static native int connect_v3(String mac, String uid, String p2pKey, String token, int sessionId);

    public static native int disconnect(String mac, int sessionId, int timeoutMs);

    public static native int getCameraAbilitys(String mac, int sessionId, OperationCallBack callback, int timeoutMs);

    public static native int getVideoClarity(String mac, int sessionId, OperationCallBack callback, int timeoutMs);

    public static native int setVideoClarity(String mac, int sessionId, int definition, OperationCallBack callback, int timeoutMs);

    public static native int getAudioTalkParams(String mac, int sessionId, OperationCallBack callback, int timeoutMs);

    public static native int startPreview(String mac, int sessionId, int clarity, OperationCallBack callback, int timeoutMs);

    public static native int stopPreview(String mac, int sessionId, OperationCallBack callback, int timeoutMs);

    public static native int setMute(String mac, int position, OperationCallBack callback, int timeoutMs);

    public static native int getMute(String mac, int position);

    public static native int getRecordDaysByMonth(String mac, int position, String date, OperationCallBack callback, int timeoutMs);

    public static native int getRecordFragmentsByDay(String mac, int position, String date, OperationCallBack callback, int timeoutMs);

    /**
     * Takes two callbacks, one named for the operation and one for playback data, along with a
     * session ID and a clarity.
     */
    public static native int startPlayBack(String mac, int position, int index, int sessionId, int clarity, OperationCallBack callback,
                                           OperationCallBack playBackDataCallBack, int timeoutMs);

    public static native int pausePlayBack(String mac, int position, int timeoutMs);

    public static native int resumePlayBack(String mac, int position, int timeoutMs);

    public static native int stopPlayBack(String mac, int sessionId, OperationCallBack callback, int timeoutMs);

    public static native int startAudioTalk(String mac, int sessionId, OperationCallBack callback, int timeoutMs);

    /**
     * The offset and length choose which part of data is sent.
     */
    public static native int sendAudioTalkData(String mac, int sessionId, byte[] data, int offset, int length);

    public static native int stopAudioTalk(String mac, int sessionId, int timeoutMs);

    public static native void parseMqttP2pMessage(final String message);

    public static native int startRecordLocalMp4(String mac, String file, String filename, String version, int sessionId);

    public static native int stopRecordLocalMp4(String mac, int sessionId);

    public static native int snapshot(String mac, String file, int sessionId);

    /**
     * The cloud data and video message calls from here on are keyed by an endpoint string rather
     * than a mac.
     */
    public static native int configCloudDataTags(final String endpoint, String infos, final int timeout);

    /**
     * The session argument here is a boolean, unlike the int session IDs taken elsewhere.
     */
    public static native int playCloudDataWithStartTime(final String endpoint, long infoid, long starttime, boolean sessionID,
                                                        String path, String filename, final OperationCallBack calletBack,
                                                        final OperationCallBack playBackDataCallBack, final int timeout);

    public static native int pausePlayCloudData(final String endpoint, final int timeout);

    public static native int resumePlayCloudData(final String endpoint, final int timeout);

    public static native int stopPlayCloudData(final String endpoint, final int timeout);

    public static native int playVideoMessage(final String endpoint, final String videoid, final int sessionID, final String filename,
                                              final OperationCallBack calletBack, final OperationCallBack playDataCallBack, final int timeout);

    public static native int pauseVideoMessage(final String endpoint, final int timeout);

    public static native int resumeVideoMessage(final String endpoint, final int timeout);

    public static native int stopVideoMessage(final String endpoint, final int timeout);

    public static native void audioLOG(int level, int logType, final String message);

    /**
     * The audio calls from here on take no device or session argument.
     */
    public static native int audioInit();

    public static native void audioUninit();

    public static native int audioOpenPlayback();

    public static native void audioClosePlayback();

    public static native int audioOpenCapture();

    public static native void audioCloseCapture();

    public static native void audioSetCaptureParams(int channels, int sampleRate);

    public static native void audioSetPlaybackParams(int channels, int sampleRate);

    public static native void playAudioFrame(byte[] buf, int size);

    /**
     * tool接口----------------------------------------------------------------------------------
     */
    public static void sendMessageThroughMqtt(String remoteId, String signal) {

    }

    public static void sendApmLog(String eventName, String value) {

    }

    private static byte[] pcmData = new byte[640];
    /**
     * Encodes an NV21 frame as a JPEG at quality 100 covering the whole image. yuv should hold a
     * full NV21 frame of width*height*3/2 bytes, e.g. 460800 for 640x480. A null path or buffer,
     * or a non-positive size, returns without writing anything.
     */
    public static void snapshotImplement(final String absoluteFilePath, final byte[] yuv, final int width, final int height) throws FileNotFoundException {
        if (absoluteFilePath == null || yuv == null || width <= 0 || height <= 0) {
            return;
        }
        // Null strides let YuvImage compute the row strides itself from the width.
        YuvImage image = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
        File pictureFile = new File(absoluteFilePath);
        // Truncates an existing file. If the path cannot be opened, FileNotFoundException
        // propagates to the caller. The file is closed once written.
        FileOutputStream outStream = new FileOutputStream(pictureFile);
        try {
            image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, outStream);
        } finally {
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get() is called once and the result kept in a local, so the listener stays reachable between
     * the null check and the call. With no listener set, or after it has been collected, the frame
     * is dropped.
     */
    public static void onAudioFrameRecved(Object camera, int sessionId, ByteBuffer pcm, TuyaAudioFrameInfo audioFrameInfo) {
        IRegistorIOTCListener listener = mIRegistorListener != null ? mIRegistorListener.get() : null;
        if (listener != null) {
            listener.receivePCMData(sessionId, pcm, audioFrameInfo, camera);

        }
    }

    /**
     * Same lookup as onAudioFrameRecved; the status value is passed through without mapping.
     */
    public static void onSessionStatusChanged(Object camera, int sessionId, int sessionStatus) {
        IRegistorIOTCListener listener = mIRegistorListener != null ? mIRegistorListener.get() : null;
        if (listener != null) {
            listener.onSessionStatusChanged(camera, sessionId, sessionStatus);
        }
    }

    /**
     * The three plane buffers and the frame info are handed on as received, so the listener sees
     * the same ByteBuffer objects.
     */
    public static void onVideoFrameRecved(Object camera, int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, TuyaVideoFrameInfo videoFrameInfo) {
        IRegistorIOTCListener listener = mIRegistorListener != null ? mIRegistorListener.get() : null;
        if (listener != null) {
            listener.receiveFrameYUVData(sessionId, y, u, v, videoFrameInfo, camera);
        }
    }

    /**
     * 设置扬声器扬声音回显数据
     */
    public static void OnTySetAudioCallback(ByteBuffer buf) {

        // Uses the talk listener, not the one that receives frames and status.
        IRegistorTalkListener listener = mIRegistorTalkListener != null ? mIRegistorTalkListener.get() : null;
        if (listener != null) {
            listener.receiveSpeakerEchoData(buf);

        }

    }

    /**
     * Clears the referents but keeps the reference objects, so later callbacks find null and drop
     * events until a setter registers a new listener.
     */
    public static void clearCameraListener() {
        if (mIRegistorListener != null) {
            mIRegistorListener.clear();
        }
        if (mIRegistorTalkListener != null) {
            mIRegistorTalkListener.clear();
        }
    }


    /**
     * Appends data to audio/audio.pcm under external storage, creating the directory and file if
     * needed. Returns true after the write, and false if any step throws, including a null data
     * array.
     */
    public static boolean writeFile(final byte[] data) {
        File filePath = Environment.getExternalStorageDirectory();
        File dir = new File(filePath.getAbsoluteFile(), "audio");
        // If the directory already exists this does nothing; if it cannot be created, creating the
        // file below throws and the method returns false.
        dir.mkdir();
        FileOutputStream outputStream = null;
        RandomAccessFile randomFile = null;
        try {
            File file = new File(dir.getAbsoluteFile(), "audio.pcm");
            // if the file doesn't exist, automatically create it
            if (!file.exists()) {
                file.createNewFile();
            }
            // Mode "rw" opens without truncating, which together with the seek makes each call
            // append; for example, two 640-byte calls leave a 1280-byte file.
            randomFile = new RandomAccessFile(file, "rw");
            // move to the end of file
            randomFile.seek(file.length());
            // write data
            randomFile.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        } finally {
            try {
                // Close failures are swallowed so they cannot replace the result already returned
                // from the try block.
                if (randomFile != null) {
                    randomFile.close();
                }

            } catch (Exception e) {
                // ignore
            }
        }
    }
}
