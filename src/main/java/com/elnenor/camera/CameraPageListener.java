package com.elnenor.camera;

/**
 * What the old camera page's panels ask of the page: the unlock-share sheet and the tab change.
 */
public interface CameraPageListener {
    void onShowUnlockShareView(int tag);

    void onDismissUnlockShareView();

    void onTabTypeChange(int tabType);
}
