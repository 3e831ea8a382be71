/*
 * Holds one face-shape config item as a UI range: its start, end and step values are kept in the
 * inherited min, max and mid, so ShapeConfig.computeValue can read the range under config names.
 */
package com.elnenor.beauty.data.base;

/**
 * 美型配置项 / UI 范围：类型、起始值、结束值与档位值
 * (起始值、结束值即 UI 范围的 min、max，档位值即 mid)
 */
public class ShapeItem extends UIArea {
    private static final long serialVersionUID = 1L;

    /**
     * Leaves the step (mid) at UIArea's -1, so getStepValue and getStrengthValue return -1 for an
     * item built this way.
     */
    public ShapeItem(int shapeType, float startValue, float endValue) {
        super(shapeType, startValue, endValue);
    }

    /**
     * Passes -1 as the default step, so getUiDefMid reports none.
     */
    public ShapeItem(int shapeType, float startValue, float endValue, float stepValue) {
        super(shapeType, startValue, endValue, stepValue, -1f);
    }

    public float getStartValue() {
        return getMin();
    }

    public void setStartValue(float startValue) {
        setMin(startValue);
    }

    public float getEndValue() {
        return getMax();
    }

    public void setEndValue(float endValue) {
        setMax(endValue);
    }

    public float getStepValue() {
        return getMid();
    }

    public void setStepValue(float stepValue) {
        setMid(stepValue);
    }

    /** The UI strength this item applies: its step value. */
    public float getStrengthValue() {
        return getMid();
    }

    @Override
    public ShapeItem clone() {
        // Narrows UIArea's clone result so callers get a ShapeItem without a cast.
        return (ShapeItem) super.clone();
    }
}
