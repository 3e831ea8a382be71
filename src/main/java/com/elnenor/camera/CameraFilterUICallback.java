/*
 * Extends the camera UI callbacks with filter-panel events for showing the strength bar, changing
 * strength and random selection.
 */
package com.elnenor.camera;

import android.support.annotation.Nullable;

import com.elnenor.resource.FilterRes2;

/**
 * 滤镜选择界面
 */
public interface CameraFilterUICallback extends CameraUICallback
{
    void isShowFilterAlphaSeekBar(boolean isShow);

    void onUpdateFilterAlpha(@Nullable FilterRes2 curFilterRes, int alpha);

    void onClickFilterRandom();
    void onSlideUpdateAlpha(boolean isUp);
}
