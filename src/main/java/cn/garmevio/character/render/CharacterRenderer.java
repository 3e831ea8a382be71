/*
 * Draws the stored effect layers onto the current GL target with one small shader program and one
 * texture object. setLayers keeps a reference to the caller's list rather than a copy, so changes
 * the caller makes to it show up at the next draw. The first draw builds the program and texture;
 * each layer's bitmap is then uploaded into that texture before its quad is drawn. release frees
 * both, and a later draw builds them again.
 */
package cn.garmevio.character.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import cn.garmevio.character.data.FrameData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Draws effect layers over the current GL frame: each layer's bitmap as an upright quad centred at
 * (x, y) with half-extents (width, height) in device coordinates. Layers with a rotation come
 * already turned and with their alpha drawn in (see RhythmRenderer), so alpha is applied here
 * only to unrotated ones. Must be used on the GL thread; the program is built on first draw.
 */
public class CharacterRenderer {
    /**
     * There is no matrix, so layer positions must already be in device coordinates.
     */
    private static final String VERTEX =
            "attribute vec2 aPos;\n" +
            "attribute vec2 aTex;\n" +
            "varying vec2 vTex;\n" +
            "void main() {\n" +
            "  vTex = aTex;\n" +
            "  gl_Position = vec4(aPos, 0.0, 1.0);\n" +
            "}\n";
    /**
     * The whole RGBA value is multiplied by uAlpha, so colour fades with alpha; uAlpha 0.5 halves
     * both.
     */
    private static final String FRAGMENT =
            "precision mediump float;\n" +
            "uniform sampler2D uTex;\n" +
            "uniform float uAlpha;\n" +
            "varying vec2 vTex;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTex, vTex) * uAlpha;\n" +
            "}\n";

    private ArrayList<FrameData> layers;
    private int program;
    private int texture;
    /**
     * 16 floats hold four vertices of (x, y, u, v), 64 bytes in all. Direct memory in native byte
     * order is what GL client-side arrays read.
     */
    private final FloatBuffer vertices = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    public CharacterRenderer(Context context) {
    }

    public void setLayers(ArrayList<FrameData> layers) {
        this.layers = layers;
    }

    public void draw() {
        if (layers == null || layers.isEmpty()) {
            return;
        }
        // A program id of 0 means the program has not been built yet or was released. When init
        // fails, draw skips this frame and tries again on the next call.
        if (program == 0 && !init()) {
            return;
        }
        GLES20.glUseProgram(program);
        int aPos = GLES20.glGetAttribLocation(program, "aPos");
        int aTex = GLES20.glGetAttribLocation(program, "aTex");
        int uAlpha = GLES20.glGetUniformLocation(program, "uAlpha");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTex"), 0);
        // Every layer shares the one texture, so each must be uploaded just before its own draw
        // call.
        for (FrameData l : layers) {
            Bitmap b = l != null ? l.bitmap : null;
            if (b == null || b.isRecycled()) {
                continue;
            }
            // Each upload sets the texture's storage to that bitmap's size, so layers may differ
            // in size.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
            // width and height are half extents. For example, x 0 and width 0.5 give a left edge
            // of -0.5 and a right edge of 0.5, which is half the frame's width.
            float left = l.x - l.width, right = l.x + l.width;
            // Device y points up, so the top edge is y plus height.
            float top = l.y + l.height, bottom = l.y - l.height;
            vertices.clear();
            // The vertices are in triangle-strip order: bottom-left, bottom-right, top-left,
            // top-right. v is 0 at the top because the first row of the uploaded bitmap lies at t
            // = 0.
            vertices.put(new float[]{
                    left, bottom, 0f, 1f,
                    right, bottom, 1f, 1f,
                    left, top, 0f, 0f,
                    right, top, 1f, 0f});
            vertices.position(0);
            // The data is interleaved with a 16-byte stride: position 0 reads x and y, and
            // position 2 reads u and v.
            GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, vertices);
            GLES20.glEnableVertexAttribArray(aPos);
            vertices.position(2);
            GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 16, vertices);
            GLES20.glEnableVertexAttribArray(aTex);
            // An alpha of 128 gives about 0.5.
            GLES20.glUniform1f(uAlpha, l.rotation != 0f ? 1f : l.alpha / 255f);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        // Arrays are disabled and the texture unbound so that later GL code starts from that
        // state.
        GLES20.glDisableVertexAttribArray(aPos);
        GLES20.glDisableVertexAttribArray(aTex);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private boolean init() {
        int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);
        // GL ignores a delete of shader 0, so both are deleted even when only one compile failed.
        if (vs == 0 || fs == 0) {
            GLES20.glDeleteShader(vs);
            GLES20.glDeleteShader(fs);
            return false;
        }
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        // Shaders flagged for deletion after linking are freed together with the program.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        int[] status = new int[1];
        GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(p);
            return false;
        }
        // Clamp-to-edge without mipmaps is what GLES 2.0 needs for textures whose sides are not
        // powers of two.
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The fields are set only after success, so a failed init leaves program at 0.
        program = p;
        texture = tex[0];
        return true;
    }

    private static int compile(int type, String src) {
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, src);
        GLES20.glCompileShader(s);
        int[] status = new int[1];
        GLES20.glGetShaderiv(s, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(s);
            return 0;
        }
        return s;
    }

    /**
     * This must run on the GL thread. Because layers becomes null, draw does nothing until
     * setLayers is called again.
     */
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            program = 0;
            texture = 0;
        }
        layers = null;
    }
}
