// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): no push service here; the receiver gets nothing.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    String title;
    String content;
    String customContent;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
