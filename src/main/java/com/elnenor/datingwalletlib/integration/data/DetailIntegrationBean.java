package com.elnenor.datingwalletlib.integration.data;

/** Wallet JSON bean: the fields its callers read and write. */
public class DetailIntegrationBean {

    public static class DataBean {
    }
}
