/*
 * Piles every child at the group's top-left corner in a fixed box 112 × 150 scaled units in size.
 * Later children are drawn over earlier ones. The group sizes itself from the parent's measure
 * spec. Item creation and click wiring match AvatarDynamicLayout, and its ItemClickListener type
 * is reused.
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

/**
 * 动态图封面
 */

public class AvatarDynamicLayoutV2 extends ViewGroup {
    private int childViewGaps = ViewUtils.scaleToScreenWidth(5);
    private int childViewCorner = ViewUtils.scaleToScreenWidth(6);
    private MarginLayoutParams layoutParams;
    private MarginLayoutParams childParams;
    AvatarDynamicLayout.ItemClickListener itemClickListener;

    public AvatarDynamicLayoutV2(Context context) {
        this(context, null);
    }

    public AvatarDynamicLayoutV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarDynamicLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = ViewUtils.scaleToScreenWidth(112);
        int height = ViewUtils.scaleToScreenWidth(150);
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // Each layout pass replaces the child's params with the fixed box. Children are
            // measured before this with their earlier params, so the size placed here comes from
            // the constants, not from measurement.
            childParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            childParams.width = width;
            childParams.height = height;
            childView.setLayoutParams(childParams);
            int left = 0;
            int top = 0;
            childView.layout(left, top, left + width, top + height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize takes the spec's size for AT_MOST and EXACTLY, and the suggested minimum
        // for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }


    /**
     * The corner radius is read at creation, so setChildViewCorner must come before setData to
     * affect these views.
     */
    private void addItemViews(ArrayList<MediaData> data) {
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

    public void setOnItemClickListener(AvatarDynamicLayout.ItemClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Each listener reports the child's index at bind time to the listener set when the click
     * happens.
     */
    private void bindClickListeners() {
        for (int i = 0; i < getChildCount(); i++) {
            final int index = i;
            View childView = getChildAt(i);
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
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
