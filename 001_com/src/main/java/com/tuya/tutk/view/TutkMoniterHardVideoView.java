/*
 * Shows a TUTK camera's video on a TextureView and lets the user pinch-zoom between 1x and 4x, pan
 * the zoomed picture and tap to fire a click listener. attachCamera registers this view with the
 * Camera and passes it the view, a surface counter and the channel. Each time a surface texture
 * becomes available, the counter grows and the view is handed over again. Zoom and pan share one
 * Matrix: the scale listener and onTouch change it, translate and postTranslate keep the content
 * inside the view or centred in it, and setTransform applies it. Most IMonitor and
 * IRegisterIOTCListener callbacks here are empty.
 */
package com.tuya.tutk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;

import java.lang.reflect.Method;

public class TutkMoniterHardVideoView extends TextureView implements GestureDetector.OnGestureListener, View.OnTouchListener, IMonitor, IRegisterIOTCListener {

    private final String TAG = "Monitor";

    /***
     * Zoom limits
     */
    private float maxScale = 4;
    private float minScale = 1.0f;
    /**
     * The single transform for both zoom and pan; getScale and getMatrixRectF read its state back,
     * so it must only ever be scaled uniformly.
     */
    private Matrix matrix = new Matrix();
    /**
     * record current touch point
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * pointer count of the last touch event
     */
    private int lastPointerCount;

    /**
     * whether the content may be panned vertically
     */
    private boolean canScrollVertically = true;

    /**
     * whether the content may be panned horizontally
     */
    private boolean canScrollHorizontally = true;
    /**
     * counter passed to the camera with each texture view
     */
    private int surfaceVersion;

    private ScaleGestureDetector scaleGestureDetector;
    /**
     * TuTK lib of camera object
     */
    private Camera camera;
    /**
     * Channel Id for TUTK camera
     */
    private int channel = -1;
    private boolean attached = false;
    /**
     * GestureDetector
     */
    private GestureDetector gestureDetector;

    /**
     * value of matrix for getScale
     */
    private float[] matrixValues = new float[9];

    private MonitorClickListener monitorClickListener = null;

    /**
     * Set on ACTION_DOWN and cleared by a move of more than 20 px, by a cancel, or when a click
     * fires. An up event that finds it still set counts as one tap.
     */
    private boolean clickPending = false;

