/*
 * Stacks settings rows vertically on the theme background colour. Each row is full width and 190
 * xxhdpi-based px tall. addItem and addItemWithPress both build a SettingItem from a title and an
 * optional right-side view, add it as a child, record it in items and return it. Only
 * addItemWithPress turns on the row's press tint.
 */
package com.elnenor.setting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.theme.ThemeColors;

import java.util.ArrayList;

public class SettingGroup extends LinearLayout {
    /**
     * Holds rows in the order they were added through the two add methods. Children added directly
     * with addView are not recorded here.
     */
    protected ArrayList<SettingItem> items = new ArrayList<>();

    public SettingGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingGroup(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ThemeColors.getBackgroundColor());
    }

    public SettingItem addItem(String title, View button) {
        // The row height is fixed, so tall content inside a row is clipped rather than growing the
        // row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(190));
        SettingItem item = new SettingItem(getContext(), title, button);
        addView(item, params);
        this.items.add(item);
        return item;
    }

    public SettingItem addItemWithPress(String title, View button) {
        SettingItem item = new SettingItem(getContext(), title, button);
        // The flag is set before the row is attached, so its first drawable-state change already
        // uses the press colours.
        item.setIsNeedPress(true);
        addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(190)));
        this.items.add(item);
        return item;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
