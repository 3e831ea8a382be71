/*
 * Arranges one to five square media thumbnails in a grid. One to three sit in a single row, four
 * form a 2×2 grid, and five sit as two large above three small. onMeasure takes the shorter side
 * as the square to fill and has layoutChildren give each child fixed square MarginLayoutParams
 * with equal gaps. It then measures the children and sizes the group. onLayout places each child
 * by its index. setData adds one AvatarItemView per MediaData and wires every child's click to the
 * listener with its position.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.mine.MediaData;

import java.util.ArrayList;

public class AvatarDynamicLayout extends ViewGroup {

    /**
     * Applied as a margin on every side of each child, so neighbouring children end up 2 × gap
     * apart. It is read at measure time.
     */
    private int childViewGaps = ViewUtils.scaleToScreenWidth(3);
    /**
     * Read only when item views are created, so setChildViewCorner must come before setData to
     * affect them.
     */
    private int childViewCorner = ViewUtils.scaleToScreenWidth(6);
    private MarginLayoutParams layoutParams;
    ItemClickListener itemClickListener;

    public AvatarDynamicLayout(Context context) {
        this(context, null);
    }

    public AvatarDynamicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarDynamicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child is laid out as a square of its measured height. childH keeps child 0's size,
        // so the second row starts below the first row's height even when the first row's children
        // are larger.
        int count = getChildCount();
        int childW = 0;
        int childH = 0;
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            childW = childView.getMeasuredHeight();
            if (i == 0) {
                childH = childW;
            }
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            //计算子View所占区域
            int widthSpec = childW + lp.leftMargin + lp.rightMargin;
            int heightSpec = childH + lp.topMargin + lp.bottomMargin;
            //子View的定位坐标
            int left = 0;
            int top = 0;
            // With four children, index 2 wraps to the second row (2×2); with three or fewer it
            // stays third in the first row. Indices 3 and 4 are always on the second row.
            // widthSpec uses the current child's own size, so in the five-child case the small
            // bottom squares step by their own width.
            switch(i) {
                case 0:
                    left = lp.leftMargin;
                    top = lp.topMargin;
                    break;
                case 1:
                    left = lp.leftMargin + widthSpec;
                    top = lp.topMargin;
                    break;
                case 2:
                    if (count <= 3) {
                        left = lp.leftMargin + widthSpec * 2;
                        top = lp.topMargin;
                    } else {
                        left = lp.leftMargin;
                        top = lp.topMargin + heightSpec;
                    }

                    break;
                case 3:
                    left = lp.leftMargin + widthSpec;
                    top = lp.topMargin + heightSpec;
                    break;
                case 4:
                    left = lp.leftMargin + widthSpec * 2;
                    top = lp.topMargin + heightSpec;
                    break;
                default:
                    break;
            }

            // Indices past 4 get no slot: they stay at (0, 0) without padding.
            if (i < 5) {
                left += getPaddingLeft();
                top += getPaddingTop();
            }
            childView.layout(left, top, left + childW, top + childW);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the shorter side when the height is known. For example, 600×400 gives 400, and 600
        // wide with height 0 gives 600. A width of 0 or less falls back to the height.
        int realSize = widthSize;
        if(widthSize > heightSize){
            if(heightSize > 0){
                realSize = heightSize;
            }
        }else if(widthSize <= 0){
            realSize = heightSize;
        }
        layoutChildren(realSize);
        // Children are measured after layoutChildren sets new params, so sizes read below come
        // from the square params on each child.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = 0;
        int height = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int childW = childView.getMeasuredHeight();
            int childH = childW;
            MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
            // When the mode is not EXACTLY, the measured size adds up one row and one column. With
            // more than three children, the width is children 0 and 1 and the height is the rows
            // of children 0 and 2. Otherwise the width is all children and the height is one row.
            if(childCount > 3){
                if(i < 2){
                    width += (childW + lp.leftMargin + lp.rightMargin);
                }
                if(i == 0 || i == 2){
                    height += (childH + lp.topMargin + lp.bottomMargin);
                }
            }else{
                width += (childW + lp.leftMargin + lp.rightMargin);
                if(i == 0){
                    height += (childH + lp.topMargin + lp.bottomMargin);
                }
            }
        }
        setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? widthSize : width,
                (heightMode == MeasureSpec.EXACTLY) ? heightSize : height);
    }

    /**
     * Counts of 0 or more than 5 leave the children's params untouched. For example, with 3
     * children, a width of 330, no padding and a gap of 3, the size is (330 − 18) / 3 = 104; each
     * child then takes 104 + 6 = 110, and the three fill 330.
     */
    private void layoutChildren(int containerWidth){
        int childCount = getChildCount();
        switch (childCount){
            case 1:
            case 2:
            case 3:
                for (int i = 0; i < childCount; i++) {
                    View childView = getChildAt(i);
                    int childSize = (containerWidth - getPaddingLeft() - getPaddingRight() - childCount * childViewGaps * 2) / childCount;
                    layoutParams = new MarginLayoutParams(childSize, childSize);
                    layoutParams.leftMargin = childViewGaps;
                    layoutParams.topMargin = childViewGaps;
                    layoutParams.rightMargin = childViewGaps;
                    layoutParams.bottomMargin = childViewGaps;
                    childView.setLayoutParams(layoutParams);
                }
                break;
            case 4:
                for (int i = 0; i < childCount; i++) {
                    View childView = getChildAt(i);
                    // Two per row; with the same 330 and gap 3, each child is (330 − 12) / 2 =
                    // 159.
                    int childSize = (containerWidth - getPaddingLeft() - getPaddingRight() - 2 * childViewGaps * 2) / 2;
                    layoutParams = new MarginLayoutParams(childSize, childSize);
                    layoutParams.leftMargin = childViewGaps;
                    layoutParams.topMargin = childViewGaps;
                    layoutParams.rightMargin = childViewGaps;
                    layoutParams.bottomMargin = childViewGaps;
                    childView.setLayoutParams(layoutParams);
                }
                break;
            case 5:
                for (int i = 0; i < childCount; i++) {
                    View childView = getChildAt(i);
                    // Children 0 and 1 are sized for two per row, and the rest for three per row,
                    // so the top pair is larger.
                    if(i < 2){
                        int childSize = (containerWidth - getPaddingLeft() - getPaddingRight() - 2 * childViewGaps * 2) / 2;
                        layoutParams = new MarginLayoutParams(childSize, childSize);
                    }else{
                        int childSize = (containerWidth - getPaddingLeft() - getPaddingRight() - 3 * childViewGaps * 2) / 3;
                        layoutParams = new MarginLayoutParams(childSize, childSize);
                    }

                    layoutParams.leftMargin = childViewGaps;
                    layoutParams.topMargin = childViewGaps;
                    layoutParams.rightMargin = childViewGaps;
                    layoutParams.bottomMargin = childViewGaps;
                    childView.setLayoutParams(layoutParams);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds to any children already present. The WRAP_CONTENT params are replaced by layoutChildren
     * at the next measure pass.
     */
    private void addItemViews(ArrayList<MediaData> data){
        int childCount = data.size();
        for (int i = 0; i < childCount; i++) {
            AvatarItemView itemView = new AvatarItemView(getContext());
            itemView.setBackgroundColor(Color.parseColor("#f0f0f0"));
            itemView.setViewCorner(childViewCorner);
            itemView.setData(data.get(i));
            layoutParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(itemView, layoutParams);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener{
        void onItemClick(int index);
    }

    /**
     * Each listener keeps the index the child had when it was bound, and reports that index to
     * whatever itemClickListener is set at click time.
     */
    private void bindClickListeners(){
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            View childView = getChildAt(i);
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(index);
                    }
                }
            });
        }
    }

    public void setData(ArrayList<MediaData> data) {
        addItemViews(data);
        bindClickListeners();
        invalidate();
    }

    public void setChildViewCorner(int corner) {
        this.childViewCorner = corner;
    }

    public void setChildViewGaps(int gap) {
        this.childViewGaps = gap;
    }
}
