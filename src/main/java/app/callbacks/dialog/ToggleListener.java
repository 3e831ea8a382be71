/*
 * Callback that receives a boolean saying whether something is now enabled.
 */
package app.callbacks.dialog;

public interface ToggleListener {
    void onToggled(boolean enabled);
}
