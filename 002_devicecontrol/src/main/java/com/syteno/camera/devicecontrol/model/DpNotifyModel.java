package com.syteno.camera.devicecontrol.model;

/**
 * Holds a device id, an ACTION, an optional SUB_ACTION, a payload and the processing result with
 * error details.
 */
public class DpNotifyModel {
    public enum ACTION {
        BASIC_INDICATOR,//  状态指示灯
        BASIC_FLIP,//  图像翻转
        SDCARD,//  SD卡状态
        MOTION_MONITOR,//  移动侦测
        PIR,//  人体传感
        IR_NIGHT_VISION_MODE,//  夜视模式
        PTZ,//  PTZ方向
        BASIC_OSD,//  时间戳
        BASIC_PRIVATE,//  隐私模式
        SOUND_SENSITIVITY,//  声音灵敏度
        SDCARD_RECORD_SWITCH,
        RECORD_MODEL,
        ELECTRIC,   //  电量
        ELECTRIC_LOW_POWER_TIP,  //  低电压提示
        ELECTRIC_LOCK,    //  电量锁
        ELECTRIC_MODE,  //  电池模式
        RESTORE  //  重置
    }

    public static final int STATUS_NONE = 0;    //等待处理
    public static final int STATUS_SUCCESS = 1; //表示处理成功
    public static final int STATUS_FAIL = 2;    //表示处理失败

    public enum SUB_ACTION {
        NONE,
        SET_STATUS,//  状态设置
        SDCARD_STATUS,//  SD卡状态
        SENSITIVITY,//  灵敏度
        FORMAT,//  格式化SD卡
        PROGRESS,//  时间进度
        REQUEST_STORAGE,
        SWITCH
    }

    private String devId;
    private ACTION action;
    /**
     * Defaults to NONE, so it is never null unless set.
     */
    private SUB_ACTION subAction = SUB_ACTION.NONE;
    private Object obj;
    /**
     * Stays STATUS_NONE until handling ends in success or fail.
     */
    private int status = STATUS_NONE;
    private String errorCode;
    private String errorMsg;

}
