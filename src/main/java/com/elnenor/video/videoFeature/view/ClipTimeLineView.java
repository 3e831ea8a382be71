/*
 * Draws the clip time line: a label row on top, a sideways-scrolling strip of video frames below
 * it, a selection window (VideoSelectView) over the strip and a seek bar at the bottom. The
 * selection is held as leftProgress and rightProgress, fractions of the summed duration of all
 * videos. Each change passes through updateWindow, which turns those fractions into screen pixels
 * from totalWidth and the strip's scroll offset. layoutStrip sizes the strip so that the first
 * video's longest allowed clip spans the view width, and layoutWindow places the window by mode.
 * Handle drags, window drags and strip scrolls move the progress values and report to the
 * TimeLineProgressCallback.
 */
package com.elnenor.video.videoFeature.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.video.page.ProcessMode;
import com.elnenor.video.sequenceMosaics.VideoInfo;
import com.elnenor.video.videoFeature.layout.VideoSelectedLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The clip time line of the old video editor: a strip of frames of the video that scrolls
 * sideways, a selection window over it (VideoSelectView) that is as wide as the longest allowed
 * clip, a play-position bar, and labels for the current time and the selected length. Progress
 * values are fractions of the whole video.
 */
public class ClipTimeLineView extends FrameLayout implements VideoSelectView.DragListener {
    /** Width of the whole frame strip in pixels. */
    public int totalWidth;

    /**
     * Horizontal list of frame cells; its scroll offset is subtracted in each progress-to-pixel
     * conversion, so progress stays tied to video time while the strip scrolls.
     */
    private final RecyclerView mBitmapListView;
    private final VideoSelectView selectView;
    private final VideoSeekBar seekBar;
    private final TextView currentTimeView;
    private final TextView clipRangeView;
    private final FrameAdapter adapter = new FrameAdapter();
    /**
     * Height of the label row (22dp); the strip and window sit below it, and the seek bar takes
     * the same height at the bottom.
     */
    private final int labelHeight;
    /**
     * Private copy of the list; the duration sums all entries, while the longest clip, default
     * time and frame source come from the first entry only.
     */
    private List<VideoInfo> videos = new ArrayList<>();
    private VideoSelectView.TimeLineProgressCallback callback;
    private VideoSelectedLayout.Mode mode = VideoSelectedLayout.Mode.alignCenter;
    /**
     * Selection edges as fractions of the summed duration, 0 to 1; the window covers the whole
     * video until a layout runs.
     */
    private float leftProgress;
    private float rightProgress = 1f;
    /**
     * Shortest selection in milliseconds; 0 lets the handles meet. Freeze mode also uses it, when
     * above 0, as the window length.
     */
    private long minClipTime;
    private boolean canDrag = true;
    /**
     * Last state reported; setState calls onStateChanged only when the new state differs.
     */
    private VideoSelectView.State state = VideoSelectView.State.NORMAL;

    public ClipTimeLineView(Context context) {
        super(context);
        labelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());

