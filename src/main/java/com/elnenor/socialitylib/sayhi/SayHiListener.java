package com.elnenor.socialitylib.sayhi;

import com.elnenor.socialitylib.bean.appointmentinfo.SayHiInfo;

/**
 * 打招呼结果监听器
 */

public interface SayHiListener {
    /**
     * 打招呼剩余数量改变时执行
     */
    void onRemainderChanged(int newRemainder);

    /**
     * 匹配结果
     */
    void onMatchResult(SayHiInfo info);
}
