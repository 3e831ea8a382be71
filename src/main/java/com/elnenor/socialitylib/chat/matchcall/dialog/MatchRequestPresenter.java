/*
 * Sends the two requests the match dialog needs. One is a signed call action answering an offer;
 * the other is a JSON-RPC join to the matching pool carrying the local user's profile from
 * UserPrefs. The pool reply is delivered to the attached view on the main thread as a success, an
 * error or a cancellation.
 */
package com.elnenor.socialitylib.chat.matchcall.dialog;

import android.content.Context;
import android.text.TextUtils;

import app.api.ApiConfig;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.voicecall.MatchingPoolInfo;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchRequestPresenter extends MatchDialogPresenter {
    public MatchRequestPresenter(Context context) {
        super(context);
    }

    /**
     * Builds a JSON object with from_user and type, adds auth parameters, signs it and sends it on
     * the io scheduler. The reply is ignored and failures are only printed, so callers never learn
     * the outcome.
     */
    public void sendCallAction(String userId, int action) {
        try {
            JSONObject object = new JSONObject();
            object.put("from_user", userId);
            object.put("type", action);
            getDataManager().sendMatchCallAction(ApiConfig.sign(ViewUtils.appendAuthParams(object, context))).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> { }, Throwable::printStackTrace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when matchUrl is empty. Otherwise it posts a JSON-RPC 2.0 request for method
     * ChatRadio.join, using the local user id as both the request id and params.user_id.
     */
    public void joinMatchPool(String matchUrl, String userId) {
        if (TextUtils.isEmpty(matchUrl)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("jsonrpc", "2.0");
            jsonObject.put("method", "ChatRadio.join");
            JSONObject params = new JSONObject();
            params.put("user_id", Integer.valueOf(UserPrefs.getUserId(context)));
            // Gender is sent as 1 when the stored sex equals the literal for male, otherwise 2.
            params.put("user_gender", "男".equals(UserPrefs.getUserSex(context)) ? 1 : 2);
            params.put("authenticate_status", UserPrefs.getIdentifyState(context));
            params.put("is_vip", UserPrefs.isVip(context) ? 1 : 0);
            // Same avatar rule as launchCallActivity in the dialog: the cartoon icon when that
            // preference is on, otherwise the user icon.
            if (UserPrefs.isShowCartoonState(context)) {
                params.put("user_avatar", UserPrefs.getCartoonIcon(context));
            } else {
                params.put("user_avatar", UserPrefs.getUserIcon(context));
            }
            params.put("user_nickname", UserPrefs.getUsername(context));
            params.put("from_user", userId);
            jsonObject.put("params", params);
            jsonObject.put("id", Integer.valueOf(UserPrefs.getUserId(context)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().postMatchingPool(matchUrl, ApiConfig.buildFormFields(jsonObject))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MatchingPoolInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // A reply with a result is treated as success even if it also carries an
                    // error. A null reply, or one with neither field, is dropped and leaves the
                    // dialog waiting.
                    @Override
                    public void onNext(MatchingPoolInfo matchInfo) {
                        if (getView() == null) {
                            return;
                        }
                        if (matchInfo != null) {
                            if (matchInfo.getResult() != null) {
                                getView().onMatchSuccess(matchInfo);
                            } else if (matchInfo.getError() != null) {
                                getView().onMatchError(matchInfo.getError());
                            }
                        }
                    }

                    // Any transport or parsing failure is reported as a cancellation, which makes
                    // the dialog end the call service and close.
                    @Override
                    public void onError(Throwable e) {
                        if (getView() == null) {
                            return;
                        }
                        getView().onMatchCancelled();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
