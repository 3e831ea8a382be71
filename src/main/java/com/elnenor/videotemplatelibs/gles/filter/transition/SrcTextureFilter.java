/*
 * Transition that binds one extra source texture on unit 2, through the uniform srcTexture, in
 * addition to the base front and back textures. Before each draw it detaches the current marker
 * from the TaskHolder pipeline, calls use on the pipeline, runs the marker's onDraw and then draws
 * through the base class. A backwards step in progress also detaches the marker. onSurfaceCreated
 * creates a helper TextureFilter that destroy later tears down, so destroy expects the surface
 * callback to have run first.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import app.video.decode.TaskHolder;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.TextureFilter;

import javax.microedition.khronos.egl.EGLConfig;

public class SrcTextureFilter extends TransitionFilter {
    private int textureId;
    private int srcTextureLocation;

    private TaskHolder pipeline;
    /**
     * volatile makes a write from any thread visible to the next read here without extra locking.
     */
    private volatile TaskHolder.Marker pipelineListener;
    /**
     * Progress from the previous setProgress call, starting at 0, used to detect a step backwards.
     */
    private float lastProgress;

    public SrcTextureFilter(Context context) {
        super(context, ResStringIds.transitionVertex, ResStringIds.srcTextureFragment);
    }

    @Override
    protected void cleanup() {
        super.cleanup();
        // Unbinds unit 2, then makes unit 0 active again, so later binds without an explicit
        // glActiveTexture land on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public int drawToTexture(int front, int back) {
        if (pipeline != null) {
            if (pipelineListener != null) {
                // The marker is detached before use is called on the pipeline; onDraw below still
                // runs on the marker this object holds.
                pipeline.removeListener(pipelineListener);
            }
            pipeline.use();
        }
        if (pipelineListener != null) {
            pipelineListener.onDraw();
        }
        return super.drawToTexture(front, back);
    }

    /**
     * The extra texture is bound after the base bindings. Unit 2 stays active until cleanup resets
     * it, and the sampler index 2 must match the unit selected here.
     */
    protected void bindTextures(final int front, final int back) {
        super.bindTextures(front, back);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(srcTextureLocation, 2);
    }

    protected void setProgressUniform(boolean reverse) {
        super.setProgressUniform(reverse);
    }

    public void setProgress(final float progress) {
        super.setProgress(progress);
        // 进度回退时释放管线监听
        if (lastProgress > progress && pipeline != null) {
            pipeline.removeListener(pipelineListener);
        }
        lastProgress = progress;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Assumes onSurfaceCreated has already created the helper filter.
        textureFilter.destroy();
        if (pipeline != null) {
            // The pipeline reference is dropped after detaching, so a later draw skips the
            // pipeline branch.
            pipeline.removeListener(pipelineListener);
            pipeline = null;
        }
    }

    protected void onInit() {
        super.onInit();
    }

    protected void onPostLink() {
        super.onPostLink();
        final int programId = getProgram();
        srcTextureLocation = GLES20.glGetUniformLocation(programId, "srcTexture");
    }

    public void setViewSize(final int viewW, final int viewH) {
        super.setViewSize(viewW, viewH);
    }

    private TextureFilter textureFilter;

    public void onSurfaceCreated(EGLConfig config) {
        super.onSurfaceCreated(config);
        // The helper is created only once a GL surface exists, and it is passed a null config.
        textureFilter = new TextureFilter(getContext());
        textureFilter.onSurfaceCreated(null);
    }

    /**
     * 像素翻转
     *
     * @return true - 翻转，false - 不翻转
     */
    protected boolean isReversed() {
        return false;
    }
}
