/*
 * Lifecycle hooks for closing, pausing and resuming; no state or call order is set here.
 */
package com.elnenor.camera.beautyShape;

public interface LifecycleCallback {
    void onClose();
    void onPause();
    void onResume();
}
