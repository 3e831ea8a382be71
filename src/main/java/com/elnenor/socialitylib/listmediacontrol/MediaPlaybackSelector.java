/*
 * Chooses which single OpusView row in a RecyclerView plays its GIFs, and stops the others.
 * ListMediaController calls updatePlayback with the visible row count, and calls releaseIfHidden
 * while scrolling. playingView remembers the last started row so it can be stopped when it is
 * mostly scrolled out.
 */
package com.elnenor.socialitylib.listmediacontrol;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.socialitylib.discovery.view.OpusView;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体播放选择器
 * 根据可见性调度播放
 */
public class MediaPlaybackSelector {

    /**
     * Set each time a row is started and cleared by releaseIfHidden.
     */
    private OpusView playingView;

    /**
     * 更新播放状态
     */
    public void updatePlayback(RecyclerView recyclerView, int visibleCount) {
        try {
            // A single visible row plays only if it has a GIF. No other rows are stopped here.
            if (visibleCount == 1) {
                View view = recyclerView.getChildAt(0);
                if (view instanceof OpusView && ((OpusView) view).getDynamicMediaLayout().hasValidImage()) {
                    playingView = (OpusView) view;
                    ((OpusView) view).getDynamicMediaLayout().restartLoop();
                }
            } else {
                // A target of -1 matches no index, so every visible OpusView is stopped.
                int targetIndex = findPlayableIndex(recyclerView, visibleCount);
                for (int i = 0; i < visibleCount; i++) {
                    View view = recyclerView.getChildAt(i);
                    if (!(view instanceof OpusView)) {
                        continue;
                    }
                    OpusView dynamicView = (OpusView) view;
                    if (i == targetIndex) {
                        playingView = dynamicView;
                        dynamicView.getDynamicMediaLayout().restartLoop();
                    } else {
                        dynamicView.getDynamicMediaLayout().stopPlayback();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找可播放的索引
     */
    private int findPlayableIndex(RecyclerView recyclerView, int visibleCount) {
        // The search starts at the middle child and alternates outward: center, center-1,
        // center+1, center-2 and so on. With 4 visible children it tries 2, 1, 3, 0, then 4 falls
        // out of range and -1 is returned.
        int centerIndex = visibleCount / 2;
        List<Integer> playableIndices = new ArrayList<>();

        for (int i = 0; i < visibleCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt instanceof OpusView) {
                OpusView dynamicView = (OpusView) childAt;
                if (dynamicView.getDynamicMediaLayout().hasValidImage()) {
                    playableIndices.add(i);
                }
            }
        }

        int offset = 1;
        int searchIndex = centerIndex;
        while (true) {
            if (searchIndex < 0 || searchIndex >= visibleCount) {
                return -1;
            }
            for (int i = 0; i < playableIndices.size(); i++) {
                if (playableIndices.get(i) == searchIndex) {
                    // If the child just above is also playable and shows more of itself, it wins.
                    // For example, 300 px visible here against 500 px above returns the previous
                    // index.
                    if (searchIndex > 0) {
                        int previousIndex = searchIndex - 1;
                        View childAt = recyclerView.getChildAt(previousIndex);
                        if (childAt instanceof OpusView && ((OpusView) childAt).getDynamicMediaLayout().hasValidImage()) {
                            OpusView currentView = (OpusView) recyclerView.getChildAt(searchIndex);
                            Rect currentRect = new Rect();
                            currentView.getLocalVisibleRect(currentRect);

                            OpusView previousView = (OpusView) childAt;
                            Rect previousRect = new Rect();
                            previousView.getLocalVisibleRect(previousRect);

                            if (currentRect.height() < previousRect.height()) {
                                return previousIndex;
                            }
                        }
                    }
                    return searchIndex;
                }
            }
            // At the center or above it, the search moves to the mirror index below. Below the
            // center, it moves to the next index above and widens the offset.
            if (searchIndex < centerIndex) {
                searchIndex = centerIndex + offset;
                offset++;
            } else {
                searchIndex = centerIndex - offset;
            }
        }
    }

    /**
     * 如果隐藏则释放播放器
     */
    public void releaseIfHidden() {
        if (playingView != null) {
            Rect rect = new Rect();
            playingView.getLocalVisibleRect(rect);
            float thresholdHeight = getVisibleThreshold(playingView);
            // The view is released once less than a third of it is visible. For a 900 px row, 250
            // px visible falls below the 300 threshold.
            if (rect.height() < thresholdHeight) {
                playingView.getDynamicMediaLayout().stopPlayback();
                playingView = null;
            }
        }
    }

    /**
     * 获取可见阈值
     */
    private static float getVisibleThreshold(OpusView dynamicView) {
        return ((float) dynamicView.getHeight()) * (1.0f / 3.0f);
    }
}
