/*
 * Lays out a grid of square media thumbnails: two per row for 1, 2 or 4 cells, and three per row
 * for 3 and 5 to 9 cells. setData builds one MomentItemView per media entry, adds an empty padding
 * cell for some counts, and binds clicks that report the cell index, or -1 for the last cell. In
 * onMeasure, layoutChildren first writes a square size and equal margins into each child's
 * MarginLayoutParams, and only then does measureChildren run, so each child is measured at that
 * size. onLayout then places each cell by its index alone, using the measured sizes and the
 * margins set during measure.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;

import java.util.ArrayList;

public class MomentDynamicLayout extends ViewGroup {
    /**
     * Margin on all four sides of every cell, so neighbouring cells are separated by twice this
     * value. It is set once, in the three-argument constructor.
     */
    private int itemSpacing;
    /**
     * Scratch reference used by addItems and layoutChildren; each use assigns it before reading
     * it, so it only ever holds the params of the child just handled.
     */
    private MarginLayoutParams childLayoutParams;
    private ArrayList<MatchOppSexInfo.DynamicMedia> mediaList;
    /**
     * May stay null, in which case clicks are ignored.
     */
    ItemClickListener itemClickListener;
    /**
     * Wires only the children present at call time, so it must run after addItems. Example: one
     * media item gives two cells, so cell 0 reports 0 and the padding cell reports -1.
     */
    private void bindItemClicks() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View childAt =  this.getChildAt(i);
            // the last item is the "more" entry and reports -1
            int index = i == this.getChildCount() - 1 ? -1 : i;
            childAt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read at click time, so setOnItemClickListener may be
                    // called before or after setData.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index);
                    }
                }
            });
        }
    }

    public MomentDynamicLayout(Context context) {
        this(context,null);
    }

    /**
     * Counts 1, 5, 7 and 8 get one extra empty cell (1→2, 5→6, 7→8, 8→9). The last cell always
     * carries the "more" overlay, whether it is empty padding or holds the last media item.
     * Children from an earlier call are removed first.
     */
    private void addItems(ArrayList<MatchOppSexInfo.DynamicMedia> mediaList) {
        this.mediaList = mediaList;
        // Clears the previous grid so that repeated setData calls do not append cells.
        removeAllViews();
        // mediaList must not be null. An empty list adds no children.
        int childCount = mediaList.size();
        if (childCount == 1 || childCount == 5 || childCount == 7 || childCount == 8) {
            childCount++;
        }
        for (int i = 0; i < childCount; i++) {
            MomentItemView momentItemView = new MomentItemView(getContext());
            // Indexes past the end of the list are the padding cells and get no image.
            if (i < mediaList.size()) {
                momentItemView.setData(mediaList.get(i));
            } else {
                momentItemView.setData(null);
            }
            // showMoreOverlay runs after setData, so it also hides the video badge of a last cell
            // that holds a video.
            if (i == childCount - 1) {
                momentItemView.showMoreOverlay();
            }
            // These are placeholder wrap_content params; layoutChildren sets square sizes on them
            // during measure, before the children are measured.
            this.addView(momentItemView,childLayoutParams = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Sizes the cells but does not position them. Example, three per row with size 1080 and
     * spacing 10: (1080 - 60) / 3 = 340, and each cell then takes 340 + 20 = 360, so three fill
     * 1080. Two per row gives (1080 - 40) / 2 = 520, so a cell takes 540. Integer division can
     * leave up to 2 px unused at the row end. Counts of 0 or above 9 fall to default, so those
     * children keep wrap_content params.
     */
    private void layoutChildren(int size) {
        int childCount = getChildCount();
        int itemWidth;
        MomentItemView childAt;
        int i;
        switch (childCount) {
            case 1:
            case 2:
            case 4:
                for (i = 0; i < childCount; i++) {
                    childAt = (MomentItemView) getChildAt(i);
                    itemWidth = (size - (this.itemSpacing * 2 * 2)) / 2;
                    childLayoutParams = (MarginLayoutParams) childAt.getLayoutParams();
                    childLayoutParams.width = childLayoutParams.height = itemWidth;
                    childLayoutParams.leftMargin = this.itemSpacing;
                    childLayoutParams.topMargin = this.itemSpacing;
                    childLayoutParams.rightMargin = this.itemSpacing;
                    childLayoutParams.bottomMargin = this.itemSpacing;
                }
                return;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                for (i = 0; i < childCount; i++) {
                    childAt = (MomentItemView) getChildAt(i);
                    itemWidth = (size - (this.itemSpacing * 3 * 2)) / 3;
                    childLayoutParams = (MarginLayoutParams) childAt.getLayoutParams();
                    childLayoutParams.width = childLayoutParams.height = itemWidth;
                    childLayoutParams.leftMargin = this.itemSpacing;
                    childLayoutParams.topMargin = this.itemSpacing;
                    childLayoutParams.rightMargin = this.itemSpacing;
                    childLayoutParams.bottomMargin = this.itemSpacing;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Each child's offset is its column and row times the child's own size plus margins, plus its
     * own left and top margin. The code assumes every cell has the size of the one being placed.
     * Example, three-column grid: index 5 is column 2, row 1, so left = margin + 2 × (size + 2 ×
     * margin). Index 9 and above land at the top-left corner with no margin.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // True selects the two-column grid, which puts indexes 2 and 3 on the second row.
        boolean isRowItemFour = count == 1 || count == 2||count==4;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredHeight();
            int height = child.getMeasuredHeight();
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int imgWithMargin = width + layoutParams.leftMargin + layoutParams.rightMargin;
            int imgHeightMargin = height + layoutParams.topMargin + layoutParams.bottomMargin;
            int left = layoutParams.leftMargin;
            int top = layoutParams.topMargin;
            switch (i) {
                case 0:
                    break;
                case 1:
                    left += (1 * imgWithMargin);
                    break;
                case 2:
                    if (isRowItemFour) {
                        top += (1 * imgHeightMargin);
                    } else {
                        left += (2 * imgHeightMargin);
                    }
                    break;
                case 3:
                    if (isRowItemFour) {
                        left += (1 * imgWithMargin);
                        top += (1 * imgHeightMargin);
                    } else {
                        top += (1 * imgHeightMargin);
                    }
                    break;
                case 4:
                    left += (1 * imgWithMargin);
                    top += (1 * imgHeightMargin);
                    break;
                case 5:
                    left += (2 * imgWithMargin);
                    top += (1 * imgHeightMargin);
                    break;
                case 6:
                    top += (2 * imgHeightMargin);
                    break;
                case 7:
                    left += (1 * imgWithMargin);
                    top += (2 * imgHeightMargin);
                    break;
                case 8:
                    left += (2 * imgWithMargin);
                    top += (2 * imgHeightMargin);
                    break;
                default:
                    left = 0;
                    top = 0;
                    break;
            }
            child.layout(left, top, left + width, top + height);
        }
    }

    /**
     * An EXACTLY spec is used as given. Otherwise the width is one row of cells, and the height is
     * one cell's height with margins times the number of rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int i = 0;
        int j = 0;
        // The grid side is the smaller size when both are positive, otherwise whichever size is
        // positive. Example: width 1080 with height 0 gives 1080.
        layoutChildren((widthSize > heightSize) ? heightSize > 0 ? heightSize : widthSize : widthSize > 0 ? widthSize : heightSize);
        // Must follow layoutChildren. Run earlier, it would measure the children with the
        // wrap_content params from addItems.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        boolean isRowItemFour = true;
        if (count != 1 && count != 2 && count != 4) {
            isRowItemFour = false;
        }
        int perRowHeight = 0;
        // j sums the width with margins of the first two or three cells, which is one row.
        // perRowHeight ends as the last child's height plus margins.
        while (i < count) {
            View child = getChildAt(i);
            int width = child.getMeasuredHeight();
            int height = child.getMeasuredHeight();
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int imgWithMargin = width + layoutParams.leftMargin + layoutParams.rightMargin;
            if (isRowItemFour) {
                if (i < 2) {
                    j += imgWithMargin;
                }
            } else if (i < 3) {
                j += imgWithMargin;
            }
            perRowHeight = height + layoutParams.topMargin + layoutParams.bottomMargin;
            i++;
        }
        // Rows: 1, 2 or 3 cells give one row; 4, 5 or 6 give two; 7 to 9 give three. Any other
        // count keeps a single cell height, and 0 cells give 0.
        if (isRowItemFour) {
            if (count == 4) {
                perRowHeight *= 2;
            }
        } else if (count == 5 || count == 6) {
            perRowHeight *= 2;
        } else if (count == 7 || count == 8 || count == 9) {
            perRowHeight *= 3;
        }
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : j, heightMode == MeasureSpec.EXACTLY ? heightSize : perRowHeight);
    }
    /**
     * Each call rebuilds every cell, so each cell's image load starts again.
     */
    public void setData(ArrayList<MatchOppSexInfo.DynamicMedia> mediaList){
        addItems(mediaList);
        bindItemClicks();
        invalidate();
    }
    public void setOnItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
    public MomentDynamicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MomentDynamicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.itemSpacing = ViewUtils.scaleToScreenWidth(5);
    }
    public interface ItemClickListener{
        void onItemClick(int position);
    }
}
