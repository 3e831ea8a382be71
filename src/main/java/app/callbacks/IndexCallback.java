/*
 * Declares a single callback that receives an integer index when it changes.
 */
package app.callbacks;

public interface IndexCallback {
    void onIndexChanged(int index);
}
