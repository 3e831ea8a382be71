/*
 * dispatchTouchEvent records the raw screen point of every touch before children see it, and each
 * drag callback reports that last point. A drag begins only through startDrag, since long-press
 * dragging is off, and getMovementFlags then lets the helper move the item only if its ItemInfo
 * canDrag. Each swap needs the target's canDrop and the adapter's onItemMove. clearView ends the
 * drag for the holder started here: it asks the callback's canDrop, then calls onDragEnd, then
 * endDrag if the drop was accepted.
 */
package cn.garmevio.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose items can be dragged to reorder, once the AbsDragAdapter starts a drag (long press
 * on an item that canDrag). The DragCallBack follows the drag in screen coordinates; an item
 * let go where canDrop says yes is removed (AbsDragAdapter.endDrag), else it stays where the
 * drag left it. Without a layout manager of its own it lays items out in one horizontal row.
 */
public class DragRecycleView extends RecyclerView {
    /**
     * Per drag, onDragStart runs once, onDragMove on each drawn frame while the finger is down,
     * then canDrop and onDragEnd once at the end.
     */
    public interface DragCallBack {
        void onDragStart(View view, AbsDragAdapter.ItemInfo item, int downRawX, int downRawY);

        void onDragMove(View view, AbsDragAdapter.ItemInfo item, int rawX, int rawY);

        boolean canDrop(AbsDragAdapter.ItemInfo item, int rawX, int rawY);

        void onDragEnd(View originView, AbsDragAdapter.ItemInfo item, int upRawX, int upRawY);
    }

    protected AbsDragAdapter dragAdapter;
    protected DragCallBack dragCallBack;
    private ItemTouchHelper touchHelper;
    /**
     * Raw screen pixels of the latest dispatched touch, truncated to int.
     */
    private int rawX;
    private int rawY;
    /**
     * The holder given to startDrag; clearView acts only for it and then clears it, so one drag
     * ends only once.
     */
    private ViewHolder dragging;

    public DragRecycleView(@NonNull Context context) {
        super(context);
    }

    public DragRecycleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DragRecycleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter must not be null, since setDragAdapter calls attachRecyclerView on it.
     */
    public DragRecycleView(@NonNull Context context, AbsDragAdapter adapter) {
        super(context);
        setDragAdapter(adapter);
    }

    /**
     * Subclasses set up their adapter here; the owner calls it once the view is made (as
     * PublishFragmentV2 does), so the subclass's own fields (its listeners) are set by then.
     */
    public void init() {
    }

    public void setDragAdapter(AbsDragAdapter adapter) {
        this.dragAdapter = adapter;
        // A layout manager already set, for example from XML, is kept.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
        setAdapter(adapter);
        adapter.attachRecyclerView(this);
        // The helper is made once, so a second adapter does not attach a second helper.
        if (touchHelper == null) {
            touchHelper = new ItemTouchHelper(new DragTouchCallback());
            touchHelper.attachToRecyclerView(this);
        }
    }

    public void setDragCallBack(DragCallBack callBack) {
        this.dragCallBack = callBack;
    }

    /** Starts dragging this item (called by AbsDragAdapter.beginDrag). */
    public void startDrag(ViewHolder holder) {
        // Before any setDragAdapter there is no helper and nothing happens.
        if (touchHelper == null || holder == null) return;
        dragging = holder;
        touchHelper.startDrag(holder);
        AbsDragAdapter.ItemInfo item = itemAt(holder);
        // The point passed is where the last touch event landed, not the first press.
        if (dragCallBack != null && item != null) dragCallBack.onDragStart(holder.itemView, item, rawX, rawY);
    }

    private AbsDragAdapter.ItemInfo itemAt(ViewHolder holder) {
        int p = holder.getAdapterPosition();
        // getAdapterPosition gives -1 for a holder not bound to a position, and the bounds check
        // turns that into null.
        if (dragAdapter == null || p < 0 || p >= dragAdapter.getItemCount()) return null;
        Object item = dragAdapter.getItem(p);
        // A non-ItemInfo item yields null, so it gets no movement flags, no swaps and no
        // callbacks.
        return item instanceof AbsDragAdapter.ItemInfo ? (AbsDragAdapter.ItemInfo) item : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stored before dispatch, so callbacks run during this event already see its point.
        rawX = (int) ev.getRawX();
        rawY = (int) ev.getRawY();
        return super.dispatchTouchEvent(ev);
    }

    private class DragTouchCallback extends ItemTouchHelper.Callback {
        @Override
        public boolean isLongPressDragEnabled() {
            // With long-press dragging off, only startDrag can begin a drag.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder holder) {
            AbsDragAdapter.ItemInfo item = itemAt(holder);
            // Zero flags stop the helper from dragging this holder at all.
            if (item == null || !item.canDrag()) return 0;
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder source, @NonNull ViewHolder target) {
            AbsDragAdapter.ItemInfo to = itemAt(target);
            // With no adapter itemAt returns null, so no swap is tried; otherwise the adapter's
            // result tells the helper whether the move happened.
            if (to == null || !to.canDrop()) return false;
            return dragAdapter.onItemMove(source, target);
        }

        @Override
        public void onSwiped(@NonNull ViewHolder holder, int direction) {
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull ViewHolder holder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
            AbsDragAdapter.ItemInfo item = itemAt(holder);
            // isCurrentlyActive is false while the released item settles, so no moves are reported
            // then.
            if (isCurrentlyActive && dragCallBack != null && item != null) {
                dragCallBack.onDragMove(holder.itemView, item, rawX, rawY);
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull ViewHolder holder) {
            super.clearView(recyclerView, holder);
            if (holder != dragging) return;
            dragging = null;
            AbsDragAdapter.ItemInfo item = itemAt(holder);
            if (item == null) return;
            // The drop decision is made at the last touch point before onDragEnd runs, and endDrag
            // follows onDragEnd.
            boolean drop = dragCallBack != null && dragCallBack.canDrop(item, rawX, rawY);
            if (dragCallBack != null) dragCallBack.onDragEnd(holder.itemView, item, rawX, rawY);
            if (drop) dragAdapter.endDrag(holder);
        }
    }
}
