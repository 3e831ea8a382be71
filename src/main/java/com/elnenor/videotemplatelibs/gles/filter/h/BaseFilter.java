/*
 * Keeps a GL program and a ring of offscreen framebuffers, and draws an input texture into the
 * next framebuffer of that ring as a four-vertex triangle strip, returning that framebuffer's
 * texture. The constructor builds native-order vertex and texture-coordinate buffers and identity
 * matrices. initProgram must then run with a current GL context, before initFramebuffers (which
 * does nothing until then) and before drawTexture or renderFrame. Tasks queued from other threads
 * with runOnDraw run inside renderFrame once the program is in use. destroy frees the framebuffers
 * first and then the program.
 */
package com.elnenor.videotemplatelibs.gles.filter.h;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import com.elnenor.videotemplatelibs.gles.util.GlUtils;
import com.elnenor.videotemplatelibs.gles.util.Rotation;
import com.elnenor.videotemplatelibs.gles.util.TextureRotations;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * 对GL操作的枯燥细节隐藏掉，这部分工作统统都交给父类 BaseFilter ，子类只要负责绘制内容就好了
 */
public class BaseFilter  {
    protected Context context;
    // 输出大小
    protected int outputHeight, outputWidth;
    protected boolean initialized;
    protected int program;
    /**
     * Parallel arrays filled together by GlUtils.createFramebuffers. renderFrame draws into
     * framebuffers[i] and returns textures[i] for the same index.
     */
    protected int[] textures, framebuffers;
    protected float[] mvpMatrix, texMatrix;
    protected float extraValue, intensity;
    protected boolean clearBeforeDraw;

    protected int positionLocation, textureCoordLocation, inputTextureLocation;
    /**
     * A value of -1 means the shader has no such uniform, and the matching setter then skips the
     * upload.
     */
    protected int mvpMatrixLocation = -1, texMatrixLocation = -1;
    protected FloatBuffer vertexBuffer, textureBuffer;
    // frameBuffer大小
    protected int framebufferWidth = -1, framebufferHeight = -1;
    protected final String filterName = "GPUImageEffectFilter";

    private int textureId;
    private int outputTexture;

    /**
     * Every access holds this list's own lock. runOnDraw appends to it and runPendingTasks drains
     * it in FIFO order.
     */
    private final LinkedList<Runnable> runOnDrawTasks;

    private final String vertexShader;
    private final String fragmentShader;
    /**
     * Counter that is pre-incremented by nextBufferIndex to choose the next framebuffer slot.
     */
    private int bufferIndex;

    /**
     * The built-in shaders sample inputImageTexture at coordinates transformed by uTexMatrix and
     * place vertices with uMVPMatrix, which is a straight copy while both matrices are identity.
     */
    public BaseFilter(Context context) {
        this(context,
                "" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uTexMatrix;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * position;\n" +
                        "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
                        "}",
                "" +
                        "precision mediump float;\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "void main() {\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");
    }

    /**
     * Both arguments are resource ids whose text is read through GlUtils.readRawText.
     */
    public BaseFilter(Context context, int vertexShader, int fragmentShader) {
        this(context, GlUtils.readRawText(context, vertexShader), GlUtils.readRawText(context, fragmentShader), TextureRotations.VERTICES);
    }

    public BaseFilter(Context context, String vertexShader, int fragmentShader) {
        this(context, vertexShader, GlUtils.readRawText(context, fragmentShader), TextureRotations.VERTICES);
    }

    public BaseFilter(Context context, String vertexShader, String fragmentShader) {
        this(context, vertexShader, fragmentShader, TextureRotations.VERTICES);
    }

    public BaseFilter(Context context, String vertexShader, String fragmentShader, float[] vertices) {
        this.context = context;
        this.runOnDrawTasks = new LinkedList<Runnable>();

        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;

        // GL reads attribute data from direct buffers in native byte order, at 4 bytes per float.
        // Position 0 is restored after the put so that the reads start at the first vertex.
        this.vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(vertices)).position(0);
        // Sized from TEXTURE_COORDS and filled with the coordinates TextureRotations gives for
        // Rotation.NORMAL with the flags false and true.
        this.textureBuffer = ByteBuffer.allocateDirect(TextureRotations.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.textureBuffer.put(TextureRotations.getRotation(Rotation.NORMAL, false, true))).position(0);

        // Identity matrices make the default draw leave positions and texture coordinates
        // unchanged.
        this.mvpMatrix = new float[16];
        Matrix.setIdentityM(mvpMatrix, 0);
        this.texMatrix = new float[16];
        Matrix.setIdentityM(texMatrix, 0);
    }

    protected void runPendingTasks() {
        // Runs queued tasks while holding the lock. The lock is reentrant, so a task that calls
        // runOnDraw on this thread adds to the same queue, and that new task runs in this drain.
        synchronized (runOnDrawTasks) {
            while (!runOnDrawTasks.isEmpty()) {
                runOnDrawTasks.removeFirst().run();
            }
        }
    }

    public void setClearBeforeDraw(boolean clearBeforeDraw) {
        this.clearBeforeDraw = clearBeforeDraw;
    }

    public void setExtraValue(float value) {
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    protected void setUniform1f(int location, float f) {
        GLES20.glUniform1f(location, f);
    }

    protected void setUniform3fv(int location, float[] vec3) {
        GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(vec3));
    }

    protected void setUniform2fv(int location, float[] vec2) {
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(vec2));
    }

    protected void setUniformPoint(int location, PointF point) {
        GLES20.glUniform2fv(location, 1, new float[]{point.x, point.y}, 0);
    }

    protected void setUniformMatrix3(int location, float[] mat3) {
        GLES20.glUniformMatrix3fv(location, 1, false, mat3, 0);
    }

