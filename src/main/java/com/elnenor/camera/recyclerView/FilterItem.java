/*
 * Container tile for an expandable filter group. It creates a FilterGroup as its group view and
 * FilterSubItem views as its children, and can add a thin vertical divider after the expanded
 * children. bind reads isDrawLine from a FilterAdapter.ItemInfo. When that is set, bind widens
 * expandedWidth by the divider and its margins, expandChildItems adds the divider, and
 * removeChildItems removes it.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.garmevio.recycleview.AdapterLayoutConfig;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.BaseGroup;
import cn.garmevio.recycleview.BaseItem;
import cn.garmevio.recycleview.BaseItemContainer;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;

public class FilterItem extends BaseItemContainer {

    private View lineView;
    private int leftSpace;
    private int rightSpace;
    private boolean drawLine = false;

    public FilterItem(Context context, AdapterLayoutConfig config) {
        super(context, config);
    }

    @Override
    public BaseGroup createGroup() {
        return new FilterGroup(getContext(), layoutConfig);
    }

    @Override
    public BaseItem createItem() {
        // The cast requires this container's layoutConfig to be a FilterLayoutConfig.
        return new FilterSubItem(getContext(), (FilterLayoutConfig) layoutConfig);
    }

    @Override
    public void removeChildItems() {
        super.removeChildItems();
        if (drawLine) {
            removeView(lineView);
        }
    }

    @Override
    public void expandChildItems() {
        super.expandChildItems();
        if (drawLine) {
            // A new 3dp by 136dp divider is made on each expansion and appended after the children
            // that super added.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(3),
                    DisplayUtils.dpToPx(136));
            params.leftMargin = leftSpace;
            params.rightMargin = rightSpace;
            params.gravity = Gravity.CENTER;
            lineView = new View(getContext());
            lineView.setBackgroundColor(getResources().getColor(R.color.white_20));
            addView(lineView, params);
        }
    }

    @Override
    public void bind(BaseExAdapter.ItemInfo itemInfo, int position) {
        super.bind(itemInfo, position);
        // Children are removed here, after super.bind but before drawLine is updated, so the
        // previous item's divider is taken out under its own drawLine value.
        removeChildItems();
        if (itemInfo instanceof FilterAdapter.ItemInfo) {
            FilterAdapter.ItemInfo info = (FilterAdapter.ItemInfo) itemInfo;
            // An info of any other type keeps the previous drawLine value.
            drawLine = info.isDrawLine;
        }
        if (drawLine) {
            // Example: with leftOffset 0 and itemSpacing 0, both margins are dpToPx(46), so
            // expandedWidth grows by 46 + 46 + 3 dp.
            leftSpace = DisplayUtils.dpToPx(46) - layoutConfig.leftOffset;
            rightSpace = DisplayUtils.dpToPx(46) - layoutConfig.itemSpacing;
            expandedWidth = expandedWidth + leftSpace + rightSpace + DisplayUtils.dpToPx(3);
        }
    }
}
