package com.elnenor.datingwalletlib.wallet.javebeans.wallethome.resultBean;

/** Wallet JSON bean: the fields its callers read and write. */
public class RecommendResultBean {
    private RecommendResultBean.DataBean data;

    public RecommendResultBean.DataBean getData() {
        return data;
    }

    public void setData(RecommendResultBean.DataBean data) {
        this.data = data;
    }

    public static class DataBean {
    }
}
