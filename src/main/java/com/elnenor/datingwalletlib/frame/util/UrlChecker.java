package com.elnenor.datingwalletlib.frame.util;

import android.text.TextUtils;

public class UrlChecker {

    public static boolean isUrl(String link) {
        return !TextUtils.isEmpty(link) && (link.startsWith("http://") || link.startsWith("https://"));
    }
}
