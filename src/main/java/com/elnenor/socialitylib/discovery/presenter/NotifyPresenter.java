/*
 * Loads comment and like notifications page by page, deletes a comment, fetches report reasons and
 * files reports. Reporting is delegated to an inner ReportPresenter, which this presenter creates
 * and attaches to itself as its ReportView. Report results therefore come back through
 * showReportMessage, and detachView must also detach that inner presenter. Loads send signed query
 * parameters, while deletion posts a multipart body. All results reach NotifyView on the Android
 * main thread.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;
import android.widget.Toast;

import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.api.ApiConfig;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.NotifyCommentInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyLikeList;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.elnenor.socialitylib.topic.presenter.ReportPresenter;
import com.elnenor.socialitylib.topic.presenter.ReportView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyPresenter extends NotifyBasePresenter implements ReportView {
    /**
     * Owned by this presenter for its whole life; its view is this object, not the screen.
     */
    private final ReportPresenter topicReporter;

    public NotifyPresenter(Context context) {
        super(context);

        topicReporter = new ReportPresenter(context);
        // Attaching here is what routes the report callbacks to this class's ReportView methods.
        topicReporter.attachView(this);
    }

    /**
     * 举报，举报对象类型固定为3
     *
     * @param reportUserId 被举报的用户id
     * @param opusId       举报对象id
     * @param type         举报类型
     * @param content      文字描述
     */
    public void reportTopic(String reportUserId, int opusId, String type, String content) {
        topicReporter.report(reportUserId, 3, opusId, type, content);
    }

    @Override
    public void detachView() {
        super.detachView();
        // The inner presenter holds this object as its view, so it is detached together with the
        // outer one.
        if (topicReporter != null)
            topicReporter.detachView();
    }

    public void deleteComment(final int position, int cmt_id) {
        JSONObject object = new JSONObject();
        try {
            object.put("cmt_id", cmt_id);
            getManagerBase().deleteComment(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(object, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {

                        @Override
                        protected void onSuccess(BaseModel<Object> baseModel) throws Exception {
                            // position is not sent; it only tells the view which row to remove
                            // once the server accepts the delete.
                            getView().onCommentDeleted(position);
                        }

                        @Override
                        protected void onFailure(Object opusInfo, int errCode, String errMsg) {
                            // Errors go straight to a toast here rather than through NotifyView.
                            ToastUtils.show(context, errMsg, Toast.LENGTH_SHORT);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showReportMessage(String message) {
        // The server message is ignored and a fixed success text is shown instead.
        ToastUtils.show(context, "举报成功", Toast.LENGTH_SHORT);
    }

    /**
     * 获取消息通知<br/>
     *
     * @param type 101 评论消息；其他 点赞消息
     */
    public void loadNotifications(int lastId, int type) {
        JSONObject object = new JSONObject();

        try {
            object.put("page_size", 20);
            // The lastId argument is sent as the page number, with a fixed page size of 20.
            object.put("page", lastId);

            // Both branches share the same paging parameters; only the endpoint and the view
            // callback differ.
            if (type == 101) {
                getManagerBase().getCommentNotifies(ApiConfig.sign(ViewUtils.appendAuthParams(object, context)))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ModelObserver<NotifyCommentInfo>() {
                            @Override
                            protected void onSuccess(BaseModel<NotifyCommentInfo> notifyCommentInfoBaseModel) throws Exception {
                                getView().showCommentNotifies(notifyCommentInfoBaseModel.getData());
                            }

                            @Override
                            protected void onFailure(NotifyCommentInfo commentInfo, int errCode, String errMsg) {
                                getView().showLoadError(errMsg);
                            }
                        });
            } else {
                getManagerBase().getLikeNotifies(ApiConfig.sign(ViewUtils.appendAuthParams(object, context)))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ModelObserver<NotifyLikeList>() {
                            @Override
                            protected void onSuccess(BaseModel<NotifyLikeList> notifyLikeInfoBaseModel) throws Exception {
                                getView().showLikeNotifies(notifyLikeInfoBaseModel.getData());
                            }

                            @Override
                            protected void onFailure(NotifyLikeList likeNotifyInfo, int errCode, String errMsg) {
                                getView().showLoadError(errMsg);
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadReportReasons(final String targetId, final int targetType) {
        JSONObject param = new JSONObject();
        // Report reasons are requested with signed but empty parameters, with no auth fields
        // added.
        getManagerBase().getReportReasons(ApiConfig.sign(param))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<ArrayList<ReportData>>() {

            @Override
            protected void onSuccess(BaseModel<ArrayList<ReportData>> baseModel) throws Exception {
                // targetId and targetType are not sent; they pass through to the view so it can
                // file the report with the chosen reason.
                getView().showReportReasons(baseModel.getData(), targetId, targetType);
            }

            @Override
            protected void onFailure(ArrayList<ReportData> opusInfo, int errCode, String errMsg) {
                // Whatever data the failure path supplies is passed on together with the code and
                // message.
                getView().showReportError(opusInfo, errCode, errMsg);
            }
        });
    }
}
