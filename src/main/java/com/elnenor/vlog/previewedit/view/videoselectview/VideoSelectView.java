/*
 * Stacks a light-gray strip, a horizontal RecyclerView of video frames and a full-size DragView,
 * in that order, so the drag view draws on top and receives touches first. updateClipRange feeds
 * one clip to both the frame adapter and the drag view, while seekTo and the listener setter pass
 * straight to the drag view.
 */
package com.elnenor.vlog.previewedit.view.videoselectview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.vlog.previewedit.view.videoselectview.adapter.VideoSelectViewAdapter;
import com.elnenor.vlog.previewedit.view.videoselectview.adapter.WrapContentLinearLayoutManager;

/**
 * 带背景，添加缩略图recyclerview及拖拽框
 */

public class VideoSelectView extends RelativeLayout {
    private View backgroundView;
    private RecyclerView recyclerView;
    private LayoutParams layoutParams;
    private VideoSelectViewAdapter adapter;
    private DragView dragView;

    public VideoSelectView(Context context) {
        super(context);
        initViews();
    }

    public void updateClipRange(String videoPath, long maxDuration, boolean valid, long startMs, long endMs) {
        adapter.loadFrames(videoPath, valid, maxDuration);
        // When valid is false the drag view gets a fixed 4000 ms duration instead of maxDuration,
        // while the adapter still receives maxDuration and the flag.
        dragView.updateRange(valid ? maxDuration : 4000L, valid, startMs, endMs);
    }

    public void initViews() {
        backgroundView = new View(getContext());
        backgroundView.setBackgroundColor(0xfff5f5f5);
        layoutParams = new LayoutParams(DisplayUtils.scalePx(512), DisplayUtils.scalePx(96));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.bottomMargin = DisplayUtils.scalePx(4);
        addView(backgroundView, layoutParams);

        recyclerView = new RecyclerView(getContext());
        LinearLayoutManager lm = new WrapContentLinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm);
        adapter = new VideoSelectViewAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // The frame list gets the same size and placement as the background, so the frames cover
        // the strip exactly; a new params object is made for each child.
        layoutParams = new LayoutParams(DisplayUtils.scalePx(512), DisplayUtils.scalePx(96));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.bottomMargin = DisplayUtils.scalePx(4);
        addView(recyclerView, layoutParams);

        dragView = new DragView(getContext());
        // The drag view fills the whole layout, so it covers the strip and the space around it.
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(dragView, layoutParams);
    }

    public void resetAdapter() {
        adapter.clear();
        // Clears the frames and tells the RecyclerView to rebind, so it shows an empty list.
        adapter.notifyDataSetChanged();
    }

    public boolean seekTo(long milliSecond) {
        // Always true, since animateToTime returns nothing else.
        return dragView.animateToTime(milliSecond);
    }

    public void setVideoSelectListen(DragView.DragViewListener videoSelectListen) {
        if (dragView != null) {
            dragView.setDragViewListen(videoSelectListen);
        }
    }
}
