/*
 * Turns voice-call actions into server requests and hands the answers to the attached
 * VoiceCallView: saving a call record, loading report reasons, asking for a voice match and
 * cancelling one. Each method builds a JSONObject, wraps it with ApiConfig.buildMultipartBody
 * (most of them after adding auth fields through ViewUtils.appendAuthParams), sends it through
 * getDataManager() on the io scheduler and observes the result on the Android main thread. Results
 * come back through ModelObserver's onSuccess and onFailure. The view is looked up again inside
 * each callback, because it may be gone by the time the response arrives.
 */
package com.elnenor.socialitylib.chat.voice;

import android.content.Context;
import android.widget.Toast;

import app.res.StringRes2;
import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.ReportData;
import com.elnenor.socialitylib.bean.voicecall.VoiceMatchInfo;
import com.elnenor.socialitylib.bean.voicecall.VoiceRecordInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceCallPresenter extends VoicePresenter {
    public VoiceCallPresenter(Context context) {
        super(context);
    }

    /**
     * Does nothing at all unless both the context and an attached view exist, so a call made
     * before the view attaches or after it detaches is dropped without notice.
     */
    public void submitRecord(VoiceRecordInfo infoBean) {
        if (context != null && getView() != null) {
            // When the login check fails, the user sees a long toast with the login tip and the
            // method returns before any JSON is built or any request is sent.
            if (!app.dialog.LoginChecker.checkLoginAndPrompt(context, false)) {
                ToastUtils.showToast(context, context.getResources().getString(StringRes2.needLoginTip), Toast.LENGTH_LONG);
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_id", infoBean.getUserId());
                jsonObject.put("to_user_id", infoBean.getToUserId());
                jsonObject.put("duration", infoBean.getDuration());
                // Every record sent from here carries scene 2. The two booleans below are sent as
                // 1 or 0, for example isActiveHandUp() true gives is_hangup 1.
                jsonObject.put("scene", 2);
                jsonObject.put("is_hangup",infoBean.isActiveHandUp()?1:0);
                jsonObject.put("evaluation_type",infoBean.getEvaluationType());
                jsonObject.put("is_report",infoBean.isIs_report()?1:0);
                // Subscribing on io and observing on the main thread lets the view callbacks below
                // touch UI directly.
                getDataManager().addVoiceCallRecord(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jsonObject, context)))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ModelObserver<Object>() {

                            @Override
                            protected void onSuccess(BaseModel<Object> baseModel) throws Exception {
                                // The view is checked again here because the earlier check was
                                // made before the request, and the view may have detached while it
                                // ran.
                                if (getView() != null) {
                                    getView().onRecordSaved(baseModel);
                                }
                            }

                            @Override
                            protected void onFailure(Object objects, int code, String msg) {
                                if (getView() != null) {
                                    getView().onRecordFailed(code, msg);
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike submitRecord, this has no login or view check up front and sends no auth fields; the
     * body holds only channel 5.
     */
    public void loadReports(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", 5);
            getDataManager().fetchReports(ApiConfig.buildMultipartBody(jsonObject))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<ArrayList<ReportData>>() {

                @Override
                protected void onSuccess(BaseModel<ArrayList<ReportData>> reportDataBaseModel) throws Exception {
                    if (getView() != null) {
                        getView().showReports(reportDataBaseModel.getData());
                    }
                }

                @Override
                protected void onFailure(ArrayList<ReportData> reportDatas, int code, String msg) {
                    if (getView() != null) {
                        // Forwards the list object that ModelObserver passes to onFailure,
                        // together with the code and message, so the view decides how to present
                        // the failure.
                        getView().onReportsFailed(reportDatas,code, msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The type is never sent to the server. The callback captures it and hands it back to
     * onVoiceMatched, so the view can tell which request a match answers.
     */
    public void requestVoiceMatch(int type) {
        JSONObject json = new JSONObject();
        try {
            // The user id comes from UserPrefs for the given context rather than from a parameter.
            json.put("user_id", UserPrefs.getUserId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataManager().matchVoice(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(json, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<VoiceMatchInfo>() {
                    @Override
                    protected void onSuccess(BaseModel<VoiceMatchInfo> voiceMatchInfo) throws Exception {
                        if (voiceMatchInfo != null && getView() != null) {
                            getView().onVoiceMatched(voiceMatchInfo.getData(), type);
                        }
                    }

                    @Override
                    protected void onFailure(VoiceMatchInfo voiceMatchInfo, int code, String msg) {
                        // A failed match never reaches the view. The user only sees a fixed
                        // network-error message, whatever code or message came back.
                        if (context != null) {
                            ToastUtils.showMessage(context, "网络出错了，请检查网络");
                        }
                    }
                });
    }

    /**
     * The request body holds only the auth fields that appendAuthParams adds to an empty object.
     */
    public void cancelMatch() {
        JSONObject json = new JSONObject();
        try {
            getDataManager().cancelVoiceMatch(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(json, context)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onSuccess(BaseModel<Object> objectBaseModel) throws Exception {
                            if(getView() != null) {
                                // onCancelSuccess is the only cancel outcome the view ever
                                // receives.
                                getView().onCancelSuccess();
                            }
                        }

                        @Override
                        protected void onFailure(Object o, int code, String msg) {

                        }
                    });
        } catch (Exception e) {
            // Any exception thrown while the request is being built or subscribed is printed here
            // and goes no further.
            e.printStackTrace();
        }
    }
}
