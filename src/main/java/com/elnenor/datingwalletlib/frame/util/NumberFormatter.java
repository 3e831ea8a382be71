package com.elnenor.datingwalletlib.frame.util;

import java.text.DecimalFormat;

public class NumberFormatter {

    public static String formatInt(int number) {
        return new DecimalFormat("#,###").format(number);
    }

    public static String formatMoney(double amount) {
        if (amount > 0) {
            if (amount < 1) {
                // Keeps the leading zero: 0.5 gives "0.50", where "#,###.00" would give ".50".
                return new DecimalFormat("0.00").format(amount);
            }
            // For example, 1234.5 gives "1,234.50".
            return new DecimalFormat("#,###.00").format(amount);
        } else {
            // Zero, negatives and NaN all give "0.00".
            return "0.00";
        }
    }

    public static String formatDecimal(double decimal) {
        if (decimal > 0) {
            return new DecimalFormat("0.00").format(decimal);
        } else {
            return "0.00";
        }
    }

}
