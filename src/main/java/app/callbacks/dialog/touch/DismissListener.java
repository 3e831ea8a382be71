/*
 * Single no-argument callback that runs after something has been dismissed.
 */
package app.callbacks.dialog.touch;

public interface DismissListener {
    void onDismissed();
}
