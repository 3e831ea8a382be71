/*
 * Feeds a time value and a fixed factor into a shader pair loaded from string resources: uniform
 * locations are looked up once the program is linked, then set on each draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class FactorFilter extends BaseFilter {
    private int timeLocation, factorLocation;

    public FactorFilter(Context context) {
        super(context, ResStringIds.timeVertexShader, ResStringIds.factorFragmentShader);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Intensity is divided by 10 before going in as iTime, so 250 becomes 25, while vFactor is
        // always 3.
        GLES20.glUniform1f(timeLocation,intensity/10);
        GLES20.glUniform1f(factorLocation,3f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        factorLocation = GLES20.glGetUniformLocation(program, "vFactor");
    }
}
