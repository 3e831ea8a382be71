/*
 * Converts dp to pixels by screen density, rounding half up: 10dp at density 2.75 gives 27.5 +
 * 0.5, truncated to 28.
 */
package com.elnenor.datingwalletlib.frame.util.display;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp, Context context) {
        return dip2px(dp, context);
    }
}
