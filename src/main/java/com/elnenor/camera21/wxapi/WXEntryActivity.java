package com.elnenor.camera21.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.garmevio.blogcore.BlogConstants;
import cn.garmevio.framework.EventHub;
import cn.garmevio.shareActivity.ShareListenerRegistry;

import com.elnenor.sociality.login.SocialLoginPage;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answer to the app's requests (the OpenSDK starts "<package>.wxapi.WXEntryActivity").
 * A sign-in answer leaves its auth code in SocialLoginPage.entrySource, which the login page hands
 * to ThirdPartyLoginHelper.loginWithAuthCode when it shows again; the helper's listener hears the
 * error code. A share answer goes to WeChatShare as hub event 10242.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, BlogConstants.weixinAppId);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                SocialLoginPage.entrySource = ((SendAuth.Resp) resp).code;
            }
            ShareListenerRegistry.broadcastProgress(resp.errCode);
        } else {
            EventHub.notifyListeners(10242, resp.errCode);
        }
        finish();
    }
}
