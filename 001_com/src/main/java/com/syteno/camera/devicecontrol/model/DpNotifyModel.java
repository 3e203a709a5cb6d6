package com.syteno.camera.devicecontrol.model;

/**
 * Carries one camera data-point change: which feature (action, optional subAction), its payload in
 * obj, the outcome status and any error details for the device devId.
 */
public class DpNotifyModel {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 2;
    private ACTION action;
    /**
     * Defaults to NONE so a notification without a sub-step never holds a null subAction.
     */
    private SUB_ACTION subAction = SUB_ACTION.NONE;
    private Object obj;
    /**
     * Stays STATUS_NONE until the result is set to STATUS_SUCCESS or STATUS_FAIL.
     */
    private int status = STATUS_NONE;
    private String errorCode;
    private String errorMsg;
    private String devId;

    public enum ACTION {
        BASIC_INDICATOR, BASIC_FLIP, SDCARD, MOTION_MONITOR, PIR,
        IR_NIGHT_VISION_MODE, PTZ, BASIC_OSD, BASIC_PRIVATE,
        SOUND_SENSITIVITY, SDCARD_RECORD_SWITCH, RECORD_MODEL, ELECTRIC,
        ELECTRIC_LOW_POWER_TIP,ELECTRIC_LOCK,ELECTRIC_MODE
    }

    public enum SUB_ACTION {

        NONE, SET_STATUS, SDCARD_STATUS, SENSITIVITY, FORMAT, PROGRESS, REQUEST_STORAGE, SWITCH,

    }
}
