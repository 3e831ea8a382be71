/*
 * Loads pages of topic works and routes them to a TopicOpusView, telling first pages from later
 * ones by lastId.
 */
package com.elnenor.socialitylib.topic.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.topic.TopicInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicListPresenter extends TopicOpusBasePresenter {
    public TopicListPresenter(Context context) {
        super(context);
    }

    public void loadTopicList(final String title,final int page, final int lastId, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            // lastId 0 means refresh: page is forced to 1 and the given page argument is ignored.
            // Any other lastId is sent with the caller's page, so lastId 57 and page 3 send
            // last_id 57 and page 3.
            if (lastId == 0) {//刷新
                jsonObject.put("first_id", lastId);
                jsonObject.put("page", 1);
            } else {//加载更多
                jsonObject.put("last_id", lastId);
                jsonObject.put("page", page);
            }

            jsonObject.put("type", type);
            jsonObject.put("title",title);
            getDataManager().getTopicOpus(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<TopicInfo>() {
                        @Override
                        protected void onSuccess(BaseModel<TopicInfo> model) throws Exception {
                            // Only a refresh also delivers the whole TopicInfo, after the first
                            // page list.
                            if (lastId == 0) {
                                getView().showFirstPage(model.getData().list);
                                getView().showTopicInfo(model.getData());
                            } else
                                getView().showMorePage(model.getData().list);
                        }

                        @Override
                        protected void onFailure(TopicInfo data, int code, String errMessage) {
                            // With an empty or null title the view gets a fixed message instead of
                            // the server's error.
                            getView().showError3(TextUtils.isEmpty(title)?"标题为null":errMessage);
                        }
                    });
        } catch (JSONException e) {
            // A JSON error means no request is sent and the view gets no callback.
            e.printStackTrace();
        }
    }
}
