/*
 * Runs the mask-blend fragment shader, which samples a mask texture on unit 2 and a source texture
 * on unit 3 on top of the two transition textures. onPostLink fetches both sampler locations.
 * bindTextures binds the two extra units after the base textures and points each sampler at its
 * unit, and cleanup unbinds them again. A separate texture filter is created at surface creation,
 * set to unit 2, owned here and destroyed with this filter.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.TextureFilter;

import app.video.decode.TaskHolder;
import app.res.ids.ResStringIds;

import javax.microedition.khronos.egl.EGLConfig;

public class MaskBlendFilter extends TransitionFilter {

    private TextureFilter maskFilter;
    private TaskHolder maskSource;
    private volatile TaskHolder.Marker maskListener;
    private float lastProgress;
    private int maskTextureId;

    private int maskLocation;

    private int srcLocation;
    private int srcTextureId;

    public MaskBlendFilter(Context context) { super(context, ResStringIds.baseVertexShader, ResStringIds.maskBlendShader); }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

    @Override
    protected void cleanup() {
        super.cleanup();

        // Each extra unit is cleared and the active unit set back to 0. Later binds land on the
        // active unit, so leaving it at 2 or 3 would let them overwrite these units.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);    }

    @Override
    public int drawToTexture(int textureId1, int textureId2) {
        // a mask source or listener is not supported and fails with a NullPointerException
        if (maskSource != null) {
            if (maskListener != null) {
                throw null;
            }
            throw null;
        }
        if (maskListener != null) {
            throw null;
        }
        return super.drawToTexture(textureId1, textureId2);
    }

    @Override
    protected void bindTextures(int textureId1, int textureId2) {
        super.bindTextures(textureId1, textureId2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
        // The sampler uniform takes the unit index 2, not the GL_TEXTURE2 enum.
        GLES20.glUniform1i(maskLocation, 2);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, srcTextureId);
        GLES20.glUniform1i(srcLocation, 3);
    }

    @Override
    protected void setProgressUniform(boolean reversed) {
        super.setProgressUniform(reversed);
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);

        if (lastProgress > progress && maskSource != null) {
            throw null;
        }
        // Keeps the previous value so the next call can detect a backwards step, for example 0.8
        // followed by 0.2.
        lastProgress = progress;
    }

    @Override
    public void destroy() {
        super.destroy();
        // maskFilter only exists after onSurfaceCreated, so destroy must not run before it.
        maskFilter.destroy();
        if (maskSource != null) {
            throw null;
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    @Override
    protected void onPostLink() {
        super.onPostLink();
        maskLocation = GLES20.glGetUniformLocation(getProgram(), "maskTexture");
        srcLocation = GLES20.glGetUniformLocation(getProgram(), "srcTexture");
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);

    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        super.onSurfaceCreated(config);
        maskFilter = new TextureFilter(getContext());
        maskFilter.onSurfaceCreated(null);
        // Matches the unit that bindTextures uses for the mask sampler.
        maskFilter.setTextureUnit(2);
    }

}
