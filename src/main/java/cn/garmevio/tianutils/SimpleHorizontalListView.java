/*
 * Lays the data items out left to right, one every itemWidth + itemSpacing, and draws each visible
 * one through a Renderer. createRenderer supplies that renderer lazily on the first draw, and
 * again after setItemSize clears it. scrollOffset shifts the row left; only dragging changes it,
 * keeping it between 0 and the content width less the view width. A touch picks the item under the
 * finger and calls handleItemPress. Once the move passes the touch slop it becomes a drag and the
 * press is released, so handleItemClick follows only a press that ends over the same item without
 * dragging.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally sized items drawn by a renderer, scrolled sideways by dragging; pressing,
 * releasing and tapping an item go to the handle* hooks.
 */
public class SimpleHorizontalListView extends View {

    /** One item of the row. */
    public static class ItemInfo {
        public int id;
    }

    /** Draws one item into a refWidth x refHeight cell (the canvas is moved to the cell). */
    public abstract class Renderer {
        public int width;
        public int height;

        public Renderer(int refWidth, int refHeight) {
            width = refWidth;
            height = refHeight;
        }

        protected abstract void drawItem(Canvas canvas, ItemInfo item);
    }

    /**
     * setData copies the given items into this list. getData returns this list itself, so changes
     * made to it are seen by the next measure and draw.
     */
    protected ArrayList<ItemInfo> data = new ArrayList<>();
    protected int itemWidth;
    protected int itemHeight;
    protected int itemSpacing;
    protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Renderer renderer;
    protected int scrollOffset;

    private float downX;
    private int downOffset;
    private int pressedPosition = -1;
    private boolean dragging;

    public SimpleHorizontalListView(Context context) {
        super(context);
    }

    public SimpleHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The renderer of the items; subclasses make theirs. */
    public Renderer createRenderer() {
        return null;
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        // The renderer is dropped so that onDraw asks createRenderer for a new one made for the
        // new size.
        renderer = null;
        requestLayout();
        invalidate();
    }

    public void setItemSpacing(int spacing) {
        itemSpacing = spacing;
        invalidate();
    }

    public void setData(List<? extends ItemInfo> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        // New data always starts scrolled to the beginning.
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public ArrayList<ItemInfo> getData() {
        return data;
    }

    protected void handleItemPress(int position) {
    }

    protected void handleItemRelease(int position) {
    }

    protected void handleItemClick(int position) {
    }

    private int contentWidth() {
        // Counts one spacing after every item, the last one included; for example 3 items of 100
        // with spacing 20 give 360.
        return data.size() * (itemWidth + itemSpacing);
    }

    private int positionAt(float x) {
        int step = itemWidth + itemSpacing;
        if (step <= 0) {
            return -1;
        }
        // Example: itemWidth 100, spacing 20 (step 120), scrollOffset 200. At x 50: pos = 250/120
        // = 2 and the remainder 250-240 = 10 is at most 100, so item 2. At x 150: pos = 350/120 =
        // 2, but the remainder 110 falls in the gap, so -1.
        int pos = (int) ((x + scrollOffset) / step);
        return pos >= 0 && pos < data.size() && (x + scrollOffset) - pos * step <= itemWidth ? pos : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null) {
            renderer = createRenderer();
        }
        if (renderer == null) {
            return;
        }
        int step = itemWidth + itemSpacing;
        for (int i = 0; i < data.size(); i++) {
            int left = i * step - scrollOffset;
            // Items wholly to the left or right of the view are skipped.
            if (left + itemWidth < 0 || left > getWidth()) {
                continue;
            }
            canvas.save();
            canvas.translate(left, 0);
            // The clip keeps a renderer from drawing outside its own cell.
            canvas.clipRect(0, 0, itemWidth, itemHeight);
            renderer.drawItem(canvas, data.get(i));
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downOffset = scrollOffset;
                dragging = false;
                // Position -1 (a gap, or no item there) gets no press hook.
                pressedPosition = positionAt(event.getX());
                if (pressedPosition >= 0) {
                    handleItemPress(pressedPosition);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                // A drag starts only once the finger passes the system touch slop. When it starts,
                // the pressed item is released, so no click follows.
                if (!dragging && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    if (pressedPosition >= 0) {
                        handleItemRelease(pressedPosition);
                        pressedPosition = -1;
                    }
                }
                if (dragging) {
                    int max = Math.max(0, contentWidth() - getWidth());
                    // The offset follows the finger from where the row stood at the down event and
                    // is clamped to 0..max; for example content 600 and view 400 give max 200.
                    scrollOffset = Math.max(0, Math.min(max, (int) (downOffset - dx)));
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (pressedPosition >= 0) {
                    handleItemRelease(pressedPosition);
                    // A click needs the up event to land over the same item that was pressed.
                    if (positionAt(event.getX()) == pressedPosition) {
                        handleItemClick(pressedPosition);
                    }
                }
                pressedPosition = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (pressedPosition >= 0) {
                    handleItemRelease(pressedPosition);
                }
                pressedPosition = -1;
                return true;
            default:
                // Every event is consumed, so the view keeps getting the rest of the gesture.
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view asks for the whole content width and one item height, within what the parent
        // allows.
        int w = MeasureSpec.getSize(adjustMeasureSpec(contentWidth(), widthMeasureSpec));
        int h = MeasureSpec.getSize(adjustMeasureSpec(itemHeight, heightMeasureSpec));
        setMeasuredDimension(w, h);
    }

    /**
     * An exact measure spec for a view that wants size (0: all the room it gets): the parent's
     * exact size, the room it allows (AT_MOST; size when smaller and above 0), or size when the
     * parent sets no limit.
     */
    public static int adjustMeasureSpec(int size, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (mode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (mode == MeasureSpec.AT_MOST) {
            // Example: AT_MOST 500 with size 800 gives 500, with size 300 gives 300, and with size
            // 0 gives 500.
            result = size > 0 ? Math.min(size, specSize) : specSize;
        } else {
            result = size;
        }
        return MeasureSpec.makeMeasureSpec(Math.max(0, result), MeasureSpec.EXACTLY);
    }
}
