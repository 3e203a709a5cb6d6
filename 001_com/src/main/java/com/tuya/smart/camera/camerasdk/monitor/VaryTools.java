package com.tuya.smart.camera.camerasdk.monitor;

import android.opengl.Matrix;

/**
 * The matrices of TuyaMonitorRenderer: an orthographic projection, a camera, and a model made of
 * a drag offset and a zoom. The final matrix is projection * camera * offset * zoom.
 */
public class VaryTools {

    private final float[] mMatrixProjection = new float[16];
    private final float[] mMatrixCamera = new float[16];
    private final float[] mMatrixTranslate = new float[16];
    private final float[] mMatrixScale = new float[16];

    public VaryTools() {
        Matrix.setIdentityM(mMatrixProjection, 0);
        Matrix.setIdentityM(mMatrixCamera, 0);
        Matrix.setIdentityM(mMatrixTranslate, 0);
        Matrix.setIdentityM(mMatrixScale, 0);
    }

    public void ortho(float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(mMatrixProjection, 0, left, right, bottom, top, near, far);
    }

    public void setCamera(float ex, float ey, float ez, float cx, float cy, float cz, float ux, float uy, float uz) {
        Matrix.setLookAtM(mMatrixCamera, 0, ex, ey, ez, cx, cy, cz, ux, uy, uz);
    }

    public float[] getFinalMatrix() {
        // Fresh arrays at each step because multiplyMM's result must not overlap either input.
        float[] model = new float[16];
        // Zoom is applied to vertices before the offset, so a drag of 0.5 moves the picture 0.5
        // whatever the zoom.
        Matrix.multiplyMM(model, 0, mMatrixTranslate, 0, mMatrixScale, 0);
        float[] view = new float[16];
        Matrix.multiplyMM(view, 0, mMatrixCamera, 0, model, 0);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, mMatrixProjection, 0, view, 0);
        return result;
    }

    /**
     * Takes the given final matrix as where the picture starts: the drag offset is cleared, so
     * the picture sits centred with the projection, camera and zoom it was fitted with.
     */
    public void setFirstMatrixCurrent(float[] first) {
        Matrix.setIdentityM(mMatrixTranslate, 0);
    }

    /**
     * Moves the picture by x, y, z on top of the earlier moves.
     */
    public void translate(float x, float y, float z) {
        // translateM post-multiplies, so moves add up: 0.2 then 0.3 in x leaves an offset of 0.5.
        Matrix.translateM(mMatrixTranslate, 0, x, y, z);
    }

    /**
     * A copy of the zoom matrix: [0] is the horizontal zoom, [5] the vertical one.
     */
    public float[] getScale() {
        return mMatrixScale.clone();
    }

    /**
     * Sets the zoom to x, y, z; an axis given 0 or less keeps its zoom in current (as getScale
     * gave it).
     */
    public void scale(float x, float y, float z, float[] current) {
        float sx = x > 0 ? x : current[0];
        float sy = y > 0 ? y : current[5];
        float sz = z > 0 ? z : current[10];
        // Reset first so the zoom is absolute rather than multiplied onto the old one; e.g.
        // scale(2, 0, 0, getScale()) from zoom 1 gives x 2 and leaves y and z at 1.
        Matrix.setIdentityM(mMatrixScale, 0);
        Matrix.scaleM(mMatrixScale, 0, sx, sy, sz);
    }
}
