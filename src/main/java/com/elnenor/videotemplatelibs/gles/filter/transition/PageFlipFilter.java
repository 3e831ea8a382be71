/*
 * Page-flip transition that turns progress into a rotation angle and a scale, builds both as 4x4
 * matrices, and sends them with progress and the output size to its own shader pair.
 * setProgressUniform and onPostLink replace the base versions fully, with no super calls, so every
 * uniform and attribute this shader uses is set or looked up here.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class PageFlipFilter extends TransitionFilter {

    private int scaleMatrixLocation;
    private int rotateMatrixLocation;
    private int widthRatioLocation;
    private int heightRatioLocation;

    private float[] scaleMatrix;
    private float[] rotateMatrix;

    private boolean reverse;

    /**
     * isReverse changes only the scale curve between progress 0.1 and 0.4.
     */
    public PageFlipFilter(Context context,boolean isReverse) {
        super(context, ResStringIds.stringIdLowerKAltTwo, ResStringIds.stringIdLowerJAltTwo);
        reverse = isReverse;
    }

    @Override
    protected void setProgressUniform(boolean reversed) {
        float angle = 0.0f;
        float scale = 0.0f;

        // The matrices are allocated once and reset to identity on each call, so no state carries
        // between frames.
        if (scaleMatrix == null) {
            scaleMatrix = new float[16];
        }

        Matrix.setIdentityM(scaleMatrix, 0);


        if (rotateMatrix == null) {
            rotateMatrix = new float[16];
        }
        Matrix.setIdentityM(rotateMatrix, 0);

        // the piecewise curve is evaluated in double precision
        double p = progress;
        // The angle starts and ends at a whole turn: 0 at progress 0, and at 1.0 it is -(0.1111 +
        // 1.8889)π = -2π; the pieces meet at 0.1, 0.8 and 0.9. Progress above 1.0 matches no
        // branch, leaving angle and scale at 0.
        if (p <= 0.1) {
            angle = (float) (0.2778f * progress * Math.PI);
            scale = 1.0f;
        } else if(p > 0.1 && p <= 0.4){
            angle = (float) (-(0.9259 * p - 0.1204) * Math.PI);
            // Scale is 1.0 at 0.1 in both modes; by 0.4 it grows to 2.5 when reversed and shrinks
            // to 0.1 otherwise, then returns to 1.0 after 0.4.
            if(reverse) {
                scale = (float) (5 * p + 0.5);
            }else{
                scale = (float) (-3 * p + 1.3);
            }
        } else if(p > 0.4 && p <= 0.8){
            scale = 1.0f;
            angle = (float) (-(0.6944 * p + 1.4722) * Math.PI);
        } else if(p > 0.8 && p <= 0.9){
            scale = 1.0f;
            angle = (float) (-(-0.3889 * p + 2.3389) * Math.PI);
        } else if(p > 0.9 && p <= 1.0){
            scale = 1.0f;
            angle = (float) (-(0.1111 * p + 1.8889) * Math.PI);
        }


        scaleMatrix[0] = scale;
        scaleMatrix[5] = scale;
        scaleMatrix[10] = 1.0f;
        scaleMatrix[15] = 1.0f;

        // GL reads the array column by column, so the upper-left block is cos, sin over -sin, cos,
        // a rotation by minus the angle.
        rotateMatrix[0] = (float)Math.cos(angle);
        rotateMatrix[1] = -(float)Math.sin(angle);

        rotateMatrix[4] = (float)Math.sin(angle);
        rotateMatrix[5] = (float)Math.cos(angle);
        rotateMatrix[10] = 1.0f;
        rotateMatrix[15] = 1.0f;

        GLES20.glUniform1f(progressLocation,progress);
        GLES20.glUniformMatrix4fv(scaleMatrixLocation,1,false,scaleMatrix,0);
        GLES20.glUniformMatrix4fv(rotateMatrixLocation,1,false,rotateMatrix,0);

        // The ratio uniforms get the output width and height in pixels.
        GLES20.glUniform1f(widthRatioLocation, getOutputWidth());
        GLES20.glUniform1f(heightRatioLocation, getOutputHeight());
    }

    @Override
    public void updateProgress(long time) {
        super.updateProgress(time);

    }

    @Override
    protected boolean isReversed() {
        return false;
    }



    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

    @Override
    protected void onPostLink() {
        positionLocation = GLES20.glGetAttribLocation(getProgram(), "position");
        coordinateLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate");
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "vMatrix");

        textureFrontLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture1");
        textureBackLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");

        progressLocation = GLES20.glGetUniformLocation(getProgram(),"progress");

        scaleMatrixLocation = GLES20.glGetUniformLocation(getProgram(),"uScaleMatrix");
        rotateMatrixLocation = GLES20.glGetUniformLocation(getProgram(),"uRotateMatrix");

        widthRatioLocation = GLES20.glGetUniformLocation(getProgram(),"widthratio");
        heightRatioLocation = GLES20.glGetUniformLocation(getProgram(),"heightratio");
    }
}
