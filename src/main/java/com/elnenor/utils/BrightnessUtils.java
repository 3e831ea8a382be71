package com.elnenor.utils;

/** Access to the camera's {@link BrightnessController} from pages that did not make it. */
public class BrightnessUtils {

    /** The controller in use, or null when no camera page made one. */
    public static BrightnessController getInstance() {
        return BrightnessController.current();
    }
}
