/*
 * Holds the global login settings as mutable statics, along with the endpoint URLs derived from
 * them. LoginConfig writes the settings, then updateAllUrl resolves the host for the debug or
 * production base and rebuilds the URL fields for one of three serviceVersion tiers. HttpRequest
 * reads the language and logging flags and compares request URLs against these fields. Nothing is
 * recomputed automatically, so a changed setting reaches the URLs only through another
 * updateAllUrl call.
 */
package com.elnenor.beautyaccount;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoginConstant {


    //通用属性
    public static boolean isDebug = false;  //开发/测试/生产环境
    /**
     * Read once by each HTTP client's constructor. Either this flag or isDebug turns on full BODY
     * logging.
     */
    protected static boolean isLogEnabled = false;  //是否允许日志输出
    protected static String appName;
    /**
     * Kept when setDeviceId receives an empty value.
     */
    protected static String deviceId = "abcd1234";  //NOTE: 实际的使用中，外面传入参数
    /**
     * Parsed in updateAllUrl. If it is null, the parse throws and the exception is caught there.
     */
    protected static String appVersion;  //NOTE: 实际的使用中，外面传入参数，必输
    /**
     * Selects the URL tier: 2.0 and above, 1.5 up to 2.0, or the legacy tier below 1.5.
     */
    protected static float serviceVersion = 2.0f;   //NOTE: 实际的使用中，外面传入参数，必输
    /**
     * The IntDef check exists only at source level, so any int still compiles. Values outside the
     * three modes make HttpRequest send no language headers.
     */
    @LanguageMode
    protected static int language = LanguageMode.CN;  //当前切换的语言

    //Url相关属性
    protected static String baseUrlProd = "https://cloudapi.example/services";     //外网 Url
    protected static String baseUrlDev = "http://member-dev.example/services";         //测试环境地址
    /**
     * The initializer copies the default production base at class load. A later setBaseUrl does
     * not change this field until updateAllUrl reassigns it.
     */
    private static String currentBaseUrl = baseUrlProd;
    /**
     * Set from the context passed to the first LoginConfig.getInstance call.
     */
    protected static Context context;

    public static final String FLAG_REGISTER = "register";
    public static final String FLAG_FIND = "find";
    public static final String FLAG_BIND = "bind_mobile";

    //接口地址
    public static String LOGIN_URL;
    /**
     * These URL fields stay null until updateAllUrl first runs.
     */
    public static String REGISTER_URL;
    public static String FORGET_PWD_URL;
    public static String SEND_SMS_VERIFYCODE;
    public static String CHECK_SMS_VERIFYCODE;

    public static String UPDATE_USER_INFO_URL;
    public static String REGISTER_USERINFO_URL;
    public static String GET_USER_INFO_URL;
    public static String THIRD_LOGIN_URL;

    public static String BIND_PHONE_URL;
    public static String GET_USERINFO_BY_PHONE_URL;  //根据手机号获取用户信息的接口。

    public static String UPLOAD_PIC_LIMIT_ONE;
    public static String REFRESH_TOKEN_URL;
    // 用户登陆、更新埋点
    public static String USER_LOGIN_ACTION;

    // 更新修改密码
    public static String CHANGE_PASSWORD_URL;

    // 1.获取短信验证码-绑定手机号  2.检查手机号是否已经注册 3.验证密码是否正确 4.修改绑定手机号。
    public static String SEND_SMS_VERIFYCODE_FOR_BIND_PHONE;
    /**
     * These three are assigned only in the 2.0 tier. For them, HttpRequest delivers the full
     * response envelope instead of its data object.
     */
    public static String CHECK_MOBILE_IS_EXISTS;
    public static String VERIFY_PASSWORD;
    public static String CHANGE_BIND_PHONE;

    /**
     * Assigned only in the 2.0 tier, and also delivered as the full envelope.
     */
    public static String CHECK_DEFAULT_USER;   // 检查老用户

    /**
     * Responses from this endpoint have their mobile field decrypted by HttpRequest.
     */
    public static String DO_POCO_LOGIN;     //poco登录

    //收集电话号码
    public static String COLLECT_PHONE_NUMBER;

    //注销账号
    public static String DEL_ACCOUNT;

    //查询注销账号进度
    public static String DEL_ACCOUNT_STATUS;

    // 中国移动一键登录相关接口
    public static String THIRD_LOGIN_CHINAMOBILE;
    /**
     * Its data object also gets mobile decrypted in HttpRequest.
     */
    public static String THIRD_LOGIN_CHINAMOBILE_GET_PHONE;


    public static String YIXUN_LOGIN;   //易云一键登录

    /**
     * Its data object also gets mobile decrypted in HttpRequest.
     */
    public static String YIXUN_GET_PHONE;   //易云根据token 获取用户手机号


    public static final int PASSWORD_ENCRYPTION_VERSION = 102;   //密码加密的版本号

    public static final int PHONE_ENCRYPTION_VERSION = 103;   //手机号加密的版本号


    //更新接口host
    protected static void updateAllUrl() {

        // The parse strips dots, so "3.2.1" becomes 321. A null or non-numeric version such as
        // "3.2-beta" throws, is caught, and leaves 0.
        int curIntVersion = 0;
        try {
            curIntVersion = Integer.valueOf(appVersion.replace(".", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //更新host
        currentBaseUrl = app.config.BackendConfig.url(isDebug ? baseUrlDev : baseUrlProd);

        //更新登录和注册
        if (serviceVersion >= 2.0) {

            // This tier uses the Encryption variants for login, password reset, phone binding, SMS
            // codes, registration and user info.
            LOGIN_URL = currentBaseUrl + "/member/product/doLoginByPhoneEncryption";
            REGISTER_USERINFO_URL = currentBaseUrl + "/member/product/registerUserInfoSecurity";
            FORGET_PWD_URL = currentBaseUrl + "/member/product/forgetPasswordEncryption";
            BIND_PHONE_URL = currentBaseUrl + "/member/product/bindPhoneEncryption";
            UPDATE_USER_INFO_URL = currentBaseUrl + "/member/product/updateUserInfoSecurity";
            SEND_SMS_VERIFYCODE = currentBaseUrl + "/member/product/sendSmsVerifyCodeEncryption";
            CHECK_SMS_VERIFYCODE = currentBaseUrl + "/member/product/checkSmsVerifyCodeEncryption";
            REGISTER_URL = currentBaseUrl + "/member/product/doRegisterByPhoneEncryption";
            GET_USER_INFO_URL = currentBaseUrl + "/member/product/getUserInfoEncryption";
            GET_USERINFO_BY_PHONE_URL = currentBaseUrl + "/member/product/getUserInfoByPhoneEncryption";

            // These four paths are the same in all three tiers, so only the host varies.
            THIRD_LOGIN_URL = currentBaseUrl + "/member/product/partnerDoLogin";
            UPLOAD_PIC_LIMIT_ONE = currentBaseUrl + "/member/file/uploadPicLimitOne";
            REFRESH_TOKEN_URL = currentBaseUrl + "/member/product/refreshToken";
            USER_LOGIN_ACTION = currentBaseUrl + "/member/product/userLoginAction";

            //更新修改密码
            CHANGE_PASSWORD_URL = currentBaseUrl + "/member/product/changePassword";

            //1.获取短信验证码-绑定手机号  2.检查手机号是否已经注册 3.验证密码是否正确 4.修改绑定手机号。
            SEND_SMS_VERIFYCODE_FOR_BIND_PHONE = currentBaseUrl + "/member/product/sendSmsVerifyCodeForBindPhone";
            CHECK_MOBILE_IS_EXISTS = currentBaseUrl + "/member/product/checkMobileExists";
            VERIFY_PASSWORD = currentBaseUrl + "/member/product/verifyPassword";
            CHANGE_BIND_PHONE = currentBaseUrl + "/member/product/modifyBindPhoneEncryption";


            CHECK_DEFAULT_USER = currentBaseUrl + "/member/product/checkDefaultUser";

            DO_POCO_LOGIN = currentBaseUrl + "/member/product/doPocoLogin";

            //中国移动一键登录相关接口
            THIRD_LOGIN_CHINAMOBILE_GET_PHONE = currentBaseUrl + "/member/product/oneKeyLoginGetPhoneNumber";
            THIRD_LOGIN_CHINAMOBILE = currentBaseUrl + "/member/product/oneKeyLoginByPhone";


            YIXUN_LOGIN = currentBaseUrl + "/member/product/oneKeyLogin";

            YIXUN_GET_PHONE = currentBaseUrl + "/member/product/oneKeyLoginGetPhone";



            // Phone collection and account deletion endpoints exist only in this tier.
            COLLECT_PHONE_NUMBER = currentBaseUrl + "/member/collect/xfPhone";

            DEL_ACCOUNT = currentBaseUrl + "/member/delAccountApplication";
            DEL_ACCOUNT_STATUS = currentBaseUrl + "/member/accountApplicationStatus";
        } else if (serviceVersion >= 1.5) {
            // The middle tier uses Security variants for login, password reset, binding and
            // profile updates. SMS codes and registration keep the plain paths.
            LOGIN_URL = currentBaseUrl + "/member/product/doLoginByPhoneSecurity";
            REGISTER_USERINFO_URL = currentBaseUrl + "/member/product/registerUserInfoSecurity";
            FORGET_PWD_URL = currentBaseUrl + "/member/product/forgetPasswordSecurity";
            BIND_PHONE_URL = currentBaseUrl + "/member/product/bindPhoneSecurity";
            UPDATE_USER_INFO_URL = currentBaseUrl + "/member/product/updateUserInfoSecurity";

            SEND_SMS_VERIFYCODE = currentBaseUrl + "/member/product/sendSmsVerifyCode";
            CHECK_SMS_VERIFYCODE = currentBaseUrl + "/member/product/checkSmsVerifyCode";

            REGISTER_URL = currentBaseUrl + "/member/product/doRegisterByPhone";
            GET_USER_INFO_URL = currentBaseUrl + "/member/product/getUserInfo";

            THIRD_LOGIN_URL = currentBaseUrl + "/member/product/partnerDoLogin";
            UPLOAD_PIC_LIMIT_ONE = currentBaseUrl + "/member/file/uploadPicLimitOne";
            REFRESH_TOKEN_URL = currentBaseUrl + "/member/product/refreshToken";
            USER_LOGIN_ACTION = currentBaseUrl + "/member/product/userLoginAction";

            //更新修改密码
            CHANGE_PASSWORD_URL = currentBaseUrl + "/member/product/changePassword";

            //绑定更改手机验证码
            SEND_SMS_VERIFYCODE_FOR_BIND_PHONE = currentBaseUrl + "/member/product/sendSmsVerifyCodeForBindPhone";
        } else {
            // The legacy tier uses the plain paths with no Security or Encryption suffix.
            LOGIN_URL = currentBaseUrl + "/member/product/doLoginByPhone";
            REGISTER_USERINFO_URL = currentBaseUrl + "/member/product/registerUserInfo";
            FORGET_PWD_URL = currentBaseUrl + "/member/product/forgetPassword";
            BIND_PHONE_URL = currentBaseUrl + "/member/product/bindPhone";
            UPDATE_USER_INFO_URL = currentBaseUrl + "/member/product/updateUserInfo";

            SEND_SMS_VERIFYCODE = currentBaseUrl + "/member/product/sendSmsVerifyCode";
            CHECK_SMS_VERIFYCODE = currentBaseUrl + "/member/product/checkSmsVerifyCode";

            REGISTER_URL = currentBaseUrl + "/member/product/doRegisterByPhone";
            GET_USER_INFO_URL = currentBaseUrl + "/member/product/getUserInfo";

            THIRD_LOGIN_URL = currentBaseUrl + "/member/product/partnerDoLogin";
            UPLOAD_PIC_LIMIT_ONE = currentBaseUrl + "/member/file/uploadPicLimitOne";
            REFRESH_TOKEN_URL = currentBaseUrl + "/member/product/refreshToken";
            USER_LOGIN_ACTION = currentBaseUrl + "/member/product/userLoginAction";

            //更新修改密码
            CHANGE_PASSWORD_URL = currentBaseUrl + "/member/product/changePassword";

            //绑定更改手机验证码
            SEND_SMS_VERIFYCODE_FOR_BIND_PHONE = currentBaseUrl + "/member/product/sendSmsVerifyCodeForBindPhone";
        }
    }

    @Keep
    @IntDef(
            value = {
                    LanguageMode.CN,
                    LanguageMode.EN,
                    LanguageMode.ZH_TW
            }
    )
    @Retention(RetentionPolicy.SOURCE)
    public @interface LanguageMode {
        // Each value maps to one header language in HttpRequest: 0 to zh-CN, 1 to en-US and 2 to
        // zh-TW.
        int CN = 0;
        int EN = 1;
        int ZH_TW = 2;
    }
}
