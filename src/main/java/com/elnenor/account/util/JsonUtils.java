/*
 * Static account-page helpers: both parse methods give the same result from ValidationUtils, and
 * the phone check goes there too; only serialization calls fastjson directly.
 */
package com.elnenor.account.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON and phone-number helpers of the account pages (same rules as ValidationUtils).
 */
public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> type) {
        return ValidationUtils.parseJson(json, type);
    }

    public static <T> T parseObject(String json, Class<T> type) {
        return ValidationUtils.parseJson(json, type);
    }

    /**
     * Serializes with fastjson's default settings.
     */
    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static boolean isPhoneValid(String zoneNum, String number) {
        return ValidationUtils.isValidPhone(zoneNum, number);
    }
}
