/*
 * Static checks for the withdraw account and real-name forms. Every method returns false for null
 * instead of throwing, and only isValidName trims, so leading or trailing spaces fail the pattern
 * checks.
 */
package com.elnenor.datingwalletlib.frame.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of the withdraw account and real-name forms.
 */
public class InputValidator {

    /**
     * Exactly eleven digits with a leading 1; a plus sign or country prefix fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");
    /**
     * Latin letters with a single space, dot, apostrophe or hyphen only between them, so
     * "Mary-Ann" passes and "Ann " fails.
     */
    private static final Pattern LETTER_NAME = Pattern.compile("^[A-Za-z]+([ .'-][A-Za-z]+)*$");
    private static final Pattern ID_NUMBER = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isChineseName(String s) {
        return s != null && CHINESE_NAME.matcher(s).matches();
    }

    public static boolean isLetterName(String s) {
        return s != null && LETTER_NAME.matcher(s).matches();
    }

    /** A name that is not empty and at most 30 characters. */
    public static boolean isValidName(String s) {
        // The trim test rejects whitespace-only names, but the 30 limit counts the untrimmed
        // length.
        return !TextUtils.isEmpty(s) && s.trim().length() > 0 && s.length() <= 30;
    }

    public static boolean isValidNameFormat(String s) {
        return isChineseName(s) || isLetterName(s);
    }

    /** An 18-digit resident id number with a valid check character. */
    public static boolean isValidIdNumber(String s) {
        if (s == null || !ID_NUMBER.matcher(s).matches()) return false;
        int sum = 0;
        // Weights the first 17 digits and sums them; sum % 11 picks the required last character,
        // e.g. remainder 2 requires X, and toUpperCase lets x match too.
        for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
        return Character.toUpperCase(s.charAt(17)) == ID_CHECK[sum % 11];
    }
}
