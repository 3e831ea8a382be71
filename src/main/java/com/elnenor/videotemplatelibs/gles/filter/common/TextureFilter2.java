/*
 * Draws one texture as an indexed quad through a linked GL program. onPreLink builds the vertex,
 * index and texture coordinate buffers, and onPostLink looks up the locations that drawFrame
 * relies on. Each drawFrame clears the target, binds the buffers and texture unit 0, uploads a
 * matrix that scales and rotates the quad to the output aspect, draws and unbinds. Subclasses
 * change the fit through computeScale or the texture target.
 */
package com.elnenor.videotemplatelibs.gles.filter.common;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;

import com.elnenor.videotemplatelibs.gles.filter.GLFilter;
import com.elnenor.videotemplatelibs.gles.util.BufferUtils;
import com.elnenor.videotemplatelibs.gles.util.GeometryData;
import com.elnenor.videotemplatelibs.gles.util.MatrixStack;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextureFilter2 extends GLFilter {
    /**
     * vPosition location
     */
    protected int aPositionLocation;
    /**
     * vCoordinate location
     */
    protected int aCoordinateLocation;
    /**
     * vMatrix location
     */
    protected int matrixLocation;
    private int textureLocation;
    protected FloatBuffer vertexBuffer;
    protected ShortBuffer indexBuffer;
    protected FloatBuffer texCoordBuffer;
    /**
     * Alpha is not stored, so clears always use alpha 0.
     */
    private float[] clearColor2 = new float[]{.0f, .0f, .0f};
    /**
     * In degrees; only its absolute value modulo 360 decides whether width and height swap roles.
     */
    private float rotation;


    public TextureFilter2(Context context) {
        super(context, ResStringIds.stringIdUpperJ, ResStringIds.stringIdUpperI);
    }

    private void disableAttribs() {
        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aCoordinateLocation);
        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    private void drawTexture(int textureId) {
        GLES20.glUseProgram(getProgram());
        bindBuffers();
        bindTextureUnit(textureId);
        applyTransform();
        // Six indices describe the two triangles of the quad.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        disableAttribs();
    }

    private void bindBuffers() {
        // Set the buffer to read the first coordinate from the buffer
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(aPositionLocation, 2, GLES20.GL_FLOAT,
                false, 0,
                vertexBuffer);
        GLES20.glEnableVertexAttribArray(aPositionLocation);

        // Populate texture coordinates
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(aCoordinateLocation, 2, GLES20.GL_FLOAT,
                false, 0,
                texCoordBuffer);
        GLES20.glEnableVertexAttribArray(aCoordinateLocation);
    }

    private void bindTextureUnit(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);
        // The sampler reads unit 0, matching the glActiveTexture call above.
        GLES20.glUniform1i(textureLocation, 0);
    }

    /**
     * Picks the smaller candidate so the whole frame fits inside the view; the third argument
     * receives scaleX from applyTransform.
     */
    protected float computeScale(float mode, float scaleY, float dstRatio)  {
        return Math.min(1 / scaleY, mode / dstRatio);
    }

    public void drawFrame(int textureId) {
        // Clearing happens before the program check, so the target is cleared even when nothing
        // can be drawn.
        GLES20.glClearColor(clearColor2[0], clearColor2[1], clearColor2[2], 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (!GLES20.glIsProgram(getProgram())) {
            return;
        }
        drawTexture(textureId);
    }

    protected void applyTransform() {
        GLES20.glViewport(0, 0, getViewWidth(), getViewHeight());
        MatrixStack matrix = getDrawBuffer();
        matrix.setLookAt(0f, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0f);
        int width = getViewWidth();
        float mode = getViewHeight() / (float) width;
        // With the eye at z 3 and the near plane at 3, the quad at z 0 maps x -1..1 and y
        // -mode..mode exactly onto the viewport.
        matrix.setFrustum(-1, 1, -mode, mode, 3f, 5f);
        float drawAngle = Math.abs(-1 * rotation) % 360;
        // True for angles in [90,180) or [270,360); for example, rotation -90 gives 90, which
        // moves dstRatio onto scaleY.
        boolean needRotate = (drawAngle >= 90 && drawAngle < 180) || drawAngle >= 270;
        float dstRatio = getOutputHeight() / (float) getOutputWidth();
        float scaleX = 1, scaleY = 1;
        if (needRotate) {
            scaleY = dstRatio;
        } else {
            scaleX = dstRatio;
        }
        // Worked case: a 1080x1920 view gives mode 1.778 and a 1920x1080 output gives dstRatio
        // 0.5625. At rotation 0 this is min(1, 1.778 / 0.5625) = 1 here, and 3.16 with
        // CropFillFilter's max.
        float scale = computeScale(mode, scaleY, scaleX);
        // push and pop confine the scale and rotation to this upload and leave the stack as it
        // was.
        matrix.push();
        matrix.scale(scale, scale, 1);
        matrix.rotate(-1 * rotation, 0, 0, 1);
        matrix.scale(1, dstRatio, 1);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix.getMVPMatrix(), 0);
        matrix.pop();
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

    @Override
    protected boolean isEnabled() {
        return false;
    }

    public void setClearColor(float r, float g, float b) {
        clearColor2[0] = r;
        clearColor2[1] = g;
        clearColor2[2] = b;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    protected void onPreLink() {
        // init buffer
        vertexBuffer = BufferUtils.toFloatBuffer(GeometryData.vertices);
        indexBuffer = BufferUtils.toShortBuffer(GeometryData.indices);
        texCoordBuffer = BufferUtils.toFloatBuffer(GeometryData.texCoords);
    }

    @Override
    protected void onPostLink() {
        // The names must match those in the linked shaders; a name that is not found yields -1.
        aPositionLocation = GLES20.glGetAttribLocation(getProgram(), "vPosition");
        aCoordinateLocation = GLES20.glGetAttribLocation(getProgram(), "vCoordinate");
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "vMatrix");
        textureLocation = GLES20.glGetUniformLocation(getProgram(), "vTexture");
    }

    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }
}
