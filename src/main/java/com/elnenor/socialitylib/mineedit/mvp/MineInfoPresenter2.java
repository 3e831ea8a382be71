/*
 * Fetches seven option lists for profile editing: emotions, intent uses, jobs, salaries, trades,
 * body stamps and edu levels. Each list has its own method and view callback. Every loader sends a
 * signed body holding only auth parameters, runs on an IO thread and delivers on the main thread.
 * Success hands the list to the matching MineInfoListView method, and failure only shows a toast.
 * The loaders share nothing but the context, so they can run in any order or at the same time.
 */
package com.elnenor.socialitylib.mineedit.mvp;

import android.content.Context;
import android.widget.Toast;

import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.BodyStamp;
import com.elnenor.socialitylib.bean.mine.EduLevel;
import com.elnenor.socialitylib.bean.mine.Emotion;
import com.elnenor.socialitylib.bean.mine.IntentUse;
import com.elnenor.socialitylib.bean.mine.JobsInfo;
import com.elnenor.socialitylib.bean.mine.Salary;
import com.elnenor.socialitylib.bean.mine.TradeInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Description 情感、意向、职业、薪资、行业、身材、学历列表
 */
public class MineInfoPresenter2 extends MineInfoBasePresenter {
    /**
     * Context for auth parameters and toasts; this class does not override detachView, so it is
     * never cleared here.
     */
    private Context context13;

    public MineInfoPresenter2(Context context) {
        super(context);
        this.context13 = context;
    }

    /**
     * Requests the emotion options and routes them to showEmotions.
     */
    public void loadEmotions() {
        JSONObject jsonObject = new JSONObject();
        getDataManager().getEmotions(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context13))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe((new ModelObserver<ArrayList<Emotion>>() {
            @Override
            protected void onSuccess(BaseModel<ArrayList<Emotion>> t) throws Exception {
                // No empty check is made, so an empty list reaches the view as it is.
                getView().showEmotions(t.getData());
            }

            @Override
            protected void onFailure(ArrayList<Emotion> datas, int code, String errMsg) {
                // The view is not informed of the failure; only a short toast with the server
                // message appears.
                ToastUtils.showToast(context13, errMsg, Toast.LENGTH_SHORT, 0);
            }

        }));
    }

    /**
     * Requests the intent use options and routes them to showIntentUses.
     */
    public void loadIntentUses() {
        JSONObject jsonObject = new JSONObject();
        getDataManager().getIntentUses(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context13))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe((new ModelObserver<ArrayList<IntentUse>>() {
            @Override
            protected void onSuccess(BaseModel<ArrayList<IntentUse>> t) throws Exception {
                // The list goes to the view unchanged.
                getView().showIntentUses(t.getData());
            }

            @Override
            protected void onFailure(ArrayList<IntentUse> datas, int code, String errMsg) {
                ToastUtils.showToast(context13, errMsg, Toast.LENGTH_SHORT, 0);
            }

        }));
    }

    /**
     * Requests the job options, whose chosen entry later feeds MineEditPresenter.setJobs.
     */
    public void loadJobs() {
        JSONObject jsonObject = new JSONObject();
        getDataManager().getJobs(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context13))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe((new ModelObserver<ArrayList<JobsInfo>>() {
            @Override
            protected void onSuccess(BaseModel<ArrayList<JobsInfo>> t) throws Exception {
                getView().showJobs(t.getData());
            }

            @Override
            protected void onFailure(ArrayList<JobsInfo> datas, int code, String errMsg) {
                // As with the other loaders, an error only produces a toast.
                ToastUtils.showToast(context13, errMsg, Toast.LENGTH_SHORT, 0);
            }

        }));
    }

    /**
     * Requests the salary options and routes them to showSalaries.
     */
    public void loadSalaries() {
        JSONObject jsonObject = new JSONObject();
        getDataManager().getSalaries(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context13))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe((new ModelObserver<ArrayList<Salary>>() {
            @Override
            protected void onSuccess(BaseModel<ArrayList<Salary>> t) throws Exception {
                // Salary list forwarded without changes.
                getView().showSalaries(t.getData());
            }

            @Override
            protected void onFailure(ArrayList<Salary> datas, int code, String errMsg) {
                ToastUtils.showToast(context13, errMsg, Toast.LENGTH_SHORT, 0);
            }

        }));
    }

    /**
     * Requests the trade options, whose chosen entry later feeds MineEditPresenter.setTrade.
     */
    public void loadTrades() {
        JSONObject jsonObject = new JSONObject();
        getDataManager().getTrades(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context13))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe((new ModelObserver<ArrayList<TradeInfo>>() {
            @Override
            protected void onSuccess(BaseModel<ArrayList<TradeInfo>> t) throws Exception {
                // Trade list forwarded as returned.
                getView().showTrades(t.getData());
            }

            @Override
            protected void onFailure(ArrayList<TradeInfo> datas, int code, String errMsg) {
                ToastUtils.showToast(context13, errMsg, Toast.LENGTH_SHORT, 0);
            }

        }));
    }

    /**
     * Requests the body stamp options and routes them to showBodyStamps.
     */
    public void loadBodyStamps() {
        JSONObject jsonObject = new JSONObject();
        getDataManager().getBodyStamps(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context13))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe((new ModelObserver<ArrayList<BodyStamp>>() {

            @Override
            protected void onSuccess(BaseModel<ArrayList<BodyStamp>> t) throws Exception {
                // Body stamp list forwarded without checks.
                getView().showBodyStamps(t.getData());
            }

            @Override
            protected void onFailure(ArrayList<BodyStamp> datas, int code, String errMsg) {
                ToastUtils.showToast(context13, errMsg, Toast.LENGTH_SHORT, 0);
            }

        }));
    }

    /**
     * Requests the edu level options and routes them to showEduLevels.
     */
    public void loadEduLevels() {
        JSONObject jsonObject = new JSONObject();
        getDataManager().getEduLevels(ApiConfig.sign(ViewUtils.appendAuthParams(jsonObject, context13))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe((new ModelObserver<ArrayList<EduLevel>>() {

            @Override
            protected void onSuccess(BaseModel<ArrayList<EduLevel>> t) throws Exception {
                // Edu level list forwarded unchanged; the failure path below again only toasts.
                getView().showEduLevels(t.getData());
            }

            @Override
            protected void onFailure(ArrayList<EduLevel> datas, int code, String errMsg) {
                ToastUtils.showToast(context13, errMsg, Toast.LENGTH_SHORT, 0);
            }

        }));
    }
}
