package app.media.camera.callback;

/**
 * Hands one value from the camera side to a listener.
 */
public interface ValueCallback<T> {
    void onValue(T value);
}
