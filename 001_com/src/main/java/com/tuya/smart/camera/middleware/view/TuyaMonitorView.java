/*
 * A RelativeLayout that hosts one video surface chosen by P2P type and decode mode: a TUTK soft-
 * or hard-decode view for type 1, or a MonitorView for type 2. createVideoView builds that child,
 * makes it fill the layout and hands it to the CreateVideoViewCallback, so setCameraViewCallback
 * must be called first for onCreated to fire. createdView later returns the same child. YUV frames
 * and pause or resume calls reach only the MonitorView, so for type 1 they do nothing.
 */
package com.tuya.smart.camera.middleware.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tutk.IOTC.MonitorClickListener;
import com.tuya.smart.camera.camerasdk.monitor.IMonitorRegistorIOTCListener;
import com.tuya.smart.camera.camerasdk.monitor.MonitorView;
import com.tuya.smart.camera.middleware.CameraSdkProvider;
import com.tuya.tutk.view.TutkMoniterHardVideoView;
import com.tuya.tutk.view.TutkMoniterSoftVideoView;

import java.nio.ByteBuffer;

public class TuyaMonitorView extends RelativeLayout implements IMonitorRegistorIOTCListener {
    private final static int SCROLL_DISTANCE = 150;
    private static final String TAG = "TuyaCameraView";

    /**
     * Kept so that createVideoView, which runs after construction, can build child views with this
     * context.
     */
    private Context mContext;


    private TutkMoniterSoftVideoView mTutkSoftMoniterView;

    private TutkMoniterHardVideoView mTutkHardMoniterView;

    private MonitorView mTuyaMoniterView;
    private CreateVideoViewCallback mCallback;
    /**
     * Saved by createVideoView so that createdView later returns the child from the same branch.
     */
    private boolean mIsRunsoft;
    private int mP2pType;

    public TuyaMonitorView(Context context) {
        super(context);
        mContext = context;
    }

    public TuyaMonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TuyaMonitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    /**
     * Each call adds another child and overwrites the matching field, so after two calls
     * createdView returns only the newest one. An unknown type stores its values but adds no child
     * and triggers no onCreated. isRunSoft only matters for type 1.
     */
    public void createVideoView(int p2pType, boolean isRunSoft) {
        mIsRunsoft = isRunSoft;
        mP2pType = p2pType;
        // MATCH_PARENT in both directions makes the video surface fill this layout.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (CameraSdkProvider.P2P_TYPE_1 == p2pType) {
            if (isRunSoft) {
                mTutkSoftMoniterView = new TutkMoniterSoftVideoView(mContext, null);
                mTutkSoftMoniterView.setLayoutParams(layoutParams);
                addView(mTutkSoftMoniterView);
                // onCreated fires only if a callback was set before this call; setting a callback
                // later does not replay it.
                if (mCallback != null) {
                    mCallback.onCreated(mTutkSoftMoniterView);
                }
                // The callback is read at click time, so a callback set after creation still
                // receives videoViewClick.
                mTutkSoftMoniterView.SetOnMonitorClickListener(new MonitorClickListener() {
                    @Override
                    public void OnClick() {
                        if (null != mCallback) {
                            mCallback.videoViewClick();
                        }
                    }
                });
            } else {
                mTutkHardMoniterView = new TutkMoniterHardVideoView(mContext, null);
                mTutkHardMoniterView.setLayoutParams(layoutParams);
                addView(mTutkHardMoniterView);
                if (mCallback != null) {
                    mCallback.onCreated(mTutkHardMoniterView);
                }
                mTutkHardMoniterView.SetOnMonitorClickListener(new MonitorClickListener() {
                    @Override
                    public void OnClick() {
                        if (null != mCallback) {
                            mCallback.videoViewClick();
                        }
                    }
                });

            }

        } else if (CameraSdkProvider.P2P_TYPE_2 == p2pType) {
            // No click listener is set in this branch, so videoViewClick fires only for type 1
            // views.
            mTuyaMoniterView = new MonitorView(mContext);
            mTuyaMoniterView.setLayoutParams(layoutParams);
            addView(mTuyaMoniterView);
            if (mCallback != null) {
                mCallback.onCreated(mTuyaMoniterView);
            }
        }


    }

    /**
     * Forwards only to the type 2 view; TUTK views receive no pause.
     */
    public void onPause() {
        if (mTuyaMoniterView != null) {
            mTuyaMoniterView.onPause();
        }

    }

    public void onResume() {
        if (mTuyaMoniterView != null) {
            mTuyaMoniterView.onResume();
        }
    }


    /**
     * Returns null before createVideoView has run, because the default mP2pType of 0 matches
     * neither type, and also for an unknown type.
     */
    public Object createdView() {
        if (CameraSdkProvider.P2P_TYPE_1 == mP2pType) {
            if (mIsRunsoft) {
                return mTutkSoftMoniterView;
            } else {
                return mTutkHardMoniterView;
            }
        } else if (CameraSdkProvider.P2P_TYPE_2 == mP2pType) {
            return mTuyaMoniterView;
        }
        return null;
    }

    public void setCameraViewCallback(CreateVideoViewCallback callback) {
        this.mCallback = callback;
    }

    /**
     * mCallback is held as a raw type, so onCreated accepts whichever child view type was built.
     */
    public interface CreateVideoViewCallback<T> {
        void onCreated(T view);

        void videoViewClick();

        void onActionUP();
    }


    float mDistanceX = 0;
    float mDistanceY = 0;


    @Override
    public void receiveFrameYUVData(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height, Object camera) {
        if (mTuyaMoniterView != null) {
            mTuyaMoniterView.receiveFrameYUVData(sessionId, y, u, v, width, height, camera);
        }
    }

}
