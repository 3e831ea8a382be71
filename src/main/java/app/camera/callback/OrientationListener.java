/*
 * Receives device orientation as raw and corrected angles, plus the previous angle and the change.
 */
package app.camera.callback;

/**
 * 设备方向变化：原始方向、修正后方向、上次角度与变化量
 */
public interface OrientationListener {
    void onOrientationChanged(int originOrientation, int fixedOrientation, float lastOrientation, float deltaOrientation);
}
