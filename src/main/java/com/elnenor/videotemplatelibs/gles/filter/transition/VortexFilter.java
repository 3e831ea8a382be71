/*
 * Vortex transition with its own shader pair that sends progress twice, as iTime and as
 * VortexAngle, together with fixed strengths of 0.22 and 0.1. onPostLink and setProgressUniform
 * replace the base versions with no super calls, and the base progressLocation field is pointed at
 * the iTime uniform.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class VortexFilter extends TransitionFilter {

    private int strengthLocation;
    private int vortexAngleLocation;
    private int vortexStrengthLocation;

    public VortexFilter(Context context) {
        super(context, ResStringIds.stringIdLowerNAltTwo, ResStringIds.stringIdLowerMAltTwo);
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }
    @Override
    protected boolean isReversed() {
        return false;
    }

    @Override
    protected void setProgressUniform(boolean reversed) {

        GLES20.glUniform1f(progressLocation, progress);
        // Multiplying by 1 leaves the angle equal to progress, so both uniforms carry the same
        // value.
        GLES20.glUniform1f(vortexAngleLocation, progress*1);
        GLES20.glUniform1f(strengthLocation, 0.22f);
        GLES20.glUniform1f(vortexStrengthLocation, 0.1f);
    }

    @Override
    protected void onPostLink(){
        // Every base location is looked up here, since the base link step isn't called; this must
        // run before setProgressUniform.
        positionLocation = GLES20.glGetAttribLocation(getProgram(), "position");
        coordinateLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate");
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "vMatrix");

        textureFrontLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture1");
        textureBackLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");

        progressLocation = GLES20.glGetUniformLocation(getProgram(),"iTime");

        strengthLocation = GLES20.glGetUniformLocation(getProgram(),"strength");
        vortexAngleLocation = GLES20.glGetUniformLocation(getProgram(),"VortexAngle");
        vortexStrengthLocation = GLES20.glGetUniformLocation(getProgram(),"VortexStrength");
    }

}
