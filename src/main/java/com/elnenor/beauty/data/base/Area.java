/*
 * A native value range, min and max, for one shape type.
 */
package com.elnenor.beauty.data.base;

/**
 * 底层(native)数值范围
 */
public class Area extends AbstractShapeItem {
    private static final long serialVersionUID = 1L;

    private float min;
    private float max;

    /**
     * min is not checked against max; ShapeArgs2.getUI4Value accepts a range where max is below
     * min.
     */
    public Area(int shapeType, float min, float max) {
        super(shapeType);
        this.min = min;
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setMax(float max) {
        this.max = max;
    }

    @Override
    public Area clone() {
        return (Area) super.clone();
    }
}
