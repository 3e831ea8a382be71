/*
 * Handles server calls for the emotion screen: it loads the emotion list, reloads the profile for
 * a set of attribute names, and saves an emotion choice with a sex orientation. Each method builds
 * its own JSONObject and adds auth parameters through ViewUtils. It then signs the object or wraps
 * it as a multipart body, subscribes on an IO thread and reports to EmotionView on the main
 * thread. Failures show the server message, and only saveEmotion also calls dismissLoading.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;
import android.widget.Toast;

import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.Emotion;
import com.elnenor.socialitylib.bean.mine.MineInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmotionPresenter extends EmotionPresenterBase {
    private Context context10;

    public EmotionPresenter(Context context) {
        super(context);
        this.context10 = context;
    }

    public void loadEmotions(){
        JSONObject jsonObject = new JSONObject();

        // The request body holds only the auth parameters, and it is signed.
        getDataManager().getEmotionList(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context10)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<ArrayList<Emotion>>() {
                    @Override
                    protected void onSuccess(BaseModel<ArrayList<Emotion>> data) throws Exception {
                        getView().showEmotions(data.getData());
                    }
                    @Override
                    protected void onFailure(ArrayList<Emotion> data, int code, String msg) {
                        ToastUtils.showToast(context10, msg, Toast.LENGTH_SHORT, 0);
                    }
                });
    }

    public void updateInfoAttrs(ArrayList<String> infoAttrs){
        JSONObject jsonObject = new JSONObject();
        JSONArray infoAttrArr = new JSONArray();
        // Copies the names in list order, and an empty list sends an empty info_attr array; for
        // example, ["a","b"] becomes {"info_attr":["a","b"]}.
        for (int i=0; i<infoAttrs.size(); i++){
            infoAttrArr.put(infoAttrs.get(i));
        }

        try {
            jsonObject.put("info_attr", infoAttrArr);
            // Uses the same profile endpoint as MineInfoPresenter.updateInfoAttrs and passes the
            // result to showMineInfo.
            getDataManager().getMineInfo(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context10)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<MineInfo>() {
                        @Override
                        protected void onSuccess(BaseModel<MineInfo> data) throws Exception {
                            getView().showMineInfo(data.getData());
                        }
                        @Override
                        protected void onFailure(MineInfo data, int code, String msg) {
                            // Shows a long plain Toast here instead of going through ToastUtils.
                            Toast.makeText(context10, msg, Toast.LENGTH_LONG).show();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveEmotion(String emotionId, int sexOrientation){
        try {

            // Both values are nested under "userInfo", for example
            // {"userInfo":{"emotion_id":"5","sex_orientation":1}} plus the auth parameters.
            JSONObject userInfo = new JSONObject();
            userInfo.put("emotion_id", emotionId);
            userInfo.put("sex_orientation", sexOrientation);

            JSONObject params = new JSONObject();
            params.put("userInfo", userInfo);
            // Sent as a multipart body rather than a signed one, through the same updateUserInfo
            // call that MineInfoPresenter.saveInfo uses.
            getDataManager().updateUserInfo(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(params, context10)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onSuccess(BaseModel<Object> data) throws Exception {
                            getView().onEmotionSaved(data);
                        }
                        @Override
                        protected void onFailure(Object data, int code, String msg) {
                            // Hides the loading state after a failed save; on success, the loading
                            // state is left to onEmotionSaved.
                            getView().dismissLoading();
                            ToastUtils.showToast(context10, msg, Toast.LENGTH_SHORT, 0);
                        }
                    });
        } catch (JSONException e) {
            // A JSON error is only logged, and no request is made because the call sits inside the
            // try.
            e.printStackTrace();
        }
    }
}
