/*
 * Single no-argument callback that an implementer handles as a refresh request.
 */
package app.callbacks.dialog;

public interface RefreshListener {
    void onRefresh();
}
