/*
 * Interpolates a Point linearly for property animations, truncating each coordinate toward zero:
 * from (0,0) to (10,5) at 0.5 gives (5,2).
 */
package com.elnenor.utils;

import android.animation.TypeEvaluator;
import android.graphics.Point;

// Point 估值器
public class PointEvaluator implements TypeEvaluator<Point> {
    @Override
    public Point evaluate(float fraction, Point startValue, Point endValue) {
        return new Point(startValue.x + (int) ((endValue.x - startValue.x) * fraction), startValue.y + (int) ((endValue.y - startValue.y) * fraction));
    }
}
