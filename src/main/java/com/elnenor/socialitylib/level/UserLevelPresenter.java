/*
 * Fetches the current user's level info and delivers it to the attached LevelView.
 * requestLevelInfo adds auth params to an empty JSON object, signs it, runs the request on the io
 * scheduler and observes on the main thread. On success the data is shown first and then cached
 * through AppCache, which both level activities read at startup. The failure handler is empty, so
 * any cached display stays as it was.
 */
package com.elnenor.socialitylib.level;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.AppCache;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.levelinfo.LevelInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class UserLevelPresenter extends LevelPresenter {

    public UserLevelPresenter(Context context) {
        super(context);
    }

    /**
     * Callers attach the view first, since onSuccess calls getView() without a check.
     */
    void requestLevelInfo() {
        JSONObject jsonObject = new JSONObject();
        getDataManager()
                .getLevelInfo(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<LevelInfo>() {
                    @Override
                    protected void onFailure(LevelInfo dataBean, int state, String msg) {
                    }

                    @Override
                    protected void onSuccess(BaseModel<LevelInfo> model) throws Exception {
                        LevelInfo info = model.getData();
                        getView().showLevelInfo(info);
                        // Saving after display means the next screen opened starts from this
                        // latest result.
                        AppCache.saveMineLevelInfo(UserLevelPresenter.this.context, info);
                    }
                });
    }
}
