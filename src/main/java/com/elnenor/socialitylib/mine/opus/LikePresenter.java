/*
 * Sends a like or unlike request for one art item and reports the result to a LikeView. toggleLike
 * puts the item id and the operate value into JSON, appends auth params, wraps the result as a
 * multipart body, runs the request on the io scheduler and handles the result on the main thread.
 * Which view callback runs depends on whether operate is 1 and on the like_id the server returns.
 */
package com.elnenor.socialitylib.mine.opus;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class LikePresenter extends LikePresenterBase {
    public LikePresenter(Context context) {
        super(context);
    }

    public void toggleLike(final int art_like_id, final int operate) {

        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("art_id", art_like_id);
            rootObject.put("operate", operate);
            getDataManager().operateLike(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(rootObject, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<OpusDetailInfo.LikeInfo>() {
                        @Override
                        protected void onSuccess(BaseModel<OpusDetailInfo.LikeInfo> model) throws Exception {
                             String like_id = model.getData().like_id;

                            // A like_id of "0" sends the server message to the message callback
                            // instead of onLiked/onUnliked. For example, operate 1 with like_id
                            // "0" calls onLikeMessage(message), while like_id "57" calls
                            // onLiked(id, 1). Calling equals on the literal means a null like_id
                            // takes the else branch.
                            if("0".equals(like_id)){
                                if(operate==1){
                                    getView().onLikeMessage(model.getMessage());
                                }else {
                                    getView().onUnlikeMessage(model.getMessage());
                                }
                            }else{
                                if(operate==1){
                                    getView().onLiked(art_like_id, operate);
                                }else {
                                    getView().onUnliked(art_like_id, operate);
                                }
                            }
                        }

                        @Override
                        protected void onFailure(OpusDetailInfo.LikeInfo data, int code, String msg) {
                            // A failure is routed by operate alone, so any value other than 1 goes
                            // to onUnlikeMessage.
                            if(operate==1){
                                getView().onLikeMessage(msg);
                            }else {
                                getView().onUnlikeMessage(msg);
                            }
                        }
                    });
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and the view gets no callback.
            e.printStackTrace();
        }
    }

}
