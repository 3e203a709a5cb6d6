/*
 * Adapts a TUTK-based MyCamera to the ICameraP2P interface, turning app calls into channel
 * commands and forwarding the camera's OnTutkCameraListener callbacks to the registered
 * OnDelegateCameraListener. Live video uses channel 0. The playback channel index is learned only
 * after connectPlayback asks the device to enter playback and onPlaybackEnterSuccess reports it;
 * that channel is then started with the password hashed in connect. Talk runs on the playback
 * channel, so startAudioTalk may first trigger that enter-and-start sequence and continue from
 * onChannelStartSuccess. Playback query replies arrive as little-endian byte arrays and are
 * decoded here into day lists and time pieces.
 */
package com.tuya.smart.camera.tutk;

import android.content.Context;
import android.util.Log;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.Packet;
import com.tuya.smart.camera.tutk.utils.CameraUtils;
import com.tuya.smart.camera.camerasdk.utils.MD5Utils;
import com.tuya.smart.camera.tuyadeleagte.ICameraP2P;
import com.tuya.smart.camera.tuyadeleagte.OnDelegateCameraListener;
import com.tuya.smart.camera.tuyadeleagte.bean.TimePieceBean;
import com.tuya.tutk.MyCamera;
import com.tuya.tutk.OnTutkCameraListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TutkCamera implements ICameraP2P {
    public static final String TAG = "TutkCamera";
    /**
     * p2p
     */
    private MyCamera mCamera;
    /**
     * video View
     */
    private IMonitor mVideoView;
    /**
     * run soft or  hard
     */
    private boolean isRunSoft = false;
    /**
     * index of the live channel, default 0
     */
    private int mLiveChannelIndex = 0;
    /**
     * Stays -1 until onPlaybackEnterSuccess supplies the device's playback channel; startAudioTalk
     * treats -1 as "playback channel not entered yet".
     */
    private int mPlaybackChannelIndex = -1;
    /**
     * Hashed password set by connect and reused for every later channel start (live channel 0 and
     * the playback channel), so connect must run before those starts.
     */
    private String mPwd;
    /**
     * the callback of the app ,to communicate information with the app
     */
    private  OnDelegateCameraListener onDelegateCameraListener;

    /**
     * Receives every camera event; results are routed by channel index and translated into the
     * delegate's callbacks.
     */
    private OnTutkCameraListener mOnTutkCameraListener = new OnTutkCameraListener() {


        @Override
        public void connectSuccess() {
            Log.d(TAG, "connectSuccess.....start channel 0...");
            if (mCamera != null) {
                // Channel 0 is started only after the P2P session is up; its success comes back
                // through onChannelStartSuccess.
                mCamera.start(0, "admin", mPwd);
            }
        }

        @Override
        public void connectFail(String code, String error) {
            Log.d(TAG, "connectFail " + code + " errorMsg " + error);
            if(onDelegateCameraListener!=null){
                onDelegateCameraListener.connectFail(code,error);
            }
        }

        @Override
        public void onChannelStartSuccess(int channelId) {
            Log.d(TAG, "onChannelStartSuccess  channelId " + channelId);
            // Live channel success and playback channel success are told apart only by comparing
            // against the two stored indexes.
            if (mLiveChannelIndex == channelId) {
                onDelegateCameraListener.onChannel0StartSuccess();
            } else if (mPlaybackChannelIndex == channelId) {
                if(isAudioStartTalk){
                    //这里应该实现对讲功能
                    isAudioStartTalk = false;
                    startAudioTalk();
                }
                onDelegateCameraListener.onChannel1StartSuccess();
            }
        }

        @Override
        public void onChannelOtherStatus(int code) {
            Log.d(TAG, "onChannelOtherStatus  errorCode " + code);
            onDelegateCameraListener.onChannelOtherStatus(code);
        }

        @Override
        public void onPlaybackEnterSuccess(int channel) {
            Log.d(TAG, "onPlaybackEnterSuccess...");
            if (mCamera != null) {
                // The index is stored before starting the channel so that onChannelStartSuccess
                // can recognise it as the playback channel.
                mPlaybackChannelIndex = channel;
                mCamera.start(mPlaybackChannelIndex, "admin", mPwd);
            }
        }

        @Override
        public void onPlaybackEnterFail(String code, String error) {
            Log.d(TAG, "onPlaybackEnterFail...");
            onDelegateCameraListener.onPlaybackEnterFail(code,error);
        }

        @Override
        public void onPlaybackStartSuccess() {
            Log.d(TAG, "onPlaybackStartSuccess...");
            // Video is shown only once the device confirms playback has started, not when the
            // start command is sent.
            showPlaybackView();
        }

        @Override
        public void onPlaybackStartFail(String code, String error) {
            Log.d(TAG, "onPlaybackStartFail...");
            onDelegateCameraListener.onPlaybackStartFail(code,error);
        }

        @Override
        public void onPlaybackPauseSuccess() {
            Log.d(TAG, "onPlaybackPauseSuccess...");
            onDelegateCameraListener.onPlaybackPauseSuccess();
        }

        @Override
        public void onPlaybackPauseFail(String code, String error) {
            Log.d(TAG, "onPlaybackPauseFail...");
            onDelegateCameraListener.onPlaybackPauseFail(code,error);
        }

        @Override
        public void onPlaybackResumeSuccess() {
            Log.d(TAG, "onPlaybackResumeSuccess...");
            onDelegateCameraListener.onPlaybackResumeSuccess();
        }

        @Override
        public void onPlaybackResumeFail(String errorCode, String errorMsg) {
            Log.d(TAG, "onPlaybackResumeFail... errorCode " + errorCode);
            onDelegateCameraListener.onPlaybackResumeFail(errorCode, errorMsg);
        }

        @Override
        public void onDefinitionStatusCallback(boolean isQuery, OnTutkCameraListener.ORDER_DEFINITION definition) {
            Log.d(TAG, "onDefinitionStatusCallback... isQuery " + isQuery + "definition" + definition);
            // Any definition other than HD is reported as STANDEND.
            int mode = ICameraP2P.STANDEND;
            if (definition == OnTutkCameraListener.ORDER_DEFINITION.HD) {
                mode = ICameraP2P.HD;
            }
            onDelegateCameraListener.onDefinitionStatusCallback(isQuery, mode);
        }

        @Override
        public void onPlaybackEnd() {
            Log.d(TAG, "onPlaybackEnd ... ");
            onDelegateCameraListener.onPlaybackEnd();
        }

        @Override
        public void onQueryPlaybackDataByMonth(byte[] data) {
            Log.d(TAG, "onQueryPlaybackDataByMonth ... ");
            // Layout: bytes 0-1 year and bytes 2-3 month, both little-endian shorts, then up to 4
            // bytes of a day bitmask starting at byte 4.
            if (data == null || data.length < 4) {
                onDelegateCameraListener.onQueryPlaybackDataFailureByMonth(10001, "没有回放数据");
                return;
            }

            byte[] daybyte=new byte[4];
            short year = Packet.byteArrayToShort_Little(data, 0);
            short month = Packet.byteArrayToShort_Little(data, 2);
            String yearAndMonth =null;
            if(month<10){
                yearAndMonth=String.valueOf(year)+"0"+String.valueOf(month);
            }else {
                yearAndMonth=String.valueOf(year)+String.valueOf(month);
            }
            // Copies at most 4 mask bytes; a shorter tail leaves the remaining bytes zero, so
            // those days read as absent.
            System.arraycopy(data, 4, daybyte, 0, Math.min(data.length - 4, daybyte.length));
            int days = Packet.byteArrayToInt_Little(daybyte);
            List<String> dayList = new ArrayList<>();
            // Bit i of the mask marks day i. Example: days = 6 (bits 1 and 2) yields ["02", "01"];
            // scanning downward gives descending order, and single digits are zero-padded.
            for (int i = 32; i > 0; i--) {
                if((days&(1<<i))!=0){
                    Log.d("TYUAStream","i:  "+i);
                    if(i<10){
                        dayList.add("0"+String.valueOf(i));
                    }else {
                        dayList.add(String.valueOf(i));
                    }
                }else {
                    Log.d("TYUAStream","i:  "+i);
                }
            }

            onDelegateCameraListener.onQueryPlaybackDataSuccessByMonth(year,month, dayList);
        }

        @Override
        public void onQueryPlaybackDataByDay(byte[] data) {
            Log.d(TAG, "onQueryPlaybackDataByDay ... ");

            // Layout: a 4-byte little-endian count, then 4-byte little-endian start and end times
            // in pairs, read until the stream ends.
            ByteArrayInputStream dataStream = new ByteArrayInputStream(data);
            try {
                byte[] bytesdata = new byte[4];
                dataStream.read(bytesdata);
                int count = Packet.byteArrayToInt_Little(bytesdata);
                List<TimePieceBean> timePieceBeanList = new ArrayList<>();
                // The count is only checked for zero; the number of pieces actually built comes
                // from the stream length.
                if (count == 0) {
                    onDelegateCameraListener.onQueryPlaybackDataFailureByDay(10002, "没有时间片段");
                } else {
                    int i = 0;
                    TimePieceBean timePieceBean = null;
                    while ((dataStream.read(bytesdata)) != -1) {
                        // Even reads open a new piece with its start time and odd reads close it
                        // with the end time, so a trailing start with no end is never added.
                        if (i % 2 != 0) {
                            Log.d("TYUAStream","endTime " + Packet.byteArrayToInt_Little(bytesdata));
                            timePieceBean.setEndTime(Packet.byteArrayToInt_Little(bytesdata));
                            timePieceBeanList.add(timePieceBean);
                        } else {
                            timePieceBean = new TimePieceBean();
                            timePieceBean.setStartTime(Packet.byteArrayToInt_Little(bytesdata));
                            Log.d("TYUAStream","startTime " + Packet.byteArrayToInt_Little(bytesdata));
                        }
                        i++;
                    }
                    if (timePieceBeanList != null && !timePieceBeanList.isEmpty()) {
                        // Start times are in seconds, so they are multiplied by 1000 for Date; the
                        // first piece's start, formatted with FORMAT_ONE, becomes the key for the
                        // whole list.
                        long time = timePieceBeanList.get(0).getStartTime() * 1000L;
                        String key= CameraUtils.format(new Date(time), CameraUtils.FORMAT_ONE);
                        onDelegateCameraListener.onQueryPlaybackDataSuccessByDay(key,timePieceBeanList);
                    } else {
                        onDelegateCameraListener.onQueryPlaybackDataFailureByDay(10002, "没有时间片段");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                try {
                    dataStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPlaybackMuteOperateSuccess(boolean isMuteOperate) {
            Log.d(TAG, "onPlaybackMuteOperateSuccess ... isMuteOperate " + isMuteOperate);
        }

        @Override
        public void onPlaybackMuteOperateFail(boolean isMuteOperate, String code, String error) {
            Log.d(TAG, "onPlaybackMuteOperateFail ... isMuteOperate " + isMuteOperate + " errorCode " + code);
        }

        @Override
        public void onDefinitionChangeCallback() {
            Log.d(TAG, "onDefinitionChangeCallback ... ");
        }

        @Override
        public void onreceiveFrameDataCallback() {
            Log.d(TAG, "onreceiveFrameDataCallback ... ");
            onDelegateCameraListener.onreceiveFrameDataCallback();
        }


        @Override
        public void onStartChannelCallback(int ret) {
            Log.d(TAG, "onStartChannelCallback ... ret " + ret);
            // Only CONNECTED counts as a successful talk start; any other code also drops a
            // pending talk request.
            if (ret == Camera.CONNECTION_STATE_CONNECTED) {
                onDelegateCameraListener.onSpeakSuccessCallback();
            } else {
                isAudioStartTalk = false;
                onDelegateCameraListener.onSpeakFailueCallback(ret);
            }
        }

        /**
         * tutk 直播通道收到数据会有这里监听
         *
         * @param camera
         * @param avChannel
         * @param buf
         * @param length
         * @param pFrmNo
         * @param pFrmInfoBuf pFrmInfoBuf 可用作Sps Pps帧
         * @param codecId
         */
        @Override
        public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
            if (onDelegateCameraListener != null) {
                onDelegateCameraListener.receiveFrameDataForMediaCodec(avChannel, buf, length, pFrmNo, pFrmInfoBuf, isIframe, codecId);
            }
        }
    };
    /**
     * Set when talk was requested before the playback channel existed; read and cleared once that
     * channel starts.
     */
    private boolean isAudioStartTalk;
    /**
     * What setMute last applied; nothing listens before the first setMute.
     */
    private int mMute = MUTE;


    public TutkCamera() {
        /**
         * 将UDP断开检测时间设置为20秒
         * set time out
         */
        IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(20);
        // Setup order matters: the session timeout and library init come before the MyCamera is
        // built, and the listener is attached before any connect can produce callbacks.
        MyCamera.init(null, "TY");
        IOTCAPIs.IOTC_WakeUp_Setup_Auto_WakeUp(1);
        mCamera = new MyCamera();
        mCamera.setOnTutkCameraListener(mOnTutkCameraListener);


    }

    @Override
    public void registorTuyaCameraListener(OnDelegateCameraListener onDelegateCameraListener) {
        this.onDelegateCameraListener = onDelegateCameraListener;
    }

    @Override
    public void unReigstorTuyaCameraLisener() {
        onDelegateCameraListener = null;
    }

    @Override
    public void generateCameraView(Object view) {
        mVideoView = (IMonitor) view;
    }


    @Override
    public void connect(String... params) {
        // Expects at least three params in the order P2P id, password, local key; fewer throw
        // ArrayIndexOutOfBoundsException.
        String p2pID = params[0];
        String pwd = params[1];
        String localKey = params[2];

        if ((p2pID == null || pwd == null || localKey == null)||mCamera ==null) {
            return;
        }
        //md5(password + "||" + localKey)
        mPwd = MD5Utils.md5AsBase64(pwd + "||" + localKey);
        // The hashed value, not the raw password, is what the device is given, both here and on
        // later channel starts.
        mCamera.connect(p2pID, mPwd);
    }

    @Override
    public void connectPlayback() {
        // All four commands go to the live channel; the playback channel index is returned later
        // through onPlaybackEnterSuccess.
        mCamera.commandPlaybackChannelEnter(mLiveChannelIndex);
        mCamera.commandGetAudioOutFormatWithChannel(mLiveChannelIndex);
        mCamera.commandGetQVGAWithChannel(mLiveChannelIndex);
        mCamera.commandDefinitionQuery(mLiveChannelIndex);
    }


    @Override
    public void disconnect() {
        if (mVideoView != null) {
            mVideoView.deattachCamera();
        }
        mCamera.disconnect();
    }

    @Override
    public void startPreview() {
        if (mCamera != null) {
            mCamera.startShow(mLiveChannelIndex, false, isRunSoft, false);
            if (mVideoView != null) {
                // The view is attached only if generateCameraView supplied one; otherwise the
                // stream starts with nothing drawing it.
                mVideoView.attachCamera(mCamera, mLiveChannelIndex);
            }
        }
    }

    @Override
    public int stopPreview() {
        if (mCamera != null) {
            mCamera.stopShow(mLiveChannelIndex);
            if (mVideoView != null) {
                mVideoView.deattachCamera();
            }
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public void snapshot(Context context, String filePath, PLAYMODE playmode) {

        // Replaces any previous camera listener on every call, so only the latest snapshot request
        // reports completion.
        mCamera.SetCameraListener(new CameraListener() {
            @Override
            public void OnSnapshotComplete() {
                if(onDelegateCameraListener!=null){
                    onDelegateCameraListener.onSnapshotSuccessCallback();
                }
            }
        });
        // Any mode other than LIVE snapshots the playback channel, which is still -1 if playback
        // was never entered.
        if (playmode == PLAYMODE.LIVE) {
            mCamera.setSnapshot(context,mLiveChannelIndex, filePath);
        } else {
            mCamera.setSnapshot(context,mPlaybackChannelIndex, filePath);
        }
    }

    @Override
    public int startRecordLocalMp4(String filePath, String fileName, Context context) {
        if (mCamera == null) {
            return -1;
        }
        // The parts are joined with no separator, so filePath must end with one.
        String recordPath = filePath + fileName;
        // The true flag here and false in the audio-less variant are passed straight to MyCamera;
        // both return 0 only when recording started, and the thumbnail path is set only then.
        boolean isRecord= mCamera.startRecording(recordPath, true);
        if(isRecord){
            mCamera.setThumbnailPath(recordPath,context);
            return 0;
        }else{
            return -1;
        }
    }

    @Override
    public int startRecordLocalMp4WithoutAudio(String filePath, String fileName, Context context) {
        if (mCamera == null) {
            return -1;
        }
        String recordPath = filePath + fileName;
        boolean isRecord= mCamera.startRecordingWithoutAudio(recordPath, false);
        if(isRecord){
            mCamera.setThumbnailPath(recordPath,context);
            return 0;
        }else{
            return -1;
        }

    }

    @Override
    public int stopRecordLocalMp4() {
        if (mCamera != null && mCamera.stopRecording()) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Starts talk, entering the playback channel first when needed; the result arrives later
     * through onStartChannelCallback.
     */
    @Override
    public void startAudioTalk() {
        if (mPlaybackChannelIndex == -1) {
            //这里需要先enter 通道 1 ，再进入对讲
            isAudioStartTalk = true;
            connectPlayback();
        } else {
            if (mCamera != null) {
                // startSpeaking runs on the shared single-thread pool, so it does not block the
                // caller and runs after any earlier queued tasks.
                UPThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        mCamera.startSpeaking(mPlaybackChannelIndex);
                    }
                });

            }
        }
    }

    @Override
    public int stopAudioTalk() {
        if (mCamera != null) {
            // Success is reported to the delegate as soon as the stop call returns; its outcome is
            // not checked.
            mCamera.stopSpeaking(mPlaybackChannelIndex);
            if(onDelegateCameraListener!=null){
                onDelegateCameraListener.onStopSpeakSuccessCallback();
            }
            return 0;
        }else{
            if(onDelegateCameraListener!=null){
                onDelegateCameraListener.onStopSpeakFailueCallback(-1);
            }
        }
        return -1;
    }

    @Override
    public void queryRecordDaysByMonth(int year, int month) {
        Log.d(TAG, "requestPlaybackDayDateByMonth year " + year + " month " + month);
        if (mCamera != null) {
            // Record queries go on the live channel; the answer arrives later in
            // onQueryPlaybackDataByMonth or onQueryPlaybackDataByDay.
            mCamera.commandQueryPlaybackDataByMonth(mLiveChannelIndex, year, month);
        }
    }

    @Override
    public void queryRecordTimeSliceByDay(int year, int month, int day) {
        Log.d(TAG, "requestPlaybackTimeSliceDataByDay year " + year + " month " + month + " day " + day);
        if (mCamera != null) {
            mCamera.commandQueryPlaybackDataByDay2(mLiveChannelIndex, year, month, day);
        }
    }

    /**
     * 回放数据已经准备，可以开始显示监控画面
     */
    private void showPlaybackView() {
        try {
            mCamera.startShow(mPlaybackChannelIndex, false, isRunSoft, false);
            if (mVideoView != null) {
                mVideoView.attachCamera(mCamera, mPlaybackChannelIndex);
                // The delegate hears of playback start only when a view is attached; any exception
                // while showing is swallowed.
                onDelegateCameraListener.onPlaybackStartSuccess();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void startPlayBack(int startTime, int stopTime, int playTime) {
        if (mCamera != null) {
            //开始回放两个步骤，先把定点回放命令发过去--紧接着进入回放通道
            TimePieceBean timePieceBean = new TimePieceBean();
            timePieceBean.setStartTime(startTime);
            timePieceBean.setPlayTime(playTime);
            timePieceBean.setEndTime(stopTime);
            // 点定回放已传时间为时间基准，从时间值起播放
            mCamera.commandPlaybackStart2(mLiveChannelIndex, transformTimeBean2ByteArray(timePieceBean));
        }
    }

    @Override
    public void stopPlayBack() {
        if(mCamera!=null){
            // Stops only the local display and reports the end; no stop command is sent to the
            // device.
            mCamera.stopShow(mPlaybackChannelIndex);
            if (mVideoView != null) {
                mVideoView.deattachCamera();
            }
            if(onDelegateCameraListener!=null){
                onDelegateCameraListener.onPlaybackEnd();
            }
        }else {
            if(onDelegateCameraListener!=null){
                onDelegateCameraListener.onPlaybackEndFail();
            }
        }
    }

    @Override
    public void pausePlayBack() {
        if (mCamera != null) {
            // Pause and resume are commands on the live channel, even though video is shown on the
            // playback channel.
            mCamera.commandPlaybackPause(mLiveChannelIndex);
        }
    }

    @Override
    public void resumePlayBack() {
        if (mCamera != null) {
            mCamera.commandPlaybackResume(mLiveChannelIndex);
        }
    }

    /**
     * Live and playback use separate channels for listening. Any mode other than LIVE or PLAYBACK
     * touches no channel but still records the value and reports success.
     */
    @Override
    public void setMute(ICameraP2P.PLAYMODE playMode, int isMute, Context context) {
        if(mCamera==null){
            return;
        }
        if (playMode == ICameraP2P.PLAYMODE.LIVE) {
            if (isMute == ICameraP2P.MUTE) {
                mCamera.stopListening(mLiveChannelIndex);
            } else {
                mCamera.startListening(mLiveChannelIndex, true);
            }
        } else if (playMode == ICameraP2P.PLAYMODE.PLAYBACK) {
            if (isMute == ICameraP2P.MUTE) {
                mCamera.stopListening(mPlaybackChannelIndex);
            } else {
                mCamera.startListening(mPlaybackChannelIndex, true);
                // This branch runs only when unmuting, so the device always gets false here.
                mCamera.commandPlaybackMute(mLiveChannelIndex, isMute == ICameraP2P.MUTE);
            }
        }

        // Recorded and reported as successful without checking the camera calls; getMute returns
        // this value.
        mMute = isMute;
        if(onDelegateCameraListener!=null){
            onDelegateCameraListener.onMuteOperateSuccess(playMode,isMute);
        }

    }

    @Override
    public void setVideoClarity(int clarity) {
        if (mCamera != null) {
            // Any clarity other than HD is requested as NORMAL.
            mCamera.commandDefinitionSetReq(mLiveChannelIndex, clarity == ICameraP2P.HD ? OnTutkCameraListener.ORDER_DEFINITION.HD : OnTutkCameraListener.ORDER_DEFINITION.NORMAL);
        }
    }

    @Override
    public void getVideoClarity() {
        if(mCamera!=null){
            mCamera.commandDefinitionQuery(mLiveChannelIndex);
        }
    }

    @Override
    public void init(Object runSoft) {
        // Throws ClassCastException unless a Boolean is passed; the value decides software versus
        // hardware decoding in later startShow calls.
        isRunSoft = (Boolean) runSoft;
    }

    @Override
    public void createDevice(String did, String initStr, String p2pKey, boolean isRunSoft) {
        // Of the parameters only isRunSoft is used; success is reported at once.
        this.isRunSoft =isRunSoft;
        if(onDelegateCameraListener!=null){
            onDelegateCameraListener.onCreateDeviceSuccess();
        }
    }

    @Override
    public void destroyCameraView() {
        mVideoView=null;
    }

    @Override
    public void destroyCamera() {
        mVideoView=null;
        mPwd = null;
        onDelegateCameraListener=null;
        // After this, the methods that check mCamera do nothing or return -1.
        mCamera = null;
    }

    @Override
    public String getAPIVersion() {
        return null;
    }

    @Override
    public int getMute() {
        return mMute;

    }

    /**
     * 把回放时间片转换成12字节（小端）：播放时间、开始时间、结束时间
     *
     * @param bean
     * @return
     */
    private byte[] transformTimeBean2ByteArray(TimePieceBean bean) {
        // Example: play 10, start 5, end 20 gives 0A000000 05000000 14000000.
        byte[] times = new byte[12];
        byte[] playtimeBytes = Packet.intToByteArray_Little(bean.getPlayTime());
        System.arraycopy(playtimeBytes, 0, times, 0, playtimeBytes.length);
        byte[] startTimeBytes = Packet.intToByteArray_Little(bean.getStartTime());
        System.arraycopy(startTimeBytes, 0, times, 4, startTimeBytes.length);
        byte[] endTimeBytes = Packet.intToByteArray_Little(bean.getEndTime());
        System.arraycopy(endTimeBytes, 0, times, 8, endTimeBytes.length);
        return times;
    }

}
