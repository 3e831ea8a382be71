/*
 * Draws an input texture blended with a mask texture onto a full quad, either into the renderer's
 * target or to the view. drawToTexture prepares the target and calls drawFrame. drawFrame binds
 * the program and the shared quad geometry, puts the input on unit 0 and the mask on unit 1,
 * uploads an aspect-fitting matrix and the opacity, then draws six indices. onPreLink builds the
 * buffers and onPostLink looks up the shader locations, so both must have run before any draw.
 */
package com.elnenor.videotemplatelibs.gles.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.util.BufferUtils;
import com.elnenor.videotemplatelibs.gles.util.GeometryData;
import com.elnenor.videotemplatelibs.gles.util.MatrixStack;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class MaskBlendFilter extends GLFilter<GPUBlendFilterType> {
    private static final float CIRCLE_MASK_DEFAULT_OPACITY = 1.0f;

    protected int positionLocation;
    protected int coordinateLocation;
    protected int matrixLocation;
    protected int textureLocation;
    protected int maskTextureLocation;
    protected int maskOpacityLocation;

    protected FloatBuffer vertexBuffer;
    protected ShortBuffer indexBuffer;
    protected FloatBuffer coordinateBuffer;

    /**
     * Starts at 1.0 and is sent to mask_opacity on every drawFrame.
     */
    protected float opacity = CIRCLE_MASK_DEFAULT_OPACITY;

    public MaskBlendFilter(Context context, int vertex, int fragment) {
        super(context, vertex, fragment);
    }

    /**
     * Runs after the draw. bindTextures leaves GL_TEXTURE1 active, so this unbind clears only the
     * mask unit and leaves the input bound on unit 0.
     */
    protected void cleanup() {
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(coordinateLocation);

        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    /**
     * glUseProgram must come first because each glUniform call below writes to the current
     * program. Attributes, textures, matrix and opacity must all be in place before
     * glDrawElements.
     */
    protected final void drawFrame(int textureIn, int textureMask, boolean onOutput) {
        GLES20.glUseProgram(getProgram());

        setVertexAttributes();

        bindTextures(textureIn, textureMask);

        setMatrix(onOutput);

        setMaskOpacityUniform(onOutput);

        // Six indices with GL_TRIANGLES make two triangles, so GeometryData.indices must hold at
        // least six entries.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        cleanup();
    }

    /**
     * With onOutput, getTextureId() and getOutputTexture() must both be nonzero because setMatrix
     * uses them as the viewport size. Otherwise the view width and height must both be nonzero.
     */
    protected boolean isSizeValid(boolean onOutput) {
        return onOutput && getTextureId() != 0 && getOutputTexture() != 0
                || !onOutput && getViewWidth() != 0 && getViewHeight() != 0;
    }

    /**
     * Returns the renderer's color texture after drawing into it. When there is no renderer or the
     * handle is not a live program, it returns textureIn unchanged, so filters can be chained
     * either way.
     */
    public int drawToTexture(int textureIn, int textureMask) {
        if (renderer != null && GLES20.glIsProgram(getProgram())) {
            renderer.bind();
            renderer.setClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            renderer.clear(true, true, true, true, true);
            renderer.setDepthTest(true, true);
            renderer.setBlend(true, true);

            drawFrame(textureIn, textureMask, true);

            renderer.unbind();
            return renderer.getColorTexture();
        }
        return textureIn;
    }

    protected void setVertexAttributes() {
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        coordinateBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinateLocation, 2, GLES20.GL_FLOAT, false, 0, coordinateBuffer);
        GLES20.glEnableVertexAttribArray(coordinateLocation);
    }

    protected void bindTextures(int textureIn, int textureMask) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureIn);
        GLES20.glUniform1i(textureLocation, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(getTextureTarget(), textureMask);
        GLES20.glUniform1i(maskTextureLocation, 1);
    }

    protected void setMatrix(boolean onOutput) {
        // When the sizes are invalid, the viewport and vMatrix keep their previous values and the
        // draw still goes ahead.
        if (!isSizeValid(onOutput)) {
            return;
        }
        // On output, getOutputTexture() is the width and getTextureId() the height.
        GLES20.glViewport(0, 0, onOutput ? getOutputTexture() : getViewWidth(), onOutput ? getTextureId() : getViewHeight());
        MatrixStack matrixStack = getDrawBuffer();
        matrixStack.setLookAt(0.0f, 0.0f, 3.0f, 0.0f, 0, 0, 0f, 1.0f, 0.0f);
        int width = onOutput ? getOutputTexture() : getViewWidth();
        int height = onOutput ? getTextureId() : getViewHeight();
        // The projection spans -1..1 in x and -ratio..ratio in y, so a 1080x1920 viewport gives y
        // from -1.78 to 1.78.
        float ratio = height / (float) width;
        matrixStack.setProjection(-1.0f, 1.0f, -ratio, ratio, 3f, 5f);


        int outputH = getOutputHeight();
        int outputW = getOutputWidth();
        float outRatio = outputH / (float) outputW;

        // Shrink to fit the viewport, then stretch to the output aspect ratio.
        float maxZoom = 1f;
        // Example: a 1080x1920 viewport (ratio 1.78) with 1920x1080 output (outRatio 0.5625) gives
        // 3.16, which is clamped to 1, so only y is scaled, by 0.5625. A square viewport with
        // 1080x1920 output gives 0.5625, and y ends at 0.5625 x 1.78 = 1.
        float zoomRatio = ratio / outRatio;
        if (zoomRatio > maxZoom) {
            zoomRatio = maxZoom;
        }

        // The scales sit between pushMatrix and popMatrix, so getFinalMatrix reads them for this
        // upload before they are popped.
        matrixStack.pushMatrix();
        matrixStack.scale(zoomRatio, zoomRatio, 1);
        matrixStack.scale(1,
                outRatio, 1);

        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrixStack.getFinalMatrix(), 0);

        matrixStack.popMatrix();
    }

    protected void setMaskOpacityUniform(boolean onOutput) {
        GLES20.glUniform1f(maskOpacityLocation, opacity);
    }
    
    /**
     * Stored with no clamping; the value reaches the shader on the next drawFrame.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }
    
    @Override
    public void setSize(int width, int height) {
        // Sizing goes to setupRenderer with fixed flags instead of the superclass setSize.
        super.setupRenderer(width, height, true, false, false);
    }

    @Override
    protected void onPreLink() {
        // Builds direct buffers for the shared quad, using the unflipped textureCoords.
        vertexBuffer = BufferUtils.toFloatBuffer(GeometryData.vertices);
        indexBuffer = BufferUtils.toShortBuffer(GeometryData.indices);
        coordinateBuffer = BufferUtils.toFloatBuffer(GeometryData.textureCoords);
    }

    @Override
    protected void onPostLink() {
        // These names must match the shader source. A missing uniform yields -1, and GL ignores
        // glUniform calls on location -1.
        positionLocation = GLES20.glGetAttribLocation(getProgram(), "vPosition");
        coordinateLocation = GLES20.glGetAttribLocation(getProgram(), "vCoordinate");
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "vMatrix");
        textureLocation = GLES20.glGetUniformLocation(getProgram(), "vTexture");
        maskTextureLocation = GLES20.glGetUniformLocation(getProgram(), "maskTexture");
        maskOpacityLocation = GLES20.glGetUniformLocation(getProgram(), "mask_opacity");
    }

    /**
     * Used by both bindTextures and cleanup; override it to sample from another texture target.
     */
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    @Override
    protected boolean usesFramebuffer() {
        return false;
    }


}
