/*
 * Size helpers for video frames: rounding a dimension down to a multiple of 16 and scaling a size
 * to fit a bound without changing its aspect ratio.
 */
package com.elnenor.encode;

import android.annotation.TargetApi;

@TargetApi(18)
public class SizeUtils {

    public static int alignTo16(int x){
        // Integer division rounds toward zero, so 100 gives 96 and 15 gives 0.
        return (x/16)*16;
    }

    public static int[] fitSize(int width, int height, int availableWidth, int availableHeight) {
        int[] re = new int[2];

        if (width<=availableWidth&&height<=availableHeight){
            re[0] = width;
            re[1] = height;
        }else{
            float rateWidth = width * 1.0f / availableWidth;
            float rateHeight = height * 1.0f / availableHeight;
            // The side with the larger ratio is pinned to its bound; 2000x1000 into 1000x1000
            // gives ratios 2 and 1, so the result is 1000x500.
            if (rateWidth > rateHeight) {
                re[0] = availableWidth;
                re[1] = (int) (height / rateWidth);
            } else {
                re[0] = (int) (width / rateHeight);
                re[1] = availableHeight;
            }
        }


        return re;
    }
}
