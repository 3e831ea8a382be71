/*
 * Pairs one ShapeGroup header with ShapeSubItemView children inside an expandable list cell,
 * creating both through the factory methods. bind reads isDrawLine and, when it is set, works out
 * margins so that expandChildItems appends a 4dp divider after the children. expand,
 * setState(true) and collapse change the group's layout weight and expandedWidth by the same
 * amount, so each expand must be matched by one collapse to keep the width balanced.
 */
package com.elnenor.camera.beautyShape.recycler.shapeframe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

import cn.garmevio.recycleview.AdapterLayoutConfig;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.BaseGroup;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.BaseItemContainer;
import cn.garmevio.tianutils.ScreenUtils;

import com.elnenor.utils.ScaleUtils;

public class ShapeItem extends BaseItemContainer {
    private View lineView;
    /**
     * Refreshed from each bound ShapeAdapter.ItemInfo. Any other info type keeps the previous
     * value.
     */
    private boolean drawLine = false;
    private int lineLeftMargin;
    private int lineRightMargin;

    public ShapeItem(Context context, AdapterLayoutConfig config) {
        super(context, config);
    }

    @Override
    public BaseGroup createGroup() {
        return new ShapeGroup(getContext(), layoutConfig);
    }

    @Override
    public BaseItem createItem() {
        // The cast requires layoutConfig to be a ShapeConfig.
        return new ShapeSubItemView(getContext(), (ShapeConfig) layoutConfig);
    }

    /**
     * The line is added after the children that super adds, so it sits at the end of the row. A
     * new line view is made on each call, coloured white on a selected config or black at alpha 51
     * otherwise.
     */
    @Override
    public void expandChildItems() {
        super.expandChildItems();
        if(drawLine) {
            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ScreenUtils.dp(4), ScreenUtils.dp(50));
            lineLayoutParams.leftMargin = lineLeftMargin;
            lineLayoutParams.rightMargin = lineRightMargin;
            lineLayoutParams.topMargin = ScaleUtils.scaleWidth(49);
            lineView = new View(getContext());
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(((ShapeConfig)layoutConfig).isSelected() ? Color.WHITE : ColorUtils.setAlphaComponent(Color.BLACK, 51));
            bg.setCornerRadius(ScreenUtils.dp(2));
            lineView.setBackground(bg);

            addView(lineView, lineLayoutParams);
        }
    }

    /**
     * Removes the line only when drawLine is set, using the view made by the last
     * expandChildItems.
     */
    @Override
    public void removeChildItems() {
        super.removeChildItems();
        if (drawLine) {
            removeView(lineView);
        }
    }

    /**
     * removeChildItems runs before drawLine is refreshed, so a line added under the previous
     * binding's flag is removed under that same flag. When the new item draws a line,
     * expandedWidth grows by both margins plus the 4dp line width.
     */
    @Override
    public void bind(BaseExAdapter.ItemInfo info, int position) {
        super.bind(info, position);
        removeChildItems();
        if (info instanceof ShapeAdapter.ItemInfo) {
            drawLine = ((ShapeAdapter.ItemInfo) info).isDrawLine;
        }
        if(drawLine){
            lineLeftMargin = ScreenUtils.dp(136) - layoutConfig.lineLeftInset;
            lineRightMargin = ScreenUtils.dp(136) - layoutConfig.itemOffset;
            expandedWidth += lineLeftMargin + lineRightMargin + ScreenUtils.dp(4);
        }
    }

    @Override
    public void collapse() {
        // Resets the weight to baseWeight and takes back the extra width that expand added: scaled
        // 131 + 4 + 131 - 100, about 166 units.
        LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) group.getLayoutParams();
        itemLayoutParams.weight = layoutConfig.baseWeight;
        group.setLayoutParams(itemLayoutParams);
        expandedWidth -= ScaleUtils.scaleWidth(131) + ScaleUtils.scaleWidth(4) + ScaleUtils.scaleWidth(131) - layoutConfig.itemOffset;
        super.collapse();
    }

    @Override
    public void setState(boolean b) {
        if(b){
            LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) group.getLayoutParams();
            itemLayoutParams.weight = layoutConfig.baseWeight + ScaleUtils.scaleWidth(131) + ScaleUtils.scaleWidth(4) + ScaleUtils.scaleWidth(131) - layoutConfig.itemOffset;
            group.setLayoutParams(itemLayoutParams);
            expandedWidth += ScaleUtils.scaleWidth(131) + ScaleUtils.scaleWidth(4) + ScaleUtils.scaleWidth(131) - layoutConfig.itemOffset;
        }
        super.setState(b);
    }

    @Override
    public void expand(){
        LinearLayout.LayoutParams itemLayoutParams = (LinearLayout.LayoutParams) group.getLayoutParams();
        itemLayoutParams.weight = layoutConfig.baseWeight + ScaleUtils.scaleWidth(131) + ScaleUtils.scaleWidth(4) + ScaleUtils.scaleWidth(131) - layoutConfig.itemOffset;
        group.setLayoutParams(itemLayoutParams);
        expandedWidth += ScaleUtils.scaleWidth(131) + ScaleUtils.scaleWidth(4) + ScaleUtils.scaleWidth(131) - layoutConfig.itemOffset;
        super.expand();
    }
}
