/*
 * Holds the coupon-list answer of the wallet: a status code and a data object that sorts the
 * user's coupons into used, available and invalid lists next to a separate available count.
 * isSuccess looks at code alone, so a successful answer can still carry null data or null lists,
 * and callers check each before use. The nested beans are plain holders with no validation or
 * derived state. Used and invalid entries share one field set, while available entries add canuse
 * and leftDay and keep amountLimit as a double.
 */
package com.elnenor.datingwalletlib.coupon.javabean.response;

/** Wallet JSON bean: the fields its callers read and write. */
public class JBCoupons {
    /**
     * Private, unlike code, so it is reached only through getData and setData; null until set.
     */
    private JBCoupons.DataBean data;
    /**
     * Public and read directly by isSuccess; 0 when never set, which counts as failure.
     */
    public int code;

    /**
     * Returns the stored object itself, so changes made to it show through in this bean.
     */
    public JBCoupons.DataBean getData() {
        return data;
    }

    public void setData(JBCoupons.DataBean data) {
        this.data = data;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }

    public static class DataBean {
        /**
         * Each of the three lists may be null when it was never set, so callers test for null
         * before iterating.
         */
        private java.util.List<JBCoupons.DataBean.UsedListBean> usedList;
        private java.util.List<JBCoupons.DataBean.AvailableListBean> availableList;
        private java.util.List<JBCoupons.DataBean.InvalidListBean> invalidList;
        /**
         * Kept apart from availableList; nothing here ties it to that list's size, so the two can
         * disagree.
         */
        private int availableNum;

        public java.util.List<JBCoupons.DataBean.UsedListBean> getUsedList() {
            return usedList;
        }

        public void setUsedList(java.util.List<JBCoupons.DataBean.UsedListBean> usedList) {
            this.usedList = usedList;
        }

        /**
         * Returns the list itself, not a copy; edits made by the caller change this bean.
         */
        public java.util.List<JBCoupons.DataBean.AvailableListBean> getAvailableList() {
            return availableList;
        }

        public void setAvailableList(java.util.List<JBCoupons.DataBean.AvailableListBean> availableList) {
            // Stores the caller's list by reference; later edits to that list show here.
            this.availableList = availableList;
        }

        public java.util.List<JBCoupons.DataBean.InvalidListBean> getInvalidList() {
            return invalidList;
        }

        public void setInvalidList(java.util.List<JBCoupons.DataBean.InvalidListBean> invalidList) {
            this.invalidList = invalidList;
        }

        public int getAvailableNum() {
            return availableNum;
        }

        public void setAvailableNum(int availableNum) {
            this.availableNum = availableNum;
        }

        /**
         * Entries of availableList; the only element type with canuse and leftDay and a numeric
         * amountLimit.
         */
        public static class AvailableListBean {
            /**
             * Integer rather than int, so an absent id stays null instead of 0; unboxing it into
             * an int then throws NullPointerException.
             */
            private Integer couponInstanceId;
            /**
             * A plain int whose values are not interpreted anywhere in this class.
             */
            private int canuse;
            private int couponType;
            private String couponName;
            /**
             * A double here but a String in the used and invalid entries, so code shared across
             * the three lists cannot read it the same way.
             */
            private double amountLimit;
            private String denomination;
            /**
             * Plain int with no range check; negative values pass through unchanged.
             */
            private int leftDay;
            /**
             * Kept as raw text; no date parsing happens in this bean.
             */
            private String datetime;
            private String summary;
            /**
             * Primitive, so a missing value reads as 0, unlike couponInstanceId.
             */
            private int couponDefineId;

            /**
             * Returns the boxed value as stored, which may be null.
             */
            public Integer getCouponInstanceId() {
                return couponInstanceId;
            }

            public void setCouponInstanceId(Integer couponInstanceId) {
                this.couponInstanceId = couponInstanceId;
            }

            public int getCanuse() {
                return canuse;
            }

            public void setCanuse(int canuse) {
                this.canuse = canuse;
            }

            public int getCouponType() {
                return couponType;
            }

