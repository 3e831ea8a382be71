/*
 * Builds the full endpoint URLs for the wallet, coupon, credit and topic services by joining one
 * of three base URLs with fixed paths, and keeps them in public static fields that callers read
 * directly. Each base has a test host and a release host. At class load, the release host goes
 * through BackendConfig.url and the result becomes the current base, then the static block derives
 * every endpoint from it. switchEnvironment reruns the same derivation from the chosen hosts and
 * also sets testMode and the logger's debug flag. The endpoint fields are reassigned in place, so
 * a caller that copied a URL string before a switch keeps the old host.
 */
package com.elnenor.datingwalletlib.wallet.constant;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;

import app.config.BackendConfig;

/**
 * Description: Api接口统一配置
 */

public class ApiUrls {

    //测试环境与正式环境的接口地址
    public static String testAccountBaseUrl = "http://203.0.113.10:443";
    /**
     * Each test host is paired with a release host for the same service. switchEnvironment picks
     * one of each pair by its flag, while the initial base fields below use only the release side.
     */
    public static String releaseAccountBaseUrl = "http://account.service.example";
    public static String testCreditBaseUrl = "http://203.0.113.10:22001";
    public static String releaseCreditBaseUrl = "http://credit.service.example";
    public static String testTopicBaseUrl = "http://203.0.113.10:26001";
    public static String releaseTopicBaseUrl = "http://topic.service.example";

    /**
     * 当前是否为测试环境
     * true 为测试环境
     * false 为正式环境
     */
    public static boolean testMode = false;

    //当前使用的接口地址
    //every run goes through the backend setting (BackendConfig), never to these fixed hosts
    public static String accountBaseUrl = BackendConfig.url(releaseAccountBaseUrl);
    /**
     * The three base fields must stay above the static block, which reads them by simple name.
     * Java runs static initializers in textual order, so they must hold their values before the
     * block runs.
     */
    public static String creditBaseUrl = BackendConfig.url(releaseCreditBaseUrl);
    public static String topicBaseUrl = BackendConfig.url(releaseTopicBaseUrl);

