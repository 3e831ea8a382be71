// Stand-in for the OPPO push SDK (com.coloros.mcssdk): no OPPO push service here.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
    private String content;
    private String targetId;

    public String getContent() {
        return content;
    }

    public String getTargetId() {
        return targetId;
    }
}
