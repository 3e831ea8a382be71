/*
 * Loads its transition shader from a string resource and looks up a direction uniform after
 * linking. Each time the progress uniform is set, it also sends 1, or -1 when built with reverse,
 * to flip the spin.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.R;
import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

/**
 * Spins the picture half a turn while the new one fades in; reverse spins the other way.
 */
public class SpinTransitionFilter extends TransitionFilter {
    private final boolean reverse;
    /**
     * Set in onPostLink; until then it is -1, which GL ignores in glUniform1f.
     */
    private int directionLocation = -1;

    public SpinTransitionFilter(Context context, boolean reverse) {
        super(context, ResStringIds.defaultVertexShader, R.string.vlog2_shader_spinTransitionFilter);
        this.reverse = reverse;
    }

    @Override
    protected void onPostLink() {
        super.onPostLink();
        directionLocation = GLES20.glGetUniformLocation(getProgram(), "direction");
    }

    @Override
    protected void setProgressUniform(boolean onOutput) {
        super.setProgressUniform(onOutput);
        GLES20.glUniform1f(directionLocation, reverse ? -1f : 1f);
    }
}
