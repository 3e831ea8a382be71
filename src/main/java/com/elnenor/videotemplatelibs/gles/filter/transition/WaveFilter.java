/*
 * Transition built from the shared transition vertex shader and a wave fragment shader. After the
 * base progress upload, each update sets two float uniforms to fixed values.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class WaveFilter extends TransitionFilter {
    private int amplitudeLocation;
    private int speedLocation;

    public WaveFilter(Context context) {
        super(context, ResStringIds.transitionVertex, ResStringIds.waveFragment);
    }

    protected void setProgressUniform(boolean reverse) {
        super.setProgressUniform(reverse);
        // amplitude is always 100 and speed always 50, independent of progress.
        GLES20.glUniform1f(amplitudeLocation, 100f);
        GLES20.glUniform1f(speedLocation, 50f);
    }

    protected void onPostLink() {
        super.onPostLink();
        amplitudeLocation = GLES20.glGetUniformLocation(getProgram(), "amplitude");
        // Resolved after the base link hook; a missing name gives −1, which GL ignores on upload.
        speedLocation = GLES20.glGetUniformLocation(getProgram(), "speed");
    }

    /**
     * 像素翻转
     *
     * @return true - 翻转，false - 不翻转
     */
    protected boolean isReversed() {
        return false;
    }
}
