/*
 * Feeds a shader a value that ramps up within each period of the time value, with an option to
 * stop after the first period. setIntensity computes rotation and active. onDrawStart uploads
 * rotation, or 0 when inactive, along with the output size. renderFrame draws the input into the
 * filter's first framebuffer and returns that framebuffer's texture. When the filter is inactive
 * or not ready, renderFrame passes the input through unchanged. No method changes period,
 * startValue, endValue or loop, so they keep their initial values.
 */
package com.elnenor.videotemplatelibs.gles.filter.animated;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import java.nio.FloatBuffer;

public class RotatingFilter extends BaseFilter {
    private int timeLocation;
    private int widthLocation;
    private int heightLocation;
    /**
     * Length of one cycle in thousands of time units, so 18 means a cycle of 18000.
     */
    private float period = 18.0F;
    private float startValue = 0.0F;
    private float endValue = 1.0F;
    private boolean loop = true;
    private float rotation;
    private boolean active;

    public RotatingFilter(Context context) {
        super(context, ResStringIds.stringIdLowerS, ResStringIds.stringIdLowerQ);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Example with the defaults: intensity 9000 and extraValue 0 give position 0.5, times 0,
        // and rotation 180 * 0.5 * 0.1 = 9. The value runs from 0 up to just under 18 over each
        // cycle.
        float position = (this.intensity - this.extraValue) / (this.period * 1000.0F);
        int times = (int) position;
        this.rotation = 180.0F * (this.startValue + (this.endValue - this.startValue) * (position - (float) times)) * 0.1F;
        this.active = true;
        // Without looping the effect stops after the first period.
        if (!this.loop && times > 0) {
            this.active = false;
        }

    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Sends 0 when inactive, although renderFrame already returns early in that case.
        GLES20.glUniform1f(this.timeLocation, this.active ? this.rotation : 0.0F);
        GLES20.glUniform1i(this.widthLocation, this.outputWidth);
        GLES20.glUniform1i(this.heightLocation, this.outputHeight);
    }

    @Override
    public int renderFrame(int textureId, FloatBuffer positionBuffer, FloatBuffer textureBuffer, float[] mvpMatrix, float[] texMatrix) {
        // Missing framebuffers, an uninitialized filter or a texture id of -1 skip the pass and
        // return the input id as is.
        if (this.framebuffers != null && this.initialized && textureId != -1) {
            if (!this.active) {
                return textureId;
            } else {
                GLES20.glViewport(0, 0, this.framebufferWidth, this.framebufferHeight);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);
                GLES20.glUseProgram(this.program);
                this.runPendingTasks();
                // Only the MVP matrix and the position attribute are set in this pass. texMatrix
                // and textureBuffer go unused.
                this.setMvpMatrix(mvpMatrix);
                positionBuffer.position(0);
                GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
                GLES20.glEnableVertexAttribArray(this.positionLocation);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(this.getTextureTarget(), textureId);
                GLES20.glUniform1i(this.inputTextureLocation, 0);
                this.onDrawStart();
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                GLES20.glDisableVertexAttribArray(this.positionLocation);
                this.onDrawEnd();
                GLES20.glBindTexture(this.getTextureTarget(), 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // The result lives in the filter's own texture, so the caller gets a different id
                // from the input.
                return this.textures[0];
            }
        } else {
            return textureId;
        }
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        this.timeLocation = GLES20.glGetUniformLocation(this.program, "uTime");
        this.widthLocation = GLES20.glGetUniformLocation(this.program, "imageWidth");
        this.heightLocation = GLES20.glGetUniformLocation(this.program, "imageHeight");
    }
}
