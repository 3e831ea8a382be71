/*
 * Hosts a horizontal clip strip used for preview editing. It holds a VideoSelectRecyclerView 170
 * units tall at the bottom, a fixed time-line image at the horizontal centre, a delete button and
 * a tip shown while an item is dragged, and an overlay that reports touch-down through onPause.
 * Drag, adapter and scroll callbacks become VideoSelectEditViewListener calls, with adapter
 * positions shifted by 2 to give clip indexes. getProgress turns the current scroll offset into a
 * time using the clip durations from PreviewEditState, and setProgress does the reverse by
 * smooth-scrolling that time under the centre line.
 */
package com.elnenor.vlog.previewedit.view.videoselecteditview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.previewedit.view.videoselecteditview.adapter.VideoSelectEditAdapter;

import java.util.ArrayList;

public class VideoSelectEditView extends FrameLayout {

    private VideoSelectEditViewListener listener;

    /**
     * With the strip unscrolled, centerOffset + itemWidth equals half the screen width.
     * scrollToItem and setProgress use that x as the spot where the first clip, adapter position
     * 2, lines up with the centre line.
     */
    private final int centerOffset = DisplayUtils.screenWidth / 2 - DisplayUtils.scaleSize(160) - DisplayUtils.scaleSize(6);

    /**
     * Horizontal step per item in all of the position math below; getProgress uses the same
     * 166-unit total as its scale.
     */
    private final int itemWidth = DisplayUtils.scaleSize(160) + DisplayUtils.scaleSize(6);

    private VideoSelectDeleteBn deleteButton;

    private FrameLayout.LayoutParams layoutParams;

    public VideoSelectRecyclerView recyclerView;

    private VideoSelectEditAdapter adapter;

    private ImageView timeLineView;

    private VideoSelectRecyclerView.ItemDragListener dragListener;

    private VideoSelectEditAdapter.AdapterActionListener adapterListener;

    private RecyclerView.OnScrollListener scrollListener;

    private TextView deleteTip;

    /**
     * Set in onDragRelease and read in onClear for the same drag.
     */
    private boolean inDeleteArea = false;

    /**
     * True only for a list scroll that began while a finger was down, so onScrolling and
     * onScrollStop are sent for user scrolls and not for the smoothScrollBy calls made here.
     */
    private boolean scrolling = false;

    private boolean dragging = false;

    /**
     * Wall-clock time of the last setProgress that ran; any call within 100 ms of it is dropped,
     * not deferred.
     */
    private long lastProgressTime = 0;

    public VideoSelectEditView(@NonNull Context context) {
        super(context);
        initListeners();
        initViews();
    }

    private void initListeners() {
        dragListener = new VideoSelectRecyclerView.ItemDragListener() {
            @Override
            public void onTouchDown() {
                dragging = true;
            }

            @Override
            public void onActionUp() {
                dragging = false;
            }

            @Override
            public boolean onMove(int fromPosition, int toPosition) {
                // Adapter positions 0 and 1 come before the clips, so subtracting 2 gives clip
                // indexes, and a move onto either of those positions is refused.
                int from = fromPosition - 2;
                int to = toPosition - 2;
                if (to < 0) {
                    return false;
                }
                // For example, with getTotalCount() of 10 the largest clip index accepted is 5,
                // adapter position 7; moves past it are refused.
                if (to > adapter.getTotalCount() - 5) {
                    return false;
                }
                if (listener != null) {
                    // The listener updates the data first, then the adapter animates the move.
                    // With no listener the move is refused, so the list cannot drift from the
                    // data.
                    listener.onItemMoved(from, to);
                    adapter.notifyItemMoved(fromPosition, toPosition);
                    return true;
                }
                return false;
            }

            @Override
            public void onDragRelease(RecyclerView.ViewHolder viewHolder, float x, float y) {
                Rect deleteBnRect = new Rect();
                deleteButton.getGlobalVisibleRect(deleteBnRect);
                Rect rvRect = new Rect();
                viewHolder.itemView.getGlobalVisibleRect(rvRect);
                // intersect shrinks deleteBnRect in place and returns whether the rectangles
                // overlap. The item is hidden at once so it does not appear to snap back before
                // onClear removes it.
                inDeleteArea = deleteBnRect.intersect(rvRect);
                if (inDeleteArea) {
                    viewHolder.itemView.setVisibility(GONE);
                }
            }

            @Override
            public void onClear(RecyclerView.ViewHolder viewHolder) {
                // Computed before notifyItemRemoved changes the holder's position. This clip index
                // is also used for the delete-finished callback and the scroll, even when nothing
                // was removed.
                int position = viewHolder.getAdapterPosition() - 2;
                if (inDeleteArea) {
                    if (listener != null) {
                        listener.onItemRemoved(position);
                        adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                    }
                }
                // Restores the time line that onSelected hid and ends delete mode, whether or not
                // the item was dropped on the button.
                setProgressStatus(true);
                deleteButton.setVisibilityAnim(GONE);
                deleteTip.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onItemDeleteFinished(position);
                }
                scrollToItem(position);
            }

            @Override
            public void onSelected(RecyclerView.ViewHolder viewHolder) {
                // Picking up an item hides the time line, fades in the delete button in its normal
                // colour and shows the tip; onDragEnd is sent at this point.
                setProgressStatus(false);
                deleteButton.setVisibilityAnim(VISIBLE);
                deleteButton.setDelete(false);
                deleteTip.setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onDragEnd();
                }
            }