    static {
        // Assigns endpoint fields declared further down, which Java allows in a static block.
        // Those declarations have no initializer, so nothing later in class loading resets them.
        // Adding an initializer to one of them would overwrite the value set here, since
        // initializers run in textual order.
        dstbInUrl = accountBaseUrl + "/services/wallet/dstb/in";
        dstbOutUrl = accountBaseUrl + "/services/wallet/dstb/out";
        dstbWithdrawUrl = accountBaseUrl + "/services/dstbpay/trade/withdraw";
        // Coupon endpoints are built on the credit base, not the account base, so they follow
        // creditBaseUrl.
        findCouponNumInCashUrl = creditBaseUrl + "/services/coupon/cash/findCouponNumInCash";
        findCouponListInCashUrl = creditBaseUrl + "/services/coupon/cash/findCouponListInCash";
        deleteCouponListInCashUrl = creditBaseUrl + "/services/coupon/cash/deleteCouponListInCash";
        receiveCouponUrl = creditBaseUrl + "/services/coupon/receiveCoupon";
        couponAgreementUrl = creditBaseUrl + "/services/coupon/agreement";
        walletAgreementUrl = accountBaseUrl + "/services/wallet/agreement";
        checkBindPhoneUrl = accountBaseUrl + "/services/account/transactionPassword/checkBindPhone";
        withdrawAccountFindUrl = accountBaseUrl + "/services/wallet/withdrawAccount/find";
        balanceUrl = accountBaseUrl + "/services/wallet/balance";
        withdrawRuleUrl = accountBaseUrl + "/services/wallet/getWithdrawRule";
        withdrawUrl = accountBaseUrl + "/services/wallet/withdraw";
        withdrawAccountCreateUrl = accountBaseUrl + "/services/wallet/withdrawAccount/create";
        withdrawAccountDeleteUrl = accountBaseUrl + "/services/wallet/withdrawAccount/delete";
        traceDetailUrl = accountBaseUrl + "/services/wallet/traceDetail";
        pageTraceUrl = accountBaseUrl + "/services/wallet/pageTrace";
        sendVerifyCodeUrl = accountBaseUrl + "/services/account/transactionPassword/sendVerifyCode";
        validateVerifyCodeUrl = accountBaseUrl + "/services/account/transactionPassword/validateVerifyCode";
        changePasswordUrl = accountBaseUrl + "/services/account/transactionPassword/changePassword";
        walletShowUrl = accountBaseUrl + "/services/wallet/show";
        // This is the only endpoint built on topicBaseUrl.
        creditRecommendListUrl = topicBaseUrl + "/services/topic/creditRecommendList";
        walletSettingsUrl = accountBaseUrl + "/services/wallet/walletSettings";
        agreementListUrl = accountBaseUrl + "/services/wallet/agreementList";
        helpInfoUrl = accountBaseUrl + "/services/wallet/helpInfo";
        socialRechargeUrl = accountBaseUrl + "/services/socialpay/trade/socialRecharge";
        socialOrderUrl = accountBaseUrl + "/services/socialpay/trade/order";
        socialDepositUrl = accountBaseUrl + "/services/socialpay/trade/deposit";
        // Same path as pageTraceUrl, so after either initialization the two fields hold equal
        // strings.
        pageTraceInUrl = accountBaseUrl + "/services/wallet/pageTrace";
        pageTraceOutUrl = accountBaseUrl + "/services/wallet/pageTraceOut";
        earningsUrl = accountBaseUrl + "/services/wallet/earnings";
        socialWithdrawUrl = accountBaseUrl + "/services/socialpay/trade/withdraw";
        socialInstructionsUrl = accountBaseUrl + "/services/socialpay/trade/instructions";
        virtualMoneyInComeUrl = accountBaseUrl + "/services/wallet/virtualMoney/inCome";
        virtualMoneyOutPutUrl = accountBaseUrl + "/services/wallet/virtualMoney/outPut";
        abandonDepositUrl = accountBaseUrl + "/services/socialpay/trade/abandonDeposit";
        deposit4PetalUrl = accountBaseUrl + "/services/socialpay/trade/deposit4Petal";
        userCreditWithRankingUrl = creditBaseUrl + "/services/credit/inner/getUserCreditWithRanking";
        userCreditLogByDaysUrl = creditBaseUrl + "/services/credit/inner/getUserCreditLogByDays";
        creditRuleUrl = creditBaseUrl + "/services/credit/inner/creditRule";
        depositBySystemUrl = accountBaseUrl + "/services/socialpay/trade/depositBySystem";
        checkFirstUrl = accountBaseUrl + "/services/socialpay/trade/check/first";
    }


