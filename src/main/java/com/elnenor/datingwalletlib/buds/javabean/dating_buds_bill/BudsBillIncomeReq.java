/*
 * Holds the query of an income-bill request: timestamp, page, size, userId and sign. page and size
 * are longs here rather than strings as in BillListPostBean. All fields start at 0 or null until
 * set, and nothing here fills in or checks sign.
 */
package com.elnenor.datingwalletlib.buds.javabean.dating_buds_bill;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsBillIncomeReq {
    private String timestamp;
    /**
     * No range is enforced, so a zero or negative page is kept as is.
     */
    private long page;
    private long size;
    private String userId;
    private String sign;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public long getPage() {
        return page;
    }

    public void setPage(long page) {
        this.page = page;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
