// Stand-in for the SenseTime STMobile SDK: the 106-point face of a result.
package com.sensetime.stmobile.model;

public class STMobile106 {
    STRect rect;
    STPoint[] points_array;
    float[] visibility_array;
    float yaw;
    float pitch;
    float roll;

    public STRect getRect() {
        return rect;
    }

    public STPoint[] getPointsArray() {
        return points_array;
    }

    public float[] getVisibilityArray() {
        return visibility_array;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }
}
