package com.elnenor.beautyaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.elnenor.account.been.GetUsrInfoBeen;
import com.elnenor.account.been.LoginBeen;
import com.elnenor.account.been.RegisterBeen;
import com.elnenor.account.util.ValidationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.config.BackendConfig;
import stubs.server.BackendServer;

/**
 * Job 27 on the account API the login page calls: register with an SMS code, sign in with the
 * password, a wrong password refused, the AES'd mobile of the user info decrypted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneLoginApiTest {

    private static class Answer implements CallbackListener {
        JSONObject data;
        Integer failCode;

        @Override
        public void success(JSONObject data, String tag) {
            this.data = data;
        }

        @Override
        public void failure(int code, String msg, String tag) {
            failCode = code;
        }
    }

    private static Answer post(String url, String param) throws InterruptedException {
        Answer a = new Answer();
        HttpRequest.getInstance().postRequest(url, param, a, "t");
        for (int i = 0; i < 250 && a.data == null && a.failCode == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return a;
    }

    @Test
    public void registerThenSignInAndRefuseWrongPassword() throws Exception {
        BackendServer server = BackendServer.shared();
        LoginConfig.getInstance(RuntimeEnvironment.getApplication())
                .setAppName("test").setVersionName("1.0.0")
                .setBaseUrl(BackendConfig.url("https://cloudapi.example/services"))
                .build();
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));

        Answer exists = post(LoginConstant.CHECK_MOBILE_IS_EXISTS, RequestParam.checkMobileExistsParams(phone, "86"));
        assertEquals(Boolean.FALSE, exists.data.getBoolean("data"));

        assertNotNull(post(LoginConstant.SEND_SMS_VERIFYCODE, RequestParam.sendSmsParam("86", phone, "register")).data);
        String code = (String) server.state().get("account.sms.register.86:" + phone);
        assertNotNull(code);

        Answer wrongCode = post(LoginConstant.REGISTER_URL, RequestParam.registerParam("86", phone, "secret123", "000000".equals(code) ? "111111" : "000000", true));
        assertEquals(Integer.valueOf(55512), wrongCode.failCode);

        Answer reg = post(LoginConstant.REGISTER_URL, RequestParam.registerParam("86", phone, "secret123", code, true));
        RegisterBeen registered = ValidationUtils.parseJson(reg.data.toJSONString(), RegisterBeen.class);
        assertFalse(registered.getUserId().isEmpty());
        assertNotNull(registered.getAccessInfo().getAccessToken());

        Answer login = post(LoginConstant.LOGIN_URL, RequestParam.loginParam("86", phone, "secret123"));
        LoginBeen signedIn = ValidationUtils.parseJson(login.data.toJSONString(), LoginBeen.class);
        assertEquals(registered.getUserId(), signedIn.getUserId());

        Answer wrong = post(LoginConstant.LOGIN_URL, RequestParam.loginParam("86", phone, "not-the-password"));
        assertEquals(Integer.valueOf(55005), wrong.failCode);

        Answer info = post(LoginConstant.GET_USER_INFO_URL,
                RequestParam.getUserInfoParam(Long.parseLong(signedIn.getUserId()), signedIn.getAccessToken()));
        GetUsrInfoBeen user = ValidationUtils.parseJson(info.data.toJSONString(), GetUsrInfoBeen.class);
        assertEquals(phone, user.getMobile());
        assertEquals(86, user.getZoneNum());

        Answer again = post(LoginConstant.CHECK_MOBILE_IS_EXISTS, RequestParam.checkMobileExistsParams(phone, "86"));
        assertTrue(again.data.getBoolean("data"));
        assertTrue(again.data.getBoolean("haspsw"));
    }
}
