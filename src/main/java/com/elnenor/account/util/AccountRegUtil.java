/*
 * Regex and JSON helpers for account input: phone numbers are checked against PHONE_FORMAT only
 * for area code "86", and getObject wraps fastjson's parseObject.
 */
package com.elnenor.account.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountRegUtil
{
    /**
     * Eleven digits, a 1 then one of 3,4,5,7,8,9: "13812345678" matches, "12812345678" does not.
     */
    public static final String PHONE_FORMAT = "^1[345789]\\d{9}$";
    //匹配单个汉字
    public static final String PASSWORD_FORMAT = "[\u4e00-\u9fa5]";
    public static final String NUMBER_FORMAT = "^[1-9]\\d*$";

    public static final String PROCTROL_NAME = "camera21";

    public static boolean isFormatRight(String regex,String phone){
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * Any other or empty area code returns true unchecked.
     */
    public static boolean checkForPhoneFormat(String areaStr, String phone){
        boolean result = true;

        if(!TextUtils.isEmpty(areaStr) && areaStr.equals("86")){
            result = isFormatRight(PHONE_FORMAT, phone);
        }
        return result;
    }

    public static <T> T getObject(String json, Class<T> clz){
        return JSON.parseObject(json, clz);
    }

}
