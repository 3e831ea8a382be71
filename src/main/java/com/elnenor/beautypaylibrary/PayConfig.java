package com.elnenor.beautypaylibrary;

import app.config.BackendConfig;

/** Every address goes through the backend setting (BackendConfig), never to these fixed hosts. */
public class PayConfig {
    /** 是否为测试环境 */
    public static boolean isTestEnv;
    /** 生产环境的一网通链接 */
    public static String prodUrl = BackendConfig.url("https://netpay.cmbchina.com/netpayment/BaseHttp.dll?MB_EUserPay");
    /** 测试环境的一网通链接 */
    public static String testUrl = BackendConfig.url("http://121.15.180.66:801/NetPayment/BaseHttp.dll?MB_EUserPay");

    public static String channel;

    public static String sourceApp;

    public static String accountUrl = BackendConfig.url("https://account.paylib.example");

    public static String gatewayUrl = BackendConfig.url("https://203.0.113.10:443");
}
