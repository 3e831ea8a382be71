/*
 * Input checks and JSON parsing. A phone number is checked only for zone 86, where it must be 11
 * digits beginning with 1 followed by 3 to 9. Any other zone, including an empty one, passes
 * without a check. parseJson maps a JSON string onto the given class.
 */
package com.elnenor.account.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {
    public static boolean isValidPhone(String zoneNum, String number) {
        if (!TextUtils.isEmpty(zoneNum) && zoneNum.equals("86")) {
            return !TextUtils.isEmpty(number) && matchesRegex("^1[3456789]\\d{9}$", number);
        }
        return true;
    }

    public static <T> T  parseJson(String string, Class<T> type) {
        return JSON.parseObject(string, type);
    }

    public static boolean matchesRegex(String regex, String rightStr) {
        Pattern pt = Pattern.compile(regex);
        Matcher mcRlt = pt.matcher(rightStr);
        return mcRlt.matches();
    }
}
