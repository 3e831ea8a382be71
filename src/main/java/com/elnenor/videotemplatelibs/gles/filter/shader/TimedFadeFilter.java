/*
 * Turns intensity into a repeating 0..1 fade level for a resource-loaded fragment shader.
 * setIntensity computes fadeValue from the progress within each 1000-unit cycle. onDrawStart sends
 * it as iTime along with a constant vOffset of 0.04.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class TimedFadeFilter extends BaseFilter {
    private int timeLocation, offsetLocation;
    private float fadeValue, offsetValue = 0.04f;
    /**
     * s and e are the start and end of the fade in each cycle. s defaults to 0, so the level runs
     * from 0 toward 1.
     */
    private float s, e = 1f, mSpeed = 1;
    private boolean isCir = true;

    public TimedFadeFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uTexMatrix;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * position;\n" +
                        "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
                        "}",
                ResStringIds.timedFadeFragmentShader);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // progress inside the current cycle, mapped from s to e
        float val=(this.intensity-extraValue)/(mSpeed*1000);
        int value=(int)val;
        // Example: intensity − extraValue of 2300 gives val 2.3, value 2 and fadeValue 0.3, and
        // the level resets to 0 at 3000.
        float pval=s+(e-s)*(val-value);
        fadeValue = 1f*pval;
        // isCir is true here, so the level keeps repeating. If it were false, every cycle after
        // the first would send 0.
        if(!isCir && value>0){
            fadeValue=0;
        }
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(timeLocation, fadeValue);
        GLES20.glUniform1f(offsetLocation, offsetValue);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        offsetLocation = GLES20.glGetUniformLocation(program, "vOffset");
    }
}
