/*
 * Fetches the VIP page data and the level information for the current user and hands each result
 * to the attached view. Both loaders build a JSON parameter object, add auth parameters, sign it,
 * run the request on the IO scheduler and deliver the result on the Android main thread. The
 * success callback passes the payload to the view, and the failure callbacks do nothing, so the
 * view only hears about successful loads.
 */
package com.elnenor.socialitylib.mine.vip;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.levelinfo.LevelInfo;
import com.elnenor.socialitylib.bean.vip.VipPage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class VipPresenter extends BaseVipPrivilegePresenter {

    public VipPresenter(Context context) {
        super(context);
    }


    void loadVipPage() {
        // 参数
        JSONObject jParams = new JSONObject();
        // If either put fails, the exception is only printed and the request still goes out with
        // whatever fields were set.
        try {
            jParams.put("user_id", UserPrefs.getUserId(context));
            jParams.put("access_token", UserPrefs.getToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 签名参数后请求
        getApiService()
                .getVipPage(ApiConfig.sign(ViewUtils.appendAuthParams(jParams, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<VipPage>() {
                    @Override
                    protected void onSuccess(BaseModel<VipPage> model) throws Exception {
                        VipPage data = model.getData();
                        getView().onVipPageLoaded(data);
                    }

                    @Override
                    protected void onFailure(VipPage data, int error, String msg) {
                    }

                });
    }

    /**
     * Sends no fields of its own, so the request carries only what appendAuthParams adds before
     * signing.
     */
    void loadLevelInfo() {
        // 参数
        JSONObject jParams = new JSONObject();
        // 签名参数后请求
        getApiService()
                .getLevelInfo(ApiConfig.sign(ViewUtils.appendAuthParams(jParams, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<LevelInfo>() {
                    @Override
                    protected void onSuccess(BaseModel<LevelInfo> model) throws Exception {
                        LevelInfo data = model.getData();
                        getView().onLevelInfoLoaded(data);
                    }

                    @Override
                    protected void onFailure(LevelInfo data, int error, String msg) {
                    }

                });
    }


}
