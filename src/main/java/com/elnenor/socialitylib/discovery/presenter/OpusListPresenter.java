/*
 * Publishes a work by title and loads lists of works, optionally near a location. Both list loads
 * send signed query parameters with page, type and last_id. They add auth_status 1 when
 * UserPrefs.isOnlyCertify is true and route the result to OpusView2 on the Android main thread.
 * loadNearbyOpusList falls back to loadOpusList when no longitude is given.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.api.ApiConfig;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.OpusInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品列表presenter，处理以下与作品有关的操作：<br>
 * <ol>
 * <li>发布作品
 * <li>加载作品列表
 * </ol>
 */
public class OpusListPresenter extends OpusBasePresenter {
    public OpusListPresenter(Context context) {
        super(context);
    }

    /**
     * 发布作品。<br/>
     *
     * @param opusTitle 作品标题
     */
    public void publishOpus(String opusTitle) {
        JSONObject object = new JSONObject();
        try {
            object.put("title", opusTitle);
            // The title is posted as a multipart body along with the auth fields.
            getManagerBase().publishOpus(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(object, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {

                        // Neither callback reaches the view, so the outcome of publishing is not
                        // reported to the caller.
                        @Override
                        protected void onSuccess(BaseModel<Object> baseModel) throws Exception {

                        }

                        @Override
                        protected void onFailure(Object data, int errCode, String errMsg) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取作品列表。<br/>
     * 加载成功，<code>lastOpusId</code>为0时<code>view</code>回调showOpus(OpusInfo, boolean)，否则回调appendOpus(OpusInfo)<br/>
     * 加载失败，则<code>view</code>回调showOpusError(int, String)<br/>
     *
     * @param page       页码
     * @param type       作品类型
     * @param lastOpusId 最后一个作品id，控制页面加载更多
     */
    public void loadOpusList(int page, int type, int lastOpusId) {
        JSONObject object = new JSONObject();

        try {
            object.put("page", page);
            object.put("type", type);
            // last_id is sent even when it is 0; the same value decides below whether the result
            // replaces or extends the list.
            object.put("last_id", lastOpusId);
            // auth_status 1 is added only when UserPrefs.isOnlyCertify is true; otherwise the
            // field is absent.
            if (UserPrefs.isOnlyCertify(context))
                object.put("auth_status", 1);

            getManagerBase().getOpusList(ApiConfig.sign(ViewUtils.appendAuthParams(object, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<OpusInfo>() {
                        @Override
                        protected void onSuccess(BaseModel<OpusInfo> baseModel) throws Exception {
                            // e.g. lastOpusId 0 calls showOpus(data, false), and lastOpusId 120
                            // calls appendOpus(data); fromRefresh is always false from this
                            // presenter.
                            if (lastOpusId == 0)
                                getView().showOpus(baseModel.getData(), false);
                            else
                                getView().appendOpus(baseModel.getData());
                        }

                        @Override
                        protected void onFailure(OpusInfo opusInfo, int errCode, String errMsg) {
                            // Both the error code and the message go to the view.
                            getView().showOpusError(errCode, errMsg);
                        }
                    });
        } catch (JSONException e) {
            // On a JSON failure nothing is sent and the view is not called.
            e.printStackTrace();
        }
    }

    public void loadNearbyOpusList(String baidu_longitude, String baidu_latitude, int page, int type, int lastOpusId) {
        // Without a longitude this is a plain list load; only the longitude is tested here.
        if (TextUtils.isEmpty(baidu_longitude)) {
            loadOpusList(page, type, lastOpusId);
            return;
        }
        JSONObject object = new JSONObject();

        try {
            // Location is added only when both values are non-empty, so a longitude with an empty
            // latitude loads without location through this path.
            if (!TextUtils.isEmpty(baidu_longitude) && !TextUtils.isEmpty(baidu_latitude)) {
                object.put("longitude", baidu_longitude);
                object.put("latitude", baidu_latitude);
            }
            object.put("page", page);
            object.put("type", type);
            object.put("last_id", lastOpusId);
            if (UserPrefs.isOnlyCertify(getContext()))
                object.put("auth_status", 1);

            // Same endpoint as loadOpusList; only the optional location fields differ, and results
            // go to the same view callbacks.
            getManagerBase().getOpusList(ApiConfig.sign(ViewUtils.appendAuthParams(object, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<OpusInfo>() {
                        @Override
                        protected void onSuccess(BaseModel<OpusInfo> baseModel) throws Exception {
                            if (lastOpusId == 0)
                                getView().showOpus(baseModel.getData(), false);
                            else
                                getView().appendOpus(baseModel.getData());
                        }

                        @Override
                        protected void onFailure(OpusInfo opusInfo, int errCode, String errMsg) {
                            getView().showOpusError(errCode, errMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
