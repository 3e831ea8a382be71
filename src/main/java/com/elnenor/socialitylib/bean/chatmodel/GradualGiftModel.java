/*
 * Plain data holder with two text fields and one integer amount, no logic, and Java's null and
 * zero as defaults.
 */
package com.elnenor.socialitylib.bean.chatmodel;

public class GradualGiftModel {

    public String gift_reply_tips;
    public String incr_intimacy_tips;
    public int incr_intimacy;

}
