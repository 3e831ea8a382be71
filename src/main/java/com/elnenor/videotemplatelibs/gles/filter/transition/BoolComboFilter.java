/*
 * Chains two transitions. A SpinTransitionFilter built with the given reverse flag renders front
 * and back into a texture, and a VortexFilter then distorts that one texture, receiving it as both
 * inputs. Renderer, sizes, duration, start time, progress updates, surface creation and destroy
 * are all forwarded to both children so they stay in step. drawToTexture never calls the base
 * version, and this class's own uniform and link hooks are empty, so all drawing happens in the
 * children.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;

import app.render.framebuffer.AbstractFrameBuffer;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import javax.microedition.khronos.egl.EGLConfig;

public class BoolComboFilter extends TransitionFilter {
    private boolean reverse;
    private SpinTransitionFilter firstFilter;
    private VortexFilter secondFilter;

    public BoolComboFilter(Context context, boolean reverse) {
        super(context);
        this.reverse = reverse;
        // Only the first stage receives the reverse flag; the vortex stage is built without one.
        firstFilter = new SpinTransitionFilter(context, reverse);
        secondFilter = new VortexFilter(context);
    }

    @Override
    public void setRenderer(AbstractFrameBuffer renderer) {
        // The base class is not given the renderer here; only the two children get it.
        firstFilter.setRenderer(renderer);
        secondFilter.setRenderer(renderer);
    }

    @Override
    public void setOutputSize(int outputW, int outputH) {
        super.setOutputSize(outputW, outputH);
        firstFilter.setOutputSize(outputW, outputH);
        secondFilter.setOutputSize(outputW, outputH);
    }

    @Override
    public int drawToTexture(int front, int back) {
        int firstTex = firstFilter.drawToTexture(front, back);
        // Passing the same texture as front and back makes the vortex stage work on the spin
        // result alone, which depends on the first draw having been issued just before.
        return secondFilter.drawToTexture(firstTex, firstTex);
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        firstFilter.setDuration(duration);
        secondFilter.setDuration(duration);
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        firstFilter.setStartTime(startTime);
        secondFilter.setStartTime(startTime);
    }

    @Override
    public void updateProgress(long timestamp) {
        // Each child computes its own progress from the same timestamp, so all of them must
        // already hold the same duration and start time for their animations to line up.
        super.updateProgress(timestamp);
        firstFilter.updateProgress(timestamp);
        secondFilter.updateProgress(timestamp);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Null checks let destroy run even if construction of a child did not complete.
        if (firstFilter != null) {
            firstFilter.destroy();
        }
        if (secondFilter != null) {
            secondFilter.destroy();
        }
    }

    @Override
    public void setSize(int width, int height) {
        // super is not called, so only the children record this size.
        firstFilter.setSize(width, height);
        secondFilter.setSize(width, height);
    }

    @Override
    public void setViewSize(int viewW, int viewH) {
        super.setViewSize(viewW, viewH);
        firstFilter.setViewSize(viewW, viewH);
        secondFilter.setViewSize(viewW, viewH);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        // super is not called, so only the two children set up their GL resources on surface
        // creation.
        firstFilter.onSurfaceCreated(config);
        secondFilter.onSurfaceCreated(config);
    }

    /**
     * Left empty because the children upload their own uniforms during their draws.
     */
    protected void setProgressUniform(boolean reverse) {
    }

    /**
     * Empty, so no uniform locations are looked up for this object's own program.
     */
    protected void onPostLink() {
    }

    /**
     * 像素翻转
     *
     * @return true - 翻转，false - 不翻转
     */
    protected boolean isReversed() {
        return false;
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }
}
