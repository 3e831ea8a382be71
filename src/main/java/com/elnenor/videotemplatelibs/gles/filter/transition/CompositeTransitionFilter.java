/*
 * Transition built from two inner filters, a RotateTransitionFilter and a RadialBlurFilter2,
 * created together in the constructor. Timing, output size, view size, renderer and surface calls
 * are forwarded to both, so both follow the same start time, duration and progress, and
 * drawToTexture runs the rotate filter first and returns the output of the radial blur filter. The
 * composite's own uniform and link hooks are empty, as it draws nothing itself.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.view.animation.Interpolator;

import app.render.framebuffer.AbstractFrameBuffer;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

import javax.microedition.khronos.egl.EGLConfig;

public class CompositeTransitionFilter extends TransitionFilter implements Interpolator{

    private RotateTransitionFilter firstFilter;
    private RadialBlurFilter2 secondFilter;

    /**
     * The same two values reach both inner constructors; the rotate filter uses them as its
     * rotation center.
     */
    public CompositeTransitionFilter(Context context,float bufferWidth,float bufferHeight) {
        super(context);
        firstFilter = new RotateTransitionFilter(context,bufferWidth,bufferHeight);
        secondFilter = new RadialBlurFilter2(context,bufferWidth,bufferHeight);
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

    @Override
    protected boolean isReversed() {
        return false;
    }

    @Override
    protected void setProgressUniform(boolean reversed) {

    }

    @Override
    protected void onPostLink() {

    }

    @Override
    public void setRenderer(AbstractFrameBuffer renderer) {
        // Only the inner filters get the renderer; no super call stores it on the composite
        // itself.
        firstFilter.setRenderer(renderer);
        secondFilter.setRenderer(renderer);
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        firstFilter.setOutputSize(width,height);
        secondFilter.setOutputSize(width,height);
    }

    @Override
    public int drawToTexture(int viewPortWidth, int viewPortHeight) {
        // The rotate filter draws at the viewport size and returns the id of its output texture.
        int outputTexture = firstFilter.drawToTexture(viewPortWidth,viewPortHeight);
        outputTexture = secondFilter.drawToTexture(outputTexture,outputTexture);
        return outputTexture;
    }

    @Override
    public void setDuration(long timestamp) {
        super.setDuration(timestamp);
        firstFilter.setDuration(timestamp);
        secondFilter.setDuration(timestamp);
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        firstFilter.setProgress(progress);
        secondFilter.setProgress(progress);
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        firstFilter.setStartTime(startTime);
        secondFilter.setStartTime(startTime);
    }

    @Override
    public void updateProgress(long time) {
        // The composite updates its own progress too, and each inner filter works out its own from
        // the same time.
        super.updateProgress(time);
        firstFilter.updateProgress(time);
        secondFilter.updateProgress(time);
    }

    @Override
    public void destroy() {
        super.destroy();
        if(firstFilter!=null){
            firstFilter.destroy();
        }
        if(secondFilter!=null){
            secondFilter.destroy();
        }
    }

    @Override
    public float getInterpolation(float input) {
        // Equals 0.5 × (1 − cos(2π × input)): 0 at input 0, 0.5 at 0.25, 1 at 0.5, and back to 0
        // at 1.
        return (float) (-0.5 * (Math.cos(Math.PI * input/0.5) - 1) + 0);
    }

    @Override
    public void setSize(int viewWidth, int viewHeight) {
        firstFilter.setSize(viewWidth,viewHeight);
        secondFilter.setSize(viewWidth,viewHeight);
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
        firstFilter.setViewSize(width,height);
        secondFilter.setViewSize(width,height);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        firstFilter.onSurfaceCreated(config);
        secondFilter.onSurfaceCreated(config);
    }
}
