/*
 * Divides a value by 1000 into a whole part and one truncated tenths digit, carrying remainders
 * over 990 up, so 2995 gives "3.0".
 */
package com.elnenor.vlog.previewedit.utils;

public class TimeFormatUtils {

    public static String formatSeconds(float value) {
        float i = (long) (value / 1000f);
        float remainder = value % 1000;
        if (remainder > 990) {
            remainder = 0;
            i++;
        } else {
            remainder = remainder / 100;
        }
        return ((int) i) + "." + ((int)remainder);
    }

}
