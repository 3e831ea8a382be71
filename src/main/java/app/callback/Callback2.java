package app.callback;

/** Hears one result. */
public interface Callback2<T> {
    void onResult(T result);
}
