/*
 * A shape parameter that converts between its native strength range and its UI range. Each result
 * is rounded half-up to one decimal place. When either range fails checkAreaValid, the value
 * passes through unchanged. offset is stored alongside but plays no part in the conversion.
 */
package com.elnenor.beauty.data.base;

import com.elnenor.beauty.data.ValueConverter;

/**
 * 美型参数：按强度范围与 UI 范围线性换算
 */
public class ShapeArgs<A extends Area, U extends UIArea> extends ShapeArgsBase<A, U> {
    private static final long serialVersionUID = 1L;

    public ShapeArgs(int shapeType) {
        super(shapeType);
    }

    public ShapeArgs(int shapeType, float strength, float radius) {
        super(shapeType, strength, radius);
    }

    /** Extra offset the shape filter adds for this item (the forehead uses it). */
    private float offset;

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    public float getValue4UI(float value) {
        A area = getArea();
        U uiArea = getUIArea();
        if (checkAreaValid(area) && checkAreaValid(uiArea)) {
            // ValueConverter.round rounds halves away from zero, so -0.25 becomes -0.3 here,
            // whereas formatFloat gives -0.2.
            return ValueConverter.round(ui2NativeValue(area.getMin(), area.getMax(), uiArea.getMin(), uiArea.getMax(), value), 1);
        }
        return value;
    }

    @Override
    public float getUI4Value(float value) {
        A area = getArea();
        U uiArea = getUIArea();
        if (checkAreaValid(area) && checkAreaValid(uiArea)) {
            return ValueConverter.round(native2UIValue(uiArea.getMin(), uiArea.getMax(), area.getMin(), area.getMax(), value), 1);
        }
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ShapeArgs<A, U> Clone() {
        try {
            // clone() copies the fields, offset included; cloneArea and cloneUIArea then act on
            // the copy's two ranges.
            ShapeArgs<A, U> args = (ShapeArgs<A, U>) clone();
            cloneArea(args);
            cloneUIArea(args);
            return args;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
