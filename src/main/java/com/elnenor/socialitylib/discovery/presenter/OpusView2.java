/*
 * Callbacks OpusListPresenter drives: a full list set, an appended page, or a load error with code
 * and message.
 */
package com.elnenor.socialitylib.discovery.presenter;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.discovery.OpusInfo;

public interface OpusView2 extends MvpView {
    /**
     * 设置作品列表
     *
     * @param opusInfo 作品数据
     */
    void showOpus(OpusInfo opusInfo, boolean fromRefresh);

    /**
     * OpusListPresenter calls this when lastOpusId is non-zero.
     */
    void appendOpus(OpusInfo opusInfo);

    /**
     * 显示加载错误
     *
     * @param errMsg 错误信息
     */
    void showOpusError(int code, String errMsg);
}
