/*
 * Joins a matching queue by sending a JSON-RPC 2.0 "ChatRadio.join" request that carries the
 * user's profile and match settings. The user id, gender, avatar and other fields come from
 * UserPrefs at call time. While the join is in flight, VoiceCallManager's matchDialogBlocked is
 * true. The response, an error or cancelJoin resets it to false. The subscription is kept in
 * disposable so cancelJoin can stop a pending join, and the view then gets no callback.
 */
package com.elnenor.socialitylib.chat.matchcall;

import android.content.Context;
import android.text.TextUtils;

import app.api.ApiConfig;
import app.dialog.UserPrefs;

import com.elnenor.socialitylib.bean.voicecall.MatchingPoolInfo;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等待匹配调用接口
 */

public class MatchPoolPresenter extends MatchCallPresenterV2 {

    /**
     * Holds the pending join subscription from onSubscribe until onNext, onError or cancelJoin
     * clears it.
     */
    Disposable disposable;

    public MatchPoolPresenter(Context context) {
        super(context);
    }

    public void joinPool(final String queueId, final int matchTimes, final int matchScore,
                         final int matchGender, final boolean fromFemaleRadio) {
        // A null or empty queue id returns before the blocking flag is set or any request is made.
        if (TextUtils.isEmpty(queueId)) return;

        JSONObject param = new JSONObject();
        try {
            param.put("jsonrpc", "2.0");
            param.put("method", "ChatRadio.join");
            JSONObject userParam = new JSONObject();
            // Integer.valueOf needs the stored id to be a decimal number; otherwise it throws
            // NumberFormatException, which is not a JSONException and so leaves joinPool.
            userParam.put("user_id", Integer.valueOf(UserPrefs.getUserId(context)));
            // Gender is 1 only when the stored sex equals "男"; any other value, including an empty
            // one, sends 2.
            userParam.put("user_gender", "男".equals(UserPrefs.getUserSex(context)) ? 1 : 2);
            userParam.put("match_times", matchTimes);
            userParam.put("match_score", matchScore);
            userParam.put("match_gender", matchGender);
            userParam.put("authenticate_status", UserPrefs.getIdentifyState(context));
            userParam.put("is_vip", UserPrefs.isVip(context) ? 1 : 0);
            // When the cartoon state is on, the cartoon icon is sent as the avatar instead of the
            // user icon.
            if (UserPrefs.isShowCartoonState(context)) {
                userParam.put("user_avatar", UserPrefs.getCartoonIcon(context));
            } else {
                userParam.put("user_avatar", UserPrefs.getUserIcon(context));
            }
            userParam.put("user_nickname", UserPrefs.getUsername(context));
            param.put("params", userParam);

            // The JSON-RPC request id reuses the numeric user id.
            param.put("id", Integer.valueOf(UserPrefs.getUserId(context)));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before sending. onNext, onError and cancelJoin each reset it to false; onComplete
        // leaves it alone.
        VoiceCallManager.getInstance(context).matchDialogBlocked = true;

        getDataManager().joinMatchingPool(queueId,
                ApiConfig.buildRpcBody(param))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MatchingPoolInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so cancelJoin can dispose the request while it is still pending.
                        disposable = d;
                    }

                    @Override
                    public void onNext(MatchingPoolInfo matchingPoolInfo) {
                        // Cleared before the view check, so the flag is reset even when no view is
                        // attached.
                        VoiceCallManager.getInstance(context).matchDialogBlocked = false;
                        if (getView() == null) return;
                        // A missing response or a missing result counts as a failure and is
                        // reported with an empty message.
                        if (matchingPoolInfo != null && matchingPoolInfo.getResult() != null) {
                            getView().onJoinPoolSuccess(matchingPoolInfo, fromFemaleRadio);
                        } else {
                            getView().onJoinFailed("");
                        }
                        disposable = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        VoiceCallManager.getInstance(context).matchDialogBlocked = false;
                        if (getView() == null) return;
                        getView().onJoinFailed(e.getMessage());
                        disposable = null;
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    /**
     * The flag is cleared even when no join is pending. Disposing stops the pending join, so
     * neither onNext nor onError runs for it.
     */
    public void cancelJoin() {
        VoiceCallManager.getInstance(context).matchDialogBlocked = false;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

}
