/*
 * Base RecyclerView adapter that keeps its own copy of a list of items, builds item views from a
 * layout resource or from a subclass-built view, and adds click, long-click and press-scale
 * feedback to each bound item before handing it to the subclass's bindItem. It remembers the
 * RecyclerView it is attached to. centerItemWhenReady uses that reference to scroll a data
 * position to the horizontal middle of a LinearLayoutManager list. If the target is off screen,
 * centering first smooth-scrolls to it and retries when a scroll listener sees that scroll settle,
 * using the shared dragging and settling flags. Once the item is visible, it compares on-screen
 * centres and scrolls by the difference.
 */
package com.elnenor.camera.adapter.base;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.utils.AnimUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class HorizontalRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    /**
     * Created in the constructor and refilled by setItems, so later changes to a caller's list are
     * not seen here.
     */
    protected List<T> items;
    /**
     * May be null; every click and long click checks it before calling.
     */
    protected ItemClickListener itemClickListener;
    /**
     * 列表控件
     */
    protected RecyclerView recyclerView;
    /**
     * Scroll-state flags shared by every retry listener that centerItemAt registers: dragging
     * marks a user touch drag, settling marks an automatic scroll that began without one, and IDLE
     * resets both.
     */
    private boolean dragging;
    private boolean settling;

    public HorizontalRecyclerViewAdapter(Context context) {
        this(context, null);
    }

    /**
     * A null or empty list leaves the adapter empty.
     */
    public HorizontalRecyclerViewAdapter(Context context, @Nullable List<T> items) {
        this.context = context;
        this.items = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
    }

    /**
     * Called only when getItemViewLayoutId returns 0.
     */
    public abstract View createItemView();

    public abstract void bindItem(@NonNull VH holder, T item, int position);

    /**
     * Returning 0 makes onCreateViewHolder build the item view with createItemView instead of
     * inflating a layout.
     */
    public abstract int getItemViewLayoutId();

    /**
     * Out-of-range positions such as -1 or getItemCount() give null instead of an exception.
     */
    public T getItem(int position) {
        return isValidPosition(position) ? items.get(position) : null;
    }

    /**
     * Reads a view tag as an int; a null tag or a tag that is not an Integer yields defaultValue.
     */
    private int toIntOrDefault(Object value, int defaultValue) {
        if ((value == null) || !(value instanceof Integer)) {
            return defaultValue;
        }
        return (Integer) value;
    }

    /**
     * 将指定数据位置居中滚动到最中间
     *
     * @param position 数据位置
     * @param limit    进行尝试次数
     */
    private void centerItemAt(final int position, final int limit) {
        // Centering needs the first and last visible positions, which come from
        // LinearLayoutManager, so a detached adapter or any other layout manager exits quietly.
        if (recyclerView == null || recyclerView.getLayoutManager() == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        // 如果当前的数据存在第一个可见的item之后,并且在最后一个可见的item之前,那么就可以直接进行选中
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // The first child's tag holds the adapter position set in onBindViewHolder, so target
            // minus that tag gives the child index; for example, a first child tagged 5 and a
            // target of 7 give child index 2.
            View view = layoutManager.getChildAt(0);
            if (view != null) {
                // Without a usable tag, the first visible position stands in for the first child's
                // position.
                int pos = toIntOrDefault(view.getTag(), firstVisiblePosition);
                //需要注意，当前列表控件可能还有其它元素，要将列表中的数据位置映射到列表控件容器的位置
                int viewIndex = position - pos;
                if (viewIndex >= 0 && viewIndex < getItemCount()) {
                    View v = layoutManager.getChildAt(viewIndex);
                    // centerViewHorizontally returns at once if it gets a null view.
                    centerViewHorizontally(v);
                }
            }
        } else {
            // 如果当前数据不可见，那么就需要尝试着去先滚动进行可见
            if (limit <= 0) return;
            final int newLimit = limit - 1;
            // smoothScrollToPosition only brings the item on screen, not to the middle, so the
            // listener below runs centering again once the scroll stops.
            recyclerView.smoothScrollToPosition(position);
            // A new listener is added for every attempt and is removed on the next IDLE.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    switch (newState) {
                        //手指拖动时触发
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            dragging = true;
                            break;
                        //自动滚动开始
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            // settling is recorded only for a scroll that began with no drag, so a
                            // fling that follows a user drag does not count as the programmatic
                            // scroll.
                            if (!dragging && !settling) {
                                settling = true;
                            }
                            break;
                        case RecyclerView.SCROLL_STATE_IDLE:
                            // 滑动状态结束之后需要进行重新定位,只有当不在拖动的时候并且进行了设置
                            boolean retry = !dragging && settling;
                            dragging = false;
                            settling = false;
                            // The listener removes itself before the recursive call, so it cannot
                            // fire for the scroll that the next attempt starts.
                            recyclerView.removeOnScrollListener(this);
                            if (retry) {
                                // 如果重试了还不可见则不能再进行重试
                                centerItemAt(position, newLimit);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * 将控件水平居中
     *
     * @param view 要居中的控件
     */
    private void centerViewHorizontally(View view) {
        if (view == null || recyclerView == null) return;
        // 计算view中点的位置在RecyclerView中需要滚动的dx距离。
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Both centres are taken in screen coordinates so parent offsets cancel out; for example,
        // a 200px-wide view at x=900 has centre 1000, a 1080px list at x=0 has centre 540, and the
        // list scrolls by dx=460.
        float viewX = location[0] + view.getWidth() / 2f;
        int[] rvLocation = new int[2];
        recyclerView.getLocationOnScreen(rvLocation);
        float rvX = rvLocation[0] + recyclerView.getWidth() / 2f;
        float dx = viewX - rvX;
        recyclerView.smoothScrollBy((int) dx, 0);
    }

    /**
     * Valid positions run from 0 to getItemCount() - 1; an empty list has none.
     */
    public boolean isValidPosition(int position) {
        return (position >= 0 && position < getItemCount());
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * 等待列表控件对数据位置居中
     *
     * @param position 数据位置
     */
    public void centerItemWhenReady(final int position) {
        // Same guard as centerItemAt: nothing happens without a LinearLayoutManager.
        if (recyclerView == null || recyclerView.getLayoutManager() == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        int firstVisi = layoutManager.findFirstVisibleItemPosition();
        int lastVisi = layoutManager.findLastVisibleItemPosition();
        // 如果RecyclerView完全没有初始化，那么就需要等其初始化完成再进行选中
        if (firstVisi == RecyclerView.NO_POSITION || lastVisi == RecyclerView.NO_POSITION) {
            // post queues the attempt on the view's message queue, so it runs after work already
            // queued there, such as a pending layout.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // 这里最多重试一次
                    centerItemAt(position, 1);
                }
            });
        } else {
            // The list is already laid out, so centering starts at once with one scroll-and-retry
            // round allowed.
            centerItemAt(position, 1);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The listeners capture the position passed to this bind, so they report the position from
        // this holder's latest bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(v, position);
                }
                // Returning true consumes the long press, so a normal click does not also fire
                // when the finger lifts.
                return true;
            }
        });
        // Pressing scales the item down to 0.85 over 80 ms, and lifting, cancelling or leaving
        // clears that animation; returning false lets the click and long-click listeners still
        // receive the events.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AnimUtils.startScaleAnim(v, 1f, 0.85f, 80L, true, null);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        v.clearAnimation();
                        break;
                }
                return false;
            }
        });
        // centerItemAt reads this tag to map data positions to child indexes.
        holder.itemView.setTag(position);
        // getItem returns null for a position outside the list, so bindItem may receive a null
        // item.
        bindItem(holder, getItem(position), position);
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The unchecked casts assume VH is this package's ViewHolder or a supertype of it.
        int layoutId = getItemViewLayoutId();
        if (layoutId != 0) {
            // The parent is passed only for layout params; attachToRoot stays false because
            // RecyclerView adds the view itself.
            return (VH) new ViewHolder(parent, getItemViewLayoutId(), false);
        } else {
            return (VH) new ViewHolder(createItemView());
        }
    }

    /**
     * A null list empties the adapter; notifyDataSetChanged rebinds every item, which refreshes
     * the position tags and the positions the listeners captured.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
