package com.elnenor.datingwalletlib.accountbill.data;

/** Wallet JSON bean: the fields its callers read and write. */
public class BillListPostBean {

}
