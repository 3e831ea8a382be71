/*
 * Blends a front and a back texture by a progress value in [0,1] onto a full quad, to draw a
 * transition between two inputs. updateProgress turns a drawing time into progress using
 * startTime, startOffset, duration and an optional interpolator, and setProgress clamps the
 * result. drawFrame binds front to unit 0 and back to unit 1, uploads an aspect-fitting matrix and
 * the progress, then draws six indices. drawToTexture wraps drawFrame with the renderer's target,
 * and onPreLink and onPostLink must run before drawing.
 */
package com.elnenor.videotemplatelibs.gles.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.view.animation.Interpolator;

import app.res.ids.ResStringIds;

import com.elnenor.videotemplatelibs.gles.util.BufferUtils;
import com.elnenor.videotemplatelibs.gles.util.GeometryData;
import com.elnenor.videotemplatelibs.gles.util.MatrixStack;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TransitionFilter extends GLFilter<GPUTransitionFilterType> {

    protected int positionLocation;
    protected int coordinateLocation;
    protected int matrixLocation;
    protected int textureFrontLocation;
    protected int textureBackLocation;
    protected int progressLocation;

    protected FloatBuffer vertexBuffer;
    protected ShortBuffer indexBuffer;
    protected FloatBuffer coordinateBuffer;

    /**
     * Kept within [0,1] by setProgress, which updateProgress also goes through.
     */
    protected float progress;
    protected long startTime;
    /**
     * Delay after startTime before the transition begins, as in Animation.setStartOffset.
     */
    protected long startOffset;
    /**
     * Divisor in updateProgress, in the same time unit as drawingTime and startTime.
     */
    protected long duration = 1200;

    /**
     * When null, updateProgress uses the in-cycle fraction unchanged.
     */
    private Interpolator interpolator;

    public TransitionFilter(Context context) {
        this(context, ResStringIds.defaultVertexShader, ResStringIds.transitionFragmentShader);
    }

    public TransitionFilter(Context context, int vertex, int fragment) {
        super(context, vertex, fragment);
    }

    /**
     * The first unbind hits GL_TEXTURE1, which bindTextures left active. The explicit passes then
     * clear GL_TEXTURE_2D on units 0 and 1 and leave unit 0 active for later callers.
     */
    protected void cleanup() {
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(coordinateLocation);

        GLES20.glBindTexture(getTextureTarget(), 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

    }

    protected final void drawFrame(int textureFrontIn, int textureBackIn, boolean onOutput) {
        GLES20.glUseProgram(getProgram());

        setVertexAttributes();

        bindTextures(textureFrontIn, textureBackIn);

        setMatrix(onOutput);

        setProgressUniform(onOutput);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        cleanup();
    }

    /**
     * updateProgress reads the duration through this method, so an override changes the timing.
     */
    protected long getDuration() {
        return duration;
    }

    public float getProgress() {
        return progress;
    }

    protected boolean isSizeValid(boolean onOutput) {
        return onOutput && getTextureId() != 0 && getOutputTexture() != 0
                || !onOutput && getViewWidth() != 0 && getViewHeight() != 0;
    }

    public int drawToTexture(int textureFrontIn, int textureBackIn) {
        if (!GLES20.glIsProgram(getProgram())) {
            return textureFrontIn;
        }
        if (renderer != null) {
            renderer.bind();
            renderer.setClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            renderer.clear(true, true, true, true, true);
            renderer.setDepthTest(true, true);
            renderer.setBlend(true, true);

            drawFrame(textureFrontIn, textureBackIn, true);

            // Passes setOutputSize the same pair that setMatrix uses as the output viewport width
            // and height, before unbinding.
            setOutputSize(getOutputTexture(), getTextureId());
            renderer.unbind();
            return renderer.getColorTexture();
        }
        return textureFrontIn;
    }

    protected void setVertexAttributes() {
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        coordinateBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinateLocation, 2, GLES20.GL_FLOAT, false, 0, coordinateBuffer);
        GLES20.glEnableVertexAttribArray(coordinateLocation);
    }

    protected void bindTextures(int textureFrontIn, int textureBackIn) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureFrontIn);
        GLES20.glUniform1i(textureFrontLocation, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(getTextureTarget(), textureBackIn);
        GLES20.glUniform1i(textureBackLocation, 1);
    }

    protected void setMatrix(boolean onOutput) {
        if (!isSizeValid(onOutput)) {
            return;
        }
        GLES20.glViewport(0, 0, onOutput ? getOutputTexture() : getViewWidth(), onOutput ? getTextureId() : getViewHeight());
        MatrixStack matrixStack = getDrawBuffer();

        // Height over width of whichever target is drawn to, e.g. 1920 / 1080 = 1.78 for a
        // 1080x1920 view.
        float ratio = onOutput ? getTextureId() / (float) getOutputTexture() : getViewHeight() / (float) getViewWidth();
        matrixStack.setProjection(-1.0f, 1.0f, -ratio, ratio, 3f, 5f);
        matrixStack.setLookAt(0.0f, 0.0f, 3.0f, 0.0f, 0, 0, 0f, 1.0f, 0.0f);

        // Falls back to 1 when either output dimension is zero, so no division by zero occurs
        // here.
        float outRatio = getOutputHeight() == 0 || getOutputWidth() == 0 ? 1.0f : getOutputHeight() / (float) getOutputWidth();
        float zoomRatio = ratio / outRatio;
        // Example: a 1920x1080 viewport (ratio 0.5625) with 1080x1920 output (outRatio 1.78) gives
        // zoom 0.316 and a scale of (0.316, 0.5625). Swapping them gives 3.16, clamped to 1, and a
        // scale of (1, 0.5625).
        zoomRatio = zoomRatio < 1 ? zoomRatio : 1;

        matrixStack.pushMatrix();
        matrixStack.scale(zoomRatio, outRatio * zoomRatio, 1);

        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrixStack.getFinalMatrix(), 0);
        matrixStack.popMatrix();
    }

    protected void setProgressUniform(boolean onOutput) {
        GLES20.glUniform1f(progressLocation, progress);
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

    @Override
    protected boolean usesFramebuffer() {
        return false;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Clamps into [0,1]: 1.3 becomes 1 and -0.2 becomes 0.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        if (this.progress > 1) {
            this.progress = 1.0f;
        }
        if (this.progress < 0) {
            this.progress = 0.0f;
        }

    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void updateProgress(long drawingTime) {
        // Example: startTime 1000, startOffset 200, duration 1200 and drawingTime 1800 give 600 /
        // 1200 = 0.5.
        final long progressTime = drawingTime - startTime - startOffset;
        float tmpProgress = progressTime / ((float) getDuration());

        // Keep only the fraction within the current cycle; past the first cycle
        // the progress stays at the end unless isReversed() says otherwise.
        int pors = (int) tmpProgress;
        // At drawingTime 3000 the raw value is 1.5, so pors is 1 and the fraction is 0.5. At
        // drawingTime 1100, before the start, the cast truncates toward zero: pors is 0 and the
        // fraction is -0.083, which setProgress later clamps to 0.
        tmpProgress = tmpProgress - pors;

        // The interpolator sees only the in-cycle fraction, which is negative before the start.
        if (interpolator != null) {
            tmpProgress = interpolator.getInterpolation(tmpProgress);
        }

        // Forcing 1 happens after interpolation, so a finished forward transition ends at exactly
        // 1 whatever the interpolator returns.
        if (!isReversed() && pors > 0) {
            tmpProgress = 1;
        }

        setProgress(tmpProgress);
    }

    /**
     * If this returns true, drawingTime 3000 in the example above yields 0.5 instead of 1.
     */
    protected boolean isReversed() {
        return false;
    }

    @Override
    protected void onPreLink() {
        vertexBuffer = BufferUtils.toFloatBuffer(GeometryData.vertices);
        indexBuffer = BufferUtils.toShortBuffer(GeometryData.indices);
        // Uses the unflipped texture coordinates, as the mask filter does.
        coordinateBuffer = BufferUtils.toFloatBuffer(GeometryData.textureCoords);
    }

    @Override
    protected void onPostLink() {
        positionLocation = GLES20.glGetAttribLocation(getProgram(), "vPosition");
        coordinateLocation = GLES20.glGetAttribLocation(getProgram(), "vCoordinate");
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "vMatrix");
        // bindTextures assigns the front and back samplers to units 0 and 1, and progress receives
        // the clamped value.
        textureFrontLocation = GLES20.glGetUniformLocation(getProgram(), "vTextureFront");
        textureBackLocation = GLES20.glGetUniformLocation(getProgram(), "vTextureBack");
        progressLocation = GLES20.glGetUniformLocation(getProgram(), "progress");
    }

    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }


}
