/*
 * Bridges app-side camera calls to the static TuyaCameraSDK native layer and relays the results
 * back to one registered OnDelegateCameraListener. A player first loads the native library at most
 * once, then createDevice builds the init string, initializes the P2P module and hands this object
 * to the SDK as its data and talk listener. connect then opens a session whose id is passed by
 * every later preview, playback, talk, clarity and query call. Video frames go straight to the
 * listener, while decoded PCM and microphone data are copied into arrays and handed back to the
 * SDK for playback or sending. Asynchronous results arrive through OperationCallBack instances
 * that map to listener methods, and each notification is skipped when no listener is set;
 * destroyCamera tears the native state down and resets the audio setup flag.
 */
package com.tuya.smart.camera.camerasdk.player;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.camera.camerasdk.TuyaCameraSDK;
import com.tuya.smart.camera.camerasdk.bean.RecordInfoBean;
import com.tuya.smart.camera.camerasdk.bean.TuyaAudioFrameInfo;
import com.tuya.smart.camera.camerasdk.bean.TuyaVideoFrameInfo;
import com.tuya.smart.camera.camerasdk.callback.OperationCallBack;
import com.tuya.smart.camera.camerasdk.monitor.IRegistorIOTCListener;
import com.tuya.smart.camera.camerasdk.monitor.IRegistorTalkListener;
import com.tuya.smart.camera.camerasdk.utils.Constants;
import com.tuya.smart.camera.camerasdk.utils.MD5Utils;
import com.tuya.smart.camera.tuyadeleagte.ICameraP2P;
import com.tuya.smart.camera.tuyadeleagte.OnDelegateCameraListener;

import java.nio.ByteBuffer;

/**
 * 连接TuyaCameraSDK和上层APP应用的中间层，将SDK的回调转发给上层监听。
 */
public class TuyaCameraPlayer implements IRegistorIOTCListener, ICameraP2P, IRegistorTalkListener {

    /**
     * Fully qualified class name, so log lines carry the package as well.
     */
    private static final String TAG = TuyaCameraPlayer.class.getName();

    /**
     * Session id returned by connect: positive means connected, and disconnect resets it to -1.
     * Every session-based SDK call passes whatever value it holds at the time.
     */
    private int sessionId;
    private String mDid;
    //是否正在对讲。
    private boolean isTalking;
    //是否需要设置播放参数（首次收到音频数据时）。
    private boolean isSetAudioParams = true;
    /**
     * Stays empty until createDevice stores "initString:local" here; connect_v2 reuses it as its
     * init argument.
     */
    private String mInitString = "";
    /**
     * Stays 0 until createDevice sets it to 2. connect and destroyCamera branch on 2 or 4, while
     * initNativeOnce checks only for 2.
     */
    private int p2pType;
    //回调监听，每个播放器各有一个。
    private OnDelegateCameraListener mIRegistorListener;

