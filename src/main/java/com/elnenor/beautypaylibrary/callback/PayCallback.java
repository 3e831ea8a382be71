/*
 * Declares a payment result callback taking a result code and PayType, plus success and cancel
 * notices.
 */
package com.elnenor.beautypaylibrary.callback;

import com.elnenor.beautypaylibrary.PayType;

public interface PayCallback {
    public void onResult(int resultCode,PayType type);

    public void onSuccess();

    public void cancel();
}