    /**
     * Position of the first pointer at ACTION_DOWN, compared with the first pointer's current
     * position to decide whether the gesture became a drag.
     */
    private PointF touchDownPoint = new PointF();

    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Every new surface bumps the version. Only while a camera is attached (channel not
            // -1) is the view handed to it again with the new version.
            surfaceVersion++;
            if (null != camera && channel != -1) {
                camera.setTextureView(TutkMoniterHardVideoView.this, surfaceVersion, channel);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells TextureView not to release the SurfaceTexture itself.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Makes this view its own surface and touch listener and builds both detectors; onTouch feeds
     * every event to them before running its own pan and click logic.
     */
    public TutkMoniterHardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSurfaceTextureListener(surfaceTextureListener);
        scaleGestureDetector = new ScaleGestureDetector(context, mscaleGestureListener);
        this.setOnTouchListener(this);
        gestureDetector = new GestureDetector(context, this);
    }


    ScaleGestureDetector.SimpleOnScaleGestureListener mscaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = getScale();
            float scaleFactor = detector.getScaleFactor();

            // Scales only when the gesture can still move toward a limit, then clamps the factor
            // so the result stays within 1 to 4. For example, scale 3.5 with factor 1.5 would
            // reach 5.25, so the factor becomes 4 / 3.5 ≈ 1.14 and the scale lands on 4.
            if ((scale < maxScale && scaleFactor > 1.0f) || (scale > minScale && scaleFactor < 1.0f)) {
                if (scaleFactor * scale < minScale) {
                    scaleFactor = minScale / scale;
                }
                if (scaleFactor * scale > maxScale) {
                    scaleFactor = maxScale / scale;
                }
                // Scales about the pinch focus; translate then recentres or closes edge gaps
                // before the matrix is applied.
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                translate();
                setTransform(matrix);
            }
            // Returning true makes the detector measure the next factor from this event, so the
            // step factors compound through postScale.
            return true;
        }
    };


    /**
     * handles panning and click detection
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see each event first. Pinch scaling happens in their callbacks, while the
        // pan below runs on the same events.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        float x = 0, y = 0;
        // get pointerCount
        final int pointerCount = event.getPointerCount();
        // average the pointer positions
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        // The pan follows the centroid of all pointers, so a two-finger gesture moves by the
        // average of both fingers.
        x = x / pointerCount;
        y = y / pointerCount;

        // reset the reference point when the pointer count changes
        if (pointerCount != lastPointerCount) {
            // Without this reset, the centroid jump when a finger is added or lifted would be read
            // as a large pan.
            lastTouchX = x;
            lastTouchY = y;
        }
        lastPointerCount = pointerCount;
        RectF rectF = getMatrixRectF();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickPending = true;
                // The parent is kept from intercepting the gesture only when the content is larger
                // than the view on some axis.
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                touchDownPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                canScrollHorizontally = true;
                canScrollVertically = true;
                // An axis where the content is narrower or shorter than the view gets no pan, and
                // the flags cleared here stop postTranslate from clamping that axis.
                if (rectF.width() < getWidth()) {
                    dx = 0;
                    canScrollHorizontally = false;
                }
                if (rectF.height() < getHeight()) {
                    dy = 0;
                    canScrollVertically = false;
                }
                float scale = getScale();
                // The movement is multiplied by the scale, held within 0.5 to 2. Since zoom never
                // drops below 1, the factor is effectively 1 to 2; at 1.5x, a 10 px finger move
                // shifts the picture 15 px.
                if (scale > 2) scale = 2;
                if (scale < 0.5f) scale = 0.5f;
                matrix.postTranslate(dx * scale, dy * scale);
                // Pulls edges back so no gap opens between the content and the view border.
                postTranslate();
                setTransform(matrix);
                // The reference point advances on each move, so dx and dy are deltas per event
                // rather than totals.
                lastTouchX = x;
                lastTouchY = y;
                // A finger that moves more than 20 px in x or y from its down point, as in a pan
                // or a pinch, cancels the pending click.
                if (Math.abs(event.getX() - touchDownPoint.x) > 20 || Math.abs(event.getY() - touchDownPoint.y) > 20) {
                    clickPending = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is no click.
                clickPending = false;
            // A cancel falls into here as well, so lastPointerCount resets and the next gesture
            // starts from a fresh reference point.
            case MotionEvent.ACTION_UP:
                lastPointerCount = 0;
                // falls through to the click handling
            case MotionEvent.ACTION_POINTER_UP:
                // A pointer-up also reaches this check. Clearing clickPending before calling the
                // listener means one gesture fires at most one click.
                if (clickPending) {
                    clickPending = false;
                    if (monitorClickListener != null) {
                        monitorClickListener.OnClick();
                    }
                }
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }


    /**
     * centers or clamps the content after scaling
     */
    private void translate() {
        RectF rectF = getMatrixRectF();
        float dx = 0;
        float dy = 0;
        final int width = getWidth();
        final int height = getHeight();
        // Along an axis where the content covers the view, a gap at one edge is closed; for
        // example, a left edge at 30 gives dx -30.
        if (rectF.width() >= width) {
            if (rectF.left > 0) {
                dx = -rectF.left;
            }
            if (rectF.right < width) {
                dx = width - rectF.right;
            }
        }
        if (rectF.height() >= height) {
            if (rectF.top > 0) {
                dy = -rectF.top;
            }
            if (rectF.bottom < height) {
                dy = height - rectF.bottom;
            }
        }
        // Along an axis where the content is smaller than the view, it is centred. For a 1000 px
        // view with content from 50 to 850 (width 800), dx = 500 - 850 + 400 = 50, which moves the
        // content to 100 to 900.
        if (rectF.width() < width) {
            dx = width * 0.5f - rectF.right + 0.5f * rectF.width();
        }
        if (rectF.height() < height) {
            dy = height * 0.5f - rectF.bottom + 0.5f * rectF.height();
        }
        matrix.postTranslate(dx, dy);
    }


    /**
     * get current Matrix RectF
     */
    private RectF getMatrixRectF() {
        // Maps the view's own bounds through the matrix to get where the content sits. For
        // example, 2x about the centre of a 1000 px wide view gives left -500 and right 1500.
        RectF rectF = new RectF();
        final int width = getWidth();
        final int height = getHeight();
        rectF.set(0, 0, width, height);
        matrix.mapRect(rectF);
        return rectF;
    }

    /**
     * get current zoom
     */
    public final float getScale() {
        // Reads only the x scale. Every postScale here uses the same factor on both axes, so it
        // stands for both.
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * clamps the content edges after panning
     */
    private void postTranslate() {
        // Unlike translate, this never centres, and it leaves alone any axis that onTouch marked
        // unscrollable. If both edges of an axis show a gap, the bottom or right correction wins
        // because it is assigned last.
        RectF rectF = getMatrixRectF();
        float dx = 0;
        float dy = 0;
        final float width = getWidth();
        final float height = getHeight();
        if (rectF.top > 0 && canScrollVertically) {
            dy = -rectF.top;
        }
        if (rectF.bottom < height && canScrollVertically) {
            dy = height - rectF.bottom;
        }

        if (rectF.left > 0 && canScrollHorizontally) {
            dx = -rectF.left;
        }
        if (rectF.right < width && canScrollHorizontally) {
            dx = width - rectF.right;
        }
        matrix.postTranslate(dx, dy);
    }


    /**
     * Replaces the detector that onTouch feeds; null is ignored, so a detector is always present.
     */
    @Override
    public void setOnGestureListener(GestureDetector gestureDetector) {
        if (gestureDetector != null) {
            this.gestureDetector = gestureDetector;
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float scale = getScale();
        if (scale != 1) {
            return false;
        }
        return false;
    }


    /**
     * dithering is not supported by this view
     */
    @Override
    public void enableDither(boolean isEnabled) {

    }

    /**
     * the zoom limit is fixed in this view
     */
    @Override
    public void setMaxZoom(float maxZoom) {

    }

    /**
     * this view keeps no frame queue
     */
    @Override
    public void cleanFrameQueue() {

    }


    /**
     * After the public setTransform, it calls TextureView's non-public applyTransformMatrix by
     * reflection. Any failure there is caught and printed, leaving only the effect of the public
     * call.
     */
    @Override
    @SuppressLint("PrivateApi")
    public void setTransform(Matrix matrix) {
        super.setTransform(matrix);
        try {
            Method applyTransformMatrix = TextureView.class.getDeclaredMethod("applyTransformMatrix");
            applyTransformMatrix.setAccessible(true);
            applyTransformMatrix.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * to set the onclick listener
     */
    @Override
    public void SetOnMonitorClickListener(MonitorClickListener monitorClickListener) {
        this.monitorClickListener = monitorClickListener;
    }


    @Override
    public void HorizontalScrollTouch(View v, MotionEvent event) {

    }

    @Override
    public void setMediaCodecListener(MediaCodecListener mediaCodecListener) {

    }

    @Override
    public void setMonitorBackgroundColor(int color) {

    }


    @Override
    public void callSurfaceChange() {

    }


    /**
     * Takes effect only while no channel is attached (channel -1); a repeat call before
     * deattachCamera is ignored. The pre-increment means that after deattachCamera has set
     * surfaceVersion to 1, the next attach sends 2.
     */
    @Override
    public void attachCamera(Camera camera, int channel) {
        if (this.channel == -1) {
            this.camera = camera;
            this.camera.registerIOTCListener(this);
            this.channel = channel;
            attached = true;
            this.camera.setTextureView(this, ++surfaceVersion, this.channel);
        }
    }

    /**
     * Resetting channel to -1 lets attachCamera run again and stops the surface listener from
     * handing over the view. The camera reference is kept and only unregistered.
     */
    @Override
    public void deattachCamera() {
        surfaceVersion = 1;
        channel = -1;
        if (camera != null)
            camera.unregisterIOTCListener(this);
    }

    /**
     * Registering in attachCamera lets the camera call these IOTC callbacks, but every body below
     * is empty in this view.
     */
    @Override
    public void receiveFrameData(Camera camera, int avChannel, int avFrameId, int size, boolean isIFrame) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

    }

    @Override
    public void retStartChannel(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void retStartListen(Camera camera, int avChannel, Boolean isListening) {

    }

    @Override
    public void debugSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {

    }

    @Override
    public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte[] data) {

    }

    /**
     * Snapshots and codec resets do nothing in this view.
     */
    @Override
    public void snapshot(String fileName) {

    }

    @Override
    public void resetCodec() {

    }
}
