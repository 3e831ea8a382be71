/*
 * Holds shared, writable static values: three strings, a user id and a flag that starts false.
 */
package com.elnenor.datingwalletlib.wallet.constant;

/**
 * Description:
 * 开关
 */

public class SwitchConfig {

    public static String firstValue;

    public static String secondValue;

    public static String appName;

    public static String userId;

    //开关，默认 false
    public static boolean enabled = false;
}
