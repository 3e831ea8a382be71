/*
 * Sends voice-call requests that do not go through a view: notifications, call records and
 * fetching the voice app id. All requests use an ApiService taken from RetrofitClient.getInstance2
 * for the context given to the constructor. Each body is auth-augmented JSON, sent on io and
 * observed on the main thread. Only getVoiceAppId reports back, through a RequestCallback, after
 * storing the fetched id in UserPrefs.
 */
package com.elnenor.socialitylib.chat.voice.call;

import android.content.Context;

import app.api.ApiConfig;
import app.api.ApiService;
import app.api.RetrofitClient;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.voicecall.VoiceAppID;
import com.elnenor.socialitylib.bean.voicecall.VoiceRecordInfo;
import com.elnenor.socialitylib.chat.voice.listener.RequestCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRequestManager {
    /**
     * The same context is used both for adding auth params and for UserPrefs writes in
     * getVoiceAppId.
     */
    Context context;
    private ApiService apiService;

    public VoiceRequestManager(Context mContext) {
        this.context=mContext;
        apiService=RetrofitClient.getInstance2(mContext).getApi();
    }

    public void sendNotification(String toUserId, int notificationType){
        try {
            JSONObject jsonObject=new JSONObject();
            // The value passed as toUserId is sent under the key from_user.
            jsonObject.put("from_user",toUserId);
            jsonObject.put("type",notificationType);
            // Fire and forget: the request ignores the response and only logs an error, so the
            // caller never learns the result.
            apiService.sendVoiceNotification(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jsonObject, context)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> { }, Throwable::printStackTrace);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike VoiceCallPresenter.submitRecord, this has no login check and no view, sends is_friend
     * instead of the scene, hangup and report fields, and discards both outcomes.
     */
    public void uploadRecord(VoiceRecordInfo recordBean) {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("user_id",recordBean.getUserId());
            jsonObject.put("to_user_id",recordBean.getToUserId());
            jsonObject.put("is_friend",recordBean.getIsFriend());
            jsonObject.put("duration",recordBean.getDuration());
            jsonObject.put("evaluation_type",recordBean.getEvaluationType());
        } catch (JSONException e) {
            // The request below is still sent after a failed put, carrying whatever fields were
            // set before it.
            e.printStackTrace();
        }
        apiService.addVoiceCallRecord(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jsonObject, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<Object>() {
                    @Override
                    protected void onSuccess(BaseModel<Object> objectBaseModel) throws Exception {

                    }

                    @Override
                    protected void onFailure(Object o, int code, String msg) {

                    }
                });

    }

    public void getVoiceAppId(RequestCallback callback) {
        JSONObject jsonObject=new JSONObject();
        // The body carries only the auth fields added to an empty object.
        apiService.fetchVoiceAppId(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jsonObject, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<VoiceAppID>() {
                    @Override
                    protected void onSuccess(BaseModel<VoiceAppID> voiceAppIDBaseModel) throws Exception {
                        String appID=voiceAppIDBaseModel.getData().getAppID();
                        // The id is written to UserPrefs before the callback runs, so code started
                        // from onSuccess can already read it there.
                        UserPrefs.setVoiceAppId(context,appID);
                        if (callback!=null){
                            callback.onSuccess(appID);
                        }
                    }

                    @Override
                    protected void onFailure(VoiceAppID voiceAppID, int code, String msg) {
                        if (callback!=null){
                            // The caller learns only that the request failed; the code and message
                            // are not passed on.
                            callback.onFailure();
                        }
                    }
                });

    }
}
