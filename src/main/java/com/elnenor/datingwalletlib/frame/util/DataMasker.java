/*
 * Masks account strings for display. E-mail addresses keep a few characters of the part before "@"
 * plus the whole domain. Other accounts keep their first three characters and the characters from
 * index 7 on.
 */
package com.elnenor.datingwalletlib.frame.util;

public class DataMasker {

    private static String buildMasked(int placeholderLength, String value, String guyMote) {
        String result = "";
        // 如果小于或等于4位，只保留第一个字符
        if (placeholderLength <= 4) {
            // 如果是0或者负数，直接返回空位
            if (placeholderLength < 1) {
                result = "";
            } else {
                // 返回第一个字符并包含 4 个*
                result = value.substring(0, 1) + "****";
            }
        } else {
            String prefix = value.substring(0, 3) + "****";
            String suffix = value.substring(placeholderLength - 1, placeholderLength);
            result = prefix + suffix;
        }
        return result + guyMote;
    }


    public static String maskAccount(String fullAccount) {
        String result = null;
        if (fullAccount == null) {
            result = "";
        } else if (fullAccount.contains("@")) {
            // Splits at the first "@". An address starting with "@" gives an empty local part and
            // is returned unchanged.
            int endPoint = fullAccount.indexOf("@");
            String guyMote = fullAccount.substring(0, endPoint);
            String prefix = fullAccount.substring(endPoint, fullAccount.length());
            result = buildMasked(guyMote.length(), guyMote, prefix);
        }
        else {
            int accountLength = fullAccount.length();
            // Example: "13812345678" has 11 characters, so 4 stars replace indexes 3 to 6, giving
            // "138****5678". Accounts of seven or fewer characters are returned as they are.
            if (accountLength > 7) {
                String prefix = fullAccount.substring(0, 3);
                // 保留前3位，追加 accountLength - 7 个*，再接上第7位之后的内容
                int maskedIndex = 0;
                while (maskedIndex < accountLength - 7) {
                    prefix = prefix + "*";
                    maskedIndex = maskedIndex + 1;
                }
                String suffix = fullAccount.substring(7, accountLength);

                result = prefix + suffix;
            } else {
                result = fullAccount;
            }
        }
        return result;
    }
}
