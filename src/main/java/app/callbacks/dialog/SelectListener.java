/*
 * Callback that receives a changed integer value from its caller.
 */
package app.callbacks.dialog;

public interface SelectListener {
    void onValueChanged(int value);
}
