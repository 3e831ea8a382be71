/*
 * Draws one input texture onto a full quad, either into the renderer's target or to the view, with
 * no aspect correction. drawToTexture prepares the target and calls drawFrame. drawFrame binds the
 * program, attributes and texture unit 0, uploads the matrix, runs the onDrawExtra hook and draws
 * six indices. onPreLink builds the quad buffers and onPostLink resolves the shader locations, so
 * both must come before drawing.
 */
package com.elnenor.videotemplatelibs.gles.filter;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;

import com.elnenor.videotemplatelibs.gles.util.BufferUtils;
import com.elnenor.videotemplatelibs.gles.util.GeometryData;
import com.elnenor.videotemplatelibs.gles.util.MatrixStack;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public abstract class SingleTextureFilter extends GLFilter<GPUEffectFilterType> {

    protected int positionLocation;
    protected int coordinateLocation;
    protected int matrixLocation;
    protected int textureLocation;

    protected FloatBuffer vertexBuffer;
    protected ShortBuffer indexBuffer;
    protected FloatBuffer coordinateBuffer;

    /**
     * Uses the project's default vertex and fragment shader ids.
     */
    public SingleTextureFilter(Context context) {
        this(context, ResStringIds.defaultVertexShader, ResStringIds.defaultFragmentShader);
    }

    public SingleTextureFilter(Context context, int vertex, int fragment) {
        super(context, vertex, fragment);
    }

    public SingleTextureFilter(Context context, String vertex, String fragment) {
        super(context, vertex, fragment);
    }

    /**
     * Only unit 0 is used, so unbinding on the active unit releases the input texture.
     */
    protected void cleanup() {
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(coordinateLocation);

        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    /**
     * onDrawExtra runs after glUseProgram and the matrix upload, so any uniforms a subclass sets
     * there land in this program just before glDrawElements.
     */
    protected final void drawFrame(int textureIn, boolean onOutput) {
        GLES20.glUseProgram(getProgram());

        setVertexAttributes();

        bindTexture(textureIn);

        setMatrix(onOutput);

        onDrawExtra(onOutput);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        cleanup();
    }

    protected boolean isSizeValid(boolean onOutput) {
        return onOutput && getTextureId() != 0 && getOutputTexture() != 0
                || !onOutput && getViewWidth() != 0 && getViewHeight() != 0;
    }

    /**
     * The program check comes first, so an invalid program returns textureIn without binding the
     * renderer.
     */
    public int drawToTexture(int textureIn) {
        if (!GLES20.glIsProgram(getProgram())) {
            return textureIn;
        }
        if (renderer != null) {
            renderer.bind();
            renderer.setClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            renderer.clear(true, true, true, true, true);
            renderer.setDepthTest(true, true);
            renderer.setBlend(true, true);

            drawFrame(textureIn, true);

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

    /**
     * Binds only unit 0 and points vTexture at that unit.
     */
    protected void bindTexture(int textureIn) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureIn);
        GLES20.glUniform1i(textureLocation, 0);
    }

    protected void setMatrix(boolean onOutput) {
        if (!isSizeValid(onOutput)) {
            return;
        }
        GLES20.glViewport(0, 0, onOutput ? getOutputTexture() : getViewWidth(), onOutput ? getTextureId() : getViewHeight());
        MatrixStack matrixStack = getDrawBuffer();
        matrixStack.setLookAt(0.0f, 0.0f, 3.0f, 0.0f, 0, 0, 0f, 1.0f, 0.0f);
        // x and y both span -1..1 whatever the viewport shape, so the quad fills the viewport
        // unscaled. No transform is applied between pushMatrix and popMatrix.
        matrixStack.setProjection(-1, 1, -1, 1, 3f, 7);

        matrixStack.pushMatrix();

        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrixStack.getFinalMatrix(), 0);

        matrixStack.popMatrix();

    }


    @Override
    protected void onPreLink() {
        vertexBuffer = BufferUtils.toFloatBuffer(GeometryData.vertices);
        indexBuffer = BufferUtils.toShortBuffer(GeometryData.indices);
        // Uses flippedTextureCoords, while the mask and transition filters use textureCoords.
        coordinateBuffer = BufferUtils.toFloatBuffer(GeometryData.flippedTextureCoords);
    }

    @Override
    protected void onPostLink() {
        positionLocation = GLES20.glGetAttribLocation(getProgram(), "vPosition");
        coordinateLocation = GLES20.glGetAttribLocation(getProgram(), "vCoordinate");
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "vMatrix");
        textureLocation = GLES20.glGetUniformLocation(getProgram(), "vTexture");
    }

    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Empty by default; override it to set extra uniforms. It receives the same onOutput value as
     * setMatrix.
     */
    protected void onDrawExtra(boolean onOutput) {
    }

}
