/*
 * Renders a mirror effect in three passes into its own render target, scaling the image with a
 * wave driven by intensity. setIntensity turns intensity into a scale factor, and initFramebuffers
 * creates or resizes the target that renderFrame needs. drawWithMatrix applies the scale on top of
 * the caller's MVP matrix and then hands off to the base renderFrame. The reflectionPass flag,
 * shared by renderFrame and drawWithMatrix, decides whether a pass is drawn unscaled or scaled.
 */
package com.elnenor.videotemplatelibs.gles.filter.blend;

import android.content.Context;
import android.opengl.Matrix;

import androidx.annotation.FloatRange;

import java.nio.FloatBuffer;

import app.render.framebuffer.TextureRendererImpl;
import lib.gl.shader.ShaderRes;

/**
 * MirrorFilter
 * 镜面滤镜
 * 渲染分三个阶段，见 {@link #renderFrame(int, FloatBuffer, FloatBuffer, float[], float[])}
 */
public class MirrorFilter extends DualTextureFilter {
    TextureRendererImpl renderTarget;
    private float progress;
    private float[] matrix;
    private final float[] scaledMvpMatrix = new float[16];

    public MirrorFilter(Context context) {
        super(context, ShaderRes.mirror_fragment, ShaderRes.mirror_vertex);
    }

    /**
     * Folds x into [0, 0.5) and maps it through cos(x·π), giving a factor that falls from 1 toward
     * 0. Both 0.25 and 0.75 give about 0.707, so the curve repeats twice per interval.
     */
    private float computeWave(@FloatRange(from = 0.0, to = 1.0) float x) {
        float norm = (x % 0.5f);
        return (float) Math.cos(norm * Math.PI);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Takes the fractional part of the offset in intervals, then shapes it with computeWave:
        // 1250 over 1000 gives 0.25 and a scale of about 0.707.
        progress = ((this.intensity - extraValue) / getInterval());
        progress -= ((int) progress);
        progress = computeWave(progress);
    }

    /**
     * True during the first two passes, so drawWithMatrix leaves the geometry unscaled.
     */
    private boolean reflectionPass;

    private int drawWithMatrix(int texture,
                               FloatBuffer vertexBuffer,
                               FloatBuffer frameBuffer,
                               float[] mvpMatrix,
                               float[] texMatrix) {
        if (null == matrix) {
            matrix = new float[16];
        }
        // Reset to identity on every call so that a scale from an earlier pass never carries over.
        Matrix.setIdentityM(matrix, 0);

        if (!reflectionPass) {
            matrix[0] = progress;
            matrix[5] = progress;
            matrix[10] = 1;
            matrix[15] = 1f;
        }
        // Multiplying mvp by the scale matrix applies the scale to the vertices before the
        // caller's transform.
        Matrix.multiplyMM(scaledMvpMatrix, 0, mvpMatrix, 0, matrix, 0);
        return super.renderFrame(texture, vertexBuffer, frameBuffer, scaledMvpMatrix, texMatrix);
    }

    @Override
    public void initFramebuffer(int width, int height) {
        // initFramebuffers ignores the count it is given and builds the render target with a fixed
        // value of 2.
        initFramebuffers(2, width, height);
    }

    @Override
    public void initFramebuffers(int count, int width, int height) {
        // Created once and only resized afterwards. renderFrame uses renderTarget without a null
        // check, so this must run before the first frame.
        if (null == renderTarget) {
            renderTarget = new TextureRendererImpl(context, width, height, 2, true, false, false, false);
        } else {
            renderTarget.resize(width, height);
        }
    }

    @Override
    public int renderFrame(int texture, FloatBuffer vertexBuffer, FloatBuffer frameBuffer, float[] mvpMatrix, float[] texMatrix) {
        // Pass 1 draws the input unscaled into a freshly cleared target.
        renderTarget.bindNext();
        renderTarget.setClearColor(0f, 0f, 0f, 1);
        renderTarget.clearBuffers(true, true, true, true, true);
        renderTarget.setDepthState(true, true);
        renderTarget.setBlendState(true, true);
        reflectionPass = true;
        drawWithMatrix(texture, vertexBuffer, frameBuffer, mvpMatrix, texMatrix);

        // Pass 2 moves to the next target and draws the texture produced by pass 1, still
        // unscaled.
        renderTarget.bindNext();
        renderTarget.setClearColor(0f, 0f, 0f, 1);
        renderTarget.clearBuffers(true, true, true, true, true);
        renderTarget.setDepthState(true, true);
        renderTarget.setBlendState(true, true);
        drawWithMatrix(renderTarget.getPreviousTextureId(), vertexBuffer, frameBuffer, mvpMatrix, texMatrix);

        // Pass 3 draws the input again, scaled by progress, over pass 2 in the same target without
        // clearing, and that target's texture is returned.
        reflectionPass = false;
        drawWithMatrix(texture, vertexBuffer, frameBuffer, mvpMatrix, texMatrix);
        renderTarget.unbind();
        return renderTarget.getTextureId();
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
    }
}
