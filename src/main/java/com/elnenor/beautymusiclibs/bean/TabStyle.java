/*
 * Mutable holder of tab bar appearance. It has drawable resource ids for the tab icon in normal,
 * selected and disabled states plus arrow and divider images, and ARGB colour ints for text,
 * background, indicator, separator, divider, bar, selected text and shadow. It also has a text
 * ColorStateList and flags for indicator visibility, scrolling, capitals and bold text.
 * TabStyleFactory.createDefault builds an instance by resolving resource ids through a Context and
 * setting all 20 fields.
 */
package com.elnenor.beautymusiclibs.bean;

import android.content.Context;
import android.content.res.ColorStateList;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.elnenor.beautymusiclibs.ColorIds;
import com.elnenor.beautymusiclibs.DrawableIds;

public class TabStyle {

    // 自定义图标
    @DrawableRes
    private int tabIconRes;                    // TAB图标（无选中状态）
    @DrawableRes
    private int tabIconSelectedRes;            // TAB图标（选中状态）
    @DrawableRes
    private int tabIconDisabledRes;            // TAB图标（禁用状态）

    @DrawableRes
    private int tabArrowRes;                // 箭头图标
    @DrawableRes
    private int tabDividerRes;              // 分割线图片

    // 文本颜色
    @ColorInt
    private int tabTextColor;                   // TAB文字颜色 (默认，无选中状态)
    @ColorInt
    private int tabTextSelectedColor;           // TAB文字颜色 (选中状态)
    @ColorInt
    private int tabBackgroundColor;             // TAB背景颜色

    // 分割线
    @ColorInt
    private int indicatorColor;                 // 底部指示器颜色 (指示器：在选中的TAB下滑动的线条）
    @ColorInt
    private int separatorColor;                 // TAB之间的分隔线颜色
    @ColorInt
    private int dividerColor;


    // 底部导航栏相关配置
    @ColorInt
    private int tabTextDisabledColor;           // 底部导航文字颜色 (禁用状态)
    @ColorInt
    private int tabBarColor;                    // 底部导航栏颜色
    /**
     * A ColorStateList maps view states such as selected or disabled to colours, so this one
     * object can carry the text colours that tabTextColor, tabTextSelectedColor and
     * tabTextDisabledColor hold one by one.
     */
    private ColorStateList tabTextColorStateList;
    private boolean indicatorVisible;               // 是否可见底部指示器

    private boolean scrollable;             // 是否可左右滑动

    private boolean textAllCaps;                    // TAB文字是否大写
    private boolean textBold;

    @ColorInt
    private int selectedTextColor;
    @ColorInt
    private int shadowColor;

    public void setTabIconRes(int tabIconRes) {
        this.tabIconRes = tabIconRes;
    }

    public void setTabTextColor(int tabTextColor) {
        this.tabTextColor = tabTextColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setTabIconSelectedRes(int tabIconSelectedRes) {
        this.tabIconSelectedRes = tabIconSelectedRes;
    }

    public void setTabBackgroundColor(int tabBackgroundColor) {
        this.tabBackgroundColor = tabBackgroundColor;
    }

    public void setTabTextSelectedColor(int tabTextSelectedColor) {
        this.tabTextSelectedColor = tabTextSelectedColor;
    }

    public void setTabTextDisabledColor(int tabTextDisabledColor) {
        this.tabTextDisabledColor = tabTextDisabledColor;
    }

    public void setTabIconDisabledRes(int tabIconDisabledRes) {
        this.tabIconDisabledRes = tabIconDisabledRes;
    }

    public void setSeparatorColor(int separatorColor) {
        this.separatorColor = separatorColor;
    }

    public void setTabDividerRes(int tabDividerRes) {
        this.tabDividerRes = tabDividerRes;
    }

    public void setTabArrowRes(int tabArrowRes) {
        this.tabArrowRes = tabArrowRes;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    public void setTextAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
    }

    public void setIndicatorVisible(boolean indicatorVisible) {
        this.indicatorVisible = indicatorVisible;
    }

    public void setTabTextColorStateList(ColorStateList tabTextColorStateList) {
        this.tabTextColorStateList = tabTextColorStateList;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setTabBarColor(int tabBarColor) {
        this.tabBarColor = tabBarColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    /**
     * Groups the code that builds a ready-to-use TabStyle from application resources.
     */
    public static class TabStyleFactory {
        /**
         * Returns a new TabStyle on each call, so a caller can adjust its copy without touching
         * other defaults. Colours are looked up through the given Context's Resources at call
         * time, which turns the ColorIds resource ids into packed ARGB ints. The drawable fields
         * keep the DrawableIds resource ids themselves, to be loaded later by whoever draws the
         * tabs.
         */
        public static TabStyle createDefault(Context context) {
            TabStyle defaultConfig = new TabStyle();

            defaultConfig.setTabTextColor(context.getResources().getColor(ColorIds.tabText));
            defaultConfig.setTabTextSelectedColor(context.getResources().getColor(ColorIds.tabSelected));
            defaultConfig.setTabBackgroundColor(context.getResources().getColor(ColorIds.tabSelected));
            defaultConfig.setIndicatorColor(context.getResources().getColor(ColorIds.indicator));
            defaultConfig.setSeparatorColor(context.getResources().getColor(ColorIds.separator));
            defaultConfig.setTabTextDisabledColor(context.getResources().getColor(ColorIds.tabTextDisabled));

            defaultConfig.setTabBarColor(context.getResources().getColor(ColorIds.indicator));
            // The one colour given as a literal rather than a resource: an ARGB value with alpha
            // byte 0x66 (102 of 255, about 40% opacity) over RGB 0x333333.
            defaultConfig.setShadowColor(0x66333333);
            defaultConfig.setSelectedTextColor(context.getResources().getColor(ColorIds.divider));
            defaultConfig.setDividerColor(context.getResources().getColor(ColorIds.divider));

            // Loads the state-dependent text colours from the same tabTextSelector resource that
            // PageTypeTabConfig.DEFAULT uses, so both defaults give tab text the same colours.
            defaultConfig.setTabTextColorStateList(context.getResources().getColorStateList(ColorIds.tabTextSelector));

            defaultConfig.setTabIconRes(DrawableIds.tabIcon);
            defaultConfig.setTabIconSelectedRes(DrawableIds.tabIconSelected);
            defaultConfig.setTabIconDisabledRes(DrawableIds.tabIconDisabled);
            defaultConfig.setTabArrowRes(DrawableIds.tabArrow);
            defaultConfig.setTabDividerRes(DrawableIds.tabDivider);

            defaultConfig.setTextBold(false);
            defaultConfig.setIndicatorVisible(true);

            defaultConfig.setTextAllCaps(false);
            defaultConfig.setScrollable(false);

            return defaultConfig;
        }
    }
}
