/*
 * Reads shader text from resources, compiles and links programs, turns bitmaps from files or
 * assets into textures, reports the GL ES major version and builds texture-backed frame buffers.
 * Loaders return 0 on failure instead of throwing, and the texture and frame buffer helpers unbind
 * before returning.
 */
package com.elnenor.videotemplatelibs.gles.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Shader, program, texture and frame buffer helpers for the GL filters. */
public class GlUtils {
    private static final String TAG = "GlUtils";

    /** The text of a raw or string resource (a shader source); "" when it can't be read. */
    public static String readRawText(Context context, int rawId) {
        if (context == null || rawId == 0) return "";
        try {
            // String resources come back through getString; any other type falls through to the
            // raw stream below. An unknown id throws here and yields "".
            if ("string".equals(context.getResources().getResourceTypeName(rawId))) {
                return context.getString(rawId);
            }
        } catch (Exception e) {
            Log.w(TAG, "readRawText " + rawId, e);
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Reading line by line drops the original line endings and appends '\n' after each line,
        // the last one included. A failure midway keeps the lines read so far.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawId)))) {
            String line;
            while ((line = r.readLine()) != null) sb.append(line).append('\n');
        } catch (Exception e) {
            Log.w(TAG, "readRawText " + rawId, e);
        }
        return sb.toString();
    }

    /**
     * Returns the compiled shader name, or 0 when creation or compilation fails. On failure it
     * logs the info log and deletes the shader.
     */
    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) return 0;
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Compiles and links; 0 on failure. */
    public static int loadProgram(String vertexShader, String fragmentShader) {
        // Both shaders compile before the check, so a failure in either is logged; glDeleteShader
        // ignores the 0 of a shader that failed.
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        if (vs == 0 || fs == 0) {
            GLES20.glDeleteShader(vs);
            GLES20.glDeleteShader(fs);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting attached shaders only flags them; GL frees them with the program, and does so
        // at once if linking fails and the program is deleted.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        if (status[0] == 0) {
            Log.e(TAG, "program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Uploads the bitmap as level 0 with default parameters, unbinds, and returns the new texture
     * name; a null bitmap gives 0 and allocates nothing.
     */
    public static int loadTexture(Bitmap bitmap) {
        if (bitmap == null) return 0;
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GlUtil2.setDefaultTextureParams();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return tex[0];
    }

    /** A texture from a file path or an "assets" path. */
    public static int loadTexture(Context context, String path) {
        if (path == null) return 0;
        Bitmap bmp = BitmapFactory.decodeFile(path);
        // If the path does not decode as a file, it is tried as an asset with the android asset
        // URI prefix removed, so that prefix plus fx/a.png opens fx/a.png.
        if (bmp == null) bmp = loadBitmapFromAssets(context, path.replace("file:///android_asset/", ""));
        return loadTexture(bmp);
    }

    public static int loadTextureFromAssets(Context context, String assetPath) {
        return loadTexture(loadBitmapFromAssets(context, assetPath));
    }

    public static Bitmap loadBitmapFromAssets(Context context, String assetPath) {
        if (context == null || assetPath == null) return null;
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** GL ES major version the device offers (2 or 3). */
    public static int getGlEsVersionInt(Context context) {
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x30002 gives 3 and
        // anything below 0x30000 gives 2. With no context, the code assumes 2.0.
        int v = am == null ? 0x20000 : am.getDeviceConfigurationInfo().reqGlEsVersion;
        return v >= 0x30000 ? 3 : 2;
    }

    /** One frame buffer with an RGBA texture per slot of the arrays. */
    public static void createFramebuffers(int[] framebuffers, int[] textures, int width, int height) {
        // Names are generated for every slot of both arrays, but only the first min(lengths) slots
        // are paired and configured, with texture i attached as colour 0 of frame buffer i.
        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < Math.min(framebuffers.length, textures.length); i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Null data allocates width x height RGBA storage at 4 bytes per pixel without
            // contents, so 720 x 1280 takes about 3.7 MB.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GlUtil2.setDefaultTextureParams();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
