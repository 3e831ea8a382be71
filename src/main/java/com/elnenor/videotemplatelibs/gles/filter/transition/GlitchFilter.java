/*
 * Transition that sends the base progress uniforms and then two fixed shader factors, 1.2 for
 * glitchFactor and 0.02 for rgbGlitchFactor, each time progress uniforms are set; it runs without
 * the task queue and is never reversed.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class GlitchFilter extends TransitionFilter {

    private int glitchFactorLocation;
    private int rgbGlitchFactorLocation;

    public GlitchFilter(Context context) {
        super(context, ResStringIds.stringIdUpperJ, ResStringIds.stringIdUpperJAlt);
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

    @Override
    protected void cleanup() {
        super.cleanup();
    }

    @Override
    protected void setProgressUniform(boolean reversed) {
        super.setProgressUniform(reversed);

        GLES20.glUniform1f(glitchFactorLocation,1.2f);
        GLES20.glUniform1f(rgbGlitchFactorLocation,0.02f);
    }

    @Override
    protected void onPostLink() {
        super.onPostLink();

        // Looked up after the base link step; this must run before any setProgressUniform call so
        // the constants reach the right uniforms.
        glitchFactorLocation = GLES20.glGetUniformLocation(getProgram(),"glitchFactor");
        rgbGlitchFactorLocation = GLES20.glGetUniformLocation(getProgram(),"rgbGlitchFactor");
    }

    @Override
    protected boolean isReversed() {
        return false;
    }
}