            public void setCouponType(int couponType) {
                this.couponType = couponType;
            }

            public String getCouponName() {
                return couponName;
            }

            public void setCouponName(String couponName) {
                this.couponName = couponName;
            }

            public double getAmountLimit() {
                return amountLimit;
            }

            public void setAmountLimit(double amountLimit) {
                this.amountLimit = amountLimit;
            }

            public String getDenomination() {
                return denomination;
            }

            public void setDenomination(String denomination) {
                this.denomination = denomination;
            }

            public int getLeftDay() {
                return leftDay;
            }

            public void setLeftDay(int leftDay) {
                this.leftDay = leftDay;
            }

            public String getDatetime() {
                return datetime;
            }

            public void setDatetime(String datetime) {
                this.datetime = datetime;
            }

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public int getCouponDefineId() {
                return couponDefineId;
            }

            public void setCouponDefineId(int couponDefineId) {
                this.couponDefineId = couponDefineId;
            }
        }

        /**
         * Entries of invalidList; same fields and types as UsedListBean, but a separate class, so
         * one cannot be passed for the other.
         */
        public static class InvalidListBean {
            private Integer couponInstanceId;
            private String denomination;
            private int couponType;
            private String amountLimit;
            private String couponName;
            private String datetime;
            private String summary;
            private int couponDefineId;

            public Integer getCouponInstanceId() {
                return couponInstanceId;
            }

            public void setCouponInstanceId(Integer couponInstanceId) {
                this.couponInstanceId = couponInstanceId;
            }

            public String getDenomination() {
                return denomination;
            }

            public void setDenomination(String denomination) {
                this.denomination = denomination;
            }

            public int getCouponType() {
                return couponType;
            }

            public void setCouponType(int couponType) {
                this.couponType = couponType;
            }

            /**
             * Returns the stored text unparsed; it may be null.
             */
            public String getAmountLimit() {
                return amountLimit;
            }

            public void setAmountLimit(String amountLimit) {
                this.amountLimit = amountLimit;
            }

            public String getCouponName() {
                return couponName;
            }

            public void setCouponName(String couponName) {
                this.couponName = couponName;
            }

            public String getDatetime() {
                return datetime;
            }

            public void setDatetime(String datetime) {
                this.datetime = datetime;
            }

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            /**
             * Primitive in every list type, so an absent value is 0 here too.
             */
            public int getCouponDefineId() {
                return couponDefineId;
            }

            public void setCouponDefineId(int couponDefineId) {
                this.couponDefineId = couponDefineId;
            }
        }

        /**
         * Entries of usedList; field for field the same as InvalidListBean.
         */
        public static class UsedListBean {
            /**
             * Nullable, like the instance ids of the other two entry types.
             */
            private Integer couponInstanceId;
            private String denomination;
            private int couponType;
            /**
             * Text here; convert it before comparing it with an available coupon's double
             * amountLimit.
             */
            private String amountLimit;
            private String couponName;
            private String datetime;
            private String summary;
            private int couponDefineId;

            public Integer getCouponInstanceId() {
                return couponInstanceId;
            }

            public void setCouponInstanceId(Integer couponInstanceId) {
                this.couponInstanceId = couponInstanceId;
            }

            public String getDenomination() {
                return denomination;
            }

            public void setDenomination(String denomination) {
                this.denomination = denomination;
            }

            public int getCouponType() {
                return couponType;
            }

            public void setCouponType(int couponType) {
                this.couponType = couponType;
            }

            public String getAmountLimit() {
                return amountLimit;
            }

            public void setAmountLimit(String amountLimit) {
                this.amountLimit = amountLimit;
            }

            public String getCouponName() {
                return couponName;
            }

            public void setCouponName(String couponName) {
                this.couponName = couponName;
            }

            public String getDatetime() {
                return datetime;
            }

            public void setDatetime(String datetime) {
                this.datetime = datetime;
            }

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public int getCouponDefineId() {
                return couponDefineId;
            }

            public void setCouponDefineId(int couponDefineId) {
                this.couponDefineId = couponDefineId;
            }
        }
    }
}