    /**
     * Switching means rebuilding: the method recomputes the three bases from the chosen hosts,
     * then reassigns every derived endpoint from them. For example, switchEnvironment(true) stores
     * BackendConfig.url(testAccountBaseUrl) in accountBaseUrl, and balanceUrl becomes that value
     * followed by /services/wallet/balance. Calling it with false restores the values from class
     * load. Any endpoint added to the static block must also be added here, or it keeps its
     * class-load host after a switch.
     */
    public static void switchEnvironment(boolean isTestMode) {
        // The bases are set first because every assignment below reads them. The chosen host still
        // goes through BackendConfig.url, just as at class load.
        accountBaseUrl = BackendConfig.url(isTestMode ? testAccountBaseUrl : releaseAccountBaseUrl);
        creditBaseUrl = BackendConfig.url(isTestMode ? testCreditBaseUrl : releaseCreditBaseUrl);
        topicBaseUrl = BackendConfig.url(isTestMode ? testTopicBaseUrl : releaseTopicBaseUrl);
        // Debug logging follows the flag, so test mode turns it on and release mode turns it off.
        Logger2.debugEnabled = isTestMode;
        // Records the last choice; nothing in this class reads testMode back.
        testMode = isTestMode;
        // The assignments below cover the same endpoints and paths as the static block, in a
        // different order. Their order does not matter, because each one depends only on a base
        // already set above.
        walletAgreementUrl = accountBaseUrl + "/services/wallet/agreement";
        checkBindPhoneUrl = accountBaseUrl + "/services/account/transactionPassword/checkBindPhone";
        withdrawAccountFindUrl = accountBaseUrl + "/services/wallet/withdrawAccount/find";
        balanceUrl = accountBaseUrl + "/services/wallet/balance";
        withdrawRuleUrl = accountBaseUrl + "/services/wallet/getWithdrawRule";
        withdrawUrl = accountBaseUrl + "/services/wallet/withdraw";
        withdrawAccountCreateUrl = accountBaseUrl + "/services/wallet/withdrawAccount/create";
        withdrawAccountDeleteUrl = accountBaseUrl + "/services/wallet/withdrawAccount/delete";
        traceDetailUrl = accountBaseUrl + "/services/wallet/traceDetail";
        pageTraceUrl = accountBaseUrl + "/services/wallet/pageTrace";
        sendVerifyCodeUrl = accountBaseUrl + "/services/account/transactionPassword/sendVerifyCode";
        validateVerifyCodeUrl = accountBaseUrl + "/services/account/transactionPassword/validateVerifyCode";
        changePasswordUrl = accountBaseUrl + "/services/account/transactionPassword/changePassword";
        walletShowUrl = accountBaseUrl + "/services/wallet/show";
        creditRecommendListUrl = topicBaseUrl + "/services/topic/creditRecommendList";
        walletSettingsUrl = accountBaseUrl + "/services/wallet/walletSettings";
        agreementListUrl = accountBaseUrl + "/services/wallet/agreementList";
        helpInfoUrl = accountBaseUrl + "/services/wallet/helpInfo";
        findCouponNumInCashUrl = creditBaseUrl + "/services/coupon/cash/findCouponNumInCash";
        findCouponListInCashUrl = creditBaseUrl + "/services/coupon/cash/findCouponListInCash";
        deleteCouponListInCashUrl = creditBaseUrl + "/services/coupon/cash/deleteCouponListInCash";
        receiveCouponUrl = creditBaseUrl + "/services/coupon/receiveCoupon";
        couponAgreementUrl = creditBaseUrl + "/services/coupon/agreement";


        //充值--------------
        socialRechargeUrl = accountBaseUrl + "/services/socialpay/trade/socialRecharge";
        //订单结果查询
        socialOrderUrl = accountBaseUrl + "/services/socialpay/trade/order";
        //充值到钱包接口
        socialDepositUrl = accountBaseUrl + "/services/socialpay/trade/deposit";

        //页面入口trace
        pageTraceInUrl = accountBaseUrl + "/services/wallet/pageTrace";

        //页面出口trace
        pageTraceOutUrl = accountBaseUrl + "/services/wallet/pageTraceOut";

        //收益接口
        earningsUrl = accountBaseUrl + "/services/wallet/earnings";

        //提现接口
        socialWithdrawUrl = accountBaseUrl + "/services/socialpay/trade/withdraw";

        //交易记录
        socialInstructionsUrl = accountBaseUrl + "/services/socialpay/trade/instructions";

        // The virtual money income and output endpoints use the wallet path, unlike the socialpay
        // trade endpoints around them.
        virtualMoneyInComeUrl = accountBaseUrl + "/services/wallet/virtualMoney/inCome";

        virtualMoneyOutPutUrl = accountBaseUrl + "/services/wallet/virtualMoney/outPut";

        //放弃充值
        abandonDepositUrl = accountBaseUrl + "/services/socialpay/trade/abandonDeposit";

        deposit4PetalUrl = accountBaseUrl + "/services/socialpay/trade/deposit4Petal";

        depositBySystemUrl = accountBaseUrl + "/services/socialpay/trade/depositBySystem";
        checkFirstUrl = accountBaseUrl + "/services/socialpay/trade/check/first";

        // Apart from the coupon endpoints, these credit inner endpoints are the only ones on
        // creditBaseUrl.
        userCreditWithRankingUrl = creditBaseUrl + "/services/credit/inner/getUserCreditWithRanking";
        userCreditLogByDaysUrl = creditBaseUrl + "/services/credit/inner/getUserCreditLogByDays";
        creditRuleUrl = creditBaseUrl + "/services/credit/inner/creditRule";

        // The dstb in and out endpoints sit under the wallet path, and the dstb withdraw endpoint
        // sits under a dstbpay trade path, all on the account base.
        dstbInUrl = accountBaseUrl + "/services/wallet/dstb/in";

        dstbOutUrl = accountBaseUrl + "/services/wallet/dstb/out";
        dstbWithdrawUrl = accountBaseUrl + "/services/dstbpay/trade/withdraw";
    }


