/*
 * Loads one work's detail and changes that work on the server: set status, hide, report, delete.
 * Each method builds a JSON object with the work id plus auth fields. The detail read is sent as
 * signed parameters, and every change is sent as a multipart body. The request runs on the io
 * scheduler, and its result reaches OpusDetailView on the Android main thread, with each method
 * mapped to its own pair of callbacks.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusDetailPresenter extends OpusDetailBasePresenter {
    public OpusDetailPresenter(Context context) {
        super(context);
    }

    /**
     * 获取作品详情。<br/>
     * 加载成功，则<code>view</code>回调showOpusDetail(OpusDetailInfo)<br/>
     * 加载失败，则<code>view</code>回调showDetailError(String, int)<br/>
     * 其中<code>String</code>参数，为错误信息；<code>int</code>参数, 为错误代码<br/>
     *
     * @param opusId 作品id
     */
    public void loadOpusDetail(final int opusId) {
        JSONObject object = new JSONObject();

        try {
            object.put("art_id", opusId);

            getManagerBase().getOpusDetail(ApiConfig.sign(ViewUtils.appendAuthParams(object, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<OpusDetailInfo>() {
                        @Override
                        protected void onSuccess(BaseModel<OpusDetailInfo> baseModel) throws Exception {
                            // The view gets the decoded data as is; the id that was sent is not
                            // passed back.
                            getView().showOpusDetail(baseModel.getData());
                        }

                        @Override
                        protected void onFailure(OpusDetailInfo opusInfo, int errCode, String errMsg) {
                            // The error code reaches the view along with the message, unlike the
                            // other failure paths in this class.
                            getView().showDetailError(errMsg, errCode);
                        }
                    });
        } catch (JSONException e) {
            // If building the JSON fails nothing is sent and the view is never called back.
            e.printStackTrace();
        }
    }

    /**
     * 设置作品状态。<br/>
     * 设置成功，则<code>view</code>回调onStatusSet(int)<br/>
     * 设置失败，则<code>view</code>回调showError(String)<br/>
     *
     * @param opusId 作品id
     * @param status 作品状态
     */
    public void setOpusStatus(final int opusId, final int status) {
        JSONObject object = new JSONObject();

        try {
            object.put("art_id", opusId);
            // status is sent as given; this method does not check its range.
            object.put("status", status);

            getManagerBase().setOpusStatus(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(object, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onSuccess(BaseModel<Object> baseModel) throws Exception {
                            // The view is told the work id, not the new status, so a caller
                            // needing the new status has to keep it.
                            getView().onStatusSet(opusId);
                        }

                        @Override
                        protected void onFailure(Object o, int code, String s) {
                            getView().showError(s);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏作品。<br/>
     * 隐藏成功，则<code>view</code>回调showHideResult(String)<br/>
     * 隐藏失败，则<code>view</code>回调showError2(String)<br/>
     *
     * @param artId 作品id
     */
    public void hideOpus(int artId) {
        JSONObject object = new JSONObject();
        try {
            object.put("art_id", artId);
            getManagerBase().hideOpus(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(object, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onSuccess(BaseModel<Object> baseModel) throws Exception {
                            // On success the view shows the server's own message.
                            getView().showHideResult(baseModel.getMessage());
                        }

                        @Override
                        protected void onFailure(Object object, int errCode, String errMsg) {
                            // Hide and report failures share showError2, separate from the
                            // showError used by setOpusStatus.
                            getView().showError2(errMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 举报作品，举报类型为other
     *
     * @param reportUserId 被举报的用户id
     * @param opusId       举报对象id
     */
    public void reportOther(String reportUserId, int opusId) {
        JSONObject object = new JSONObject();

        try {
            // item_id carries the work id here, not art_id as in the other methods.
            object.put("item_id", opusId);
            object.put("reportUserId", reportUserId);
            // Channel, type and content are fixed, so every report from here has type other and
            // the same description.
            object.put("channel", 2);
            object.put("type", "other");
            object.put("content", "其他");

            getManagerBase().reportOther(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(object, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onSuccess(BaseModel<Object> baseModel) throws Exception {
                            // The whole response wrapper goes to the view, so it can read both the
                            // message and the data.
                            getView().showReportResult(baseModel);
                        }

                        @Override
                        protected void onFailure(Object object, int errCode, String errMsg) {
                            getView().showError2(errMsg);
                        }
                    });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除作品。<br/>
     * 删除成功，则<code>view</code>回调showDeleteSuccess(String)<br/>
     * 删除失败，则<code>view</code>回调showDeleteError(String)<br/>
     *
     * @param opusId 作品id
     */
    public void deleteOpus(int opusId) {
        JSONObject object = new JSONObject();

        try {
            object.put("art_id", opusId);
            // Same multipart form as hideOpus, differing only in the endpoint.
            getManagerBase().deleteOpus(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(object, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onSuccess(BaseModel<Object> baseModel) throws Exception {
                            // Both outcomes show fixed texts; the server's message and error code
                            // are not passed on.
                            getView().showDeleteSuccess("删除成功");
                        }

                        @Override
                        protected void onFailure(Object o, int code, String s) {
                            getView().showDeleteError("删除失败");
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
