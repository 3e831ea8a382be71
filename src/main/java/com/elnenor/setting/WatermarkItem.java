/*
 * Holds one watermark choice: its type, icon and preview resources, the numeric id the lists
 * search by, and display flags for visibility, selectability, locking, a new badge and text
 * category. Most setters return this so the list builders can chain them; setNewBadge does not.
 */
package com.elnenor.setting;

public class WatermarkItem {
    /**
     * Typed Object because the lists store either a drawable resource id or the user token string
     * here.
     */
    public Object iconRes;
    public Object showRes;
    @Deprecated
    public int legacyValue;
    public int id;
    public WatermarkType type;

    private boolean visible = true;
    private boolean selectable = true;
    private boolean locked = false;
    private boolean newBadge = false;
    private int category = 0;

    /**
     * The value argument only fills legacyValue; every list lookup uses id.
     */
    public WatermarkItem(WatermarkType type, Object iconRes, Object showRes, int value, int id) {
        this.type = type;
        this.iconRes = iconRes;
        this.showRes = showRes;
        this.legacyValue = value;
        this.id = id;
    }

    public int getCategory() {
        return category;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isNewBadge() {
        return newBadge;
    }

    public boolean isVisible() {
        return visible;
    }

    public WatermarkItem setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public WatermarkItem setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public void setNewBadge(boolean newBadge) {
        this.newBadge = newBadge;
    }

    public WatermarkItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    //文字格式类别：1 加©前缀，2 两侧加-，3 头像
    public WatermarkItem setCategory(int category) {
        this.category = category;
        return this;
    }
}
