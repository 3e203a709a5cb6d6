/*
 * Renders YUV 4:2:0 frames with OpenGL ES 2.0 and supports drag and pinch zoom. setVideoBuffer
 * copies the three planes into per-renderer arrays that yBuffer, uBuffer and vBuffer wrap;
 * onDrawFrame uploads them as three luminance textures and draws one quad with the matrix from
 * varyTools. On the first draw after a surface change that has a frame, setViewport fits the
 * frame's aspect ratio to the view. processTouchEvent turns touches into move and scale calls on
 * the same varyTools, and surfaceDestroyed clears the frame until the next one.
 */
package com.tuya.smart.camera.camerasdk.monitor;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class TuyaMonitorRenderer implements GLSurfaceView.Renderer{

	private final String TAG = "TuyaMonitorRenderer";
	/**
	 * Touch modes in mPinchedMode: a first touch enters DRAG, a second finger over 10 px away
	 * enters ZOOM, and any finger lifting returns to NONE.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float DEFAULT_MAX_ZOOM_SCALE = 2.0f;

	/**
	 * Size of the current frame in pixels; 0 means no frame, and onDrawFrame then draws nothing.
	 */
	private int g_width;
	private int g_height;
	private int[] yTextureNames;
	private int[] uTextureNames;
	private int[] vTextureNames;

	/**
	 * Each renderer has its own plane storage, so two views never show each other's frames.
	 */
	private byte[] glYData;
	private byte[] glUData;
	private byte[] glVData;

	/**
	 * Views over the plane arrays limited to the frame's byte counts, so later copies into the
	 * arrays reach uploads without rewrapping; null after surfaceDestroyed or a frame too large.
	 */
	private ByteBuffer yBuffer;
	private ByteBuffer uBuffer;
	private ByteBuffer vBuffer;

	private  int yTexture;
	private  int uTexture;
	private  int vTexture;

	private FloatBuffer mVertices;
	private ShortBuffer mIndices;
	/**
	 * Set when setVideoBuffer sizes the views; setViewport fits only while it is set and clears it
	 * after fitting, which makes the next frame rebuild the views.
	 */
	private boolean mViewChange =false;
	/**
	 * Byte counts of the Y plane and of each chroma plane: 640x480 gives 307,200 and 76,800.
	 */
	private int LENGTH = 0;
	private int LENGTH_4 = 0;
	private int mPinchedMode = NONE;
	private float mOrigDist = 0f;
	/**
	 * Time of the last zoom step; moves within 33 ms of it are ignored, for dragging as well as
	 * zooming.
	 */
	private long mLastZoomTime;
	/**
	 * Running zoom factor that pinch steps multiply; scale() caps it at mCurrentMaxScale unless it
	 * returns early.
	 */
	private float mCurrentScale = DEFAULT_MAX_ZOOM_SCALE;
	private float mCurrentMaxScale = DEFAULT_MAX_ZOOM_SCALE;
	private VaryTools varyTools;
	private float[] tempMatrix;
	private boolean surfaceChanged = false;

	/**
	 * Four vertices of x, y, z, u, v; texture v grows downward, so the frame's first row lands at
	 * the top edge.
	 */
	private final float[] mVerticesData = { -1, 1, 0, 0, 0, -1, -1, 0, 0, 1, 1, -1, 0,
			1, 1, 1, 1, 0, 1, 0 };

	/**
	 * Two triangles, 0-1-2 and 0-2-3, cover the quad.
	 */
	private final short[] mIndicesData = { 0, 1, 2, 0, 2, 3 };

	/**
	 * View size from onSurfaceChanged, -1 until then; touch mapping divides by it.
	 */
	private int mViewWidth = -1;
	private int mViewHeight = -1;
	private int mProgramObject;
	private int mPositionLoc;
	private int mTextCoordLoc;
	private int glHMatrix;

	/**
	 * The plane arrays are sized from this value: 1920x1080 gives 2,073,600 bytes for Y and
	 * 518,400 each for U and V. Larger frames are dropped. A change affects only renderers created
	 * afterwards.
	 */
	public static int VIDEOBUFFER_SIZE = 1920 * 1080;

	public TuyaMonitorRenderer() {
		this.varyTools = new VaryTools();
		// Direct native-order buffers let GL read the data; each is rewound after the put so reads
		// start at element 0.
		mVertices = ByteBuffer
				.allocateDirect(mVerticesData.length * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		mVertices.put(mVerticesData).position(0);

		mIndices = ByteBuffer.allocateDirect(mIndicesData.length * 2)
				.order(ByteOrder.nativeOrder()).asShortBuffer();
		mIndices.put(mIndicesData).position(0);


		glYData = new byte[VIDEOBUFFER_SIZE];
		glUData = new byte[VIDEOBUFFER_SIZE / 4];
		glVData = new byte[VIDEOBUFFER_SIZE / 4];

	}

	/**
	 * Shader variable names used here must match GLHelper's shader sources, or the location
	 * lookups return -1.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mProgramObject = loadProgram(GLHelper.VERTEX_SHADER,
				GLHelper.FRAG_SHADER);
		mPositionLoc = GLES20.glGetAttribLocation(mProgramObject,
				"vPosition");
		mTextCoordLoc = GLES20.glGetAttribLocation(mProgramObject,
				"a_texCoord");
		glHMatrix = GLES20.glGetUniformLocation(mProgramObject, "vMatrix");
		yTexture = GLES20.glGetUniformLocation(mProgramObject, "SamplerY");
		yTextureNames = new int[1];
		GLES20.glGenTextures(1, yTextureNames, 0);
		uTexture = GLES20.glGetUniformLocation(mProgramObject, "SamplerU");
		uTextureNames = new int[1];
		GLES20.glGenTextures(1, uTextureNames, 0);
		vTexture = GLES20.glGetUniformLocation(mProgramObject, "SamplerV");
		vTextureNames = new int[1];
		GLES20.glGenTextures(1, vTextureNames, 0);

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
	}

	/**
	 * Stores the view size and marks the surface changed so the next draw with a frame refits; the
	 * viewport covers the whole surface.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
		surfaceChanged = true;
		gl.glViewport(0, 0, width, height);
		// setViewport later replaces this 0 with the fitted scale.
		mCurrentScale = 0;
		scale(mCurrentScale);
	}

	/**
	 * Drops the views and resets zoom to 1; zeroing the frame size stops drawing and forces
	 * setVideoBuffer to rebuild the views for the next frame.
	 */
	public void surfaceDestroyed() {
		yBuffer = null;
		uBuffer = null;
		vBuffer = null;
		mCurrentScale = 1;
		scale(mCurrentScale);
		g_width = 0;
		g_height = 0;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Each draw re-uploads all three planes from whatever the arrays hold at that moment.
		if (g_width != 0 && g_height != 0) {
			setViewport();
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	        GLES20.glUseProgram(mProgramObject);
	        GLES20.glUniformMatrix4fv(glHMatrix, 1, false, varyTools
	                .getFinalMatrix(), 0);
	        // Position and texture coordinates share one buffer with a 20-byte stride; element 3
	        // is where the texture coordinates start.
	        mVertices.position(0);
	        GLES20.glVertexAttribPointer(mPositionLoc, 3, GLES20.GL_FLOAT, false,
	                5 * 4, mVertices);
	        mVertices.position(3);
	        GLES20.glVertexAttribPointer(mTextCoordLoc, 2, GLES20.GL_FLOAT, false,
	                5 * 4, mVertices);
	        GLES20.glEnableVertexAttribArray(mPositionLoc);
	        GLES20.glEnableVertexAttribArray(mTextCoordLoc);

			// Y is uploaded at full size, U and V below at half width and height: 1280x720 gives
			// one 1280x720 and two 640x360 textures.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTextureNames[0]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,GLES20.GL_LUMINANCE, g_width,
					g_height, 0, GLES20.GL_LUMINANCE,GLES20.GL_UNSIGNED_BYTE, yBuffer);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

	        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, yTextureNames[0]);
	        GLES20.glUniform1i(yTexture, 0);

	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uTextureNames[0]);
	        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
	        		GLES20.GL_LUMINANCE, g_width / 2, g_height / 2, 0,
	        		GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, uBuffer);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

	        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, uTextureNames[0]);
	        GLES20.glUniform1i(uTexture, 1);

	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vTextureNames[0]);
	        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
	        		GLES20.GL_LUMINANCE, g_width / 2, g_height / 2, 0,
	        		GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, vBuffer);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

	        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, vTextureNames[0]);
	        GLES20.glUniform1i(vTexture, 2);

	        // Six indices draw both triangles; glFinish blocks until GL has finished drawing.
	        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
	        		GLES20.GL_UNSIGNED_SHORT, mIndices);
	        GLES20.glFinish();


	        GLES20.glDisableVertexAttribArray(mPositionLoc);
	        GLES20.glDisableVertexAttribArray(mTextCoordLoc);

		}
	}

	/**
	 * Fits the frame to the view by aspect ratio, once per surface change, and only when frame and
	 * view sizes are known and mViewChange is set.
	 */
	private void setViewport() {
		if(g_width == 0 || g_height == 0 ||  mViewWidth == 0 || mViewHeight == 0 || !mViewChange){
			return;
		}
		if (surfaceChanged) {
			synchronized (this) {
				float sWH = g_width / (float) g_height;
				float sWidthHeight = mViewWidth / (float) mViewHeight;

				// Portrait view, wider frame: 1920x1080 in 1080x1920 gives 1.778 / 0.5625 = 3.16,
				// so the vertical bounds are ±3.16 and the scale is 3.16.
				if (mViewHeight > mViewWidth) {
					if (sWH > sWidthHeight) {
						varyTools.ortho(-1, 1, -1f / sWidthHeight * sWH, 1f / sWidthHeight
								* sWH,3,5);
						if (surfaceChanged) {
							mCurrentScale = 1f / sWidthHeight * sWH;
							scale(mCurrentScale);
							surfaceChanged = false;
						}
					} else {
						// Portrait view, taller frame: ratio 0.4 in 0.5625 gives bounds of ±0.71
						// and a scale equal to the view ratio, 0.5625.
						varyTools.ortho(-1, 1, -sWH / sWidthHeight, sWH / sWidthHeight,3,5);
						if (surfaceChanged) {
							mCurrentScale = sWidthHeight;
							scale(mCurrentScale);
							surfaceChanged = false;
						}
					}
				} else {
					// Landscape or square view: a wider frame is handled as above; otherwise
					// 640x480 in 1920x1080 gives ±0.75 and a scale of 1 with no scale() call.
					if (sWH > sWidthHeight) {
						varyTools.ortho(-1, 1, -1f / sWidthHeight * sWH, 1f / sWidthHeight
								* sWH,3,5);
						mCurrentScale = 1f / sWidthHeight * sWH;
						scale(mCurrentScale);
						surfaceChanged = false;
					} else {
						varyTools.ortho(-1, 1, -sWH / sWidthHeight, sWH / sWidthHeight,3,5);
						mCurrentScale = 1;
						surfaceChanged = false;
					}
				}
				varyTools.setCamera(0, 0,5.0f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
				varyTools.setFirstMatrixCurrent(varyTools.getFinalMatrix());
			}
			// Cleared only after a fit; while surfaceChanged is false the flag stays set and
			// same-size frames keep their views.
			mViewChange = false;
		}
	}

	/**
	 * Returns 0 when GLHelper.loadShader returns 0 for either shader, but throws if the program
	 * cannot be created or linked.
	 */
	public static int loadProgram(String vertexSource, String fragmentSource) {
		int vertexShader = GLHelper.loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader == 0) {
			return 0;
		}

		int fragmentShader = GLHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (fragmentShader == 0) {
			return 0;
		}

		int program = GLES20.glCreateProgram();
		if (program == 0) {
			throw new RuntimeException("Error create program.");
		}

		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] linked = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
		if (0 == linked[0]) {
			String infoLog = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			throw new RuntimeException("Error linking program: " + infoLog);
		}

		// After a successful link, deleting only flags the shaders; they stay attached, so the
		// program keeps working.
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);

		return program;
	}

	public void setVideoBuffer(ByteBuffer y, ByteBuffer u, ByteBuffer v,int width, int height) {
		// Views are rebuilt when the frame size changes or mViewChange is clear.
		if (g_width != width || g_height != height || !mViewChange) {
			g_width = width;
			g_height = height;
			LENGTH = g_width * g_height;
			LENGTH_4 = g_width * g_height / 4;
			mViewChange = true;
			try {
				// wrap throws when a byte count exceeds its array: 2560x1440 needs 3,686,400 bytes
				// against 2,073,600.
				yBuffer = ByteBuffer.wrap(glYData, 0, LENGTH);
				uBuffer = ByteBuffer.wrap(glUData, 0, LENGTH_4);
				vBuffer = ByteBuffer.wrap(glVData, 0, LENGTH_4);
			} catch (Exception e) {
				// A frame larger than the plane storage is dropped below.
				yBuffer = null;
				uBuffer = null;
				vBuffer = null;
			}
		}
		try {
			// All three views are null together after a failed wrap; clearing mViewChange makes
			// the next frame try again.
			if (vBuffer == null || uBuffer == null || vBuffer == null) {
				mViewChange = false;
				return;
			}

			// Each get reads from the source's current position and advances it; a short source
			// throws before copying, so that plane and later ones keep the previous frame's bytes.
			y.get(glYData, 0, LENGTH);
			u.get(glUData, 0, LENGTH_4);
			v.get(glVData, 0, LENGTH_4);

		} catch (BufferUnderflowException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pixel distance between pointers 0 and 1, so it needs two pointers: offsets of 30 and 40 give
	 * 50.
	 */
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {

		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}


	/**
	 * Last touch position in GL coordinates, the start of the next drag delta.
	 */
	float x;
	float y;
	/**
	 * Maps the touch to GL coordinates, so x 810 in a 1080-px view gives 0.5. Returns true only
	 * for finger-up events and skipped moves.
	 */
	public boolean processTouchEvent(MotionEvent event) {
		// map view coordinates to GL space [-1, 1], y pointing up
		float currentX = (event.getX() / mViewWidth) * 2 - 1;
		float currentY = -((event.getY() / mViewHeight) * 2 - 1);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPinchedMode = DRAG;
			x = currentX;
			y = currentY;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			float dis = spacing(event);
			// Pinches under 10 px do not zoom, as they give no distance to measure from.
			if (dis > 10f) {
				mPinchedMode = ZOOM;
				mOrigDist = dis;
			}
			break;
		// After a pinch the remaining finger does not drag until a new first touch.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mPinchedMode = NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPinchedMode == ZOOM) {

				if (System.currentTimeMillis() - mLastZoomTime < 33) {
					return true;
				}

				// spacing needs two pointers.
				if (event.getPointerCount() == 1) {
					return true;
				}
				float newDist = spacing(event);
				if (newDist > 10f) {

					// Each step uses the ratio to the previous distance: 200 to 220 px gives 1.1,
					// and mOrigDist becomes 220.
					float scale = newDist / mOrigDist;
					mCurrentScale *= scale;
					mOrigDist = newDist;
					scale(mCurrentScale);
				}
				mLastZoomTime = System.currentTimeMillis();
			} else if (mPinchedMode == DRAG) {
				// Drag uses mLastZoomTime too, which only zoom steps update.
				if (System.currentTimeMillis() - mLastZoomTime < 33) {
					return true;
				}

				if(x == currentX && y == currentY){
					return false;
				}
				move(currentX - x,currentY - y);
			}
			// Updated in both modes, so a later drag measures from the last pointer-0 position.
			x = currentX;
			y = currentY;
			break;
		default:
			break;
		}

		return false;
	}

	public void move(float x, float y) {
		varyTools.translate(x, y, 0.0f);
	}

	/**
	 * Uses the first element of varyTools.getScale() as the current level before applying the
	 * factor.
	 */
	public void scale(float scale) {
		tempMatrix = varyTools.getScale();
		// At a level of 6 or more, zoom-in factors are refused; factors of 1 or less still pass.
		if (tempMatrix[0] >= 6f && scale > 1f) {
			return;
		}
		if(tempMatrix[0]==1){
			mCurrentScale = 1;
		}
		// Caps only the field later pinch steps multiply; the factor passed below is the argument
		// unchanged.
		if (mCurrentScale > mCurrentMaxScale) {
			mCurrentScale = mCurrentMaxScale;
		}
		Log.d(TAG," lastScale "+tempMatrix[0]+"scale "+scale);
		varyTools.scale(scale, scale, 0, tempMatrix);
	}
}
