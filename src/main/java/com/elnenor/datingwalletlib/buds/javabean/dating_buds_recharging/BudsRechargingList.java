/*
 * Holds the recharge list response: a status code plus a DataBean with the product list, a
 * first-time flag, the balance and a virtual money number. Callers check isSuccess, then getData,
 * then walk socialRechargeDefineEntityList, whose entries carry a product's prices, id, name and
 * reward text. Nothing here copies or validates: getters hand back the stored objects, and the
 * data object and the list are null until set.
 */
package com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsRechargingList {
    private BudsRechargingList.DataBean data;
    private int code;

    public BudsRechargingList.DataBean getData() {
        return data;
    }

    public void setData(BudsRechargingList.DataBean data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }

    /**
     * Groups the account figures with the product entries. firstFlag starts false and both amounts
     * start at 0.0 until set.
     */
    public static class DataBean {
        /**
         * The getter returns this same list object, so changes made through it show up in the
         * bean.
         */
        private java.util.List<BudsRechargingList.DataBean.SocialRechargeDefineEntityListBean> socialRechargeDefineEntityList;
        private boolean firstFlag;
        /**
         * balance and virtualMoneyNumber are doubles, so 0.0 can mean either a real zero or a
         * value never set.
         */
        private double balance;
        private double virtualMoneyNumber;

        public java.util.List<BudsRechargingList.DataBean.SocialRechargeDefineEntityListBean> getSocialRechargeDefineEntityList() {
            return socialRechargeDefineEntityList;
        }

        public void setSocialRechargeDefineEntityList(java.util.List<BudsRechargingList.DataBean.SocialRechargeDefineEntityListBean> socialRechargeDefineEntityList) {
            this.socialRechargeDefineEntityList = socialRechargeDefineEntityList;
        }

        public boolean isFirstFlag() {
            return firstFlag;
        }

        public void setFirstFlag(boolean firstFlag) {
            this.firstFlag = firstFlag;
        }

        public double getBalance() {
            return balance;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public double getVirtualMoneyNumber() {
            return virtualMoneyNumber;
        }

        public void setVirtualMoneyNumber(double virtualMoneyNumber) {
            this.virtualMoneyNumber = virtualMoneyNumber;
        }

        /**
         * Each entry holds price and discountPrice as separate doubles, and nothing here chooses
         * between them. id and rewardNumber are strings, so arithmetic on rewardNumber needs
         * parsing first.
         */
        public static class SocialRechargeDefineEntityListBean {
            private double discountPrice;
            private double price;
            private String id;
            private String rewardNumber;
            private String name;
            private String rewardDesc;

            public double getDiscountPrice() {
                return discountPrice;
            }

            public void setDiscountPrice(double discountPrice) {
                this.discountPrice = discountPrice;
            }

            public double getPrice() {
                return price;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getRewardNumber() {
                return rewardNumber;
            }

            public void setRewardNumber(String rewardNumber) {
                this.rewardNumber = rewardNumber;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getRewardDesc() {
                return rewardDesc;
            }

            public void setRewardDesc(String rewardDesc) {
                this.rewardDesc = rewardDesc;
            }
        }
    }
}