            @Override
            public void onDragMove(RecyclerView.ViewHolder viewHolder, float x, float y) {
                Rect deleteBnRect = new Rect();
                deleteButton.getGlobalVisibleRect(deleteBnRect);
                Rect rvRect = new Rect();
                viewHolder.itemView.getGlobalVisibleRect(rvRect);
                // The same overlap test as in onDragRelease runs on every move, so the button
                // turns red while the item covers it and white again when it leaves.
                if (deleteBnRect.intersect(rvRect)) {
                    deleteButton.setDelete(true);
                } else {
                    deleteButton.setDelete(false);
                }

            }
        };
        adapterListener = new VideoSelectEditAdapter.AdapterActionListener() {
            @Override
            public void onClipClick(int position) {
                if (listener != null) {
                    // The click reports an adapter position, which is shifted by 2 into a clip
                    // index both for the listener and for scrolling.
                    listener.onClipClick(position - 2);
                }
                scrollToItem(position - 2);
            }

            @Override
            public void onEndClick() {
                if (listener != null) {
                    listener.onEndClick();
                }
                // Same value as getEndIndex(), passed to scrollToItem as a clip index.
                scrollToItem(adapter.getItemCount() - 4);
            }

            @Override
            public void onHeaderClick() {
                if (listener != null) {
                    listener.onHeaderClick();
                }
                scrollToItem(0);
            }

            @Override
            public String getHeaderText() {
                if (listener != null) {
                    return listener.getHeaderText();
                }
                // Falls back to empty header text until a listener is set.
                return "";
            }
        };
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a finger-driven scroll while dragging is true starts reporting;
                // smoothScrollBy moves the list in the SETTLING state, not DRAGGING, so it never
                // starts a report.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (dragging) {
                        scrolling = true;
                        if (listener != null) {
                            listener.onScrollStart();
                        }
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrolling) {
                        if (listener != null) {
                            listener.onScrollStop(getProgress());
                        }
                    }
                    // Cleared on every idle state, including after scrolls that were never
                    // reported.
                    scrolling = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (scrolling && listener != null) {
                    listener.onScrolling(getProgress());
                }
            }
        };
    }

    private void initViews() {
        setClipChildren(false);

        deleteButton = new VideoSelectDeleteBn(getContext());
        deleteButton.setVisibility(GONE);
        // With the default top gravity the button sits at the top centre, and the tip's 158-unit
        // top margin places it just below the 140-unit button.
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(deleteButton, layoutParams);

        deleteTip = new TextView(getContext());
        deleteTip.setVisibility(GONE);
        deleteTip.setTextColor(0XFFFFFFFF);
        deleteTip.setText(R.string.preview_edit_edit_delete_tip);
        deleteTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.scaleSize(158);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(deleteTip, layoutParams);

        recyclerView = new VideoSelectRecyclerView(getContext());
        // setOnScrollListener replaces any single scroll listener instead of adding one.
        recyclerView.setOnScrollListener(scrollListener);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new VideoSelectEditAdapter(getContext());
        adapter.setActionListener(adapterListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setVideoSelectRecyclerViewListen(dragListener);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.scaleSize(170));
        layoutParams.gravity = Gravity.BOTTOM;
        addView(recyclerView, layoutParams);

        timeLineView = new ImageView(getContext());
        timeLineView.setImageResource(R.drawable.ic_21_preview_edit_time_line);
        layoutParams = new LayoutParams(DisplayUtils.scaleSize(6), DisplayUtils.scaleSize(170));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(timeLineView, layoutParams);

        // Added last, so it sits above the strip and gets touches first. It returns super's
        // result, which is false for a plain view that is not clickable, so the gesture still goes
        // on to the strip below.
        View loggingEventView = new View(getContext()) {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onPause();
                    }
                }
                return super.onTouchEvent(event);
            }
        };
        // Same height and gravity as the strip, so the overlay covers exactly the strip's area.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.scaleSize(170));
        layoutParams.gravity = Gravity.BOTTOM;
        addView(loggingEventView, layoutParams);
    }

    /**
     * Works out the current screen x of the given clip's start and scrolls by its distance from
     * the screen centre. When the first completely visible position is 0 the strip counts as
     * unscrolled. When it is 1, child 0 is taken as position 0 and its left offset is added.
     * Otherwise child 0 is position first-1, so the clip lies (position+2-first+1) steps right of
     * it; for example, with first 5, child 0 left at -40, clip 4 and a 166 step, x is -40 + 2×166
     * = 292.
     */
    private void scrollToItem(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            float itemCenterX;
            if (firstCompletelyVisibleItemPosition == 0) {
                itemCenterX = centerOffset + itemWidth + itemWidth * position;
            } else if (firstCompletelyVisibleItemPosition == 1) {
                itemCenterX = centerOffset + (recyclerView.getChildAt(0).getLeft()) + itemWidth + itemWidth * position;
            } else {
                itemCenterX = recyclerView.getChildAt(0).getLeft() + (position + 2 - firstCompletelyVisibleItemPosition + 1) * itemWidth;
            }
            int value = (int) (itemCenterX - DisplayUtils.screenWidth / 2f);
            recyclerView.smoothScrollBy(value, 0);
        }
    }

    private void setProgressStatus(boolean show) {
        if (show) {
            timeLineView.setVisibility(View.VISIBLE);
        } else {
            timeLineView.setVisibility(View.GONE);
        }
    }

    public int getEndIndex() {
        return adapter.getItemCount() - 4;
    }

    /**
     * Converts the scroll position into a time using the same units as the clip durations. It
     * returns 0 when the view at the start is not laid out or the strip is at its start.
     */
    public final long getProgress() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        float timeLineX = DisplayUtils.screenWidth / 2f;
        if (layoutManager != null) {
            //找到左边完全可见之前的一个
            int position = layoutManager.findFirstCompletelyVisibleItemPosition() - 1;
            if (position < 0) {
                return 0;
            }
            View view = layoutManager.findViewByPosition(position);
            if (view == null) {
                return 0;
            }
            // Walks right until it finds the first item whose right edge is at or past the centre
            // line; running out of laid-out views gives 0.
            while (view.getRight() < timeLineX) {
                position++;
                view = layoutManager.findViewByPosition(position);
                if (view == null) {
                    return 0;
                }
            }

            //初始位置不生效
            if (position == 1) {
                return 0;
            }

            //找到开始位置左半边露出刻度
            int exposedItemScale = DisplayUtils.scaleSize(166);
            view = layoutManager.findViewByPosition(position);
            if (view == null) {
                return 0;
            }
            float value = view.getRight();
            float pastOffset = value - timeLineX;
            // Fraction of this item already left of the centre line; for example, a right edge 50
            // past the centre gives 1 - 50/166 ≈ 0.70.
            float currentScale = 1 - pastOffset / (float) exposedItemScale;

            //封装过去相加代码
            ArrayList<Image> images = PreviewEditState.getImagesCopy();
            //图片数量与调换顺序之后应该达到的位置
            int adapterIndex = position - 2;
            // Despite the name, this is the clip count: indexes below it are clips, equal to it is
            // the item after the last clip, and higher indexes are past that.
            int firstImageScale = images.size();
            if (firstImageScale == adapterIndex) {
                int pastScale = 0;
                for (int i = 0; i < firstImageScale; i++) {
                    pastScale += images.get(i).getClipDuration();
                }
                // On the item just after the last clip, the fraction is applied to a fixed span of
                // 3000 added after the total duration.
                return (int) (pastScale + currentScale * 3000);
            } else if (firstImageScale > adapterIndex) {
                int pastScale = 0;
                for (int i = 0; i < adapterIndex; i++) {
                    pastScale += images.get(i).getClipDuration();
                }
                // For example, with durations 2000 and 4000 and clip 1 half past the line, this
                // returns 2000 + 0.5×4000 = 4000.
                return (int) (pastScale + currentScale * images.get(adapterIndex).getClipDuration());
            } else {
                int pastScale = 0;
                for (int i = 0; i < firstImageScale; i++) {
                    pastScale += images.get(i).getClipDuration();
                }
                // Past that item, the time is capped at the total duration plus the full 3000
                // span.
                return pastScale + 3000;
            }
        }
        return 0;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), DisplayUtils.scaleSize(580));
    }

    public void refreshItem(int index) {
        // Clip index to adapter position.
        adapter.notifyItemChanged(index + 2);
    }

    public void refreshEndItems() {
        // Updates the last two adapter positions, counted from getTotalCount().
        adapter.notifyItemRangeChanged(adapter.getTotalCount() - 2, 2);
    }

    public void refreshStartItem() {
        // Position 1, the item just before the first clip.
        adapter.notifyItemChanged(1);
    }

    public void setData(ArrayList<Image> images) {
        adapter.setImages(images);
    }

    /**
     * Scrolls the strip so the given time sits under the centre line, the reverse of getProgress.
     */
    public final void setProgress(long progress) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastProgressTime < 100) {
            return;
        }
        lastProgressTime = currentTime;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            int recyclerViewScrollXOffset;
            // Each branch finds the current screen x of the first clip's start. When the first
            // completely visible position is 0 the strip counts as unscrolled; otherwise the x
            // comes from a laid-out view, and a negative (2 - first) multiplier steps back left
            // from a later item.
            if (firstCompletelyVisibleItemPosition == 0) {
                recyclerViewScrollXOffset = centerOffset + itemWidth;
            } else if (firstCompletelyVisibleItemPosition == 1) {
                View view = layoutManager.findViewByPosition(firstCompletelyVisibleItemPosition);
                if (view == null) {
                    return;
                }
                recyclerViewScrollXOffset = view.getLeft() + itemWidth;
            } else {
                View view = layoutManager.findViewByPosition(firstCompletelyVisibleItemPosition);
                if (view == null) {
                    return;
                }
                recyclerViewScrollXOffset = view.getLeft() + (2 - firstCompletelyVisibleItemPosition) * itemWidth;
            }
            ArrayList<Image> images = PreviewEditState.getImagesCopy();
            int totalPastScale = 0;
            int targetIndex = 0;
            float targetIndexScalePercent = 0;
            // Finds the clip that contains progress and how far into it the time lies; for
            // example, with durations 2000 and 4000 and progress 3000, targetIndex is 1 and the
            // fraction is 1 - 3000/4000 = 0.25.
            for (Image image : images) {
                totalPastScale += image.getClipDuration();
                if (totalPastScale > progress) {
                    targetIndexScalePercent = 1f - (float) (totalPastScale - progress) / image.getClipDuration();
                    break;
                }
                targetIndex++;
            }
            float targetValue = recyclerViewScrollXOffset + targetIndex * itemWidth + targetIndexScalePercent * itemWidth;
            int value = (int) (targetValue - DisplayUtils.screenWidth / 2f);
            //最后一帧的判断
            if (targetIndex == images.size()) {
                long endProgressSpace = progress - totalPastScale;
                if (endProgressSpace > 0) {
                    value = (int) (value + (endProgressSpace > 3000 ? 3000 : endProgressSpace) / 3000f * itemWidth);
                }
            }
            recyclerView.smoothScrollBy(value, 0);
        }

    }

    public void setVideoSelectEditViewListen(VideoSelectEditViewListener listener) {
        this.listener = listener;
    }

    /**
     * Extends the adapter callbacks, so one listener gets the clicks, already shifted to clip
     * indexes, along with the drag and scroll events below; the overlay ignores the value onPause
     * returns.
     */
    public interface VideoSelectEditViewListener extends VideoSelectEditAdapter.AdapterActionListener {
        /**
         * 拖拽时滚动开始
         **/
        void onScrollStart();

        /**
         * 拖拽时滚动停止
         */
        void onScrollStop(long progress);

        /**
         * 拖拽时滚动中
         */
        void onScrolling(long progress);

        /**
         * 按下时间轴区域
         */
        boolean onPause();

        /**
         * Sent from onSelected, when an item is picked up.
         */
        void onDragEnd();

        /**
         * Sent at the end of every drag, whether or not the item was removed, with the dragged
         * item's clip index.
         */
        void onItemDeleteFinished(int index);

        /**
         * item被移动
         */
        void onItemMoved(int from, int to);

        /**
         * item被删除
         */
        void onItemRemoved(int index);

    }

}
