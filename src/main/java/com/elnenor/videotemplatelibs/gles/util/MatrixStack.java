/*
 * Keeps model, view and projection matrices for one draw and multiplies them on request. Callers
 * set the view with setLookAt and the projection with setFrustum, change the model with translate,
 * rotate and scale, then read projection * view * model from getMVPMatrix. push saves a copy of
 * the model and pop restores the newest copy, so transforms made between them apply only to what
 * is drawn in that span.
 */
package com.elnenor.videotemplatelibs.gles.util;

import android.opengl.Matrix;

import java.util.ArrayDeque;

/** Model / view / projection matrices for one draw, with a push / pop stack for the model. */
public class MatrixStack {
    private final float[] model = new float[16];
    private final float[] view = new float[16];
    private final float[] projection = new float[16];
    private final float[] mvp = new float[16];
    private final float[] temp = new float[16];
    /**
     * Saved copies of model, newest first.
     */
    private final ArrayDeque<float[]> stack = new ArrayDeque<>();

    public MatrixStack() {
        Matrix.setIdentityM(model, 0);
        Matrix.setIdentityM(view, 0);
        Matrix.setIdentityM(projection, 0);
    }

    public void push() {
        // A clone is pushed because later transforms change model in place.
        stack.push(model.clone());
    }

    public void pop() {
        // Popping with nothing saved resets the model to identity instead of throwing.
        if (!stack.isEmpty()) System.arraycopy(stack.pop(), 0, model, 0, 16);
        else Matrix.setIdentityM(model, 0);
    }

    public void pushMatrix() { push(); }

    public void popMatrix() { pop(); }

    public void setLookAt(float ex, float ey, float ez, float cx, float cy, float cz, float ux, float uy, float uz) {
        Matrix.setLookAtM(view, 0, ex, ey, ez, cx, cy, cz, ux, uy, uz);
    }

    public void setFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projection, 0, left, right, bottom, top, near, far);
    }

    public void setProjection(float left, float right, float bottom, float top, float near, float far) {
        setFrustum(left, right, bottom, top, near, far);
    }

    public void translate(float x, float y, float z) {
        // Matrix.translateM, rotateM and scaleM post-multiply the model, so the last call made
        // acts on vertices first.
        Matrix.translateM(model, 0, x, y, z);
    }

    public void rotate(float angle, float x, float y, float z) {
        // The angle is in degrees.
        Matrix.rotateM(model, 0, angle, x, y, z);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(model, 0, x, y, z);
    }

    /** projection * view * model */
    public float[] getMVPMatrix() {
        Matrix.multiplyMM(temp, 0, view, 0, model, 0);
        Matrix.multiplyMM(mvp, 0, projection, 0, temp, 0);
        // The same array is returned on every call, and the next call overwrites it.
        return mvp;
    }

    public float[] getFinalMatrix() {
        return getMVPMatrix();
    }
}
