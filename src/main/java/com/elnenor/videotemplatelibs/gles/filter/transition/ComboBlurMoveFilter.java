/*
 * Chains a directional move with a blur. DirectMoveFilter renders front and back into a texture,
 * and BlurSpanFilter then blurs that result, receiving it as both inputs. Both children are built
 * with the same width and height. Every lifecycle, timing and progress call is forwarded to each
 * child, so their eased curves run on the same progress. drawToTexture does not call the base
 * version, so this object never draws with a program of its own.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.render.framebuffer.AbstractFrameBuffer;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import javax.microedition.khronos.egl.EGLConfig;

public class ComboBlurMoveFilter extends TransitionFilter {
    private float[] size;
    private DirectMoveFilter moveFilter;
    private BlurSpanFilter blurFilter;

    public ComboBlurMoveFilter(Context context, int w, int h) {
        super(context);
        size = new float[]{w, h};
        moveFilter = new DirectMoveFilter(context, w, h);
        blurFilter = new BlurSpanFilter(context, w, h);
    }

    @Override
    public void setRenderer(AbstractFrameBuffer renderer) {
        // Only the children receive the renderer; the base class is not given it.
        moveFilter.setRenderer(renderer);
        blurFilter.setRenderer(renderer);
    }

    @Override
    public void setOutputSize(int outputW, int outputH) {
        super.setOutputSize(outputW, outputH);
        moveFilter.setOutputSize(outputW, outputH);
        blurFilter.setOutputSize(outputW, outputH);
    }

    @Override
    public int drawToTexture(int front, int back) {
        int moveTex = moveFilter.drawToTexture(front, back);
        // The blur reads only the moved frame, given as both inputs, so it must come after the
        // move draw.
        return blurFilter.drawToTexture(moveTex, moveTex);
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        moveFilter.setDuration(duration);
        blurFilter.setDuration(duration);
    }

    @Override
    public void setProgress(float progress) {
        // A progress set directly reaches both children, and each applies its own smoothstep
        // easing when it uploads uniforms.
        super.setProgress(progress);
        moveFilter.setProgress(progress);
        blurFilter.setProgress(progress);
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        moveFilter.setStartTime(startTime);
        blurFilter.setStartTime(startTime);
    }

    @Override
    public void updateProgress(long timestamp) {
        super.updateProgress(timestamp);
        // Children derive progress from the same timestamp, so the duration and start time must
        // have been forwarded to them before this call.
        moveFilter.updateProgress(timestamp);
        blurFilter.updateProgress(timestamp);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The null guards let destroy run even if a child was never created.
        if (moveFilter != null) {
            moveFilter.destroy();
        }
        if (blurFilter != null) {
            blurFilter.destroy();
        }
    }

    @Override
    public void setSize(int width, int height) {
        // super is not called, so this size reaches only the children.
        moveFilter.setSize(width, height);
        blurFilter.setSize(width, height);
    }

    @Override
    public void setViewSize(int viewW, int viewH) {
        super.setViewSize(viewW, viewH);
        moveFilter.setViewSize(viewW, viewH);
        blurFilter.setViewSize(viewW, viewH);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        // Only the children create GL resources here; the base class's surface callback is not
        // run.
        moveFilter.onSurfaceCreated(config);
        blurFilter.onSurfaceCreated(config);
    }


    @Override
    protected boolean isReversed() {
        return false;
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

}
