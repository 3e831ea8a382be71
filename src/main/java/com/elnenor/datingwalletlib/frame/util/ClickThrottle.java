/*
 * Lets a click through only when 1000 ms have passed since the last allowed one, timed by one
 * static value shared by every caller.
 */
package com.elnenor.datingwalletlib.frame.util;

public class ClickThrottle {

    private static long lastClickTime;

    public static boolean allowClick() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime >= 1000) {
            lastClickTime = curTime;
            return true;
        }
        return false;
    }
}
