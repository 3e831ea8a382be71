/*
 * Replaces each backslash-u escape with four hex digits by the one char it codes. Other text is
 * left unchanged, and null passes through.
 */
package com.elnenor.beautyaccount;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns \\uXXXX escapes back into characters before a parameter string is signed.
 */
public class CharSetUtil {

    /**
     * Needs exactly four hex digits, in either letter case.
     */
    public static final Pattern p = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    public static String decodeUnicode(String s) {
        if (s == null) {
            return null;
        }
        Matcher m = p.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // quoteReplacement keeps a decoded backslash or dollar from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
