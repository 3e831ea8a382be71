/*
 * Reports a payment started through PayLauncher or WeChatPay as failed, cancelled or successful.
 */
package com.elnenor.beautypaylibrary.callback;

public interface WeChatPayCallback {
    void onFailure();

    void cancel();

    void onSuccess();
}
