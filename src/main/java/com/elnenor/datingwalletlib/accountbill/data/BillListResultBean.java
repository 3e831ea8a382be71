/*
 * Holds one bill answer: a numeric code and a single DataBean entry, which carries an optional
 * ExtendBean of extra details. data holds one object, not a collection. The class only stores what
 * it is given and does no parsing or conversion, so callers must handle a null data or extend
 * themselves.
 */
package com.elnenor.datingwalletlib.accountbill.data;

/** Wallet JSON bean: the fields its callers read and write. */
public class BillListResultBean {
    /**
     * Unlike WalletTraceBean, this class has no isSuccess helper, so the caller compares code
     * itself.
     */
    private int code;
    private BillListResultBean.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public BillListResultBean.DataBean getData() {
        return data;
    }

    public void setData(BillListResultBean.DataBean data) {
        this.data = data;
    }

    /**
     * Every entry field is text except createTime. amount is a String, so any arithmetic needs
     * parsing by the caller.
     */
    public static class DataBean {
        private String traceType;
        private String subject;
        private String amount;
        /**
         * A long with no unit fixed in this class; callers decide how to read and format it.
         */
        private long createTime;
        private String tradeNo;
        private String bizNo;
        private String status;
        /**
         * Stays null when nothing sets it; getExtend returns it as is and does not substitute an
         * empty object.
         */
        private BillListResultBean.DataBean.ExtendBean extend;
        private String desc;

        public String getTraceType() {
            return traceType;
        }

        public void setTraceType(String traceType) {
            this.traceType = traceType;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getTradeNo() {
            return tradeNo;
        }

        public void setTradeNo(String tradeNo) {
            this.tradeNo = tradeNo;
        }

        public String getBizNo() {
            return bizNo;
        }

        public void setBizNo(String bizNo) {
            this.bizNo = bizNo;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public BillListResultBean.DataBean.ExtendBean getExtend() {
            return extend;
        }

        public void setExtend(BillListResultBean.DataBean.ExtendBean extend) {
            this.extend = extend;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        /**
         * Extra details of an entry. All fields default to null, and which of them are filled
         * depends on what the caller or parser sets.
         */
        public static class ExtendBean {
            private String awardSource;
            private String consumeInfo;
            private String earningsInfo;
            private String withdrawType;
            private String withdrawAccount;
            private String shopName;
            /**
             * getGoodsNameList hands out the held reference, which may be null.
             */
            private java.util.List<String> goodsNameList;

            public String getAwardSource() {
                return awardSource;
            }

            public void setAwardSource(String awardSource) {
                this.awardSource = awardSource;
            }

            public String getConsumeInfo() {
                return consumeInfo;
            }

            public void setConsumeInfo(String consumeInfo) {
                this.consumeInfo = consumeInfo;
            }

            public String getEarningsInfo() {
                return earningsInfo;
            }

            public void setEarningsInfo(String earningsInfo) {
                this.earningsInfo = earningsInfo;
            }

            public String getWithdrawType() {
                return withdrawType;
            }

            public void setWithdrawType(String withdrawType) {
                this.withdrawType = withdrawType;
            }

            public String getWithdrawAccount() {
                return withdrawAccount;
            }

            public void setWithdrawAccount(String withdrawAccount) {
                this.withdrawAccount = withdrawAccount;
            }

            public String getShopName() {
                return shopName;
            }

            public void setShopName(String shopName) {
                this.shopName = shopName;
            }

            public java.util.List<String> getGoodsNameList() {
                return goodsNameList;
            }

            public void setGoodsNameList(java.util.List<String> goodsNameList) {
                this.goodsNameList = goodsNameList;
            }
        }
    }
}
