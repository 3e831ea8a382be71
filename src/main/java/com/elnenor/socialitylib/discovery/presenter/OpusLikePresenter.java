/*
 * Loads the users who liked a work, twenty per page, and hands each page to OpusLikeView on the
 * Android main thread. The request sends signed query parameters built from the work id, the page
 * size and one cursor field.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.OpusLikeListInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusLikePresenter extends OpusLikeBasePresenter {

    public OpusLikePresenter(Context context) {
        super(context);
    }

    /**
     * 获取作品点赞列表<br/>
     * 加载成功，则<code>view</code>回调showLikeList(OpusLikeListInfo)<br/>
     * 加载失败，则<code>view</code>回调showLikeError(String)<br/>
     * 其中<code>String</code>参数，为错误信息<br/>
     *
     * @param id      作品id
     * @param opusId  拉取更多时，标识id
     * @param isFirst true: 以first_id请求；false: 以last_id请求
     */
    public void loadLikeList(int id, int opusId, boolean isFirst) {
        JSONObject object = new JSONObject();

        try {
            // art_id comes from id; the parameter named opusId is only the cursor.
            object.put("art_id", id);
            object.put("page_size", 20);

            // Exactly one cursor is sent: e.g. isFirst false with opusId 57 sends last_id 57 and
            // no first_id.
            if (isFirst)
                object.put("first_id", opusId);
            else
                object.put("last_id", opusId);


            getManagerBase().getLikeList(ApiConfig.sign(ViewUtils.appendAuthParams(object, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<OpusLikeListInfo>() {
                        @Override
                        protected void onSuccess(BaseModel<OpusLikeListInfo> baseModel) throws Exception {
                            // The page goes to the view as is; the caller, which chose the cursor,
                            // decides whether it is a first page or more.
                            getView().showLikeList(baseModel.getData());
                        }

                        @Override
                        protected void onFailure(OpusLikeListInfo likeList, int errCode, String errMsg) {
                            getView().showLikeError(errMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
