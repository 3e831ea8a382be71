/*
 * Sends three match-call requests (voice match info, quit matching, coin deduction) through the
 * data manager, runs each on the io scheduler and delivers the answer on the Android main thread.
 * Each request builds a JSONObject and passes it through ViewUtils.appendAuthParams, then either
 * signs it with ApiConfig.sign or wraps it with ApiConfig.buildMultipartBody. ModelObserver splits
 * each response into onSuccess or onFailure, which forward to the attached MatchCallView.
 * Callbacks check getView() because the view can be detached before the response arrives.
 */
package com.elnenor.socialitylib.chat.matchcall;

import android.content.Context;
import android.widget.Toast;

import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.voicecall.VoiceMatchInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音匹配接口
 */

public class MatchCallDataPresenter extends MatchCallPresenter {

    public MatchCallDataPresenter(Context context) {
        super(context);
    }

    /**
     * position is not sent to the server; it is only handed back with the result through
     * onVoiceMatchInfo, so the caller can tell which request this answer belongs to.
     */
    public void getVoiceMatchInfo(final int position) {
        JSONObject param = new JSONObject();
        try {
            // If put fails, the exception is only printed and the request still goes out without
            // user_id.
            param.put("user_id", UserPrefs.getUserId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is the only request here whose body goes through ApiConfig.sign; the other two use
        // ApiConfig.buildMultipartBody.
        getDataManager().getVoiceMatchInfo(
                ApiConfig.sign(ViewUtils.appendAuthParams(param, context)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<VoiceMatchInfo>() {

                    @Override
                    protected void onSuccess(BaseModel<VoiceMatchInfo> model) throws Exception {
                        // Returning early drops the result when the view has been detached, so no
                        // callback reaches a dead screen.
                        if (getView() == null) return;
                        getView().onVoiceMatchInfo(model.getData(), position);
                    }

                    @Override
                    protected void onFailure(VoiceMatchInfo data, int code, String errorMsg) {
                        if (getView() == null) return;
                        getView().onRequestError(code, errorMsg);
                    }

                });
    }

    /**
     * No fields are added beyond what appendAuthParams contributes, so the request carries only
     * those parameters.
     */
    public void quitMatch() {
        JSONObject param = new JSONObject();
        try {
            // The try block covers body building and subscription as well, so an exception thrown
            // by either is printed instead of reaching the caller.
            getDataManager().quitMatch(
                    ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(param, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {

                        @Override
                        protected void onSuccess(BaseModel<Object> model) throws Exception {
                            if (getView() == null) return;
                            getView().onQuitSuccess();
                        }

                        @Override
                        protected void onFailure(Object data, int code, String errorMsg) {
                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * deduct_type is forwarded to the server exactly as given, with no check on its value.
     */
    public void deductCoins(String deduct_type) {
        JSONObject param = new JSONObject();

        try {
            param.put("deduct_type", deduct_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().deductCoins(
                ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(param, context)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<Object>() {

                    @Override
                    protected void onSuccess(BaseModel<Object> model) throws Exception {
                        if (getView() == null) return;
                        getView().onDeductSuccess(model);
                    }

                    @Override
                    protected void onFailure(Object data, int code, String errorMsg) {
                        // The toast uses context rather than the view, so the error message is
                        // shown even when no view is attached.
                        ToastUtils.show(context, errorMsg, Toast.LENGTH_SHORT);
                    }

                });
    }

}
