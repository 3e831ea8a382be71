/*
 * Formats amounts as text with DecimalFormat or BigDecimal, and adds or subtracts doubles with
 * exact decimal arithmetic.
 */
package com.elnenor.datingwalletlib.frame.util;

import java.text.DecimalFormat;

public class NumberFormatter {

    public static String formatInt(int number) {
        // Groups thousands: 1234567 gives "1,234,567".
        return new DecimalFormat("#,###").format(number);
    }

    public static String formatMoney(double amount) {
        // Zero and negative amounts all show as "0.00". Below 1 the "0.00" pattern keeps the
        // leading zero, so 0.5 gives "0.50" where "#,###.00" would drop it. From 1 up, 1234.5
        // gives "1,234.50".
        if (amount > 0) {
            if (amount < 1) {
                return new DecimalFormat("0.00").format(amount);
            }
            return new DecimalFormat("#,###.00").format(amount);
        } else {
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


    /** Two decimals, no grouping: 12.5 gives "12.50". */
    public static String format(double amount) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 rounds half
        // up to "2.68" instead of following its binary value.
        return java.math.BigDecimal.valueOf(amount).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    /** A number text without trailing zeros: "8.50" gives "8.5". */
    public static String format(String number) {
        try {
            return new java.math.BigDecimal(number).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            // Text that is not a number comes back unchanged.
            return number;
        }
    }

    public static String formatAmount(double amount) {
        return formatMoney(amount);
    }

    public static String formatAmountAlt(double amount) {
        return formatDecimal(amount);
    }

    /** The whole yuan of an amount, as the exchange for buds takes it (限整数): 30.75 gives "30". */
    public static String formatExchange(double amount) {
        // The cast truncates toward zero, so -2.7 gives "-2".
        return String.valueOf((long) amount);
    }

    public static String formatVirtualMoney(double amount) {
        // Up to two decimals with trailing zeros dropped: 3.10 gives "3.1" and 3.0 gives "3".
        return new DecimalFormat("0.##").format(amount);
    }

    /** Exact decimal sum of two amounts. */
    public static double add(double a, double b) {
        // Building each BigDecimal from the double's text avoids binary error: 0.1 plus 0.2 gives
        // 0.3, not 0.30000000000000004.
        return new java.math.BigDecimal(Double.toString(a)).add(new java.math.BigDecimal(Double.toString(b))).doubleValue();
    }

    /** Exact decimal difference of two amounts. */
    public static double subtract(double a, double b) {
        return new java.math.BigDecimal(Double.toString(a)).subtract(new java.math.BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double calculateSaving(double originalPrice, double discountPrice) {
        // Original minus discount; for example, 99.9 and 79.9 give 20.0. A discount above the
        // original yields a negative saving.
        return subtract(originalPrice, discountPrice);
    }
}
