/*
 * Loads the signed-in user's mood and sends a "same mood" choice for a given mood, then reports
 * each result to the attached MoodView. Each method builds a JSON body, passes it to a
 * data-manager call, runs the request on the io scheduler and delivers the result on the Android
 * main thread. A success goes to showMood or showLikedMood, and a failure goes to showError with
 * the server message.
 */
package com.elnenor.socialitylib.discovery.view;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class MoodPresenter extends BaseMoodPresenter {
    public MoodPresenter(Context context) {
        super(context);
    }

    /**
     * Sends mood_id with the auth parameters appended, as a multipart body. The whole request sits
     * inside the try, so a JSON error means nothing is sent.
     */
    public void likeMood(final MoodInfo moodInfo) {
        JSONObject body = new JSONObject();
        try {
            body.put("mood_id", moodInfo.mood_id);

            getDataManager()
                    .chooseMood(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(body, context)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<MoodInfo>() {

                        @Override
                        protected void onSuccess(BaseModel<MoodInfo> model) throws Exception {
                            // Updates the caller's own MoodInfo in place with the count from the
                            // response, so any list that holds that object shows the new
                            // sameCount.
                            moodInfo.sameCount = model.getData().sameCount;
                            getView().showLikedMood(moodInfo);
                        }

                        @Override
                        protected void onFailure(MoodInfo data, int code, String message) {
                            getView().showError(message);
                        }
                    });
        } catch (JSONException e) {
            // When the body can't be built, no request is made and the view gets no callback.
            e.printStackTrace();
        }
    }

    /**
     * Unlike likeMood, the try covers only the puts. The request is still sent with whatever
     * fields were added, and the body is signed through ApiConfig.sign rather than sent as
     * multipart.
     */
    public void loadMood() {
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", UserPrefs.getUserId(context));
            body.put("access_token", UserPrefs.getToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager()
                .getMood(ApiConfig.sign(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<MoodInfo>() {
                    @Override
                    protected void onSuccess(BaseModel<MoodInfo> model) throws Exception {
                        MoodInfo data = model.getData();
                        getView().showMood(data);
                    }

                    @Override
                    protected void onFailure(MoodInfo data, int code, String message) {
                        getView().showError(message);
                    }
                });
    }
}
