package com.elnenor.videotemplatelibs.gles.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.render.framebuffer.AbstractFrameBuffer;
import app.render.framebuffer.TextureRendererImpl;
import app.render.queue.FilterQueue;

import com.elnenor.videotemplatelibs.gles.filter.common.task.LoadTask;
import com.elnenor.videotemplatelibs.gles.util.GlUtils;
import com.elnenor.videotemplatelibs.gles.util.MatrixStack;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Base class for a single GL filter with frame buffer support. Derived classes
 * generally implement a glFilter effect for image / texture data either by
 * providing their own fragment or vertex shader. Derived classes will typically
 * override {@link #onPreLink()}, {@link #onPostLink()}<br/>
 */
public abstract class GLFilter<Y> {

    /**
     * texture renderer.
     */
    protected volatile AbstractFrameBuffer renderer;

    /**
     * glProgram loaded by vertex shader and fragment shader.
     */
    private int program;

    /**
     * view width
     */
    private int viewWidth;

    /**
     * render draw buffer.
     */
    private final MatrixStack drawBuffer;

    /**
     * view height
     */
    private int viewHeight;

    /**
     * output width
     */
    protected int outputWidth;

    /**
     * output height
     */
    protected int outputHeight;

    /**
     * guards access to the task queue.
     */
    private final Object lock;

    /**
     * vertex shader for compile use.
     */
    private final String vertexShader;

    /**
     * fragment shader for compile use.
     */
    private final String fragmentShader;

    /**
     * used for clearColor.
     */
    protected float[] clearColor = new float[]{0.0f, 0.0f, 0.0f, 0.0f};

    /**
     * use draw texture type.
     */
    private volatile int drawMode;

    /**
     * context.
     */
    private volatile Context context;

    /**
     * task queue.
     */
    private FilterQueue taskQueue;


    /**
     * init shader.
     * @param context
     * @param vertLayout
     * @param fragLayout
     */
    public GLFilter(Context context, int vertLayout, int fragLayout) {

        // Loads both shader sources from raw resources by id, then delegates.
        this(context, GlUtils.readRawText(context, vertLayout), GlUtils
                .readRawText(context, fragLayout));
    }

    /**
     * usesTaskQueue and onInit run inside this constructor, before subclass field initializers.
     * Overrides must not rely on subclass fields.
     */
    public GLFilter(Context context, String vertexShader, String fragmentShader) {
        this.context = context;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        drawBuffer = new MatrixStack();
        lock = new Object();
        // Default mode, handed to the frame buffer whenever it is created or resized.
        drawMode = 1;
        // 初始化队列
        if (usesTaskQueue()) {
            // enqueue needs this queue, so it requires usesTaskQueue() to return true.
            taskQueue = new FilterQueue();
        }
        onInit();
    }

    /**
     * Called on init. After this filter has been created but before
     * {@link #setSize(int, int)} resp. {@link #onPreLink()} /
     * {@link #setupRenderer(int, int, boolean, boolean, boolean)} have been called.
     */
    protected void onInit() {
    }

    /**
     * Last flag passed to the frame buffer when it is created.
     */
    protected boolean isEnabled() {
        return true;
    }


    public void setRenderer(AbstractFrameBuffer renderer) {
        this.renderer = renderer;
    }

    /**
     * Set the color that is used to clear the frame buffer before rendering
     *
     * @param red
     * @param green
     * @param blue
     * @param alpha
     */
    public void setClearColor(float red, float green, float blue, float alpha) {
        clearColor[0] = red;
        clearColor[1] = green;
        clearColor[2] = blue;
        clearColor[3] = alpha;
    }

    /**
     * Set the current texture draw mode, which is passed to the frame buffer.
     *
     * @param drawMode draw mode
     */
    public void setDrawMode(int drawMode) {
        this.drawMode = drawMode;
    }


    /**
     * Notify textureChanged size.
     *
     * @param width output pic width
     * @param height output pic height
     */
    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    /**
     * True to enable blend. After glFilter, blend enabled;
     * False to disable blend. After glFilter, blend disabled.
     *
     * @param enabled
     */
    public void setBlendEnabled(boolean enabled) {
        // Changes global GL state, so it needs the current GL context. Color uses premultiplied
        // "over" (src + dst * (1 - srcA)), and alpha is summed (srcA + dstA). The state persists
        // after the call.
        if (enabled) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Destroy the program and it's resources.
     * <p/>
     * Typically derived classes should call this implementation using
     * super.destroy() as the first statement when overriding this method.
     */
    public void destroy() {
        // After this call, drainQueue runs nothing because the queue reports released. The
        // renderer reference is kept after release.
        context = null;
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        if (renderer != null) {
            renderer.release();
        }
        if (taskQueue != null) {
            taskQueue.releaseAll();
        }

    }

    public Context getContext() {
        return context;
    }

    /** Height of the frame buffer drawn into, which the filters take as the viewport height. */
    public int getTextureId() {
        // 0 means no frame buffer exists yet.
        return renderer != null ? renderer.getHeight()
                : 0;
    }

    public int getDrawMode() {
        return drawMode;
    }

    /** Width of the frame buffer drawn into, which the filters take as the viewport width. */
    public int getOutputTexture() {
        return (renderer != null ? renderer.getWidth() : 0);
    }


    /**
     * get draw buffer.
     *
     * @return drawBuffer
     */
    public MatrixStack getDrawBuffer() {
        return drawBuffer;
    }

    /**
     * @return handle to program
     */
    public int getProgram() {
        return program;
    }

    /**
     * @return view height.
     */
    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * @return view width.
     */
    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * @return output's height.
     */
    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * @return output's width.
     */
    public int getOutputWidth() {
        return outputWidth;
    }


    public void setSize(int width, int height) {
        // Uses mipmaps, skips init and clears, all with the current draw mode.
        setupRenderer(width, height, true, false, true);
    }

    /**
     * Does nothing when usesFramebuffer() is false. A non-zero size resizes the existing buffer or
     * creates one, passing isEnabled() as the last flag. A zero width or height releases the
     * buffer and drops it.
     */
    protected final void configureRenderer(int mode, final int width,
                                           final int height, final boolean useMipmap,
                                           final boolean init, final boolean clean) {

        if (!usesFramebuffer()) {
            return;
        }

        if (width != 0 && height != 0) {
            if (renderer != null) {
                resizeRenderer(mode, width, height);
            } else {
                renderer = new TextureRendererImpl(getContext(), width,
                        height, mode,
                        false, useMipmap, init, clean,
                        isEnabled());
            }
        } else if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    protected void setupRenderer(int width, int height,
                                 boolean useMipmap, boolean init, boolean clean) {
        configureRenderer(drawMode, width, height, useMipmap, init,
                clean);
    }

    /**
     * Reset the program size using current parameters
     */
    public final void reinitialize() {
        // Rebuilds from the output size, not the view size. If setOutputSize was never called,
        // this releases the frame buffer.
        setSize(outputWidth, outputHeight);
    }

    /**
     * Notify view size changed.
     *
     * @param width the view width.
     * @param height the view height.
     */
    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Whether use frame buffer for drawing.
     *
     * @return true to use the frame buffer.
     */
    protected boolean usesFramebuffer() {
        return true;
    }

    /**
     * Must run on the GL thread with a current context. Subclass hooks run immediately before and
     * after the program is built.
     */
    public void onSurfaceCreated(EGLConfig config) {
        onPreLink();
        program = GlUtils.loadProgram(vertexShader, fragmentShader);
        onPostLink();
    }

    /**
     * Resize the texture. Notify this object the texture size changed.
     *
     * @param mode
     * @param width
     * @param height
     */
    private void resizeRenderer(int mode, int width, int height) {
        if (renderer != null) {
            renderer.resize(mode, width, height);
        }
    }

    protected boolean usesTaskQueue() {
        return true;
    }

    /**
     * Callback called immediately before linking the program.
     * <p/>
     * Derived classes may enable uniforms or attributes here.
     */
    protected abstract void onPreLink();

    protected abstract void onPostLink();

    /**
     * With true, tasks run until the queue is empty or released. With false, at most one runNext
     * call is made.
     */
    protected void drainQueue(boolean until_empty) {
        if (taskQueue != null && taskQueue.isReleased() == false) {
            if (until_empty) {
                // Released is checked again each pass, so a task that releases the queue ends the
                // loop.
                while (taskQueue.isReleased() == false && taskQueue.size() != 0) {
                    taskQueue.runNext();
                }
            } else {
                taskQueue.runNext();
            }
        }
    }

    /**
     * Only the add is done under lock. Tasks run later, on whichever thread calls drainQueue.
     */
    protected void enqueue(LoadTask task) {
        synchronized (lock) {
            this.taskQueue.add(task);
        }
    }

}
