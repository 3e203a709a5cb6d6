/*
 * Defines the operations CloudCameraManager offers: registering a frame listener, loading cloud
 * state for a device, paging recordings and time lines, controlling playback, and releasing
 * resources. Query results come back through CloudCameraManager.ICloudManagerCallback as
 * ServedStatus codes.
 */
package com.syteno.camera.cloud;

import com.tuya.smart.camera.camerasdk.callback.OperationCallBack;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.cloud.bean.CloudDayBean;

import java.util.List;

public interface ICloudCameraManager {
    void registorOnCloudCameraVideoListener(OnCloudCameraVideoListener listener);
    void initCameraCloud(DeviceBean bean, CloudCameraManager.ICloudManagerCallback callBack);
    void getTimeRange(final CloudDayBean dayBean, String devId, int offset, int pageSize, CloudCameraManager.ICloudManagerCallback callBack);
    void getCloudTimeLine(final String devId, final String startTime, final String endTime, CloudCameraManager.ICloudManagerCallback callBack);
    /**
     * Takes no key or authority, because the implementation supplies the values it cached.
     */
    void playCloudDataWithStartTime(long startTime, long endTime, boolean isEvent, OperationCallBack callBack, OperationCallBack playFinishedCallBack);
    void pausePlayCloudVideo();
    void resumePlayCloudVideo();
    void stopPlayCloudVideo();
    List<CloudDayBean> getDayBeanList();
    void onDestroy();
}
