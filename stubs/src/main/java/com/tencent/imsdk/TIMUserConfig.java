// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a small in-process IM service that stores and delivers messages.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageReceiptListener;

public class TIMUserConfig {
    TIMUserStatusListener userStatusListener;
    TIMConnListener connListener;
    TIMMessageReceiptListener receiptListener;
    boolean readReceipt;

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener l) {
        this.userStatusListener = l;
        return this;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener l) {
        this.connListener = l;
        return this;
    }

    public TIMUserConfig enableReadReceipt(boolean enable) {
        this.readReceipt = enable;
        return this;
    }

    /**
     * The disable flag is ignored in this stub, whereas in the Tencent IM SDK true stops automatic
     * read reports.
     */
    public TIMUserConfig disableAutoReport(boolean disable) {
        return this;
    }

    public TIMUserConfig setMessageReceiptListener(TIMMessageReceiptListener l) {
        this.receiptListener = l;
        return this;
    }
}
