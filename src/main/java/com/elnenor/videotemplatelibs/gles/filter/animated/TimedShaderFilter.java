/*
 * Runs a time-driven shader over the input. setIntensity passes the time value divided by 1000 to
 * the base setter, and onDrawStart sends the stored intensity as uTime along with the output width
 * and height. renderFrame draws into the filter's first framebuffer and returns its texture. If
 * the framebuffers are missing, the filter is not initialized or the input id is -1, it returns
 * the input id unchanged instead. The three-argument constructor lets subclasses choose other
 * shader resources.
 */
package com.elnenor.videotemplatelibs.gles.filter.animated;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import java.nio.FloatBuffer;

public class TimedShaderFilter extends BaseFilter {
    private int timeLocation;
    private int widthLocation;
    private int heightLocation;

    public TimedShaderFilter(Context context) {
        super(context, ResStringIds.stringIdLowerS, ResStringIds.stringIdLowerQ);
    }

    public TimedShaderFilter(Context context, int vertexResId, int fragmentResId) {
        super(context, vertexResId, fragmentResId);
    }

    @Override
    public void setIntensity(float intensity) {
        // Example: 2500 becomes 2.5, so uTime counts in thousands of the caller's units. The base
        // setter only ever receives the divided value.
        super.setIntensity(intensity / 1000.0F);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(this.timeLocation, this.intensity);
        GLES20.glUniform1i(this.widthLocation, this.outputWidth);
        GLES20.glUniform1i(this.heightLocation, this.outputHeight);
    }

    @Override
    public int renderFrame(int textureId, FloatBuffer positionBuffer, FloatBuffer textureBuffer, float[] mvpMatrix, float[] texMatrix) {
        // Missing framebuffers, an uninitialized filter or a texture id of -1 skip the pass and
        // return the input id.
        if (this.framebuffers != null && this.initialized && textureId != -1) {
            GLES20.glViewport(0, 0, this.framebufferWidth, this.framebufferHeight);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);
            GLES20.glUseProgram(this.program);
            this.runPendingTasks();
            // No texture matrix or texture-coordinate attribute is set in this pass, and only the
            // position attribute is enabled.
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
            // Returns the texture attached to the first framebuffer in place of the input id.
            return this.textures[0];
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