    /**
     * These fields start as null and get their values only from the static block or
     * switchEnvironment. The static block runs during class loading, so any read through ApiUrls
     * already sees them set.
     */
    public static String dstbInUrl;
    public static String dstbOutUrl;
    public static String dstbWithdrawUrl;

    //钱包优惠券接口
    public static String findCouponNumInCashUrl;  //查询用户可提现金券的数量
    public static String findCouponListInCashUrl; //查询用户可提现金券详情列表
    public static String deleteCouponListInCashUrl; //删除提现代金券
    public static String receiveCouponUrl; //领取券

    //优惠券协议
    public static String couponAgreementUrl;

    //钱包协议
    public static String walletAgreementUrl;

    //校验是否绑定手机号
    public static String checkBindPhoneUrl;

    //获取用户账户信息
    public static String withdrawAccountFindUrl;

    //获取余额
    public static String balanceUrl;

    //提现规则
    public static String withdrawRuleUrl;

    //用户提现
    public static String withdrawUrl;

    //创建提现账号
    public static String withdrawAccountCreateUrl;

    //删除提现账号
    public static String withdrawAccountDeleteUrl;

    //获取明细
    public static String traceDetailUrl;

    //获取Tracking
    public static String pageTraceUrl;

    //发送验证码
    public static String sendVerifyCodeUrl;

    //验证验证码
    public static String validateVerifyCodeUrl;

    //重设密码
    public static String changePasswordUrl;

    //钱包展示
    public static String walletShowUrl;

    //推荐列表
    public static String creditRecommendListUrl;

    //钱包管理按钮
    public static String walletSettingsUrl;

    //协议列表
    public static String agreementListUrl;

    //帮助信息
    public static String helpInfoUrl;

    //PAY----------------
    public static String socialRechargeUrl;

    //订单结果查询
    public static String socialOrderUrl;

    //充值到钱包接口
    public static String socialDepositUrl;

    /**
     * pageTraceInUrl shares its path with pageTraceUrl, while pageTraceOutUrl uses the
     * pageTraceOut path.
     */
    public static String pageTraceInUrl;

    public static String pageTraceOutUrl;

    public static String earningsUrl;

    /**
     * socialWithdrawUrl is a socialpay trade path, separate from withdrawUrl under the wallet
     * path.
     */
    public static String socialWithdrawUrl;
    public static String socialInstructionsUrl;
    public static String virtualMoneyInComeUrl;
    public static String virtualMoneyOutPutUrl;

    public static String abandonDepositUrl;

    public static String deposit4PetalUrl;

    /**
     * Both are socialpay trade endpoints on the account base and are rebuilt by switchEnvironment
     * with the rest.
     */
    public static String depositBySystemUrl;
    public static String checkFirstUrl;

    /**
     * These three sit on creditBaseUrl under /services/credit/inner.
     */
    public static String userCreditWithRankingUrl;
    public static String userCreditLogByDaysUrl;
    public static String creditRuleUrl;

}
