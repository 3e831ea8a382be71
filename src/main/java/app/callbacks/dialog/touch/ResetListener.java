/*
 * Single no-argument callback that implementers handle as a reset notice.
 */
package app.callbacks.dialog.touch;

public interface ResetListener {
    void onReset();
}
