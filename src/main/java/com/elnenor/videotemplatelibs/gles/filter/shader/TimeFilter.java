/*
 * Loads both shaders from string resources and writes the unscaled intensity into iTime before
 * each draw, once onInitLocations has resolved that uniform in the linked program.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class TimeFilter extends BaseFilter {

    private int timeLocation;

    public TimeFilter(Context context) {
        super(context, ResStringIds.timeVertexShader, ResStringIds.timeFragmentShader);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(timeLocation, intensity);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }
}
