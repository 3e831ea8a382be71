/*
 * Drives a time-wave fragment shader with one "time" uniform that rises from 0 to 1 and falls back
 * as the intensity grows. setIntensity folds the intensity into that triangle value and caches it,
 * onInitLocations finds the uniform, and onDrawStart uploads the cached value on each draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.overlay;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class TimeWaveFilter extends BaseFilter {

    private int timeHandle;
    private float triangleValue;

    public TimeWaveFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ResStringIds.TIME_WAVE_FRAGMENT_SHADER);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);

        // triangle wave 0..1..0 over a period of 2000, truncated to three decimals
        float value = (this.intensity - extraValue) / 2000f;
        // The (int) cast truncates toward zero, so a negative value leaves a negative fractional
        // part.
        float rest = value - (int) value;
        if (rest <= 0.5f) {
            rest = rest / 0.5f;
        } else {
            rest = 1 - (rest - 0.5f) / 0.5f;
        }
        // Worked case with extraValue 0: intensity 2500 gives value 1.25 and rest 0.25, which maps
        // to 0.5. Intensity 3500 gives 1.75, which maps to 1 - 0.5 = 0.5. Intensity 1000 gives the
        // peak of 1.
        triangleValue = (int) (rest * 1000f) / 1000f;
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(timeHandle, triangleValue);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeHandle = GLES20.glGetUniformLocation(program, "time");
    }
}
