/*
 * Callback that receives a string key together with an integer value.
 */
package app.callbacks.dialog;

public interface PairCallback {
    void onPairChanged(String key, int value);
}
