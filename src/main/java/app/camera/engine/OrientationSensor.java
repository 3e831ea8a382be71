/*
 * Adapts the platform orientation sensor to one abstract hook: each reading is handed unchanged to
 * onOrientationUpdate. Subclasses supply that hook, and callers turn delivery on and off with
 * enableSensor and disableSensor.
 */
package app.camera.engine;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 设备方向监听：把 OrientationEventListener 的角度交给 onOrientationUpdate
 */
public abstract class OrientationSensor extends OrientationEventListener {

    public OrientationSensor(Context context, int rate) {
        super(context, rate);
    }

    /** Device angle in degrees, or ORIENTATION_UNKNOWN. */
    public abstract void onOrientationUpdate(int orientation);

    @Override
    public void onOrientationChanged(int orientation) {
        onOrientationUpdate(orientation);
    }

    public void enableSensor() {
        // On devices with no usable sensor this enables nothing, so onOrientationUpdate is never
        // called.
        if (canDetectOrientation()) {
            enable();
        }
    }

    public void disableSensor() {
        disable();
    }
}
