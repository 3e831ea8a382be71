/*
 * A native strength range that may carry a middle value, which ShapeArgs2 uses to split the range
 * into two segments.
 */
package com.elnenor.beauty.data.base;

/**
 * 美型强度(native)范围，可带一个中间值；mid 小于 0 表示没有中间值
 */
public class ShapeArea extends Area {
    private static final long serialVersionUID = 1L;

    /**
     * -1 means no middle value; any mid of 0 or more counts as one, 0 included.
     */
    private float mid = -1f;

    public ShapeArea(int shapeType, float min, float max) {
        super(shapeType, min, max);
    }

    public ShapeArea(int shapeType, float min, float max, float mid) {
        super(shapeType, min, max);
        this.mid = mid;
    }

    public float getMid() {
        return mid;
    }

    public void setMid(float mid) {
        this.mid = mid;
    }

    @Override
    public ShapeArea clone() {
        return (ShapeArea) super.clone();
    }
}
