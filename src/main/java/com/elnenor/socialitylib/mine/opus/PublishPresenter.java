/*
 * Publishes an opus for a PublishView. publishOpus sends type 1 plus auth params as a multipart
 * body on the io scheduler. Then, on the main thread, it either shows a fixed success text and
 * passes the whole response to onPublished, or shows a fixed retry text.
 */
package com.elnenor.socialitylib.mine.opus;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishPresenter extends PublishPresenterBase {
    public PublishPresenter(Context context) {
        super(context);
    }

    public void publishOpus() {
        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("type", 1);
            getDataManager().publish(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(rootObject, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onSuccess(BaseModel<Object> model) throws Exception {
                            getView().showMessage("发布成功");
                            getView().onPublished(model);
                        }

                        @Override
                        protected void onFailure(Object data, int code, String msg) {
                            // The server's code and msg are discarded, and the user sees only the
                            // fixed retry text.
                            getView().showMessage("发布失败, 请重试");
                        }
                    });
        } catch (JSONException e) {
            // If building the body fails, nothing is sent and the view gets no callback.
            e.printStackTrace();
        }
    }
}
