package com.elnenor.datingwalletlib.buds.javabean.dating_buds_recharging;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsRechargingOrderCreate {
    private int code;
    private BudsRechargingOrderCreate.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public BudsRechargingOrderCreate.DataBean getData() {
        return data;
    }

    public void setData(BudsRechargingOrderCreate.DataBean data) {
        this.data = data;
    }

    /** The server answers code 200 when the request went through. */
    public boolean isSuccess() {
        return code == 200;
    }

    public static class DataBean {
        private long id;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }
}
