/*
 * Adds two optional slider points to a min/max range. Both start at -1; only the five-argument
 * constructor sets them, and only mid can be changed afterwards.
 */
package com.elnenor.beauty.data.base;

/**
 * UI(滑杆)数值范围。mid 是与强度中间值对应的档位，uiDefMid 是默认档位；小于 0 表示没有
 */
public class UIArea extends Area {
    private static final long serialVersionUID = 1L;

    private float mid = -1f;
    private float uiDefMid = -1f;

    public UIArea(int shapeType, float min, float max) {
        super(shapeType, min, max);
    }

    public UIArea(int shapeType, float min, float max, float mid, float uiDefMid) {
        super(shapeType, min, max);
        this.mid = mid;
        this.uiDefMid = uiDefMid;
    }

    public float getMid() {
        return mid;
    }

    public void setMid(float mid) {
        this.mid = mid;
    }

    public float getUiDefMid() {
        return uiDefMid;
    }

    @Override
    public UIArea clone() {
        // Returns Area's clone narrowed to UIArea; ShapeItem narrows it once more in the same way.
        return (UIArea) super.clone();
    }
}
