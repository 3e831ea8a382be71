/*
 * Sends, deletes, loads and reports comments. Each method builds a JSONObject of request fields,
 * adds auth parameters with ViewUtils.appendAuthParams and passes the result to a data-manager
 * call. Each request is subscribed on the RxJava io scheduler and observed on the Android main
 * thread, so the ModelObserver callbacks that reach the CommentView run on the main thread.
 * Results and errors come back only through the attached view, and none of the methods returns a
 * value. If building the JSONObject throws, the stack trace is printed, no request is made and the
 * view is not told.
 */
package com.elnenor.socialitylib.commentviewpage;

import android.content.Context;

import app.R;
import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyCommentInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPresenter extends CommentBasePresenter {

    public CommentPresenter(Context context) {
        super(context);
    }

    /**
     * Posts a comment on article art_id; when to_cmt_info is set, the id and author of the comment
     * being replied to are added as to_cmt_id and to_user_id.
     */
    public void sendComment(CommentInfo commentInfo) {
        JSONObject param = new JSONObject();
        try {
            param.put("art_id", commentInfo.art_id);
            param.put("content", commentInfo.content);
            if (commentInfo.to_cmt_info != null) {
                param.put("to_cmt_id", commentInfo.to_cmt_info.cmt_id);
                param.put("to_user_id", commentInfo.to_cmt_info.user_id);
            }
            // Sent as a multipart body, unlike loadComments, which passes its parameters through
            // ApiConfig.sign.
            getDataManager().sendComment(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(param, context)))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<CommentInfo>() {
                @Override
                protected void onSuccess(BaseModel<CommentInfo> data) throws Exception {
                    // A success response whose comment has cmt_id 0 is treated as a failure and
                    // the server message goes to onSendCommentFailed; any nonzero id hands the
                    // returned comment to onCommentSent.
                    if (data.getData().cmt_id != 0) {
                        getView().onCommentSent(data.getData());
                    } else
                        getView().onSendCommentFailed(data.getMessage());

                }

                @Override
                protected void onFailure(CommentInfo data, int code, String message) {
                    getView().onSendCommentFailed(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only cmt_id goes to the server; artId is captured by the callback and returned with cmtId to
     * onCommentDeleted, so the view knows which article the deleted comment belonged to.
     */
    public void deleteComment(final int artId, final int cmtId) {
        JSONObject param = new JSONObject();
        try {
            param.put("cmt_id", cmtId);
            getDataManager().deleteComment(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(param, context))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<Object>() {

                @Override
                protected void onSuccess(BaseModel<Object> data) throws Exception {
                    getView().onCommentDeleted(artId, cmtId);
                }

                @Override
                protected void onFailure(Object data, int code, String message) {
                    // Delete failures go to the general showError, not to a delete-specific
                    // callback.
                    getView().showError(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载评论列表
     */
    public void loadComments(int id, int cursor) {
        // Requests one page of 20 comments for article id, with cursor sent as last_id for paging.
        JSONObject param = new JSONObject();
        try {
            param.put("art_id", id);
            param.put("last_id", cursor);
            param.put("page_size", 20);
            // This request uses ApiConfig.sign instead of buildMultipartBody, and the whole
            // NotifyCommentInfo page is handed to onCommentsLoaded as returned.
            getDataManager().getComments(ApiConfig.sign(ViewUtils.appendAuthParams(param, context))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<NotifyCommentInfo>() {
                @Override
                protected void onSuccess(BaseModel<NotifyCommentInfo> data) throws Exception {
                    getView().onCommentsLoaded(data.getData());
                }

                @Override
                protected void onFailure(NotifyCommentInfo data, int code, String message) {
                    getView().showError(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 举报评论
     */
    public void reportComment(String user_id, int cmtId) {
        // Every report sends the same channel, type and content values, so only the comment id and
        // the reported user id vary between calls.
        JSONObject param = new JSONObject();
        try {
            param.put("item_id", cmtId);
            param.put("reportUserId", user_id);
            param.put("channel", 3);
            param.put("type", "other");
            param.put("content", "其他");
            getDataManager().report(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(param, context))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<Object>() {
                @Override
                protected void onSuccess(BaseModel<Object> data) throws Exception {
                    // Success is shown through showError with the report_success_tip string, so
                    // the view displays it the same way it displays errors.
                    getView().showError(context.getString(R.string.report_success_tip));
                }

                @Override
                protected void onFailure(Object data, int code, String message) {
                    getView().showError(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
