/*
 * Lays out children left to right and wraps them onto new rows when the inner width runs out.
 * onMeasure groups the visible children into FlowLine rows stored in lines and adds up their
 * heights; onLayout then places each row from that list, so layout uses the rows from the latest
 * measure pass. setItems builds styled TextView labels from a list and hands each one to an
 * ItemBinder before adding it. The spacing and alignment setters post a relayout to the main
 * thread.
 */
package com.elnenor.beautymusiclibs.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnenor.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签流式布局
 */
public class FlowLayout extends ViewGroup {
    public static final int DEFAULT_HORIZONTAL_SPACING = DimenUtils.dp(26);
    public static final int DEFAULT_VERTICAL_SPACING = DimenUtils.dp(32);
    /**
     * Rows from the last onMeasure, rebuilt from scratch on each measure by resetLines.
     */
    private final List<FlowLine> lines = new ArrayList<>();
    private SparseArray<View> recycledViews;
    boolean isLayoutEnabled = true;
    private FlowLine currentLine = null;
    private int horizontalSpacing = DEFAULT_HORIZONTAL_SPACING;
    private int verticalSpacing = DEFAULT_VERTICAL_SPACING;
    private int currentLineWidth = 0;
    // 0 靠右，2 居中，其他靠左
    private int alignment = 1;
    /**
     * Row cap checked in wrapToNewLine. Once lines reaches this size, no more children are placed.
     */
    private int maxLines = Integer.MAX_VALUE;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Commits currentLine to lines and starts a new row. When maxLines is reached it returns false
     * instead, leaving currentLine pointing at the row just committed, so onMeasure stops.
     */
    private boolean wrapToNewLine() {
        lines.add(currentLine);
        if (lines.size() >= maxLines) {
            return false;
        }
        currentLine = new FlowLine();
        currentLineWidth = 0;
        return true;
    }

    /**
     * The Handler is bound to the main looper, so requestLayout runs on the UI thread after the
     * current message.
     */
    private void requestLayoutLater() {
        Handler delayHandler = new Handler(Looper.getMainLooper());
        delayHandler.post(this::requestLayout);
    }

    private void resetLines() {
        lines.clear();
        currentLine = new FlowLine();
        currentLineWidth = 0;
    }

