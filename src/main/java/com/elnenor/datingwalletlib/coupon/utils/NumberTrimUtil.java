/*
 * Drops a fractional part that is all zeros from a number string, so "12.00" becomes "12" and
 * "12.50" stays as it is.
 */
package com.elnenor.datingwalletlib.coupon.utils;

import android.text.TextUtils;

/**
 * 优惠券中金额处理方法
 */
public class NumberTrimUtil {
    /**
     * A null or empty input gives "". "12" has no dot and comes back unchanged, and so does "12."
     * because split drops the trailing empty piece. A fraction that is not an int, such as "1.5a"
     * or one with more than ten digits, makes parseInt throw NumberFormatException.
     */
    public static String trimZeroDecimal(String numberStr){
        String result = "";
        if(!TextUtils.isEmpty(numberStr)){
            // The dot is inside a character class because a bare "." in a regex matches any
            // character.
            String[] items = numberStr.split("[.]");
            if(items.length>1){
                int temp = Integer.parseInt(items[1]);
                if(temp<=0){
                    result = items[0];
                }else {
                    result = numberStr;
                }
            }else {
                result = numberStr;
            }
        }else {
            result = "";
        }
        return result;
    }
}
