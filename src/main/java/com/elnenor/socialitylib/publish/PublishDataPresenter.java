/*
 * Fetches recommended topics and mood info through the data manager and delivers them to the
 * attached PublishView. Both requests subscribe on the io scheduler and observe on the main
 * thread, so the view callbacks run on the UI thread. Each request body is a JSONObject signed
 * with ApiConfig.sign. The topic request gets its auth fields from ViewUtils.appendAuthParams,
 * while the mood request puts the user id and token in directly.
 */
package com.elnenor.socialitylib.publish;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.bean.topic.TopicRankInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishDataPresenter extends PublishPresenter {

    public PublishDataPresenter(Context context) {
        super(context);
    }

    /**
     * 获取推荐话题
     */
    public void loadRecommendTopics() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The request asks for 10 recommended topics and 0 hot ones, and only the recommend
            // list is handed to the view.
            jsonObject.put("recommendNum", 10);
            jsonObject.put("hotNum", 0);
            getDataManager()
                    .getTopicRank(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<TopicRankInfo>() {
                        @Override
                        protected void onSuccess(BaseModel<TopicRankInfo> model) throws Exception {
                            // data is dereferenced without a check, so a success with null data
                            // throws inside onSuccess.
                            getView().showTopics(model.getData().recommend);
                        }

                        @Override
                        protected void onFailure(TopicRankInfo data, int status, String message) {
                            getView().showError(message);
                        }
                    });
        } catch (JSONException e) {
            // The subscribe call sits inside this try, so a JSONException skips the request
            // entirely.
            e.printStackTrace();
        }

    }

    public void loadMood() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", UserPrefs.getUserId(context));
            jsonObject.put("access_token", UserPrefs.getToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager()
                .getMoodInfo(ApiConfig.sign(jsonObject))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<MoodInfo>() {
                    @Override
                    protected void onSuccess(BaseModel<MoodInfo> model) throws Exception {
                        MoodInfo moodInfo = model.getData();
                        getView().showMood(moodInfo);
                    }

                    // A failed mood request is ignored and the view is not told.
                    @Override
                    protected void onFailure(MoodInfo data, int status, String message) {

                    }
                });
    }

}
