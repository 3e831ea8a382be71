package com.elnenor.beauty.data.base;

import android.util.SparseArray;

/**
 * 一套美型配置：类型、各项配置与整体的起始值、结束值、档位值
 */
public class ShapeConfig {
    private final int shapeType;
    private final SparseArray<ShapeItem> items;
    private float startValue;
    private float endValue;
    private float stepValue;

    public ShapeConfig(int shapeType, SparseArray<ShapeItem> items, float startValue, float endValue, float stepValue) {
        this.shapeType = shapeType;
        this.items = items != null ? items : new SparseArray<ShapeItem>();
        this.startValue = startValue;
        this.endValue = endValue;
        this.stepValue = stepValue;
    }

    public int getShapeType() {
        return shapeType;
    }

    public SparseArray<ShapeItem> getItems() {
        return items;
    }

    public ShapeItem getItem(int shapeType) {
        return items.get(shapeType);
    }

    public float getStartValue() {
        return startValue;
    }

    public float getEndValue() {
        return endValue;
    }

    public float getStepValue() {
        return stepValue;
    }

    public SparseArray<ShapeItem> getShapeItems() {
        return items;
    }

    /** The style slider's default: the step value. */
    public float getDefaultValue() {
        return stepValue;
    }

    /**
     * Maps a style slider value (startValue..endValue, stepValue in between) onto the item's range:
     * start maps to the item's start, step to its step value and end to its end.
     */
    public float computeValue(float value, ShapeItem item) {
        if (value <= stepValue) {
            float span = stepValue - startValue;
            float t = span != 0 ? (value - startValue) / span : 1f;
            return item.getStartValue() + (item.getStepValue() - item.getStartValue()) * t;
        }
        float span = endValue - stepValue;
        float t = span != 0 ? (value - stepValue) / span : 1f;
        return item.getStepValue() + (item.getEndValue() - item.getStepValue()) * t;
    }
}
