/*
 * A special face parameter. When the native range has a middle value and the UI range's middle
 * lies strictly inside the UI range, conversion runs in two segments joined at the two middles.
 * Otherwise it falls back to the single-range conversion in ShapeArgs.
 */
package com.elnenor.beauty.data.base;

import com.elnenor.beauty.data.ValueConverter;

/**
 * 异型脸参数：强度范围带中间值时按两段换算(UI 中间档 ↔ 强度中间值)
 */
public class ShapeArgs2 extends ShapeArgs<ShapeArea, UIArea> {
    private static final long serialVersionUID = 1L;

    public ShapeArgs2(int shapeType) {
        super(shapeType);
    }

    public ShapeArgs2(int shapeType, float strength, float radius) {
        super(shapeType, strength, radius);
    }

    private boolean twoSegments(ShapeArea area, UIArea uiArea) {
        // UI mid must lie strictly between UI min and max; a mid at either end, or a UI range
        // whose max is below its min, gives one segment.
        return area.getMid() >= 0 && uiArea.getMid() > uiArea.getMin() && uiArea.getMid() < uiArea.getMax();
    }

    @Override
    public float getValue4UI(float value) {
        ShapeArea area = getArea();
        UIArea uiArea = getUIArea();
        if (checkAreaValid(area) && checkAreaValid(uiArea) && twoSegments(area, uiArea)) {
            // A UI value at the mid falls in the lower segment: with UI mid 50, a value of 50 maps
            // through min..mid and 60 through mid..max.
            float v = value <= uiArea.getMid()
                    ? ui2NativeValue(area.getMin(), area.getMid(), uiArea.getMin(), uiArea.getMid(), value)
                    : ui2NativeValue(area.getMid(), area.getMax(), uiArea.getMid(), uiArea.getMax(), value);
            return ValueConverter.round(v, 1);
        }
        return super.getValue4UI(value);
    }

    @Override
    public float getUI4Value(float value) {
        ShapeArea area = getArea();
        UIArea uiArea = getUIArea();
        if (checkAreaValid(area) && checkAreaValid(uiArea) && twoSegments(area, uiArea)) {
            // Puts values on min's side of mid in the low segment, whichever direction the range
            // runs. With min 0, max 1 and mid 0.3, a value of 0.2 is low. With min 1, max 0 and
            // mid 0.3, a value of 0.2 lies past mid toward max, so it is high.
            boolean low = area.getMax() >= area.getMin() ? value <= area.getMid() : value >= area.getMid();
            float v = low
                    ? native2UIValue(uiArea.getMin(), uiArea.getMid(), area.getMin(), area.getMid(), value)
                    : native2UIValue(uiArea.getMid(), uiArea.getMax(), area.getMid(), area.getMax(), value);
            return ValueConverter.round(v, 1);
        }
        return super.getUI4Value(value);
    }

    @Override
    public ShapeArgs2 Clone() {
        return (ShapeArgs2) super.Clone();
    }
}
