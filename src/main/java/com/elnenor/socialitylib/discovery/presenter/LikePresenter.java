/*
 * Sends like and unlike requests for a work and reports each outcome to a LikeView. toggleLike
 * builds auth-stamped JSON and posts it as a multipart body on the io scheduler. The result is
 * delivered on the Android main thread, where the operate value decides which pair of LikeView
 * callbacks fires.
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

/**
 * 点赞控制器
 */
public class LikePresenter extends LikeBasePresenter {
    public LikePresenter(Context context) {
        super(context);
    }

    /**
     * 点赞请求。<br/>
     * 点赞成功，则<code>view</code>回调onLiked(int, int)，取消点赞成功则回调onUnliked(int, int)<br/>
     * 点赞失败，则<code>view</code>回调showLikeError(String)，取消点赞失败则回调showUnlikeError(String)<br/>
     *
     * @param opusId  作品id
     * @param operate 1:点赞，其他:取消点赞
     */
    public void toggleLike(final int opusId, final int operate) {
        JSONObject object = new JSONObject();

        try {
            object.put("art_id", opusId);
            // operate is sent as given; only the callbacks below treat 1 specially, so any other
            // value is reported as an unlike.
            object.put("operate", operate);

            getManagerBase().toggleLike(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(object, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<OpusDetailInfo.LikeInfo>() {

                        @Override
                        protected void onSuccess(BaseModel<OpusDetailInfo.LikeInfo> baseModel) throws Exception {
                            // A response on the success path whose like_id is the string "0" is
                            // still treated as a failure; e.g. like_id "0" with operate 1 calls
                            // showLikeError with the server message.
                            if ("0".equals(baseModel.getData().like_id)) {
                                if (operate == 1) {
                                    getView().showLikeError(baseModel.getMessage());
                                } else {
                                    getView().showUnlikeError(baseModel.getMessage());
                                }
                            } else {
                                if (operate == 1) {
                                    getView().onLiked(opusId, operate);
                                } else {
                                    getView().onUnliked(opusId, operate);
                                }
                            }
                        }

                        @Override
                        protected void onFailure(OpusDetailInfo.LikeInfo o, int i, String s) {
                            // A failed like shows a fixed message, while a failed unlike passes
                            // the server text s through.
                            if (operate == 1) {
                                getView().showLikeError("点赞失败");
                            } else {
                                getView().showUnlikeError(s);
                            }
                        }
                    });
        } catch (JSONException e) {
            // If building the JSON fails nothing is sent and the view gets no callback.
            e.printStackTrace();
        }
    }

}
