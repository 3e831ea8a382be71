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

    public static class DataBean {

        public static class WBalanceVOBean {
        }

        public static class WDstbVO {
        }

        public static class WEarningsVOBean {
        }

        public static class WIntegralVOBean {
        }

        public static class WVirtualMoneyNumVOBean {
        }

        public static class WcouponNumVOBean {
        }
    }
}
