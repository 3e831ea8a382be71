package com.elnenor.gl.filter.base;

import android.opengl.Matrix;

/**
 * Camera (view) and projection matrices for a filter, and their product.
 */
public class MatrixTools {
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] finalMatrix = new float[16];

    public MatrixTools() {
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
    }

    public void setCamera(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
                          float upX, float upY, float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    public void frustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    /** projection x view. */
    public float[] getFinalMatrix() {
        Matrix.multiplyMM(finalMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        return finalMatrix;
    }
}
