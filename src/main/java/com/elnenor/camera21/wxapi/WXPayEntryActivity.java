package com.elnenor.camera21.wxapi;

import com.elnenor.beautypaylibrary.callback.PayCallbacks;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat's answer to a payment (the OpenSDK starts "<package>.wxapi.WXPayEntryActivity"). It takes
 * the intent as WXEntryActivity does; the error code goes to the flow listener the payment set
 * (WeChatPayManager, WeChatPay): 0 has the pay gateway verify the order, -2 (the user cancelled in
 * WeChat) cancels, any other fails.
 */
public class WXPayEntryActivity extends WXEntryActivity {
    @Override
    public void onResp(BaseResp resp) {
        PayCallbacks.PayFlowListener listener = PayCallbacks.getInstance().flowListener;
        if (listener != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onVerify();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onCancel();
            } else {
                listener.onFailure();
            }
        }
        finish();
    }
}
