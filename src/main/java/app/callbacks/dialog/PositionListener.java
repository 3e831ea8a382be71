/*
 * Callback that receives a new integer position whenever its caller reports one.
 */
package app.callbacks.dialog;

public interface PositionListener {
    void onPositionChanged(int position);
}
