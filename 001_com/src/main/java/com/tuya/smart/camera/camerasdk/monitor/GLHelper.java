package com.tuya.smart.camera.camerasdk.monitor;

import android.opengl.GLES20;
import android.util.Log;

/**
 * The GLES 2 shaders of TuyaMonitorRenderer: a quad moved by vMatrix, and the Y, U and V planes
 * (SamplerY, SamplerU, SamplerV) turned into RGB with the BT.601 video-range formulas.
 */
public class GLHelper {

    private static final String TAG = "GLHelper";

    /**
     * Only the position goes through vMatrix; texture coordinates pass through untouched, so zoom
     * and drag move the quad, not the sampling.
     */
    public static final String VERTEX_SHADER =
            "uniform mat4 vMatrix;\n"
                    + "attribute vec4 vPosition;\n"
                    + "attribute vec2 a_texCoord;\n"
                    + "varying vec2 v_texCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = vMatrix * vPosition;\n"
                    + "  v_texCoord = a_texCoord;\n"
                    + "}\n";

    /**
     * Each plane is read from the red channel, where a one-channel texture keeps its byte. Y of
     * 16/255 maps to 0 and 235/255 to 1.0; U and V centre on 128/255. The clamp holds colours the
     * formulas push past 0 or 1.
     */
    public static final String FRAG_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 v_texCoord;\n"
                    + "uniform sampler2D SamplerY;\n"
                    + "uniform sampler2D SamplerU;\n"
                    + "uniform sampler2D SamplerV;\n"
                    + "void main() {\n"
                    + "  float y = 1.164 * (texture2D(SamplerY, v_texCoord).r - 0.0625);\n"
                    + "  float u = texture2D(SamplerU, v_texCoord).r - 0.5;\n"
                    + "  float v = texture2D(SamplerV, v_texCoord).r - 0.5;\n"
                    + "  gl_FragColor = vec4(clamp(vec3(y + 1.596 * v,\n"
                    + "                                 y - 0.391 * u - 0.813 * v,\n"
                    + "                                 y + 2.018 * u), 0.0, 1.0), 1.0);\n"
                    + "}\n";

    /**
     * Compiles one shader of the given type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER); 0 when it
     * cannot be created or does not compile.
     */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            // Deleting the failed shader keeps it from leaking; 0 is never a valid shader name, so
            // callers can test for it.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