    /**
     * Replaces all current children with one label per item. A null list returns early and keeps
     * the old children. itemBinder must be non-null whenever items is non-empty.
     */
    public void setItems(List<?> items, View newView, ItemBinder itemBinder) {
        if (items == null) {
            return;
        }
        // The outline shape is built once and set as the background of every label, so all labels
        // share this one drawable.
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setShape(GradientDrawable.RECTANGLE);
        bgShape.setStroke(DimenUtils.dp(2), 0xB3FFFFFF);
        bgShape.setCornerRadius(DimenUtils.dp(12));
        removeAllViews();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            Object object = items.get(i);
            TextView labelView = new TextView(getContext());
            labelView.setGravity(Gravity.CENTER);
            int horizontalValue = DimenUtils.dp(28);
            int verticalValue = DimenUtils.dp(13);
            labelView.setPadding(horizontalValue, verticalValue, horizontalValue, verticalValue);
            labelView.setBackground(bgShape);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            labelView.setTextColor(Color.WHITE);
            // The binder runs before addView, so whatever it sets on the label is in place before
            // the label is attached.
            itemBinder.bind(object, new ItemViewHolder(labelView), labelView, i);
            addView(labelView);
        }
    }

    /**
     * Walks the rows top to bottom. Each row is laid out at the current top, then top grows by the
     * row's tallest child plus verticalSpacing. The left padding is passed in, but each row
     * applies its own alignment.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int top = getPaddingTop();
        int count = lines.size();
        for (int i = 0; i < count; i++) {
            FlowLine flowLine = lines.get(i);
            flowLine.layoutViews(paddingLeft, top);
            top += flowLine.maxHeight + verticalSpacing;
        }
    }

    /**
     * Example with a 600 px inner width, 26 px spacing and three 200 px children: the first makes
     * the running width 200 and then 226, the second 426 then 452, and the third pushes it to 652.
     * The row then wraps, and the third child starts the next row with the running width reset to
     * 226.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthUsed = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int maxHeightUsed = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        resetLines();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidthMode = widthMode;
            // An exact parent size becomes AT_MOST for children, so each child wraps its content
            // but never exceeds the inner width or height.
            if (childWidthMode == MeasureSpec.EXACTLY) {
                childWidthMode = MeasureSpec.AT_MOST;
            }
            int childHeightMode = heightMode;
            if (childHeightMode == MeasureSpec.EXACTLY) {
                childHeightMode = MeasureSpec.AT_MOST;
            }
            child.measure(MeasureSpec.makeMeasureSpec(widthUsed, childWidthMode),
                    MeasureSpec.makeMeasureSpec(maxHeightUsed, childHeightMode));
            if (currentLine == null) {
                currentLine = new FlowLine();
            }
            int childWidth = child.getMeasuredWidth();
            currentLineWidth += childWidth;
            // The child fits, so it is added and one gap is reserved after it. If that gap alone
            // reaches the edge, the row is closed at once.
            if (currentLineWidth <= widthUsed) {
                currentLine.addView2(child);
                currentLineWidth += horizontalSpacing;
                if (currentLineWidth >= widthUsed && !wrapToNewLine()) {
                    break;
                }
                continue;
            }
            // A child wider than the whole row still goes onto an empty row by itself, and that
            // row is closed immediately.
            if (currentLine.getViewCount() == 0) {
                currentLine.addView2(child);
                if (!wrapToNewLine()) {
                    break;
                }
                continue;
            }
            // Otherwise the current row is closed and the child opens the next one, with the
            // running width restarted at its width plus one gap.
            if (!wrapToNewLine()) {
                break;
            }
            currentLine.addView2(child);
            currentLineWidth += childWidth + horizontalSpacing;
        }
        // Adds the last open row only if it has children and was not already committed. It is
        // already committed when a maxLines stop left currentLine inside lines.
        if (currentLine != null && currentLine.getViewCount() > 0 && !lines.contains(currentLine)) {
            lines.add(currentLine);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;

        int countLine = lines.size();
        for (int i = 0; i < countLine; i++) {
            FlowLine linex = lines.get(i);
            height += linex.maxHeight;
        }
        // Height is the sum of the row heights, plus one verticalSpacing between each pair of
        // rows, plus the vertical padding. Two 40 px rows with 32 px spacing give 112 px before
        // padding, and resolveSize then fits this to the parent's spec. Width always takes the
        // spec's size.
        height += verticalSpacing * Math.max(countLine - 1, 0) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /**
     * Stores the alignment code (0, 2 or any other value, as described on the field) and relayouts
     * later.
     */
    public void setAlignByCenter(int gravity) {
        this.alignment = gravity;
        requestLayoutLater();
    }

    /**
     * Equal values return early, so no relayout is posted.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        if (this.horizontalSpacing == horizontalSpacing) {
            return;
        }
        this.horizontalSpacing = horizontalSpacing;
        requestLayoutLater();
    }

    public void setVerticalSpacing(int verticalSpacing) {
        if (this.verticalSpacing == verticalSpacing) {
            return;
        }
        this.verticalSpacing = verticalSpacing;
        requestLayoutLater();
    }

    /**
     * One row. usedWidth adds up the children's measured widths without the gaps, and maxHeight is
     * the tallest child; addView2 updates both.
     */
    class FlowLine {
        int usedWidth = 0;
        int maxHeight = 0;
        List<View> views = new ArrayList<>();

        public void layoutViews(int left, int top) {
            int viewCount = getViewCount();
            // needSpace is the width left after the children and the gaps between them. With a 700
            // px inner width, 400 px of children and two children at 26 px spacing, 274 px are
            // left, so centring shifts the row by 137 px. When the value is negative, this row's
            // views are not laid out.
            int needSpace = FlowLayout.this.getMeasuredWidth() - FlowLayout.this.getPaddingLeft() - FlowLayout.this.getPaddingRight() - usedWidth - horizontalSpacing * (viewCount - 1);
            if (needSpace < 0) {
                return;
            }
            for (int i = 0; i < viewCount; i++) {
                View view = views.get(i);
                int width = view.getMeasuredWidth();
                int height = view.getMeasuredHeight();
                // Shorter children are centred vertically in the row, rounded to the nearest
                // pixel: a 31 px child in a 40 px row gets 4.5 + 0.5, that is 5 px of offset.
                int viewTop = (int) ((maxHeight - height) / 2.0 + 0.5);
                if (viewTop < 0) viewTop = 0;
                // Alignment is applied only before the first child; each later child follows at
                // the previous width plus horizontalSpacing.
                if (i == 0) {
                    switch (alignment) {
                        case 0:
                            left += needSpace;
                            break;
                        case 2:
                            left += needSpace / 2;
                            break;
                        default:
                            left = FlowLayout.this.getPaddingLeft();
                            break;
                    }
                }
                view.layout(left, viewTop + top, left + width, viewTop + top + height);
                left += width + horizontalSpacing;
            }
        }

        public void addView2(View view) {
            views.add(view);
            usedWidth += view.getMeasuredWidth();
            int viewHeight = view.getMeasuredHeight();
            maxHeight = (maxHeight < viewHeight) ? viewHeight : maxHeight;
        }

        public int getViewCount() {
            return views.size();
        }
    }

    /**
     * Wraps the label that is passed to the binder; getView returns it.
     */
    class ItemViewHolder {
        View view;

        public ItemViewHolder(View newViewItem) {
            view = newViewItem;
            recycledViews = new SparseArray<>();
        }

        public View getView() {
            return this.view;
        }
    }

    /**
     * bind is abstract and package-private, so binders must be declared in this package.
     */
    public static abstract class ItemBinder<T> {
        abstract void bind(T item, ItemViewHolder viewHolder, View view, int position);
    }
}
