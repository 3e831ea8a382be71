/*
 * Wraps a result code and a DataBean with six wallet sections. Each section is its own nested
 * class that holds an open flag and an amount; three sections keep the amount as a double and
 * three as an int. Callers reach a value through getData, then the section getter, then getAmount
 * or isOpen, and each step can return null until set. The bean has no isSuccess, so callers read
 * getCode.
 */
package com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class WalletHomeResultBean {
    private WalletHomeResultBean.DataBean data;
    private int code;

    public WalletHomeResultBean.DataBean getData() {
        return data;
    }

    public void setData(WalletHomeResultBean.DataBean data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Groups the six sections by reference; a section that was never set stays null, so check each
     * one before reading its amount.
     */
    public static class DataBean {
        /**
         * The virtual money, integral and coupon sections hold int amounts; balance, earnings and
         * the WDstbVO section hold double amounts.
         */
        private WalletHomeResultBean.DataBean.WVirtualMoneyNumVOBean wVirtualMoneyNumVO;
        private WalletHomeResultBean.DataBean.WBalanceVOBean wBalanceVO;
        private WalletHomeResultBean.DataBean.WEarningsVOBean wEarningsVO;
        private WalletHomeResultBean.DataBean.WDstbVO wDstbVO;
        private WalletHomeResultBean.DataBean.WIntegralVOBean wIntegralVO;
        private WalletHomeResultBean.DataBean.WcouponNumVOBean wcouponNumVO;

        public WalletHomeResultBean.DataBean.WVirtualMoneyNumVOBean getWVirtualMoneyNumVO() {
            return wVirtualMoneyNumVO;
        }

        public void setWVirtualMoneyNumVO(WalletHomeResultBean.DataBean.WVirtualMoneyNumVOBean wVirtualMoneyNumVO) {
            this.wVirtualMoneyNumVO = wVirtualMoneyNumVO;
        }

        public WalletHomeResultBean.DataBean.WBalanceVOBean getWBalanceVO() {
            return wBalanceVO;
        }

        public void setWBalanceVO(WalletHomeResultBean.DataBean.WBalanceVOBean wBalanceVO) {
            this.wBalanceVO = wBalanceVO;
        }

        public WalletHomeResultBean.DataBean.WEarningsVOBean getWEarningsVO() {
            return wEarningsVO;
        }

        public void setWEarningsVO(WalletHomeResultBean.DataBean.WEarningsVOBean wEarningsVO) {
            this.wEarningsVO = wEarningsVO;
        }

        /**
         * This getter is named getwDstbVO, with a lower-case w, while its setter is setWDstbVO and
         * the other getters begin with a capital W; callers must use these exact names.
         */
        public WalletHomeResultBean.DataBean.WDstbVO getwDstbVO() {
            return wDstbVO;
        }

        public void setWDstbVO(WalletHomeResultBean.DataBean.WDstbVO wDstbVO) {
            this.wDstbVO = wDstbVO;
        }

        public WalletHomeResultBean.DataBean.WIntegralVOBean getWIntegralVO() {
            return wIntegralVO;
        }

        public void setWIntegralVO(WalletHomeResultBean.DataBean.WIntegralVOBean wIntegralVO) {
            this.wIntegralVO = wIntegralVO;
        }

        public WalletHomeResultBean.DataBean.WcouponNumVOBean getWcouponNumVO() {
            return wcouponNumVO;
        }

        public void setWcouponNumVO(WalletHomeResultBean.DataBean.WcouponNumVOBean wcouponNumVO) {
            this.wcouponNumVO = wcouponNumVO;
        }

        /**
         * The open flag and the amount are separate: a false flag does not clear the amount, which
         * keeps whatever was set, 0.0 by default.
         */
        public static class WBalanceVOBean {
            private boolean open;
            private double amount;

            public boolean isOpen() {
                return open;
            }

            public void setOpen(boolean open) {
                this.open = open;
            }

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }
        }

        /**
         * Same shape as WBalanceVOBean, an open flag and a double amount, but a distinct type, so
         * neither can be passed in place of the other.
         */
        public static class WDstbVO {
            private boolean open;
            private double amount;

            public boolean isOpen() {
                return open;
            }

            public void setOpen(boolean open) {
                this.open = open;
            }

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }
        }

        /**
         * Also an open flag with a double amount; the defaults are false and 0.0.
         */
        public static class WEarningsVOBean {
            private boolean open;
            private double amount;

            public boolean isOpen() {
                return open;
            }

            public void setOpen(boolean open) {
                this.open = open;
            }

            public double getAmount() {
                return amount;
            }

            public void setAmount(double amount) {
                this.amount = amount;
            }
        }

        /**
         * Holds its amount as an int, so only whole numbers fit; the defaults are false and 0.
         */
        public static class WIntegralVOBean {
            private boolean open;
            private int amount;

            public boolean isOpen() {
                return open;
            }

            public void setOpen(boolean open) {
                this.open = open;
            }

            public int getAmount() {
                return amount;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }
        }

        /**
         * Int amount like WIntegralVOBean; if this section is never set, its getter on DataBean
         * returns null rather than a zero amount.
         */
        public static class WVirtualMoneyNumVOBean {
            private boolean open;
            private int amount;

            public boolean isOpen() {
                return open;
            }

            public void setOpen(boolean open) {
                this.open = open;
            }

            public int getAmount() {
                return amount;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }
        }

        /**
         * The last of the three int sections; open and amount default to false and 0.
         */
        public static class WcouponNumVOBean {
            private boolean open;
            private int amount;

            public boolean isOpen() {
                return open;
            }

            public void setOpen(boolean open) {
                this.open = open;
            }

            public int getAmount() {
                return amount;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }
        }
    }
}