    protected void setMvpMatrix(float[] matrix) {
        if (mvpMatrixLocation > -1) {
            GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, matrix, 0);
        }
    }

    protected void setTexMatrix(float[] matrix) {
        if (texMatrixLocation > -1) {
            GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, matrix, 0);
        }
    }

    public void setBlendEnabled(boolean enabled) {
        if (enabled) {
            GLES20.glDepthMask(false);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            // Colour becomes src + dst * (1 - srcAlpha), which suits premultiplied input, while
            // alpha adds as srcA + dstA. Depth writes stay off while blending is enabled.
            GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDepthMask(true);
        }
    }

    protected final int nextBufferIndex() {
        // The increment comes before the modulo. With 2 framebuffers the calls return 1, 0, 1,
        // 0..., and with 1 framebuffer they always return 0.
        return ++bufferIndex % framebuffers.length;
    }

    public boolean isValid() {
        return true;
    }

    public final void destroy() {
        // Release runs before initialized is cleared, because releaseFramebuffers returns early
        // once initialized is false. onDestroy still runs when the program was never initialized.
        releaseFramebuffers();
        if (initialized) {
            initialized = false;
            GLES20.glDeleteProgram(program);
        }
        onDestroy();
    }

    protected void onDestroy() {
    }

    // 释放buffer和纹理
    public void releaseFramebuffers() {
        // Framebuffers are only created after initProgram has succeeded, so there is nothing to
        // free before that.
        if (!initialized) {
            return;
        }
        if (textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            textures = null;
        }
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            framebuffers = null;
        }
        framebufferWidth = framebufferHeight = -1;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getProgram() {
        return program;
    }

    public int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getOutputTexture() {
        return outputTexture;
    }

    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public void initFramebuffer(int width, int height) {
        // With a single buffer every draw writes over the same texture.
        initFramebuffers(1, width, height);
    }

    public void initFramebuffers(int count, int width, int height) {
        if (!initialized) {
            return;
        }
        // Existing buffers are kept when the size is the same. A size change deletes them so that
        // the block below recreates them at the new size.
        if (framebuffers != null && (framebufferWidth != width || framebufferHeight != height)) {
            releaseFramebuffers();
        }
        if (framebuffers == null) {
            this.framebufferWidth = width;
            this.framebufferHeight = height;
            framebuffers = new int[count];
            textures = new int[count];
            GlUtils.createFramebuffers(framebuffers, textures, width, height);
        }
    }

    public void initProgram() {
        // An empty shader source leaves program at -1 and initialized false, so renderFrame then
        // passes its input through unchanged. Any name missing from the shaders resolves to -1.
        if (!TextUtils.isEmpty(vertexShader) && !TextUtils.isEmpty(fragmentShader)) {
            program = GlUtils.loadProgram(vertexShader, fragmentShader);
            mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
            texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
            inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");
            positionLocation = GLES20.glGetAttribLocation(program, "position");
            textureCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
            // onInitLocations runs before initialized is set, and onInitialized runs after it.
            onInitLocations();
            initialized = true;
            onInitialized();
        } else {
            program = -1;
            positionLocation = -1;
            inputTextureLocation = -1;
            textureCoordLocation = -1;
            initialized = false;
        }
    }

    /**
     * 初始化时：子类自定义静态位置，诸如纹理采样器的
     */
    protected void onInitLocations() {
    }

    protected void onInitialized() {
    }

    protected void clearOutput() {
        // Clears only the colour buffer, to opaque black, in whichever framebuffer is currently
        // bound.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Queued tasks wait until the next renderFrame that gets past its early return, and there they
     * run after glUseProgram, so their uniform calls apply to this program.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDrawTasks) {
            runOnDrawTasks.addLast(runnable);
        }
    }

    public int drawTexture(int texture) {
        return renderFrame(texture, vertexBuffer, textureBuffer, mvpMatrix, texMatrix);
    }

    public int renderFrame(int texture, FloatBuffer vertexCoors, FloatBuffer textureCoors, float[] mvp, float[] tex) {
        // Passes the input through while there are no framebuffers, no program, or an input id of
        // -1.
        if (framebuffers == null || !initialized || texture == -1) {
            return texture;
        }
        //按帧号取帧
        final int frameIndex = nextBufferIndex();
        // The viewport follows the framebuffer size, not outputWidth or outputHeight.
        GLES20.glViewport(0, 0, framebufferWidth, framebufferHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[frameIndex]);
        if (clearBeforeDraw) {
            clearOutput();
        }
        GLES20.glUseProgram(program);
        // Tasks run only after glUseProgram, so uniform uploads inside them reach this program.
        runPendingTasks();
        setMvpMatrix(mvp);
        setTexMatrix(tex);
        ((Buffer) vertexCoors).position(0);
        // Two floats per vertex, tightly packed. The four vertices are later drawn as a strip,
        // which forms the quad.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexCoors);
        GLES20.glEnableVertexAttribArray(positionLocation);
        ((Buffer) textureCoors).position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureCoors);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        //纹理填充OES纹理还是2D的
        GLES20.glBindTexture(getTextureTarget(), texture);
        // The sampler is set to unit 0 to match the glActiveTexture call above.
        GLES20.glUniform1i(inputTextureLocation, 0);
        //所有参数导入完以后的最后一步
        onDrawStart();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        onDrawEnd();
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glBindTexture(getTextureTarget(), 0);
        // Restores the default framebuffer so that later GL calls do not write into this filter's
        // buffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        //取结果
        texture = textures[frameIndex];
        return texture;
    }


    protected void onDrawStart() {
    }

    protected void onDrawEnd() {
    }
}
