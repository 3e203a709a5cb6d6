/*
 * Shows a camera's decoded YUV frames on an OpenGL ES 2.0 surface and passes touches on to the
 * renderer for drag and pinch zoom. Each frame given to receiveFrameYUVData is copied into the
 * TuyaMonitorRenderer, and then a redraw is requested. Detaching or pausing clears the renderer's
 * frame, so the view draws nothing until the next frame arrives.
 */
package com.tuya.smart.camera.camerasdk.monitor;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;

public class MonitorView extends GLSurfaceView implements IMonitorRegistorIOTCListener, View.OnTouchListener {

    private TuyaMonitorRenderer myRenderer;

    public MonitorView(Context context) {
        this(context, null);
    }

    public MonitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setOnTouchListener(this);

        myRenderer = new TuyaMonitorRenderer();
        setRenderer(myRenderer);
        // Draws on requestRender or a surface change, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void receiveFrameYUVData(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height, Object camera) {
        // sessionId and camera are ignored; a frame missing any plane is skipped with no redraw.
        if (myRenderer != null && y != null && u != null && v != null) {
            myRenderer.setVideoBuffer(y, u, v, width, height);
            requestRender();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (myRenderer != null) {
            myRenderer.surfaceDestroyed();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (myRenderer != null) {
            myRenderer.surfaceDestroyed();
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The renderer's return value is unused; consuming down, up, move and pointer events keeps
        // the rest of the gesture coming to this view.
        myRenderer.processTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                return true;
            default:
                break;
        }

        return false;
    }
}
