/*
 * Transition whose fragment shader receives a fixed integer, chosen at construction. It is
 * uploaded as the float uniform order on every progress update, after the base uniforms.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class OrderFilter extends TransitionFilter {
    private int order;
    private int orderLocation;

    public OrderFilter(Context context, int order) {
        super(context, ResStringIds.transitionVertex, ResStringIds.orderFragment);
        this.order = order;
    }

    protected void setProgressUniform(boolean reverse) {
        super.setProgressUniform(reverse);
        // The int is widened to float on upload, so order 2 arrives as 2.0; it does not change
        // over the transition.
        GLES20.glUniform1f(orderLocation, order);
    }

    protected void onPostLink() {
        super.onPostLink();
        orderLocation = GLES20.glGetUniformLocation(getProgram(), "order");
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
