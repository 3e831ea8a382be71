/*
 * Callback pair through which a caller reports two distinct actions.
 */
package app.callbacks.dialog;

public interface ActionListener {
    void onPrimary();
    void onSecondary();
}
