/*
 * Listener with four hooks: selection by integer type, show, dismiss, cancel.
 */
package app.callbacks.dialog;

public interface PayDialogListener {
    void onSelect(int type);
    void onShow();
    void onDismiss();
    void onCancel();
}
