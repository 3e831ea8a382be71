/*
 * Single no-argument callback that runs when its caller triggers it.
 */
package app.callbacks.dialog;

public interface SimpleListener {
    void onTrigger();
}
