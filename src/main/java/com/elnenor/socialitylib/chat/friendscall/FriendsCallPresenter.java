/*
 * Requests a voice call token for a friend call and returns the result to the attached
 * FriendsCallView. The JSON body carries the target user and a fixed scene, gets auth parameters
 * added, and is sent as multipart. The request runs on the IO scheduler and the result is
 * delivered on the Android main thread, either as a token and channel name or as an error code and
 * message.
 */
package com.elnenor.socialitylib.chat.friendscall;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.voicecall.VoiceToken;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsCallPresenter extends BaseFriendsCallPresenter {

    public FriendsCallPresenter(Context context) {
        super(context);
    }


    public void requestVoiceToken(String toUserId) {
        String scene = "friend";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("to_user_id", toUserId);
            jsonObject.put("scene", scene);
        } catch (JSONException e) {
            // The exception is only printed, and the request is still sent with whatever fields
            // were added.
            e.printStackTrace();
        }
        getDataManager().getAgoraToken(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jsonObject, context)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<VoiceToken>() {
                    @Override
                    protected void onSuccess(BaseModel<VoiceToken> model) throws Exception {
                        VoiceToken data = model.getData();
                        String token = data.getToken();
                        String channelName = data.getChannelName();
                        // The view may have been detached, for example after onDestroy, so the
                        // result is dropped when no view is attached.
                        if (getView() == null) return;
                        getView().onTokenLoaded(token, channelName);
                    }

                    @Override
                    protected void onFailure(VoiceToken data, int code, String msg) {
                        if (getView() == null) return;
                        // Forwards the server code and message; the activity shows a toast, ends
                        // dialing and closes the screen.
                        getView().onCallError(code, msg);
                    }
                });
    }
}
