/*
 * Forwards an Android MotionEvent from its caller to the implementing object.
 */
package app.callbacks.dialog.touch;

import android.view.MotionEvent;

public interface TouchForwarder {
    void dispatchTouchEvent(MotionEvent event);
}
