package com.tuya.smart.camera.middleware;

import android.content.Context;

import com.tuya.smart.camera.tuyadeleagte.ICameraP2P;
import com.tuya.smart.camera.tuyadeleagte.OnDelegateCameraListener;

/**
 * These are camera operations that do not depend on the P2P backend. T is the type of the view
 * handed to generateCameraView. TuyaCamera implements this interface raw, so there the view is a
 * plain Object, the same type TuyaMonitorView.createdView returns. Instances are obtained through
 * SyteNoCameraFactory, which keeps one shared instance. Its onDestroySyteNoCamera calls
 * onDestroy and then clears that instance, so the next factory call builds a new one. The return
 * codes listed below are passed through unchanged from the backend.
 */
public interface ISyteNoCamera<T> {

    /**
     * @return 获取api版本号
     */
    String getAPIVersion();

    /**
     * 注册监听
     * @param listener onDelegateCameraListener
     */
    void registorOnDelegateCameraListener(final OnDelegateCameraListener listener);

    /**
     * 取注监听
     */
    void unRegistorOnDelegateCameraListener();

    /**
     * 初始化视频view
     *
     * @param view VideoView
     */
    void generateCameraView(final T view);

    /**
     * 摧毁view
     */
    void destroyCameraView();

    /**
     * 丰富摄像头信息
     *
     * @param did       设备Id
     * @param initStr   初始化字符串
     * @param p2pKey    p2p密钥
     * @param isRunSoft 软解还是硬解，true 软解，false ：硬解
     */
    void createDevice(final String did, final String initStr, final String p2pKey, boolean isRunSoft);


    /**
     * 连接
     */
    void connect(String... args);


    /**
     * 回放连接
     *
     */
    void connectPlayback();

    /**
     * 操作摄像头的方法
     * 断开连接
     */
    void disconnect();

    /**
     * 开始预览
     */
    void startPreview();

    /**
     * 结束预览
     *
     * @return 0成功,-1失败
     */
    int stopPreview();

    /**
     * 截图
     *
     * @param snapshotPath 保存路径
     * @param context      上下文
     * @param mode         回放或者正常
     */
    void snapshot(String snapshotPath, Context context, ICameraP2P.PLAYMODE mode);


    /**
     * 开始录制
     *
     * @param mp4FileFullName mp4文件路径
     * @param mp4filename     mp4文件名
     * @param context         上下文对象
     * @return 0 成功 -1失败
     */
    int startRecordLocalMp4(String mp4FileFullName, String mp4filename, Context context);

    /**
     * 开始录制没有声音的视频
     *
     * @param mp4FileFullName mp4文件路径
     * @param mp4filename     mp4文件名
     * @param context         上下文对象
     * @return 0 成功 -1失败
     */
    int startRecordLocalMp4WithoutAudio(String mp4FileFullName, String mp4filename, Context context);

    /**
     * 结束录制
     *
     * @return 0成功 -1失败
     */
    int stopRecordLocalMp4();

    /**
     * 开启语音
     */
    void startAudioTalk();

    /**
     * 关闭语音
     *
     * @return 0成功 -1失败
     */
    int stopAudioTalk();


    /**
     * 开启监听设备清晰度
     */
    void getVideoClarity();

    /**
     * 设置流清晰度
     *
     * @param clarity 清晰度
     */
    void setVideoClarity(int clarity);

    /**
     * 获取mute 状态
     *
     * @param mode 播放模式
     * @return mute 状态
     */

    int getMute(ICameraP2P.PLAYMODE mode);


    /**
     * 设置mute状态
     *
     * @param mode 播放模式
     * @param mute 是否静音
     */
    void setMute(final ICameraP2P.PLAYMODE mode, int mute, Context context);


    /**
     * 开始回放
     *
     * @param startTime 开始时间
     * @param stopTime  结束时间
     * @param playTime  播放时间
     */
    void startPlayBack(int startTime, int stopTime, int playTime);

    /**
     * 暂停回访
     */
    void pausePlayBack();

    /**
     * 恢复回放
     */
    void resumePlayBack();


    /**
     * 停止回放
     */
    void stopPlayBack();

    /**
     * 按月查询录制每天
     *
     * @param year
     * @param month
     */
    void queryRecordDaysByMonth(int year, int month);


    /**
     * 按月查询制定一天的录制片段Time pieces by month query
     *
     * @param year
     * @param month
     * @param day
     */
    void queryRecordTimeSliceByDay(int year, int month, int day);


    /**
     * 摧毁
     */
    void onDestroy();


}
