/*
 * Lays out one entry of the makeup list as a group cell followed by its sub items, building both
 * from the shared config: createGroup makes a MakeupGroup and createItem makes a
 * MakeupSubItemView. expand, collapse and setState(true) change the group's layout weight and the
 * running expandedWidth by the same amount. bind also reserves room for an optional divider, which
 * expandChildItems draws after the children.
 */
package com.elnenor.camera.beautyShape.recycler.makeup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;

import cn.garmevio.recycleview.AdapterLayoutConfig;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.BaseGroup;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.BaseItemContainer;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.utils.DimensionScaler;

public class MakeupItem extends BaseItemContainer {
    private View divider;
    private boolean drawLine = false;
    private int leftMargin, rightMargin;

    public MakeupItem(Context context, AdapterLayoutConfig config) {
        super(context, config);
    }

    @Override
    public void expandChildItems() {
        super.expandChildItems();
        if (drawLine) {
            // draw a divider line
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.toPixels(3),
                    DisplayUtils.toPixels(136));
            params.leftMargin = leftMargin;
            params.rightMargin = rightMargin;
            params.gravity = Gravity.CENTER;
            divider = new View(getContext());
            boolean selected = ((MakeupParams) layoutConfig).getSelected();
            divider.setBackgroundColor(selected ? 0xFFFFFFFF : ColorUtils.setAlphaComponent(0xFF000000, 51));
            addView(divider, params);
        }
    }

    @Override
    public BaseGroup createGroup() {
        return new MakeupGroup(getContext(), layoutConfig);
    }

    @Override
    public BaseItem createItem() {
        return new MakeupSubItemView(getContext(), (MakeupParams) layoutConfig);
    }

    @Override
    public void collapse() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) group.getLayoutParams();
        params.weight = layoutConfig.groupWidth;
        group.setLayoutParams(params);
        expandedWidth -= (DimensionScaler.fitHeight1080(160) + DimensionScaler.fitHeight1080(4) + DimensionScaler.fitHeight1080
                (160) - layoutConfig.rightSpacing);
        super.collapse();
    }

    @Override
    public void expand() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) group.getLayoutParams();
        params.weight = layoutConfig.groupWidth + DimensionScaler.fitHeight1080(160) + DimensionScaler
                .fitHeight1080
                (4) + DimensionScaler.fitHeight1080(160) - layoutConfig.rightSpacing;
        group.setLayoutParams(params);
        expandedWidth += (DimensionScaler.fitHeight1080(160) + DimensionScaler.fitHeight1080(4) + DimensionScaler.fitHeight1080
                (160) - layoutConfig.rightSpacing);
        super.expand();
    }

    @Override
    public void removeChildItems() {
        super.removeChildItems();
        if (drawLine) {
            removeView(divider);
        }
    }

    @Override
    public void bind(BaseExAdapter.ItemInfo info, int position) {
        super.bind(info, position);
        removeChildItems();
        if (info instanceof MakeupAdapter.ItemInfo) {
            drawLine = ((MakeupAdapter.ItemInfo) info).isDrawLine;
        }

        if (drawLine) {
            leftMargin = DisplayUtils.toPixels(97) - layoutConfig.leftSpacing;
            rightMargin = DisplayUtils.toPixels(97) - layoutConfig.rightSpacing;
            expandedWidth += (leftMargin + rightMargin + DisplayUtils.toPixels(3));
        }
    }

    /**
     * 选中时先增加 MakeupItem 的宽度，再更新状态
     */
    @Override
    public void setState(boolean selected) {
        // Unselecting only delegates to super; the weight and width are left unchanged here.
        if (selected) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) group.getLayoutParams();
            params.weight = layoutConfig.groupWidth + DimensionScaler.fitHeight1080(160) + DimensionScaler
                    .fitHeight1080(4) + DimensionScaler.fitHeight1080(160) - layoutConfig.rightSpacing;
            group.setLayoutParams(params);
            expandedWidth += (DimensionScaler.fitHeight1080(160) + DimensionScaler
                    .fitHeight1080(4) + DimensionScaler.fitHeight1080(160) - layoutConfig.rightSpacing);
        }
        super.setState(selected);
    }
}
