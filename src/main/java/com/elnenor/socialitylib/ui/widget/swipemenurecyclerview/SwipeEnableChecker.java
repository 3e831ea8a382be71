package com.elnenor.socialitylib.ui.widget.swipemenurecyclerview;

/**
 * Whether a row's menu takes taps now (it is open and not being dragged).
 */
public interface SwipeEnableChecker {
    boolean isEnabled();
}
