/*
 * Callbacks NotifyPresenter drives for notification pages, load errors, comment deletion, and
 * report reasons.
 */
package com.elnenor.socialitylib.discovery.presenter;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.discovery.NotifyCommentInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyLikeList;
import com.elnenor.socialitylib.bean.mine.ReportData;

import java.util.ArrayList;

public interface NotifyView extends MvpView {
    /**
     * 显示点赞通知
     */
    void showLikeNotifies(NotifyLikeList likeNotifies);

    /**
     * 显示加载错误
     */
    void showLoadError(String errMsg);

    /**
     * 显示评论通知
     */
    void showCommentNotifies(NotifyCommentInfo commentNotifies);

    /**
     * 评论删除成功
     */
    void onCommentDeleted(int position);

    /**
     * targetId and targetType are the values given to loadReportReasons, returned unchanged.
     */
    void showReportReasons(ArrayList<ReportData> list, String targetId, int targetType);

    /**
     * Receives whatever list the failure path carried, together with the error code and message.
     */
    void showReportError(ArrayList<ReportData> list, int errCode, String errMsg);
}
