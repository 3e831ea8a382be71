/*
 * Holds one face's geometry: a point array with a separate point count, a bounding rectangle,
 * roll, yaw and pitch angles, and a gender value. The accessors store and return the very array
 * and RectF they are given, so callers share those objects. Only the copy constructor duplicates
 * them.
 */
package com.elnenor.face;

import android.graphics.RectF;

/**
 * 人脸几何信息：归一化(0..1)的关键点与外接矩形，三个姿态角与性别
 */
public class FaceInfo implements Cloneable {
    /**
     * The array is stored apart from pointsCount, so its length and the count can differ; readers
     * should trust the count the producer sets.
     */
    protected float[] points;
    protected int pointsCount;
    protected RectF rect;
    protected float roll;
    protected float yaw;
    protected float pitch;
    protected int gender;

    public FaceInfo() {
    }

    /** Deep copy of another face's geometry. */
    public FaceInfo(FaceInfo other) {
        // A null source leaves every field at its default: null arrays, zero angles and a zero
        // count.
        if (other != null) {
            // The array and rectangle are copied, so later edits to either face do not reach the
            // other; the primitives are copied by value.
            points = other.points != null ? other.points.clone() : null;
            pointsCount = other.pointsCount;
            rect = other.rect != null ? new RectF(other.rect) : null;
            roll = other.roll;
            yaw = other.yaw;
            pitch = other.pitch;
            gender = other.gender;
        }
    }

    public float[] getPoints() {
        return points;
    }

    public void setPoints(float[] points) {
        // The array is kept by reference, so a caller who reuses the buffer changes this face too.
        this.points = points;
    }

    public int getPointsCount() {
        return pointsCount;
    }

    public void setPointsCount(int pointsCount) {
        this.pointsCount = pointsCount;
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public float getRoll() {
        return roll;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