        currentTimeView = new TextView(context);
        currentTimeView.setTextColor(Color.WHITE);
        currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        currentTimeView.setText("00:00");
        addView(currentTimeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight, Gravity.TOP | Gravity.START));

        clipRangeView = new TextView(context);
        clipRangeView.setTextColor(Color.WHITE);
        clipRangeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        clipRangeView.setText("0.0s");
        addView(clipRangeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight, Gravity.TOP | Gravity.END));

        mBitmapListView = new RecyclerView(context);
        mBitmapListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mBitmapListView.setAdapter(adapter);
        mBitmapListView.setOverScrollMode(OVER_SCROLL_NEVER);
        mBitmapListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The start of a drag and the moment the strip settles are reported; settling
                // passes the window's progress after the scroll.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && callback != null) {
                    callback.onScrollStart();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && callback != null) {
                    callback.onScrollSettled(leftProgress, rightProgress);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The window stays where it is on screen, so scrolling the strip moves it over
                // the video.
                if (totalWidth > 0 && dx != 0) {
                    // Example: with totalWidth 3240, a 324 px scroll moves both edges by 0.1.
                    // updateWindow then subtracts the larger scroll offset, so the window keeps
                    // its screen position. rightProgress is clamped after leftProgress so it never
                    // falls below it.
                    float d = dx * 1f / totalWidth;
                    leftProgress = clamp(leftProgress + d, 0f, 1f);
                    rightProgress = clamp(rightProgress + d, leftProgress, 1f);
                }
                updateWindow();
            }
        });
        LayoutParams listParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listParams.topMargin = labelHeight;
        addView(mBitmapListView, listParams);

        selectView = new VideoSelectView(context);
        selectView.setDragListener(this);
        // The window uses the strip's layout params, so its pixel coordinates start at the strip's
        // left edge below the labels.
        addView(selectView, listParams);

        seekBar = new VideoSeekBar(context);
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, labelHeight, Gravity.BOTTOM));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Deferred to the message queue so the adapter refresh and window move happen after the
        // current layout pass.
        post(this::layoutStrip);
    }

    public void setTimeLineProgressCallback(VideoSelectView.TimeLineProgressCallback callback) {
        this.callback = callback;
    }

    public void setOnSeekBarProgressListener(VideoSeekBar.OnSeekBarProgressListener listener) {
        seekBar.setOnSeekBarProgressListener(listener);
    }

    public void setHandleDragVisibility(int visibility) {
        selectView.setHandleVisibility(visibility);
    }

    public void setDragSeekbarVisibility(int visibility) {
        seekBar.setVisibility(visibility);
    }

    public RecyclerView getmBitmapListView() {
        return mBitmapListView;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setLeftProgress(float progress) {
        leftProgress = clamp(progress, 0f, 1f);
        updateWindow();
    }

    public void setRightProgress(float progress) {
        rightProgress = clamp(progress, 0f, 1f);
        updateWindow();
    }

    public void setVideoList(List<VideoInfo> list) {
        // Copied so later changes to the caller's list leave the time line alone; null gives an
        // empty time line with zero duration.
        videos = list != null ? new ArrayList<>(list) : new ArrayList<VideoInfo>();
        // The window is placed before the strip is sized; layoutStrip calls updateWindow again
        // with the new totalWidth.
        layoutWindow();
        layoutStrip();
    }

    /** Shows the clips again; the frame view flag and the feature only change what follows. */
    public void updateVideoList(boolean isFrameView, List<VideoInfo> list, ProcessMode feature) {
        setVideoList(list);
        // Handles show only in CLIP mode; other modes hide them.
        setHandleDragVisibility(feature == ProcessMode.CLIP ? VISIBLE : INVISIBLE);
    }

    public void setClipRangeTime(String text) {
        clipRangeView.setText(text);
    }

    public void setCurrentTime(String text) {
        currentTimeView.setText(text);
    }

    public void reset() {
        // Back to the strip's start before the window and strip are laid out again from the mode.
        mBitmapListView.scrollToPosition(0);
        layoutWindow();
        layoutStrip();
    }

    public void setMinClipTime(long minClipTime) {
        this.minClipTime = minClipTime;
        // Freeze mode sizes its window from this value, so the window is laid out again.
        layoutWindow();
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setMode(VideoSelectedLayout.Mode mode) {
        this.mode = mode;
        layoutWindow();
    }

    private long duration() {
        long d = 0;
        for (VideoInfo info : videos) {
            d += info.mDuration;
        }
        return d;
    }

    private long maxClip() {
        // 0 without videos, which makes layoutStrip fall back to a strip as wide as the view.
        return videos.isEmpty() ? 0 : videos.get(0).GetMaxClipTime();
    }

    /** Puts the window where the mode starts it. */
    private void layoutWindow() {
        long d = duration();
        if (d <= 0) {
            updateWindow();
            return;
        }
        // Window width as a fraction, at most 1. Example: 30 s in all with a 10 s longest clip
        // gives 0.333; alignCenter then puts the window at 0.333 to 0.667.
        float max = Math.min(1f, maxClip() * 1f / d);
        switch (mode) {
            case Freeze:
                leftProgress = 0;
                // Freeze uses minClipTime when it is set, else the longest clip, and enters the
                // FREEZE state; the other modes leave the state as it was.
                rightProgress = Math.min(1f, (minClipTime > 0 ? minClipTime : maxClip()) * 1f / d);
                setState(VideoSelectView.State.FREEZE);
                break;
            case alignLeft:
                leftProgress = 0;
                // Uses the first video's default time, which is already capped at its longest
                // clip.
                rightProgress = Math.min(1f, videos.get(0).getDefaultTime() * 1f / d);
                break;
            case alignCenter:
                leftProgress = (1f - max) / 2f;
                rightProgress = leftProgress + max;
                break;
            default:
                leftProgress = 0;
                rightProgress = max;
                break;
        }
        updateWindow();
    }

    /** Sizes the frame strip so the longest allowed clip fills the width. */
    private void layoutStrip() {
        long d = duration();
        int w = getWidth();
        long max = maxClip();
        // Example: width 1080, 30 s in all and a 10 s longest clip give 3240 px. With no duration,
        // width or clip limit the strip is as wide as the view, which is 0 before the first
        // layout.
        totalWidth = d <= 0 || w == 0 || max <= 0 ? w : (int) (w * (d * 1f / max));
        // Must follow the totalWidth assignment, since the adapter derives its cell count from it.
        // Cells are square, as tall as the space below the labels and at least 1 px.
        adapter.update(d, Math.max(1, getHeight() - labelHeight));
        updateWindow();
    }

    private void updateWindow() {
        int offset = mBitmapListView.computeHorizontalScrollOffset();
        // Progress times strip width, minus how far the strip has scrolled, gives the edge's
        // position on screen.
        selectView.setWindow(leftProgress * totalWidth - offset, rightProgress * totalWidth - offset);
    }

    private void setState(VideoSelectView.State newState) {
        if (state != newState) {
            state = newState;
            if (callback != null) callback.onStateChanged(newState);
        }
    }

    @Override
    public void onHandleDragged(boolean leftHandle, float x) {
        long d = duration();
        // No handle drags in Freeze mode or before the strip and duration exist; the callback can
        // also refuse either handle.
        if (totalWidth <= 0 || d <= 0 || mode == VideoSelectedLayout.Mode.Freeze) return;
        if (callback != null && !(leftHandle ? callback.canClipHead() : callback.canClipTail())) return;
        // x is in screen pixels, so the scroll offset is added back to get a position on the whole
        // strip.
        float p = (x + mBitmapListView.computeHorizontalScrollOffset()) / totalWidth;
        float min = minClipTime * 1f / d;
        float max = maxClip() * 1f / d;
        VideoSelectView.State s = VideoSelectView.State.NORMAL;
        if (leftHandle) {
            // The left edge stays between the right edge minus the longest clip (not below 0) and
            // the right edge minus the shortest. Example: 30 s in all, 3 s shortest, 10 s longest,
            // right edge at 0.6: a drag to 0.2 stops at 0.267 and reports MAXIMUMCLIP.
            float l = clamp(p, Math.max(0f, rightProgress - max), rightProgress - min);
            if (l <= rightProgress - max) s = VideoSelectView.State.MAXIMUMCLIP;
            // Checked second, so MINIMALCLIP wins when both bounds meet.
            if (l >= rightProgress - min) s = VideoSelectView.State.MINIMALCLIP;
            leftProgress = Math.max(0f, l);
        } else {
            // Mirrors the left handle: the right edge stays between the shortest and the longest
            // clip length from the left edge, and never goes past 1.
            float r = clamp(p, leftProgress + min, Math.min(1f, leftProgress + max));
            if (r >= leftProgress + max) s = VideoSelectView.State.MAXIMUMCLIP;
            if (r <= leftProgress + min) s = VideoSelectView.State.MINIMALCLIP;
            rightProgress = Math.min(1f, r);
        }
        updateWindow();
        setState(s);
        if (callback != null) {
            // The third argument tells the callback that the selection reached the longest allowed
            // length.
            callback.onClipProgressDragging(leftProgress, rightProgress, s == VideoSelectView.State.MAXIMUMCLIP);
        }
    }

    @Override
    public void onWindowDragged(float dx) {
        if (!canDrag || totalWidth <= 0) return;
        float d = dx / totalWidth;
        float width = rightProgress - leftProgress;
        // The window keeps its width and stays inside the video, from 0 to 1 minus its width.
        float l = clamp(leftProgress + d, 0f, 1f - width);
        if (callback != null) {
            // The callback slides the window itself through setLeftProgress/setRightProgress when
            // the video is longer than the longest clip.
            callback.onNavigationDragProgress(l);
        }
        // The view sets its own edges after the callback, so these values stand once the call
        // returns.
        leftProgress = l;
        rightProgress = l + width;
        updateWindow();
    }

    @Override
    public void onDragEnd(boolean window) {
        if (callback == null) return;
        // A finished window drag reports the left edge only while dragging is allowed; onTouchUp
        // follows for every drag end.
        if (window && canDrag) {
            callback.onNavigationDragEnd(leftProgress, 0);
        }
        callback.onTouchUp();
    }

    private static float clamp(float v, float min, float max) {
        // If min exceeds max, the result is min.
        return Math.max(min, Math.min(max, v));
    }

    /** One square frame of the video per cell, taken at the time the cell's left edge stands for. */
    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int cellSize = 1;
        private int count;
        private long durationMs;

        void update(long durationMs, int cellSize) {
            this.durationMs = durationMs;
            this.cellSize = cellSize;
            // Ceiling division: a 3250 px strip with 120 px cells needs 28 cells.
            count = totalWidth <= 0 ? 0 : (totalWidth + cellSize - 1) / cellSize;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView iv = new ImageView(parent.getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setBackgroundColor(Color.DKGRAY);
            return new RecyclerView.ViewHolder(iv) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView iv = (ImageView) holder.itemView;
            // The last cell holds only what is left: with the numbers above, 3250 minus 27 × 120
            // gives 10 px.
            int w = Math.min(cellSize, totalWidth - position * cellSize);
            iv.setLayoutParams(new RecyclerView.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
            // Frames come from the first video's clip file only.
            String path = videos.isEmpty() ? null : videos.get(0).mClipPath;
            if (path != null && totalWidth > 0) {
                // Time of the cell's left edge in microseconds, the unit Glide's frameOf takes.
                // Example: 30 000 ms, cell 10 of 120 px, a 3240 px strip: 30 000 × 1000 × 1200 /
                // 3240 ≈ 11 111 111 µs, about 11.1 s. Multiplying before dividing keeps precision.
                long timeUs = durationMs * 1000L * position * cellSize / totalWidth;
                Glide.with(iv).load(new File(path)).apply(RequestOptions.frameOf(timeUs)).into(iv);
            }
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }
}
