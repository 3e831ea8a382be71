/*
 * Transition built from the shared transition vertex shader and a scale-smooth fragment shader.
 * After the base progress upload, each update sets two float uniforms to fixed values.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class ScaleSmoothFilter extends TransitionFilter {
    private int scaleLocation;
    private int smoothnessLocation;

    public ScaleSmoothFilter(Context context) {
        super(context, ResStringIds.transitionVertex, ResStringIds.scaleSmoothFragment);
    }

    protected void setProgressUniform(boolean reverse) {
        super.setProgressUniform(reverse);

        // scale is always 4 and smoothness always 0.5 here, regardless of progress or size.
        GLES20.glUniform1f(scaleLocation, 4);
        GLES20.glUniform1f(smoothnessLocation, 0.5f);
    }

    protected void onPostLink() {
        super.onPostLink();
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "scale");
        // Both locations are resolved after the base link hook, so the base uniforms stay
        // available.
        smoothnessLocation = GLES20.glGetUniformLocation(getProgram(), "smoothness");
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
