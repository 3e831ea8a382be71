/*
 * Holds the query of a bill-list request as six strings, with page and size kept as text rather
 * than numbers. Callers fill it through the setters or the all-fields constructor. Nothing here
 * computes sign or checks any field.
 */
package com.elnenor.datingwalletlib.accountbill.data;

/** Wallet JSON bean: the fields its callers read and write. */
public class BillListPostBean {
    private String userId;
    private String page;
    private String size;
    private String sign;
    private String timestamp;
    private String type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BillListPostBean() {
    }

    /**
     * Arguments come in field order: userId, page, size, sign, timestamp, type. All are Strings,
     * so swapping two of them still compiles.
     */
    public BillListPostBean(String userId, String page, String size, String sign, String timestamp, String type) {
        this.userId = userId;
        this.page = page;
        this.size = size;
        this.sign = sign;
        this.timestamp = timestamp;
        this.type = type;
    }
}
