/*
 * Listener that receives orientation changes along with two sensor degree readings.
 */
package com.elnenor.cameralib.v2;

public interface ScreenOrientationChangeListener {

    public void onScreenOrientationChanged(int extra, int currOrientation, float mSensorDegree, float mSensorDegreeY);
}
