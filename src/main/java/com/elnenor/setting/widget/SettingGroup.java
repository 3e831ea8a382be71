package com.elnenor.setting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.theme.ThemeColors;

import java.util.ArrayList;

/**
 * Vertical list of SettingItem rows. The items list keeps them in the order they were added.
 */
public class SettingGroup extends LinearLayout {
    protected ArrayList<SettingItem> items = new ArrayList<>();

    public SettingGroup(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        init(context);
    }

    public SettingGroup(Context paramContext) {
        super(paramContext);
        init(paramContext);
    }

    protected void init(Context paramContext) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ThemeColors.getBackgroundColor());
    }

    public SettingItem addItem(String paramString, View paramView) {
        // Every row gets the same fixed height: 190 px at xxhdpi, scaled by ShareData to the
        // device.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(190));
        SettingItem localSettingItem = new SettingItem(getContext(), paramString, paramView);
        addView(localSettingItem, localLayoutParams);
        this.items.add(localSettingItem);
        return localSettingItem;
    }

    public SettingItem addItemWithPress(String paramString, View paramView) {
        SettingItem localSettingItem = new SettingItem(getContext(), paramString, paramView);
        // Set before the view is attached, so the first drawable-state change already uses the
        // pressed colors.
        localSettingItem.setIsNeedPress(true);
        addView(localSettingItem, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xxhdpi(190)));
        this.items.add(localSettingItem);
        return localSettingItem;
    }

    @Override
    protected void onSizeChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onSizeChanged(paramInt1, paramInt2, paramInt3, paramInt4);
    }
}
