package com.elnenor.datingwalletlib.coupon.javabean.request;

/** Wallet JSON bean: the fields its callers read and write. */
public class JBCouponsJson {

}
