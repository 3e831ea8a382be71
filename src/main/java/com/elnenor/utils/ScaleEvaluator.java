/*
 * Interpolates x and y separately and linearly between two Points for an animator, truncating each
 * toward zero and returning a new Point; fraction 0.5 from (0,0) to (3,5) gives (1,2).
 */
package com.elnenor.utils;

import android.animation.TypeEvaluator;
import android.graphics.Point;

public class ScaleEvaluator implements TypeEvaluator<Point> {

    @Override
    public Point evaluate(float fraction, Point startValue, Point endValue) {
        int x = startValue.x + (int) ((endValue.x - startValue.x) * fraction);
        int y = startValue.y + (int) ((endValue.y - startValue.y) * fraction);
        return new Point(x, y);
    }
}
