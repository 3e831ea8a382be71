/*
 * Declares argument-free hooks for a component being attached and then detached.
 */
package com.elnenor.camera;

public interface LifecycleCallback {

    void onAttach();

    void onDetach();
}
