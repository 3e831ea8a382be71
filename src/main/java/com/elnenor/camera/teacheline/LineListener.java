/*
 * Callbacks from the composition-line UI to its page; CameraLinePageV2 implements them to drive
 * theme and line selection and navigation.
 */
package com.elnenor.camera.teacheline;

import android.view.View;

public interface LineListener {
    void onLineTapped();
    void onLineItemClicked(View itemView, int pagerIndex, int thumbIndex);

    void onAnimationEnd(boolean isExpanded);

    void onThemeItemClicked(View itemView, int itemIndex);

    void onThemeChanged(int themeIndex);

    void onLineAdjustDone(boolean isTransparent);

    void onVisibilityChanged(boolean visible);


    /**
     * Receives a global line index, which the page compares with the current one to detect a theme
     * change.
     */
    void onThemeSelected(int lineIndex);

    /**
     * 页面返回
     */
    void onBackClicked();

    void onMoreLineToggled(boolean isShow);

    /**
     * 是否处于忙碌状态
     * <code>true</code>-忙碌态
     */
    boolean isBusy();

    /**
     * 页面滚动
     */
    void onScrolled(int scrollOffset, int cardIndex);
}
