/*
 * Saves and loads the user's settings through the API service inherited from SettingPresenter.
 * Each request runs on the RxJava io scheduler and delivers its result on the Android main thread.
 * Both methods report back through the attached SettingView's showSettingInfo. Each callback
 * rereads getView(), so nothing is pushed to a view that has been detached.
 */
package com.elnenor.socialitylib.setting;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.settinginfo.SettingInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class SettingPresenter2 extends SettingPresenter {
    public SettingPresenter2(Context context) {
        super(context);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Copies the ten fields of settingInfo into a flat JSON object, adds the auth parameters and
     * sends it as a multipart body; settingInfo must be non-null because its fields are read
     * directly.
     */
    public void saveSettings(SettingInfo settingInfo) {
        JSONObject json = new JSONObject();

        try {
            json.put("show_sex", settingInfo.show_sex);
            json.put("min_age", settingInfo.min_age);
            json.put("max_age", settingInfo.max_age);
            json.put("location_status", settingInfo.location_status);

            json.put("shield_address", settingInfo.shield_address);
            json.put("common_contact_warn", settingInfo.common_contact_warn);

            json.put("app_notification", settingInfo.app_notification);
            json.put("tryst_remind", settingInfo.tryst_remind);
            json.put("sound", settingInfo.sound);
            json.put("vibrate", settingInfo.vibrate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getApiService().addOrUpdateIntercalateInfo(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(json, context)))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<Object>() {
            @Override
            protected void onFailure(Object o, int errorCode, String errorMsg) {

                SettingView view = getView();
                if (view != null) {

                    view.showSettingInfo(null);
                }
            }

            @Override
            protected void onSuccess(BaseModel<Object> baseRes) throws Exception {

                SettingView view = getView();
                if (view != null) {

                    // Success and failure both pass null, so a save never hands settings data back
                    // to the view.
                    view.showSettingInfo(null);

                }
            }
        });
    }


    /**
     * Sends a body holding only the auth parameters, signed by ApiConfig.sign rather than wrapped
     * as multipart as in saveSettings; the view gets the returned SettingInfo on success and null
     * on failure.
     */
    public void loadSettings() {
        JSONObject json = new JSONObject();
        getApiService().getSettingInfo(ApiConfig.sign(ViewUtils.appendAuthParams(json, context)))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ModelObserver<SettingInfo>() {
            @Override
            protected void onSuccess(BaseModel<SettingInfo> baseRes) throws Exception {

                SettingView view = getView();
                if (view != null) {
                    view.showSettingInfo(baseRes.getData());
                }


            }

            @Override
            protected void onFailure(SettingInfo settingInfo, int errorCode, String errorMsg) {
                SettingView view = getView();
                if (view != null) {

                    view.showSettingInfo(null);

                }
            }
        });

    }


}
