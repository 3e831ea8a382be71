/*
 * Handles the reply to AccountHelper.refreshToken and acts only on requests tagged
 * "refresh_token". A failure logs out without a dialog, whatever its code. A success parses and
 * saves the new token, then refreshes the user profile, which in turn needs the calling thread to
 * have a Looper.
 */
package com.elnenor.account.util;

import com.elnenor.account.been.RefreshTokenBeen;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.framework.MyApplication;
import com.alibaba.fastjson.JSONObject;

public class RefreshTokenCallback extends EmptyStub implements CallbackListener {
    @Override
    public void failure(int code, String msg, String header) {
        if (header.equals("refresh_token")) {
           if (code != 55955) {
                AccountHelper.logout(false);
            } else {
                AccountHelper.logout(false);
            }
        }
    }

    @Override
    public void success(JSONObject result, String header) {
        if (header != null && header.equals("refresh_token")) {
            RefreshTokenBeen refreshTokenBeen = ValidationUtils.parseJson(result.toString(), RefreshTokenBeen.class);
            AccountHelper.saveToken(MyApplication.getApp(), refreshTokenBeen);
            AccountHelper.refreshUserInfo();
        }
    }
}
