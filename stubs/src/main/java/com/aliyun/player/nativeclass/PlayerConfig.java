// Stand-in for the Aliyun player SDK (com.aliyun.player): buffering settings (kept, unused).
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mNetworkRetryCount = 2;
    public int mHighBufferDuration = 3000;
    public int mStartBufferDuration = 500;
    public int mMaxBufferDuration = 50000;
}
