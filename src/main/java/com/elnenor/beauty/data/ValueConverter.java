package com.elnenor.beauty.data;

import java.math.BigDecimal;

/**
 * 数值换算工具
 */
public final class ValueConverter {
    private ValueConverter() {
    }

    /** Rounds half-up to the given number of decimal places. */
    public static float round(float value, int scale) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return value;
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
