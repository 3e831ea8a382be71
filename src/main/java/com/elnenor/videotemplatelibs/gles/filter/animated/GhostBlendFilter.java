/*
 * Blends each frame with a held earlier frame, and takes a new copy of that frame once per
 * 1000-unit step of the time value. setIntensity works out the fraction within the step and flags
 * a capture when a new step starts. renderFrame then draws the current input into an offscreen
 * TextureRendererImpl with drawEffect 0 and keeps that renderer's texture as the back frame. It
 * then draws normally with drawEffect 1 through the base renderFrame. onDrawStart binds the back
 * texture to unit 1 and uploads the fraction, while initFramebuffers and onDestroy replace or
 * release the offscreen renderer.
 */
package com.elnenor.videotemplatelibs.gles.filter.animated;

import android.content.Context;
import android.opengl.GLES20;

import app.render.framebuffer.TextureRendererImpl;
import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import java.nio.FloatBuffer;

public class GhostBlendFilter extends BaseFilter {
    private int intensityLocation;
    private int backTextureLocation;
    /**
     * Position within the current step, in [0, 1) for non-negative input, and sent as the
     * intensity uniform.
     */
    private float fraction;
    /**
     * Whole step index at the last capture. It is set to -1 after the renderer is rebuilt, which
     * differs from any non-negative step, so the next setIntensity flags a capture.
     */
    private int lastStep;
    /**
     * Recomputed on every setIntensity call, so a capture only happens if renderFrame runs before
     * the next call clears the flag.
     */
    private boolean needsUpdate;
    private int drawEffectLocation;
    private TextureRendererImpl renderer;
    /**
     * Texture id read from the renderer at the last capture.
     */
    private int backTexture;
    /**
     * False only inside the capture pass of renderFrame, and true for the normal pass. It selects
     * the drawEffect value.
     */
    private boolean drawing;

    public GhostBlendFilter(Context context) {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", ResStringIds.stringIdLowerO);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Example: intensity 2500 with extraValue 0 gives position 2.5, step 2 and fraction 0.5.
        // The next capture is flagged when the step reaches 3, at intensity 3000.
        float position = (this.intensity - this.extraValue) / 1000.0F;
        int step = (int) position;
        this.fraction = position - (float) step;
        // A new back frame is captured at the start and whenever a new whole step begins.
        if (position == 0.0F) {
            this.needsUpdate = true;
            this.lastStep = step;
        } else if (step != this.lastStep) {
            this.needsUpdate = true;
            this.lastStep = step;
        } else {
            this.needsUpdate = false;
        }

    }

    @Override
    public void initFramebuffers(int size, int width, int height) {
        super.initFramebuffers(size, width, height);
        if (this.renderer != null) {
            this.renderer.release();
            // The back frame went with the old renderer, so the next frame captures a new one.
            this.lastStep = -1;
        }
        // A new renderer is made on every call with the new width and height, so the back frame
        // always matches the current sizes.
        this.renderer = new TextureRendererImpl(this.context, width, height, size * 2, true, false, false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.renderer != null) {
            this.renderer.release();
            // Nulling the field makes renderFrame skip captures, and lets a later initFramebuffers
            // create a fresh renderer without releasing this one twice.
            this.renderer = null;
        }

    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(this.intensityLocation, this.fraction);
        // During the capture pass drawing is false, so the captured frame is drawn with drawEffect
        // 0.
        GLES20.glUniform1f(this.drawEffectLocation, this.drawing ? 1.0F : 0.0F);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // The back texture goes on unit 1, matching the sampler value 1.
        // Before the first capture it is texture 0.
        GLES20.glBindTexture(this.getTextureTarget(), this.backTexture);
        GLES20.glUniform1i(this.backTextureLocation, 1);
    }

    @Override
    public int renderFrame(int textureId, FloatBuffer positionBuffer, FloatBuffer textureBuffer, float[] mvpMatrix, float[] texMatrix) {
        // Renders the current frame into the back texture without the effect.
        if (this.needsUpdate && this.renderer != null) {
            this.drawing = false;
            TextureRendererImpl renderer = this.renderer;
            // Binding the renderer sends drawing to its offscreen target. The viewport is set to
            // the renderer's size so the whole frame lands in it.
            renderer.bind();
            GLES20.glViewport(0, 0, renderer.getWidth(), renderer.getHeight());
            // The capture pass sets everything it draws with: program, both matrices, both vertex
            // attributes and the input on unit 0. It relies on no state from an earlier pass.
            GLES20.glUseProgram(this.program);
            this.setMvpMatrix(mvpMatrix);
            this.setTexMatrix(texMatrix);
            positionBuffer.position(0);
            GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
            GLES20.glEnableVertexAttribArray(this.positionLocation);
            textureBuffer.position(0);
            GLES20.glVertexAttribPointer(this.textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
            GLES20.glEnableVertexAttribArray(this.textureCoordLocation);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.getTextureTarget(), textureId);
            GLES20.glUniform1i(this.inputTextureLocation, 0);
            // onDrawStart uploads the fraction and drawEffect 0, and binds the back texture from
            // the previous capture on unit 1.
            this.onDrawStart();
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(this.positionLocation);
            GLES20.glDisableVertexAttribArray(this.textureCoordLocation);
            this.onDrawEnd();
            GLES20.glBindTexture(this.getTextureTarget(), 0);
            // The captured frame becomes the back texture for this frame's normal pass and for
            // later frames until the next capture.
            this.backTexture = renderer.getTextureId();
            renderer.unbind();
        }

        // Set before the normal pass so that pass is drawn with drawEffect 1.
        this.drawing = true;
        return super.renderFrame(textureId, positionBuffer, textureBuffer, mvpMatrix, texMatrix);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // These names must match the fragment shader given in the constructor. A name the shader
        // lacks yields location -1, and glUniform calls ignore that location.
        this.intensityLocation = GLES20.glGetUniformLocation(this.program, "intensity");
        this.backTextureLocation = GLES20.glGetUniformLocation(this.program, "inputImageTextureBack");
        this.drawEffectLocation = GLES20.glGetUniformLocation(this.program, "drawEffect");
    }
}
