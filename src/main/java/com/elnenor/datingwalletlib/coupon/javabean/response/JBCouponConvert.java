/*
 * Response bean holding a numeric code and a data object that wraps a single couponVO. The nested
 * coupon class holds the name, type, amount limit and list-item fields. Only code, data, couponVO
 * and the first three coupon fields have accessors here.
 */
package com.elnenor.datingwalletlib.coupon.javabean.response;

/** Wallet JSON bean: the fields its callers read and write. */
public class JBCouponConvert {
    private int code;
    private JBCouponConvert.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JBCouponConvert.DataBean getData() {
        return data;
    }

    public void setData(JBCouponConvert.DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private JBCouponConvert.DataBean.CouponVOBean couponVO;

        public JBCouponConvert.DataBean.CouponVOBean getCouponVO() {
            return couponVO;
        }

        public void setCouponVO(JBCouponConvert.DataBean.CouponVOBean couponVO) {
            this.couponVO = couponVO;
        }

        public static class CouponVOBean {
            private String couponName;
            /**
             * Primitive, so it reads 0 until set.
             */
            private int couponType;
            private String amountLimit;
            // the list item's fields, which CouponUnusedFragment copies (Gson) into the unused list
            private Integer couponInstanceId;
            private int canuse;
            private String denomination;
            private int leftDay;
            private String datetime;
            private String summary;
            private int couponDefineId;

            public String getCouponName() {
                return couponName;
            }

            public void setCouponName(String couponName) {
                this.couponName = couponName;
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
        }
    }
}
