package com.elnenor.datingwalletlib.integration.IrecyclerView;

/**
 * Receives each stage of a pull-to-refresh gesture, from pulling to reset.
 */
public interface RefreshListener {
    void onPullStateChanged(boolean isAnimating, boolean hasNetwork, int currentState);

    void onOffsetChanged(boolean isPulling, int offset, int refreshOffset);

    void onRelease();

    void onRefresh();

    void onComplete();

    void onReset();
}
