/*
 * Carries a beauty pager's settings: a tab number set later through setTab, the user mode, and a
 * PagerBuilder whose fields the getters read. Instances come only from PagerBuilder.build, because
 * the constructor and setConfig are private. The builder is kept by reference, so setSelection or
 * setValues called on it after build still show through getSelection and getValues. With no
 * config, the getters return -1, or null for lists and arrays.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.elnenor.camera21.R;
import com.elnenor.setting.AppUserMode;

import java.util.ArrayList;

public class StylePagerInfo {
    public PagerBuilder config;
    /**
     * Set only through setTab; it is separate from the builder's tabFlags.
     */
    private int tab;
    private AppUserMode userMode;

    public int getTab() {
        return tab;
    }

    public int getSelection() {
        if (this.config != null) {
            return this.config.selection;
        } else {
            return -1;
        }
    }

    public int getFrameId() {
        if (this.config != null) {
            return this.config.frameId;
        } else {
            return -1;
        }
    }

    public int getStyleId() {
        if (this.config != null) {
            return this.config.styleId;
        } else {
            return -1;
        }
    }

    public int getCount() {
        return this.config != null ? this.config.getCount() : -1;
    }

    public int getIndex() {
        if (this.config != null) {
            return this.config.index;
        } else {
            return -1;
        }
    }

    public float[] getValues() {
        return this.config != null ? this.config.getValues() : null;
    }

    /**
     * Returns null when there are no tabs or the index is past the end.
     */
    public TabItem getTabItem(int index) {
        ArrayList<TabItem> tabs = getTabItems();
        if (tabs != null && tabs.size() > index) {
            return tabs.get(index);
        }
        return null;
    }

    /**
     * Scans for the first tab whose type equals tab: with flags 1 and 2 the list is [1, 2], so
     * indexOfTab(2) gives 1. Returns -1 for tab -1, for no tabs, or for no match.
     */
    public int indexOfTab(int tab) {
        ArrayList<TabItem> tabs = getTabItems();
        if (tab != -1 && tabs != null && tabs.size() > 0) {
            for (int i = 0, len = tabs.size(); i < len; i++) {
                if (tabs.get(i).type == tab) {
                    return i;
                }
            }
        }
        return -1;
    }

    public ArrayList<TabItem> getTabItems() {
        return this.config != null ? this.config.tabItems : null;
    }

    public AppUserMode getUserMode() {
        return userMode;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    private StylePagerInfo setConfig(PagerBuilder pagerConfig) {
        this.config = pagerConfig;
        return this;
    }

    private StylePagerInfo(@NonNull AppUserMode appUserMode) {
        this.userMode = appUserMode;
    }

    /**
     * 描述入口内部的Tab信息。
     */
    public static class TabItem {
        public int type = -1;
        public String title = "";
        @DrawableRes
        public int iconRes;
    }

    /**
     * 构造入口的配置信息类。
     */
    public static class PagerBuilder
    {
        public ArrayList<TabItem> tabItems = new ArrayList<>();
        /** 拥有的Tab选项，不区分顺序，默认按照（美型/妆容/风格）的位置构造。 */
        int tabFlags = 0;
        /**
         * These -1 defaults match what StylePagerInfo's getters return with no config, so an unset
         * field looks the same as a missing config.
         */
        int selection = -1;
        float[] values;
        int index = -1;
        int styleId = -1;
        int frameId = -1;
        int count = -1;

        /**
         * Flags are bits ORed together: addTabFlag(1).addTabFlag(2) gives 3, and hasTab(4) is then
         * false.
         */
        public PagerBuilder addTabFlag(int tab) {
            this.tabFlags |= tab;
            return this;
        }

        /**
         * Appends a TabItem for each set flag in the fixed order 1, 4, 2, whatever order the flags
         * were added in; calling build again on the same builder appends them again.
         */
        public StylePagerInfo build(@NonNull Context context, @NonNull AppUserMode appUserMode) {
            if (hasTab(1)) {
                TabItem item = new TabItem();
                item.type = 1;
                item.title = context.getString(R.string.beauty_selector_view_tab_beauty);
                item.iconRes = R.drawable.ic_camera_shape;
                this.tabItems.add(item);
            }

            if (hasTab(4)) {
                TabItem item = new TabItem();
                item.type = 4;
                item.title = context.getString(R.string.beauty_selector_view_tab_makeups);
                item.iconRes = R.drawable.ic_camera_makeup;
                this.tabItems.add(item);
            }

            if (hasTab(2)) {
                TabItem item = new TabItem();
                item.type = 2;
                item.title = context.getString(R.string.beauty_selector_view_tab_style);
                item.iconRes = R.drawable.ic_camera_style;
                this.tabItems.add(item);
            }

            return new StylePagerInfo(appUserMode).setConfig(this);
        }

        public int getCount() {
            return count;
        }

        public float[] getValues() {
            return values;
        }

        public boolean hasTab(int tab) {
            return (this.tabFlags & tab) != 0;
        }

        public void setSelection(int selection) {
            this.selection = selection;
        }

        public PagerBuilder setFrameId(int frameId) {
            this.frameId = frameId;
            return this;
        }

        public PagerBuilder setStyleId(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public PagerBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public PagerBuilder setIndex(int index) {
            this.index = index;
            return this;
        }

        public void setValues(float[] values) {
            this.values = values;
        }
    }
}
