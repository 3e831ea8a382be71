/*
 * Holds the query of an earnings-bill request. It adds subject and an int type to the timestamp,
 * page, size, sign and userId also found in BudsBillIncomeReq. Fields start at 0 or null, and
 * nothing here validates them or computes sign.
 */
package com.elnenor.datingwalletlib.buds.javabean.dating_buds_earnings_bill;

/** Wallet JSON bean: the fields its callers read and write. */
public class BudsEarningsBillListReq {
    private String timestamp;
    private String subject;
    /**
     * page and size are longs with no range enforced, so a zero or negative value is kept as is.
     */
    private long page;
    private long size;
    private String sign;
    /**
     * An int with no named values in this class. An unset type reads 0, so it cannot be told apart
     * from a type set to 0 on purpose.
     */
    private int type;
    private String userId;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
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

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
