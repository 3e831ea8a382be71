package com.elnenor.datingwalletlib.integration.IrecyclerView;

/**
 * Receives each stage of a pull-to-refresh gesture, from pulling to reset. Only onRefresh must
 * be written; a list that needs no other stage leaves them empty.
 */
public interface RefreshListener {
    default void onPullStateChanged(boolean isAnimating, boolean hasNetwork, int currentState) {
    }

    default void onOffsetChanged(boolean isPulling, int offset, int refreshOffset) {
    }

    default void onRelease() {
    }

    void onRefresh();

    default void onComplete() {
    }

    default void onReset() {
    }
}
