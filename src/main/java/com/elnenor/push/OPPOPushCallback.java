/*
 * Adapts the mcssdk PushCallback interface so that a subclass has to supply only onRegister; every
 * other callback has an empty body and its result is dropped.
 */
package com.elnenor.push;

import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

public abstract class OPPOPushCallback implements PushCallback
{
    private String TAG = "OPPO";

    /**
     * 注册结果下发
     *
     * @param code  返回码
     * @param msg   返回信息
     */
    @Override
    public abstract void onRegister(int code, String msg);

    /**
     * Unregister, status, push-time and notification-status results are ignored here; a subclass
     * can override any of them to react.
     */
    @Override
    public void onUnRegister(int code)
    {
    }

    @Override
    public void onGetPushStatus(final int code, int status)
    {
    }


    @Override
    public void onSetPushTime(int code, String msg)
    {
    }

    @Override
    public void onGetNotificationStatus(int code, int status)
    {
    }

    /**
     * Alias, account and tag operations report a code plus a per-item SubscribeResult list; all of
     * these are likewise empty, so nothing is subscribed to or tracked here.
     */
    @Override
    public void onSetAliases(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetAliases(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onSetUserAccounts(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetUserAccounts(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onGetUserAccounts(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onSetTags(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onUnsetTags(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onGetTags(int code, List<SubscribeResult> list) {

    }

    @Override
    public void onGetAliases(int code, List<SubscribeResult> list) {

    }

}
