/*
 * Holds a wallet earnings response: a numeric status code and one nested DataBean with three money
 * amounts as doubles. The public code field is read directly and by isSuccess. The data object is
 * reached only through its getter and setter, so callers must check it for null before reading the
 * amounts.
 */
package com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsEarningsHome {
    private BudsEarningsHome.DataBean data;
    public int code;

    public BudsEarningsHome.DataBean getData() {
        return data;
    }

    public void setData(BudsEarningsHome.DataBean data) {
        this.data = data;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }

    /**
     * A new DataBean has all three amounts at 0.0, and a double cannot tell an amount that was
     * never set from a real zero.
     */
    public static class DataBean {
        private double withrawAmount;
        private double totalIncome;
        private double unWithrawAmountAfterTax;

        public double getWithrawAmount() {
            return withrawAmount;
        }

        public void setWithrawAmount(double withrawAmount) {
            this.withrawAmount = withrawAmount;
        }

        public double getTotalIncome() {
            return totalIncome;
        }

        public void setTotalIncome(double totalIncome) {
            this.totalIncome = totalIncome;
        }

        public double getUnWithrawAmountAfterTax() {
            return unWithrawAmountAfterTax;
        }

        public void setUnWithrawAmountAfterTax(double unWithrawAmountAfterTax) {
            this.unWithrawAmountAfterTax = unWithrawAmountAfterTax;
        }
    }
}
