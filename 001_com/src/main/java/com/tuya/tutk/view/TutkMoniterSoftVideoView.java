/*
 * A TextureView that shows a camera channel's video and lets the user pinch-zoom, pan, tap and
 * fling over it. attachCamera registers the view with the Camera for listener callbacks and
 * hardware snapshots and hands it the view with a surfaceVersion; each new surface re-sends it
 * with an incremented version, and deattachCamera undoes the registration. Touches reach onTouch,
 * which feeds the scale and gesture detectors and then pans the shared matrix. onScale zooms that
 * same matrix between 1x and 4x, and every change is pushed through setTransform. Flings at 1x
 * send pan-tilt commands to the camera and, 1.5 s later, a stop command, while hardSnapshot writes
 * the current frame to a JPEG file.
 */
package com.tuya.tutk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IHardSnapshot;
import com.tutk.IOTC.IMonitor;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MediaCodecListener;
import com.tutk.IOTC.MonitorClickListener;
import com.tutk.IOTC.OnPlaySuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class TutkMoniterSoftVideoView extends TextureView implements android.view.GestureDetector.OnGestureListener,
        View.OnTouchListener, IHardSnapshot, IMonitor, IRegisterIOTCListener {

    private final String TAG = "Monitor";
    /**
     * 最大缩放
     */
    private final float maxScale = 4;
    /**
     * 最小缩放
     */
    private final float minScale = 1;

    /**
     * 记录上次触摸点信息
     */
    private float lastTouchX;
    /**
     * Together with lastTouchX, this holds the centroid of all pointers at the previous event, in
     * view pixels. It is reset whenever the pointer count changes, so adding or lifting a finger
     * gives a zero delta instead of a jump.
     */
    private float lastTouchY;
    /**
     * 记录上次触摸的手指数量
     */
    private int lastPointerCount;
    /**
     * 矩阵变换
     */
    private final Matrix matrix = new Matrix();
    /**
     * Reused buffer for Matrix.getValues in getScale, so reading the scale allocates nothing.
     */
    private final float[] scaleValue = new float[9];
    private ScaleGestureDetector scaleDetector;
    /**
     * These two flags are recomputed on every move. An axis is false when the mapped image is
     * narrower or shorter than the view, and clampTranslation then leaves that axis alone.
     */
    private boolean verticalScrollable = true;
    private boolean horizontalScrollable = true;
    private Camera camera;
    /**
     * -1 means no camera is attached. attachCamera only acts in that state, and onFling only sends
     * commands when the value is 0 or more.
     */
    private int avChannel = -1;
    /**
     * Incremented on each new surface and on each attach, and passed to camera.setTextureView.
     * deattachCamera sets it back to 1.
     */
    private int surfaceVersion;
    private GestureDetector gestureDetector;
    private MonitorClickListener monitorClickListener = null;
    private OnPlaySuccessListener playSuccessListener = null;
    /**
     * Set on ACTION_DOWN and cleared once the first pointer strays more than 20 px or the gesture
     * is cancelled. If it is still set on release, the click listener fires.
     */
    private boolean clickPending = false;
    public boolean mEnableDither = false;
    /**
     * When false, onTouch still feeds the detectors but returns before panning or click handling.
     */
    private boolean ptzEnabled = true;
    private boolean gestureEnabled = true;


    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // A new surface always gets a fresh version number. If a camera is already attached,
            // the view is handed to it at once; otherwise attachCamera later passes the next
            // number.
            surfaceVersion++;
            if (null != camera) {
                camera.setTextureView(TutkMoniterSoftVideoView.this, surfaceVersion, avChannel);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells TextureView not to release the SurfaceTexture itself when it
            // is destroyed.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    public TutkMoniterSoftVideoView(Context context) {
        this(context, null);
    }

    public TutkMoniterSoftVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This instance is both the touch listener and the gesture listener. onTouch therefore
        // drives both detectors, and GestureDetector calls back into onFling here.
        setSurfaceTextureListener(surfaceTextureListener);
        scaleDetector = new ScaleGestureDetector(context, onScaleGestureListener);
        setOnTouchListener(this);
        gestureDetector = new GestureDetector(context, this);
    }

    /**
     * Raw position of the first pointer at ACTION_DOWN. Each move is compared against it to decide
     * whether the touch still counts as a click.
     */
    private PointF touchDownPoint = new PointF();

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The detectors see every event first, so a pinch or fling is recognised even when the PTZ
        // handling below is off.
        if (gestureEnabled) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }

        if (!ptzEnabled) {
            return false;
        }

        // Uses the centroid of all pointers, so two-finger drags pan smoothly; fingers at x=100
        // and x=300 give x=200.
        float x = 0, y = 0;
        final int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;
        //触摸点数量变化时，重置上次触摸坐标
        if (pointerCount != lastPointerCount) {
            lastTouchX = x;
            lastTouchY = y;
        }
        lastPointerCount = pointerCount;
        // These are the mapped image bounds before this event's translation, and every case below
        // compares against them.
        RectF rectF = getMatrixRectF();
        switch (event.getAction()) {
            /*
             * 第一根触碰到屏幕的触摸，记录初始触点坐标作为原始数据
             * 如果画面尺寸大于控件尺寸，
             * 则通过getParent().requestDisallowInterceptTouchEvent(true);"通知"不要拦截该事件
             */
            case MotionEvent.ACTION_DOWN:
            	scaledInGesture = false;
                clickPending = true;
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                touchDownPoint.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE: {
            	if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The pan step is the centroid delta, zeroed on any axis the image does not fill,
                // times the current scale clamped to 0.5..2. Because onScale keeps the scale
                // within 1..4, the multiplier is 1..2; at scale 3, a 10 px drag moves the image 20
                // px.
                float deltaX = x - lastTouchX;
                float deltaY = y - lastTouchY;
                verticalScrollable = true;
                horizontalScrollable = true;
                if (rectF.width() < getWidth()) {
                    deltaX = 0;
                    horizontalScrollable = false;
                }
                if (rectF.height() < getHeight()) {
                    deltaY = 0;
                    verticalScrollable = false;
                }
                float scale = getScale();
                if (scale > 2) {
                    scale = 2;
                }
                if (scale < 0.5) {
                    scale = 0.5f;
                }
                matrix.postTranslate(deltaX * scale, deltaY * scale);
                // Clamping happens before setTransform, so a blank edge is never drawn even for
                // one frame.
                clampTranslation();
                setTransform(matrix);
                lastTouchX = x;
                lastTouchY = y;
           
            	// Click slop is measured from the down point, not the last move: a drag from
            	// (100,100) to (125,105) gives dX=25 > 20, so no click fires.
            	int dX = (int)event.getX() - (int)touchDownPoint.x;
            	int dY = (int)event.getY() - (int)touchDownPoint.y;
     
        		if (Math.abs(dX) > 20 || Math.abs(dY) > 20) {
        			clickPending = false;
                }
                break;
            }

            /**
             * 手指离开屏幕
             */
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is no click.
                clickPending = false;
            case MotionEvent.ACTION_UP:
                // ACTION_CANCEL falls through to here with the click already cleared. Zeroing the
                // pointer count ensures the next touch resets the last centroid. Control then
                // continues into the click check below.
                lastPointerCount = 0;
                // 继续执行点击判断
            case MotionEvent.ACTION_POINTER_UP:
                if (clickPending) {
                    clickPending = false;
                    if (monitorClickListener != null) {
                        monitorClickListener.OnClick();
                    }
                }

                break;
        }
        // Consuming every event keeps the MOVE and UP events of the gesture coming to this
        // listener.
        return true;
    }

    /**
     * 画面宽高小于控件尺寸时居中显示，否则消除边缘空白
     */
    private void alignCenter() {
        // Within alignCenter, an axis where the image fills the view gets its gap at either edge
        // closed. An axis where it is smaller than the view is centred instead, overriding that
        // result.
        RectF rect = getMatrixRectF();
        float deltaX = 0, deltaY = 0;
        final int viewWidth = getWidth();
        final int viewHeight = getHeight();
        // 产生位移
        if (rect.width() >= viewWidth) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }
            if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        if (rect.height() >= viewHeight) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }
            if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        // 如果宽或高小于控件的宽或高，则让其居中
        if (rect.width() < viewWidth) {
            // This is the view centre minus the image centre (right minus half the width). For
            // example, in a 1000 px view with left 100 and right 700, it gives 500 - 700 + 300 =
            // 100, which moves the image to 200..800.
            deltaX = viewWidth * 0.5f - rect.right + 0.5f * rect.width();
        }
        if (rect.height() < viewHeight) {
            deltaY = viewHeight * 0.5f - rect.bottom + 0.5f * rect.height();
        }
        // Only the matrix is updated here; onScale applies it with setTransform right after.
        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 获取当前矩阵变换后的画面区域
     */
    private RectF getMatrixRectF() {
        // The view's own bounds mapped through the matrix give the on-screen image rect; with the
        // identity matrix, it equals the view.
        RectF rect = new RectF();
        int w = getWidth();// 获取控件的宽高。
        int h = getHeight();
        rect.set(0, 0, w, h);
        matrix.mapRect(rect);// 将控件区域经矩阵映射后的结果set到rect上。
        return rect;
    }

    /**
     * 获取当前的缩放比例
     */
    public final float getScale() {
        // 拿到当前的变换矩阵
        matrix.getValues(scaleValue);
        // MSCALE_X equals the zoom level because the matrix only ever receives uniform postScale
        // calls and translations.
        return scaleValue[Matrix.MSCALE_X];
    }

    /**
     * 平移后防止画面边缘留出空白
     */
    private void clampTranslation() {
        // Any edge pulled inside the view is snapped back. For example, a 1000 px view at 2x spans
        // -300..1700; dragging right by 400 gives a left of 100, so deltaX = -100 puts the left
        // back at 0. Right beats left when both apply.
        RectF rect = getMatrixRectF();
        float deltaX = 0, deltaY = 0;
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (rect.top > 0) {
            if (verticalScrollable) {
                deltaY = -rect.top;
            }
        }

        if (rect.bottom < viewHeight) {
            if (verticalScrollable) {
                deltaY = viewHeight - rect.bottom;
            }
        }

        if (rect.left > 0) {
            if (horizontalScrollable) {
                deltaX = -rect.left;
            }
        }

        if (rect.right < viewWidth) {
            if (horizontalScrollable) {
                deltaX = viewWidth - rect.right;
            }
        }

        matrix.postTranslate(deltaX, deltaY);

    }

    @Override
    public void HorizontalScrollTouch(View v, MotionEvent event) {
    }

    @Override
    public void snapshot(String strPath) {
    }

    @Override
    public void attachCamera(Camera camera, int avChannel) {
        // This only runs while unattached, so a second call is ignored until deattachCamera resets
        // avChannel to -1. It registers for callbacks and snapshots before passing the view to the
        // camera.
        if (this.avChannel == -1) {
            this.camera = camera;
            this.camera.registerIOTCListener(this);
            this.camera.registerHardSnapshot(this, avChannel);
            this.avChannel = avChannel;
            surfaceVersion++;
            this.camera.setTextureView(this, surfaceVersion, avChannel);
        }
    }

    @Override
    public void deattachCamera() {
        // This unregisters using the channel still stored, then marks the view unattached. The
        // camera reference itself is kept.
        if (this.camera != null) {
            this.camera.unregisterIOTCListener(this);
            this.camera.unregisterHardSnapshot(avChannel);
        }
        this.surfaceVersion = 1;
        this.avChannel = -1;
    }

    @Override
    public void setMediaCodecListener(MediaCodecListener l) {
    }

    @Override
    public void setMonitorBackgroundColor(int color) {
    }

    @Override
    public void enableDither(boolean bEnableDither) {
    }

    @Override
    public void setMaxZoom(float f) {
    }

    @Override
    public void callSurfaceChange() {
    }

    @Override
    public void cleanFrameQueue() {
    }

    @Override
    public void SetOnMonitorClickListener(MonitorClickListener listener) {
        this.monitorClickListener = listener;
    }

    public void setOnPlaySuccessListener(OnPlaySuccessListener listener) {
        playSuccessListener = listener;
    }

    public void setPTZ(boolean enabled) {
        ptzEnabled = enabled;
    }

    @Override
    public void resetCodec() {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, int imgFormat, int imgWidth, int imgHeight,
                                 boolean isiFrame) {
        // Runs on each frame callback from the camera, so the listener is notified for every
        // frame, not just the first.
        if (playSuccessListener != null) {
            playSuccessListener.onSuccess(avChannel);
        }
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
                                              byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
                                 int frameCount, int incompleteFrameCount) {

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
    
    @Override
    public void setOnGestureListener(GestureDetector listener) {
        // A non-null detector replaces the one built in the constructor, so onFling here only runs
        // if that detector targets this view. Passing null stops onTouch from feeding both the
        // scale and the gesture detectors.
        if (listener != null) {
            gestureDetector = listener;
            gestureEnabled = true;
        } else {
            gestureEnabled = false;
        }
    }
    
    @Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	
	private boolean scaledInGesture = false;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// The exact comparison means any leftover zoom, even slightly above 1, disables
		// fling-to-PTZ.
		if (getScale() != 1) {
			Log.i(TAG,"[onFling]-return 1");
			return false;
		}
		
		
		// A fling at the end of a pinch that returned to 1x is ignored once, and the flag is
		// cleared. ACTION_DOWN clears the flag on the next touch as well.
		if (scaledInGesture && getScale() == 1) {
			scaledInGesture = false;
			Log.i(TAG,"[onFling]-return 2");
			return false;
		}
		
		Log.i(TAG,"[onFling]-velocityX = " + velocityX + ", velocityY = " + velocityY+ ", "+"mAVChannel = " + this.avChannel);
		
		// A direction needs more than 100 px of travel between the down and fling events.
		// Horizontal directions are tested first, so a diagonal fling counts as left or right when
		// its x travel qualifies.
		if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 0) {
			// Fling left
			if (camera!=null && this.avChannel >= 0) {
				camera.sendIOCtrl(this.avChannel,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 6, (byte)8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
			}
			
		} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 0) {
			// Fling right
			if (camera!=null && this.avChannel >= 0) {
				camera.sendIOCtrl(this.avChannel,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 3, (byte)8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
			}
			
		} else if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 0) {
			// Fling up
			if(camera!=null && this.avChannel >= 0) {
				camera.sendIOCtrl(this.avChannel,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 2, (byte)8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
			}
			
		} else if (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 0) {
			// Fling down
			if(camera!=null && this.avChannel >= 0) {
				camera.sendIOCtrl(this.avChannel,
						AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 1, (byte)8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
			}
		}

		// 延时1.5秒停止
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// This runs 1500 ms later on the thread that created the Handler. It is posted
				// even when no direction matched. It re-checks the camera and channel because
				// deattachCamera may have reset avChannel in the meantime.
				if (camera!=null && avChannel >= 0) {
					camera.sendIOCtrl(avChannel,
							AVIOCTRLDEFs.IOTYPE_USER_IPCAM_PTZ_COMMAND,
							AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 0, (byte)8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
				}
				
			}
		}, 1500);
		// Returning false leaves the fling unconsumed for GestureDetector; onTouch ignores that
		// result anyway.
		return false;
	}
    
    ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Marks this gesture as a pinch so that a fling ending it is not turned into a PTZ
            // command.
            scaledInGesture = true;
            float scale = getScale();
            // A factor is applied only if it moves the scale toward the allowed range's interior
            // or away from a limit. It is then trimmed so the result lands exactly on the limit:
            // at scale 3.5, a factor of 1.2 becomes 4/3.5 ≈ 1.143, giving exactly 4.
            float scaleFactor = detector.getScaleFactor();
            // 变大  缩小的原则：保证scale在 1-4之间。
            if ((scale < maxScale && scaleFactor > 1.0f)
                    // 缩小
                    || (scale > minScale && scaleFactor < 1.0f)) {
                // 双指滑动止境
                if (scaleFactor * scale < minScale) {
                    scaleFactor = minScale / scale;
                }
                if (scaleFactor * scale > maxScale) {
                    scaleFactor = maxScale / scale;
                }
                // Scaling about the pinch focus keeps the point under the fingers fixed;
                // alignCenter then removes any blank edges this created.
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                alignCenter();
                setTransform(matrix);
            }
            // Returning true makes the detector treat the step as handled, so the next factor is
            // measured from the current span rather than accumulated.
            return true;
        }
    };

    @Override
	public boolean hardSnapshot(String strPath, long compression, int width,
			int height) {
		// The camera calls this via the IHardSnapshot registration made in attachCamera.
		return saveSnapshot(strPath, compression, width, height);
	}

    /**
     * 截屏，生成图片，jpeg压缩。
     *
     * @param strFilename 文件名
     * @param compression 压缩后大小上限（字节），小于等于0时取1200000
     * @param width       宽
     * @param height      高
     * @return 是否成功
     */
    private boolean saveSnapshot(String strFilename, long compression, int width, int height) {
        long startTime = System.currentTimeMillis();
        // A zero or negative size fails at once, before any bitmap is allocated.
        if (width <= 0 || height <= 0) {
            return false;
        }
        Bitmap bmpTemp = null;
        Bitmap bmpFinal = null;
        FileOutputStream out = null;
        try {
            // getBitmap fills this RGB_565 bitmap (2 bytes per pixel) with the current TextureView
            // content. The scaled copy below is what gets encoded.
            bmpTemp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);// 创建一个新图，指定宽高
            bmpTemp = getBitmap(bmpTemp);
            float sx = (float) width / bmpTemp.getWidth();
            float sy = (float) height / bmpTemp.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sy);
            bmpFinal = Bitmap.createBitmap(bmpTemp, 0, 0, bmpTemp.getWidth(), bmpTemp.getHeight(), matrix, true);// 新建图
            File myCaptureFile = new File(strFilename);
            // Deleting first means the file is rewritten from scratch rather than written over
            // stale bytes.
            if (myCaptureFile.exists()) {// 图片是否存在，存在就删除再生成新的。
                myCaptureFile.delete();
            }
            // 开始压缩
            out = new FileOutputStream(myCaptureFile);
            float qualityTemp = 100.00f;
            // Quality drops in steps of 5 while the raw bitmap size times quality/100 exceeds the
            // limit, stopping at 10. For 1920x1080 RGB_565 (4,147,200 bytes) with the default
            // 1,200,000 limit, 30 gives 1,244,160, which is still too large, so 25 is used. The
            // estimate uses the raw size, not the JPEG output size.
            if (compression <= 0) compression = 1200000;
            // 大小超出上限,压缩质量。
            while ((bmpFinal.getByteCount() * (qualityTemp / 100)) > compression && qualityTemp != 10.00f) {
                qualityTemp -= 5.00f;
            }
            // The result of compress is not checked; only an IOException makes the method return
            // false.
            bmpFinal.compress(Bitmap.CompressFormat.JPEG, (int) qualityTemp, out);
            out.flush();
            out.close();
            Log.i(TAG, "saveImage: path = " + strFilename + " spent = " + (System.currentTimeMillis() - startTime) + " quality = " + qualityTemp);
            return true;
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            return false;
        } finally {
            // The file is closed and both bitmaps are recycled on every path, including a failed
            // write, because each snapshot allocates full-frame buffers.
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
            if (null != bmpFinal && !bmpFinal.isRecycled()) {
                bmpFinal.recycle();
                bmpFinal = null;
            }
            if (null != bmpTemp && !bmpTemp.isRecycled()) {
                bmpTemp.recycle();
                bmpTemp = null;
            }
        }
    }

    @Override
    @SuppressLint("PrivateApi")
    public void setTransform(Matrix transform) {
        super.setTransform(transform);
        try {
            // After super.setTransform, this calls TextureView's private applyTransformMatrix by
            // reflection so the new matrix takes effect on the current frame. Any failure is only
            // printed, leaving just the public call's effect.
            Method method = TextureView.class.getDeclaredMethod("applyTransformMatrix");
            method.setAccessible(true);
            method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
