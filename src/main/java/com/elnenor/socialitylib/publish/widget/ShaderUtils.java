/*
 * loadShader compiles one shader stage and createProgram links a vertex and a fragment shader into
 * a program. Both return 0 after logging and releasing the GL object on failure, so callers test
 * for 0 before use. All calls must run on a thread with a current GL context. createProgram takes
 * over both shader handles and marks them for deletion once linked.
 */
package com.elnenor.socialitylib.publish.widget;

import android.opengl.GLES20;
import android.util.Log;

/**
 * GL helpers of GlVideoView: compile a shader, link a program (binding the given attribute names
 * to locations 0..n-1 first) and report GL errors.
 */
class ShaderUtils {
    private static final String TAG = "ShaderUtils";

    static void checkGlError(String op) {
        int error;
        // glGetError reports one pending flag per call, so the loop drains all of them, logging
        // each under the op label.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }

    static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 means compilation failed; the info log is read before the shader is
        // deleted, since it is gone afterwards.
        if (compiled[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    static int createProgram(int vertexShader, int fragmentShader, String[] attributes) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        if (attributes != null) {
            // Bindings take effect only at link time, so they must precede glLinkProgram; e.g.
            // {"aPosition", "aTexCoord"} gives locations 0 and 1.
            for (int i = 0; i < attributes.length; i++) {
                GLES20.glBindAttribLocation(program, i, attributes[i]);
            }
        }
        GLES20.glLinkProgram(program);
        // Deleting attached shaders only flags them; GL keeps them until the program releases
        // them, so the linked program still works.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // On link failure the program is deleted and 0 returned, the same failure signal as
        // loadShader.
        if (linked[0] == 0) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
