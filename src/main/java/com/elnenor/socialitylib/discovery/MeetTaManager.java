package com.elnenor.socialitylib.discovery;

import android.content.Context;
import android.view.View;

import app.api.ApiConfig;
import app.api.RetrofitClient;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.MeetTaInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "Meet Ta": likes a user met in the feed, a notification or a profile (API article/recommend/like)
 * and tells every listener with the view the tap came from. One request per user until it fails
 * or clearLastChoice runs.
 */
public class MeetTaManager {
    private static MeetTaManager instance;
    private final List<MeetTaListener> listeners = new ArrayList<>();
    private String lastChoice;

    public interface MeetTaListener {
        void onSuccess(View source, MeetTaInfo info);

        void onError(View source, String error, MeetTaInfo info);
    }

    public static synchronized MeetTaManager getInstance() {
        if (instance == null) {
            instance = new MeetTaManager();
        }
        return instance;
    }

    public void addListener(MeetTaListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(MeetTaListener listener) {
        listeners.remove(listener);
    }

    public void clearLastChoice() {
        lastChoice = null;
    }

    public void requestMeetTaDefault(Context context, View source, String userId) {
        requestMeetTa(context, source, userId, 0, -1);
    }

    public void requestMeetTa(Context context, View source, String userId) {
        requestMeetTa(context, source, userId, 0, -1);
    }

    public void requestMeetTa(Context context, final View source, final String userId, int type, int position) {
        if (context == null || userId == null || userId.equals(lastChoice)) return;
        lastChoice = userId;
        JSONObject object = new JSONObject();
        try {
            object.put("choice", userId);
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RetrofitClient.getInstance2(context).getApi()
                .likeRecommendArticle(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(object, context)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<MeetTaInfo>() {
                    @Override
                    protected void onSuccess(BaseModel<MeetTaInfo> baseModel) {
                        MeetTaInfo info = baseModel.getData();
                        for (MeetTaListener l : new ArrayList<>(listeners)) l.onSuccess(source, info);
                    }

                    @Override
                    protected void onFailure(MeetTaInfo info, int errorCode, String errorMsg) {
                        if (userId.equals(lastChoice)) lastChoice = null;
                        for (MeetTaListener l : new ArrayList<>(listeners)) l.onError(source, errorMsg, info);
                    }
                });
    }
}
