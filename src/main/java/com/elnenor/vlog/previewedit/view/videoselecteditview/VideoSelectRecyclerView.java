/*
 * Hosts the clip strip and turns a long press on a clip into an ItemTouchHelper drag, while
 * reporting the raw screen coordinates of that drag to one outside listener. initListeners runs
 * from the constructor and wires VideoSelectItemCallBack to a forwarding DragListener. It also
 * registers the long-press listener, which checks the row position, calls startDrag and records
 * the holder in draggingHolder. onTouchEvent then reports each move and the final release for that
 * holder, and clears it on up or cancel. The adapter must be a VideoSelectEditAdapter, because the
 * long press casts to it and the plain setAdapter overload throws.
 */
package com.elnenor.vlog.previewedit.view.videoselecteditview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.vlog.previewedit.view.videoselecteditview.adapter.VideoSelectEditAdapter;
import com.elnenor.vlog.previewedit.view.videoselecteditview.adapter.VideoSelectItemCallBack;
import com.elnenor.vlog.previewedit.view.videoselecteditview.adapter.VideoSelectItemCallBack.DragListener;

public class VideoSelectRecyclerView extends RecyclerView {
    private ItemTouchHelper itemTouchHelper;
    private VideoSelectItemCallBack itemCallBack;
    private OnRecyclerItemClickListener itemClickListener;

    /**
     * Holder handed to startDrag by the long press. It is non-null only from then until the next
     * ACTION_UP or ACTION_CANCEL, and it gates the onDragMove and onDragRelease callbacks.
     */
    private ViewHolder draggingHolder;
    /**
     * Fixed forwarder given to the item callback. It reads itemDragListener at each call, so the
     * outer listener can be set or replaced after construction, and calls are dropped while it is
     * null.
     */
    private DragListener dragListener;
    private ItemDragListener itemDragListener;
    /**
     * Raw screen coordinates of the latest touch event seen in onTouchEvent; they stay -1 until
     * the first event arrives.
     */
    private float lastRawX = -1;
    private float lastRawY = -1;


    public VideoSelectRecyclerView(@NonNull Context context) {
        super(context);

        initListeners();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        boolean ret = super.dispatchTouchEvent(e);


        return ret;
    }


    public void initListeners() {
        dragListener = new DragListener() {
            @Override
            public boolean onMove(int holdPos, int targetPos) {
                if (itemDragListener != null) {
                    return itemDragListener.onMove(holdPos, targetPos);
                }
                return false;
            }

            @Override
            public void onClear(ViewHolder viewHolder) {
                if (itemDragListener != null) {
                    itemDragListener.onClear(viewHolder);
                }
            }

            @Override
            public void onSelected(ViewHolder viewHolder) {
                if (itemDragListener != null) {
                    itemDragListener.onSelected(viewHolder);
                }
            }
        };
        // The context is cast to Activity so the callback can vibrate, so this view must be built
        // with an Activity context or the cast throws.
        itemCallBack = new VideoSelectItemCallBack((Activity) getContext());
        itemCallBack.setDragListener(dragListener);

        // Long-press drag is disabled in the callback, so this helper moves items only when
        // startDrag is called below.
        itemTouchHelper = new ItemTouchHelper(itemCallBack);
        itemTouchHelper.attachToRecyclerView(this);

        itemClickListener = new OnRecyclerItemClickListener(this) {
            @Override
            public void onItemClick(ViewHolder vh) {
            }

            @Override
            public void onItemLongPress(ViewHolder vh) {
                // Only clip rows can be dragged. Positions 0 and 1 are the left spacer and the
                // header, and the last two are the end view and the right spacer. With 3 clips the
                // total is 7, so only positions 2, 3 and 4 pass.
                final int pos = vh.getLayoutPosition();
                if (pos <= 1) {
                    return;
                }
                if (getAdapter() == null || pos >= ((VideoSelectEditAdapter) getAdapter()).getTotalCount() - 2) {
                    return;
                }
                // getItemCount is the clip count plus 4, so a count of 5 or fewer means at most
                // one clip and nothing to reorder.
                if (getAdapter().getItemCount() <= 5) {
                    return;
                }
                itemTouchHelper.startDrag(vh);
                // Recorded after startDrag so that the following ACTION_MOVE events in
                // onTouchEvent report this holder.
                draggingHolder = vh;
            }
        };
        addOnItemTouchListener(itemClickListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        //滚动中按下时，若不能同时上下滑动，则停止滚动且不拦截ACTION_DOWN事件
        final int action = e.getActionMasked();
        // Read before calling super, because RecyclerView's own ACTION_DOWN handling changes the
        // scroll state when a press stops a fling.
        final boolean scrolling = this.getScrollState() == SCROLL_STATE_SETTLING;
        boolean ret = super.onInterceptTouchEvent(e);
        if (action == MotionEvent.ACTION_DOWN) {
            if (itemDragListener != null) {
                itemDragListener.onTouchDown();
            }
            if (scrolling) {
                // Undoes the disallow request that super makes when a press lands on a settling
                // list, so the parent may still take the gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                // True when either vertical direction is blocked, which includes a list with no
                // vertical scroll range at all. The fling is then stopped and the down is not
                // intercepted, so it reaches the children.
                if (!canScrollVertically(-1) || !canScrollVertically(1)) {
                    stopScroll();
                    return false;
                }
            }
        }
        return ret;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // getAction is unmasked, so secondary-pointer events fall through. ACTION_CANCEL is
        // handled like ACTION_UP, so draggingHolder is cleared on either.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN://手指 down,注意这个时候坐标是相对于整个屏幕的，而不是localX/Y
                lastRawX = e.getRawX();
                lastRawY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                lastRawX = e.getRawX();
                lastRawY = e.getRawY();
                // Moves are reported only while a drag started by the long press is active.
                if (draggingHolder != null) {
                    if (itemDragListener != null) {
                        itemDragListener.onDragMove(draggingHolder, lastRawX, lastRawY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingHolder != null) {
                    if (itemDragListener != null) {
                        // The release is reported with the coordinates of the last DOWN or MOVE,
                        // read before they are overwritten below with the up position.
                        itemDragListener.onDragRelease(draggingHolder, lastRawX, lastRawY);
                    }
                }
                draggingHolder = null;
                lastRawX = e.getRawX();
                lastRawY = e.getRawY();

                if (itemDragListener != null) {
                    // Called on every up or cancel, whether or not a drag was active.
                    itemDragListener.onActionUp();
                }
                break;
        }

        // The handling above runs before super, so it sees each event delivered here even when the
        // ItemTouchHelper consumes it.
        return super.onTouchEvent(e);
    }


    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Rejects any adapter passed as a plain Adapter. Callers holding a VideoSelectEditAdapter
        // resolve to the overload below at compile time, which keeps the cast in the long-press
        // handler valid.
        throw new RuntimeException("使用 public void setAdapter(@Nullable VideoSelectEditAdapter adapter)");
    }

    public void setVideoSelectRecyclerViewListen(ItemDragListener listener) {
        this.itemDragListener = listener;
    }

    public void setAdapter(@Nullable VideoSelectEditAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Outer listener for the strip. The inherited DragListener methods arrive from the item
     * callback through dragListener, and the four methods declared here come from this view's
     * touch handlers.
     */
    public interface ItemDragListener extends DragListener {
        void onDragMove(ViewHolder viewHolder, float rawX, float rawY);

        void onDragRelease(ViewHolder viewHolder, float rawX, float rawY);

        void onActionUp();

        void onTouchDown();
    }
}
