/*
 * Transition whose progress follows a cosine ease from 0 to 1 over each duration, and whose shader
 * also gets a center point picked at random in 0 to 1 on both axes each time the program links.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class CenterPulseFilter extends TransitionFilter {
    private int centerPointLocation;
    private float[] centerPoint = {0.5f, 0.5f};

    public CenterPulseFilter(Context context) {
        super(context, ResStringIds.stringIdUpperJ, ResStringIds.stringIdUpperCAlt);
    }

    private float pulse(float num) {
        // Maps 0 to 0, 0.5 to 0.5 and 1 to 1, easing in and out: for 0.25, cos(1.25π) is about
        // -0.707, giving about 0.146.
        return (float) (Math.cos((num + 1) * Math.PI) / 2) + 0.5f;
    }

    @Override
    protected void setProgressUniform(boolean reversed) {
        super.setProgressUniform(reversed);
        GLES20.glUniform1f(progressLocation, progress);
        GLES20.glUniform2fv(centerPointLocation, 1, centerPoint, 0);
    }

    @Override
    public void updateProgress(long time) {
        long tmp = time - startTime;
        progress = (float) (tmp) / getDuration();
        // The whole number of durations elapsed is dropped: with duration 1000 and 1500 elapsed,
        // times is 1 and the fraction 0.5; unless reversed, any finished cycle pins progress at 1.
        int times = (int)progress;
        progress = progress - times;

        progress = pulse(progress);
        if (!isReversed() && times > 0) {
            progress = 1.0f;
        }
    }

    @Override
    protected void onPostLink() {
        super.onPostLink();
        centerPointLocation = GLES20.glGetUniformLocation(getProgram(), "center_point");
        centerPoint[0] = (float) Math.random();
        centerPoint[1] = (float)Math.random();
    }
}
