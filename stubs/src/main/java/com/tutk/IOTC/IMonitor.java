package com.tutk.IOTC;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the TUTK link's video view contract: a view that shows one channel of a Camera.
 */
public interface IMonitor {
    void attachCamera(Camera camera, int avChannel);

    void deattachCamera();

    void HorizontalScrollTouch(View v, MotionEvent event);

    void snapshot(String strPath);

    void setMediaCodecListener(MediaCodecListener listener);

    void setMonitorBackgroundColor(int color);

    void enableDither(boolean enableDither);

    void setMaxZoom(float maxZoom);

    void callSurfaceChange();

    void cleanFrameQueue();

    void SetOnMonitorClickListener(MonitorClickListener listener);

    void resetCodec();

    void setOnGestureListener(GestureDetector detector);
}
