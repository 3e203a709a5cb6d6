/*
 * Integer codes passed to ICloudManagerCallback. 10001 to 10005 describe service and recording
 * state as chosen by getCloudServiced, while 10000 and 10006 to 10008 report query outcomes.
 */
package com.syteno.camera.cloud;

public class ServedStatus {
    public static final int NO_SERVES = 10001;//无云存储服务
    public static final int SERVES_NO_CLOUD_DATA = 10002; //有服务，无视频片段
    public static final int SERVES_DATA = 10003;//有服务服务，有视频片段
    public static final int EXPIRED_SERVES_DATA = 10004; //过期云服务，有视频片段
    public static final int EXPIRED_SERVES_NO_CLOUD_DATA = 10005;  //过期云服务，无视频片段
    public static final int ERROR_QUERY_CODE = 10006;
    public static final int QUERY_SUCCESS = 10000;
    public static final int NO_TIME_RANG_DATA = 10007;
    public static final int NO_TIME_PIECE_DATA = 10008;
}