    /**
     * Default library loader, used when no custom loader is given.
     */
    public static final ITuyaLibLoader S_LOCAL_LIB_LOADER = new ITuyaLibLoader() {
        @Override
        public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
            // System.loadLibrary maps the bare name to the platform file name, so "TYCameraSDK"
            // becomes libTYCameraSDK.so on Android, and it throws UnsatisfiedLinkError if the file
            // cannot be found.
            System.loadLibrary(libName);
        }
    };

    /**
     * Process-wide flag that is read and written only under the class lock; volatile keeps its
     * value visible across threads.
     */
    private static volatile boolean mIsLibLoaded = false;

    /**
     * Loads the native library at most once across all players, and a null loader falls back to
     * the System.loadLibrary default. The flag is set only after loadLibrary returns, so if
     * loading throws UnsatisfiedLinkError or SecurityException, the error reaches the caller and
     * the next call tries again.
     */
    public static void loadLibrariesOnce(ITuyaLibLoader libLoader) {
        synchronized (TuyaCameraPlayer.class) {
            if (!mIsLibLoaded) {
                if (libLoader == null) {
                    libLoader = S_LOCAL_LIB_LOADER;
                }
                libLoader.loadLibrary("TYCameraSDK");
                mIsLibLoaded = true;
            }
        }
    }

    /**
     * Runs under the class lock, so two players cannot run these steps at the same time. Only type
     * 2 is handled: it initializes the V1 module with the init string, sets audio logging and
     * initializes audio. Any other type just logs an error.
     */
    private static void initNativeOnce(String initString, int p2pType, String localId) {
        synchronized (TuyaCameraPlayer.class) {
            if(2 == p2pType){
                TuyaCameraSDK.initP2pModuleV1(initString);
                TuyaCameraSDK.audioLOG(1, 1, "");
                TuyaCameraSDK.audioInit();
            }else{
                Log.e("TuyaCameraPlayer", "not support!");
            }
        }
    }

    /**
     * Uses the default loader, so the library comes from System.loadLibrary.
     */
    public TuyaCameraPlayer() {
        this(S_LOCAL_LIB_LOADER);
    }

    /**
     * Both constructors end here, so the native library is loaded, or an error is thrown, before
     * any instance method can call into TuyaCameraSDK.
     */
    public TuyaCameraPlayer(ITuyaLibLoader libLoader) {
        loadLibrariesOnce(libLoader);
    }

    //注册回调监听，SDK的回调经此转发给app。
    @Override
    public void registorTuyaCameraListener(OnDelegateCameraListener obj) {
        // Holds a single listener, and a later call replaces the earlier one.
        mIRegistorListener = obj;

    }

    @Override
    public void unReigstorTuyaCameraLisener() {
        // Later notifications are dropped because each forwarding path checks the listener for
        // null.
        mIRegistorListener = null;
    }

    /**
     * 视频帧数据，转发给上层监听进行渲染。
     */
    @Override
    public void receiveFrameYUVData(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v,
                                    TuyaVideoFrameInfo videoFrameInfo, Object camera) {
        // The frame info is dereferenced only when a listener exists; width, height and timestamp
        // are unpacked from it, and the three planes are passed on as the same buffer objects.
        if (mIRegistorListener != null) {
            //进入渲染层
            mIRegistorListener.onReceiveFrameYUVData(sessionId, y,
                    u, v, videoFrameInfo.nWidth, videoFrameInfo.nHeight, videoFrameInfo.nTimeStamp, camera);

        }
    }

    /**
     * Plays one decoded audio frame. The bytes are copied into a new array because playAudioFrame
     * takes a byte array and a length, not a buffer.
     */
    @Override
    public void receivePCMData(int sessionId, ByteBuffer pcm, TuyaAudioFrameInfo audioFrameInfo, Object camera) {
        if(null == pcm){
            return;
        }
        // Copies capacity bytes starting at the buffer's current position, so the buffer must sit
        // at position zero with its limit at capacity, or get throws BufferUnderflowException. For
        // a 640-byte buffer, 640 bytes are copied and 640 is passed as the length.
        int pcmLength =pcm.capacity();
        byte[] pcmBuffer = new byte[pcmLength];
        pcm.get(pcmBuffer, 0, pcmLength);

        //首次收到音频数据时，按帧信息设置播放参数。
        if (isSetAudioParams) {
            // Uses the first frame's sample rate and channel count, and runs again only after
            // destroyCamera resets the flag. Later frames with other values do not change the
            // setup, though connect's audio-parameter callback also sets playback parameters.
            TuyaCameraSDK.audioSetPlaybackParams(audioFrameInfo.nSampleRate, audioFrameInfo.nChannelNum);
            isSetAudioParams = false;
        }

        TuyaCameraSDK.playAudioFrame(pcmBuffer, pcmLength);
    }

    /**
     * 采集到的话筒数据，对讲中时发送给设备。
     *
     * @param pcm 采集的PCM数据
     */
    @Override
    public void receiveSpeakerEchoData(ByteBuffer pcm) {
        // Microphone data is dropped unless a talk session is active. startAudioTalk's success
        // callback sets isTalking, and a successful stopAudioTalk clears it.
        if (isTalking) {
            if(null == pcm){
                return;
            }
            // Same copy rule as receivePCMData: the whole capacity is read, so the buffer must be
            // at position zero.
            int pcmLength = pcm.capacity();
            Log.d(TAG, "receiveSpeakerEchoData pcmlength "+pcmLength);
            byte[] pcmBuffer = new byte[pcmLength];
            pcm.get(pcmBuffer, 0, pcmLength);
            // Goes out on the device id and session id set by createDevice and connect.
            TuyaCameraSDK.sendAudioTalkData(mDid, sessionId, pcmBuffer, pcmLength,
                    System.identityHashCode(this));
        }

    }

    /**
     * 连接状态的变化
     */
    @Override
    public void onSessionStatusChanged(Object obj, int sid, int errCode) {

        // Passes the SDK's status object, session id and error code through unchanged.
        if (mIRegistorListener != null) {
            mIRegistorListener.onSessionStatusChanged(obj, sid, errCode);
        }
    }

    @Override
    public void sendMessageThroughMqtt(String devId, String signal) {

    }

    /**
     * 获取对应的sdk的版本信息。
     */
    @Override
    public String getAPIVersion() {
        // Reads the version straight from the native SDK, which the constructor has already
        // loaded.
        return TuyaCameraSDK.getApiVersion();
    }

    /**
     * 相应的设备id的绑定操作。
     */
    @Override
    public void createDevice(String did, String initString, String local, boolean isyuv) {

        // A null argument throws RuntimeException before any native state is touched, so mDid
        // stays unset and destroyCamera skips device teardown.
        if (did == null)
            throw new RuntimeException(" did is not null, please review your code  !!! ");

        if (initString == null || local == null) {
            throw new RuntimeException(" initString is not null, please review your code  !!! ");
        }

        // Joins the init string and the local value with a colon, so "A" and "B" become "A:B".
        // This combined string feeds both initNativeOnce and, later, connect_v2.
        mInitString = initString + ":" + local;
        // Fixed at 2, which selects the V1 module here, connect_v2 in connect and
        // deinitP2pModuleV1 in destroyCamera.
        p2pType = 2;
        //初始化底层的库。
        initNativeOnce(mInitString, p2pType, "");
        // Stored before the SDK call, so every later call uses this device id even when creation
        // fails.
        mDid = did;
        int ret = TuyaCameraSDK.createDevice(mDid, this, System.identityHashCode(this));
        // Zero means success; any other return code goes unchanged to onCreateDeviceFail.
        if (ret == 0) {
            //创建成功，注册数据回调和对讲回调。
            TuyaCameraSDK.setmIRegistorListener(TuyaCameraPlayer.this);
            // Only on success is this object handed to the SDK as both its IOTC listener and its
            // talk listener, the interfaces whose receive methods appear above.
            TuyaCameraSDK.setmIRegistorTalkListener(TuyaCameraPlayer.this);
            if (mIRegistorListener != null) {
                mIRegistorListener.onCreateDeviceSuccess();
            }
        } else {
            //创建失败。
            if (mIRegistorListener != null) {
                mIRegistorListener.onCreateDeviceFail(ret);
            }
        }
    }

    /**
     * @param args did, pwd, localKey
     */
    @Override
    public void connect(String... args) {
        // args must hold at least three non-null elements (did, password, local key), or an
        // exception is thrown. The session uses mDid, so createDevice must run first.
        if (args == null || args[0] == null || args[1] == null || args[2] == null) {
            throw new RuntimeException(" did、pwd、local is not null, please review your code  !!! ");
        }
        String pwd = args[1];
        String localkey = args[2];
        StringBuilder stringBuilder = new StringBuilder(pwd);
        stringBuilder.append("||");
        stringBuilder.append(localkey);
        // The password sent is the Base64 form of the MD5 digest of pwd, "||" and the local key;
        // pwd "p" and key "k" give the digest of "p||k".
        String passwd =  MD5Utils.md5AsBase64(stringBuilder.toString());

        String decodeToken = "";
        if(2 == p2pType){
            // Type 2 uses connect_v2 with the stored init string and the user name "admin". For
            // any type other than 2 or 4, sessionId keeps its previous value.
            sessionId = TuyaCameraSDK.connect_v2(mDid, "admin", passwd, mInitString, System.identityHashCode(this));
        }else if(4==p2pType){
            sessionId = TuyaCameraSDK.connect_v3(mDid, "admin", passwd, decodeToken,System.identityHashCode(this));
        }

        // A positive id means the session opened; zero or a negative value is reported to
        // onChannelOtherStatus.
        if (sessionId > 0) {
            //连接成功，获取对讲的音频参数。
            TuyaCameraSDK.getAudioTalkParams(mDid, sessionId, new OperationCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data, Object ctx) {

                    // These defaults (8000 Hz, one channel) apply when the reply lacks a key or
                    // cannot be parsed. For data {"samplerate":16000}, the rate becomes 16000 and
                    // channels stays 1.
                    int samplerate = 8000;
                    int channels = 1;

                    Log.d(TAG, "getAudioTalkParams onSuccess "+data);
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = JSONObject.parseObject(data);
                        if(jsonObject.containsKey("samplerate")){
                            samplerate = jsonObject.getIntValue("samplerate");
                        }
                        if(jsonObject.containsKey("channels")){
                            channels = jsonObject.getIntValue("channels");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    //设置播放和采集的音频参数。
                    TuyaCameraSDK.audioSetPlaybackParams(samplerate,channels);
                    // The same rate and channel count go to both playback and capture, so talk
                    // audio is captured at the rate the device reported.
                    TuyaCameraSDK.audioSetCaptureParams(samplerate,channels);
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
                    Log.d(TAG, "getAudioTalkParams onFailure "+errCode);
                }
            }, System.identityHashCode(this));

            // Success is reported as soon as the session id is positive; the audio-parameter
            // request completes later and on its own.
            if (mIRegistorListener != null) {
                mIRegistorListener.onChannel0StartSuccess();
            }
        } else {
            //连接失败。
            if (mIRegistorListener != null) {
                mIRegistorListener.onChannelOtherStatus(sessionId);
            }
        }
    }

    @Override
    public void disconnect() {
        //断开 p2pSessionId.
        TuyaCameraSDK.disconnect(mDid, sessionId, System.identityHashCode(this));
        // Reset after the native call, so later calls carry -1 instead of the closed session's id.
        sessionId = -1;
    }

    @Override
    public void destroyCamera() {
        // Cleared first so that the next session applies the first frame's audio parameters again.
        isSetAudioParams = true;
        // Picks the deinit call that matches the module version chosen in createDevice and
        // connect.
        if(2 == p2pType){
            TuyaCameraSDK.deinitP2pModuleV1();
        }else if(4 == p2pType){
            TuyaCameraSDK.deinitP2pModuleV2();
        }
        // Device teardown runs only once createDevice has stored a device id. Audio is
        // uninitialized, the device is destroyed and then the SDK's listeners are cleared, in that
        // order.
        if (mDid != null) {
            TuyaCameraSDK.audioUninit();
            TuyaCameraSDK.destroyCamera(mDid, System.identityHashCode(this));
            TuyaCameraSDK.clearCameraListener();

        }
    }

    @Override
    public void getVideoClarity() {
        // Asks the device for its current clarity; the answer arrives later through
        // onDefinitionStatusCallback.
        TuyaCameraSDK.getVideoClarity(mDid, sessionId, new OperationCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data, Object ctx) {
                Log.d(TAG, "getVideoClarity success");
                JSONObject jsonObject = null;
                data.replace("\"","\\\"");
                // -1 is reported when cur_mode is absent or the reply fails to parse, and a failed
                // request also reports -1. For {"cur_mode":4}, the listener gets 4.
                int ret = -1;
                try {
                    jsonObject = JSONObject.parseObject(data);
                    if(jsonObject.containsKey("cur_mode")){
                        ret = jsonObject.getIntValue("cur_mode");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                if (mIRegistorListener != null) {
                    mIRegistorListener.onDefinitionStatusCallback(true, ret);

                }
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
                if (mIRegistorListener != null) {
                    mIRegistorListener.onDefinitionStatusCallback(true, -1);

                }
            }
        }, System.identityHashCode(this));

    }

    @Override
    public void setVideoClarity(int clarity) {
        // Same flow as getVideoClarity, but the reply's mode key is read. The listener gets -1
        // when that key is missing, the reply cannot be parsed or the request fails.
        TuyaCameraSDK.setVideoClarity(mDid, sessionId, clarity, new OperationCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data, Object ctx) {
                Log.d(TAG, "setVideoClarity success");
                JSONObject jsonObject = null;
                int ret = -1;
                data.replace("\"","\\\"");

                try {
                    jsonObject = JSONObject.parseObject(data);
                    if(jsonObject.containsKey("mode")){
                        ret = jsonObject.getIntValue("mode");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                if (mIRegistorListener != null) {
                    mIRegistorListener.onDefinitionStatusCallback(true, ret);

                }
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
                if (mIRegistorListener != null) {
                    mIRegistorListener.onDefinitionStatusCallback(true, -1);

                }
            }
        }, System.identityHashCode(this));

    }


    @Override
    public void startPreview() {
        // Always requests the SDK's high clarity constant; the outcome goes to onPreviewSuccess or
        // onPreviewFail.
        TuyaCameraSDK.startPreview(mDid, sessionId, TuyaCameraSDK.kTuyaVideoClarityHigh, new OperationCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data, Object ctx) {
                //预览的回调。
                if (mIRegistorListener != null) {
                    mIRegistorListener.onPreviewSuccess();

                }
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
                if (mIRegistorListener != null) {
                    mIRegistorListener.onPreviewFail(errCode);
                }
            }
        }, System.identityHashCode(this));
    }

    @Override
    public int stopPreview() {

        // Returns the SDK's immediate result; the asynchronous callbacks ignore the outcome.
        return TuyaCameraSDK.stopPreview(mDid, sessionId, new OperationCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data, Object ctx) {

            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {

            }
        }, System.identityHashCode(this));
    }

    @Override
    public void setMute(PLAYMODE playmode, final int mute, Context context) {
        // The mute flag goes to the SDK first, and local playback changes only once the SDK
        // reports success.
        TuyaCameraSDK.setMute(mDid, mute, new OperationCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data, Object ctx) {
                // Unmuting opens playback and routes audio to the speaker; any other value closes
                // playback.
                if (mute == UNMUTE) {//audio open
                    audioOpen();
                    Constants.changeToSpeaker(context);

                } else {
                    audioClose();
                }
                if (mIRegistorListener != null) {
                    mIRegistorListener.onMuteOperateSuccess(playmode, mute);

                }

            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
                if (mIRegistorListener != null) {
                    mIRegistorListener.onMuteOperateFail(playmode);
                }
            }
        }, System.identityHashCode(this));


    }

    //audio open and close 播放和录音分开的。
    public void audioOpen() {
        // Affects playback only; the talk methods open and close microphone capture separately.
        TuyaCameraSDK.audioOpenPlayback();

    }

    public void audioClose() {
        TuyaCameraSDK.audioClosePlayback();
    }


    @Override
    public int getMute() {
        return TuyaCameraSDK.getMute(mDid, System.identityHashCode(this));

    }

    /**
     * 开始回放，结果通过上层监听回调。
     * @param startTime 回放片段的开始时间
     * @param stopTime 回放片段的结束时间
     * @param playTime 开始播放的时间
     */
    @Override
    public void startPlayBack(int startTime, int stopTime, int playTime) {
        // Takes two callbacks: the first reports whether playback started, and the second fires
        // when playback later finishes or fails.
        TuyaCameraSDK.startPlayBack(mDid, sessionId, startTime, stopTime, playTime, new OperationCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data, Object ctx) {
                if (mIRegistorListener != null) {
                    mIRegistorListener.onPlaybackStartSuccess();
                }
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
                if (mIRegistorListener != null) {
                    mIRegistorListener.onPlaybackStartFail(String.valueOf(errCode), "");
                }
            }
        }, new OperationCallBack() {
            // A finished playback maps to onPlaybackEnd and a later failure to
            // onPlaybackEnterFail, which gets the error code as a string and an empty message.
            @Override
            public void onSuccess(int sessionId, int requestId, String data, Object ctx) {
                if (mIRegistorListener != null) {
                    mIRegistorListener.onPlaybackEnd();
                }
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
                if (mIRegistorListener != null) {
                    mIRegistorListener.onPlaybackEnterFail(String.valueOf(errCode), "");
                }
            }
        }, System.identityHashCode(this));

    }

    @Override
    public void connectPlayback() {

    }

    @Override
    public void pausePlayBack() {
        // Synchronous: the return code picks the listener call, with 0 as success and any other
        // code passed on as a string.
        int result = TuyaCameraSDK.pausePlayBack(mDid, sessionId, System.identityHashCode(this));

        if (result == 0) {
            //成功。
            if (mIRegistorListener != null) {
                mIRegistorListener.onPlaybackPauseSuccess();
            }

        } else {
            //失败。
            if (mIRegistorListener != null) {
                mIRegistorListener.onPlaybackPauseFail(String.valueOf(result), "");
            }
        }

    }

    @Override
    public void resumePlayBack() {
        // Uses the same result mapping as pausePlayBack.
        int result = TuyaCameraSDK.resumePlayBack(mDid, sessionId, System.identityHashCode(this));
        //resume
        if (result == 0) {
            //成功。
            if (mIRegistorListener != null) {
                mIRegistorListener.onPlaybackResumeSuccess();
            }

        } else {
            //失败。
            if (mIRegistorListener != null) {
                mIRegistorListener.onPlaybackResumeFail(String.valueOf(result), "");
            }
        }
    }


    @Override
    public void stopPlayBack() {
        // A successful stop is reported through onPlaybackEnd, the same method that
        // startPlayBack's end callback uses.
        TuyaCameraSDK.stopPlayBack(mDid, sessionId, new OperationCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data, Object ctx) {
                if (mIRegistorListener != null) {
                    mIRegistorListener.onPlaybackEnd();
                }
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
                if (mIRegistorListener != null) {
                    mIRegistorListener.onPlaybackEndFail();
                }
            }
        }, System.identityHashCode(this));
    }

    @Override
    public int startRecordLocalMp4(String path, String defaultName, Context context) {
        String tempPath = "";
        // Returns the SDK's code unchanged to the caller.
        return TuyaCameraSDK.startRecordLocalMp4(mDid, path, defaultName, tempPath, System.identityHashCode(this));
    }

    @Override
    public int startRecordLocalMp4WithoutAudio(String path, String defaultName, Context context) {
        String tempPath = "";
        return TuyaCameraSDK.startRecordLocalMp4(mDid, path, defaultName, tempPath, System.identityHashCode(this));
    }

    @Override
    public int stopRecordLocalMp4() {
        return TuyaCameraSDK.stopRecordLocalMp4(mDid, System.identityHashCode(this));
    }

    private void audioOpenCapture() {
        // Called once a talk session starts, and paired with audioCloseCapture on a successful
        // stop.
        TuyaCameraSDK.audioOpenCapture();

    }

    private void audioCloseCapture() {
        TuyaCameraSDK.audioCloseCapture();

    }

    @Override
    public void init(Object obj) {

    }

    @Override
    public void generateCameraView(Object view) {

    }

    @Override
    public void destroyCameraView() {

    }

    @Override
    public void startAudioTalk() {

        // Talk state changes only inside the callback, so microphone data is discarded until the
        // device accepts the request.
        TuyaCameraSDK.startAudioTalk(mDid, sessionId, new OperationCallBack() {

            @Override
            public void onSuccess(int sessionId, int requestId, String data, Object ctx) {
                isTalking = true;
                // Capture opens after isTalking is set, so the first captured frames are already
                // forwarded.
                audioOpenCapture();
                if (mIRegistorListener != null) {
                    mIRegistorListener.onSpeakSuccessCallback();

                }
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
                isTalking = false;
                if (mIRegistorListener != null) {
                    mIRegistorListener.onSpeakFailueCallback(errCode);
                }
            }
        }, System.identityHashCode(this));

    }

    @Override
    public int stopAudioTalk() {
        // Synchronous. On 0 the talk ends and capture closes. Any other code forces isTalking to
        // true, so microphone data keeps being sent, and that code goes to both the listener and
        // the caller.
        int result = TuyaCameraSDK.stopAudioTalk(mDid, sessionId, System.identityHashCode(this));
        if (result == 0) {
            isTalking = false;
            audioCloseCapture();
            if (mIRegistorListener != null) {
                mIRegistorListener.onStopSpeakSuccessCallback();
            }
        } else {
            isTalking = true;
            if (mIRegistorListener != null) {
                mIRegistorListener.onStopSpeakFailueCallback(result);
            }
        }
        return result;
    }

    @Override
    public void snapshot(Context context, String dir, PLAYMODE mode) {
        // The image is written to the given directory. A return of 0 means success, and the
        // listener is not told the error code.
        int result = TuyaCameraSDK.snapshot(mDid, dir, System.identityHashCode(this));
        if (result == 0) {
            if (mIRegistorListener != null) {
                mIRegistorListener.onSnapshotSuccessCallback();
            }
        } else {
            if (mIRegistorListener != null) {
                mIRegistorListener.onSnapshotFailCallback();
            }
        }
    }

    /**
     * 查询某月有回放数据的日期，月份格式为yyyyMM。
     *
     * @param year  年份
     * @param month 月份
     */
    @Override
    public void queryRecordDaysByMonth(final int year, final int month) {

        // Builds yyyyMM with a zero-padded month: year 1234 with month 5 gives "123405", and with
        // month 11 gives "123411". The year is used as it is, without padding.
        String targetString = String.valueOf(year);
        if (month < 10) {
            targetString = targetString + "0" + String.valueOf(month);
        } else {
            targetString = targetString + String.valueOf(month);

        }

        TuyaCameraSDK.getRecordDaysByMonth(mDid, sessionId, targetString, new OperationCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, final String data, Object ctx) {
                //获取到数据。
                if (mIRegistorListener != null) {
                    // The raw reply is handed over unparsed, together with the year and month that
                    // were queried.
                    mIRegistorListener.onQueryPlaybackDataSuccessByMonth(year, month, data);

                }
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
                if (mIRegistorListener != null) {
                    mIRegistorListener.onQueryPlaybackDataFailureByMonth(errCode, "");
                }
            }
        }, System.identityHashCode(this));
    }

    /**
     * 根据年、月、日查询当天的回放片段，日期格式为yyyyMMdd。
     *
     * @param year  年份
     * @param month 月份
     * @param day   日
     */
    @Override
    public void queryRecordTimeSliceByDay(final int year, final int month, final int day) {

        // Builds yyyyMMdd with month and day zero-padded, so 1234, 5 and 9 give "12340509".
        String targetString = String.valueOf(year);
        if (month < 10) {
            targetString = targetString + "0" + String.valueOf(month);
        } else {
            targetString = targetString + String.valueOf(month);
        }
        if (day < 10) {
            targetString = targetString + "0" + String.valueOf(day);
        } else {
            targetString = targetString + String.valueOf(day);
        }

        // Copied into a final local so the callback can report which day was queried.
        final String queryDay = targetString;

        TuyaCameraSDK.getRecordFragmentsByDay(mDid, sessionId, queryDay, new OperationCallBack() {
            @Override
            public void onSuccess(int sessionId, int requestId, String data, Object ctx) {

                if (mIRegistorListener != null) {
                    // The reply is parsed only when a listener exists, and its item list is passed
                    // on with the queried day.
                    RecordInfoBean recordInfoBean = JSONObject.parseObject(data, RecordInfoBean.class);
                    mIRegistorListener.onQueryPlaybackDataSuccessByDay(queryDay, recordInfoBean.getItems());
                }
            }

            @Override
            public void onFailure(int sessionId, int requestId, int errCode, Object ctx) {
                if (mIRegistorListener != null) {
                    mIRegistorListener.onQueryPlaybackDataFailureByDay(errCode, "");
                }
            }
        }, System.identityHashCode(this));
    }


    public int configCloudDataTags(String jsonString) {
        // Pass-through keyed by the device id; the SDK's return code comes back unchanged.
        return TuyaCameraSDK.configCloudDataTags(mDid, jsonString, System.identityHashCode(this));
    }

    public void playCloudDataWithStartTime(long playStartTime, long playEndTime,
                                           boolean isEvent, String jsonAuthParams, final String encryptKey,
                                           OperationCallBack cloudDataPlayCallBack, OperationCallBack playFinishedCallBack) {
        // Both callbacks go straight to the SDK, so these results bypass the registered listener.
        TuyaCameraSDK.playCloudDataWithStartTime(mDid, playStartTime, playEndTime, isEvent,
                jsonAuthParams, encryptKey, cloudDataPlayCallBack, playFinishedCallBack,
                System.identityHashCode(this));
    }

    public int pausePlayCloudVideo() {
        // Cloud playback calls take only the device id, with no session id.
        return TuyaCameraSDK.pausePlayCloudData(mDid, System.identityHashCode(this));

    }

    public int resumePlayCloudVideo() {
        return TuyaCameraSDK.resumePlayCloudData(mDid, System.identityHashCode(this));
    }

    public int stopPlayCloudVideo() {
        return TuyaCameraSDK.stopPlayCloudData(mDid, System.identityHashCode(this));
    }

}
