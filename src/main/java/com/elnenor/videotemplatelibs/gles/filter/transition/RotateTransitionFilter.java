/*
 * Rotation transition that spins the picture about a center given at construction, following the
 * same piecewise angle curve as the page flip but with scale fixed at 1. setProgressUniform builds
 * the scale and rotation matrices and sends them with progress, output size and center; it and
 * onPostLink replace the base versions, with no super calls.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class RotateTransitionFilter extends TransitionFilter {

    private int scaleMatrixLocation;
    private int rotateMatrixLocation;
    private int widthRatioLocation;
    private int heightRatioLocation;
    private int rotateCenterLocation;

    private float[] scaleMatrix;
    private float[] rotateMatrix;
    private float[] rotateCenter;
    private float rotationAngle;

    /**
     * centerX and centerY go unchanged to the rotateCenter uniform on every frame.
     */
    public RotateTransitionFilter(Context context,float centerX,float centerY) {
        super(context, ResStringIds.stringIdLowerBAltTwo, ResStringIds.stringIdLowerAAltTwo);
        rotateCenter = new float[]{
                centerX, centerY
        };
    }

    @Override
    protected void setProgressUniform(boolean reversed) {
        // Scale is fixed at 1.0, so the scale matrix sent is always identity.
        float scale = 1.0f;

        if (scaleMatrix == null) {
            scaleMatrix = new float[16];
        }

        Matrix.setIdentityM(scaleMatrix, 0);


        if (rotateMatrix == null) {
            rotateMatrix = new float[16];
        }
        Matrix.setIdentityM(rotateMatrix, 0);


        scaleMatrix[0] = scale;
        scaleMatrix[5] = scale;
        scaleMatrix[10] = 1.0f;
        scaleMatrix[15] = 1.0f;

        // the matrix uses the angle computed on the previous frame
        rotateMatrix[0] = (float)Math.cos(rotationAngle);
        // GL reads the array column by column, so this is a rotation by minus the angle, laid out
        // as in PageFlipFilter.
        rotateMatrix[1] = -(float)Math.sin(rotationAngle);

        rotateMatrix[4] = (float)Math.sin(rotationAngle);
        rotateMatrix[5] = (float)Math.cos(rotationAngle);
        rotateMatrix[10] = 1.0f;
        rotateMatrix[15] = 1.0f;


        // The angle is 0 at progress 0 and -(0.1111 + 1.8889)π = -2π at 1.0, with pieces meeting
        // at 0.1, 0.8 and 0.9; at 0.25 it is -(0.2315 - 0.1204)π ≈ -0.111π. Progress above 1.0
        // matches no branch and keeps the previous angle.
        if (progress <= 0.1f) {
            rotationAngle = (float) (progress * 0.2778 * Math.PI);
        } else if(progress > 0.1f && progress<= 0.4f){
            rotationAngle = (float) (-(0.9259f * progress - 0.1204f) * Math.PI);
        } else if(progress > 0.4f && progress<= 0.8f){
            rotationAngle = (float) (-(0.6944f * progress + 1.4722f) * Math.PI);
        } else if(progress > 0.8f && progress<= 0.9f){
            rotationAngle = (float) (-(-0.3889f * progress + 2.3389f) * Math.PI);
        } else if(progress > 0.9f && progress<= 1.0f){
            rotationAngle = (float) (-(0.1111f * progress + 1.8889f) * Math.PI);
        }

        GLES20.glUniform1f(progressLocation,progress);
        GLES20.glUniformMatrix4fv(scaleMatrixLocation,1,false,scaleMatrix,0);
        GLES20.glUniformMatrix4fv(rotateMatrixLocation,1,false,rotateMatrix,0);
        // The width and height ratios receive the output size in pixels.
        GLES20.glUniform1f(widthRatioLocation, getOutputWidth());
        GLES20.glUniform1f(heightRatioLocation, getOutputHeight());
        GLES20.glUniform2fv(rotateCenterLocation,1,rotateCenter,0);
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

    /**
     * Sets the base attribute and uniform locations itself with this shader's names, since it
     * skips the base link step; it must run before the first setProgressUniform.
     */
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
        rotateCenterLocation = GLES20.glGetUniformLocation(getProgram(),"rotateCenter");

        widthRatioLocation = GLES20.glGetUniformLocation(getProgram(),"widthratio");
        heightRatioLocation = GLES20.glGetUniformLocation(getProgram(),"heightratio");
    }
}
