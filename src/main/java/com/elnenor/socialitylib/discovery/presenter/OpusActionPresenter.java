/*
 * Sends actions on a single opus to the server (delete, unlike, status update) and forwards report
 * requests to a ReportPresenter that it owns. Each network action puts art_id (plus any extra
 * fields) into a JSONObject and adds auth params with ViewUtils.appendAuthParams. It wraps the
 * result with ApiConfig.buildMultipartBody, runs the call on the io scheduler and receives the
 * reply on the main thread through a ModelObserver that calls back into the attached view. The
 * reporter is created and attached in the constructor and detached in detachView, so it lives
 * exactly as long as this presenter's view binding.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;
import android.widget.Toast;

import app.res.StringRes2;
import app.api.ApiConfig;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.topic.presenter.ReportPresenter;
import com.elnenor.socialitylib.topic.presenter.ReportView;

import org.json.JSONException;
import org.json.JSONObject;

public class OpusActionPresenter extends OpusActionBasePresenter implements ReportView {
    /**
     * Owned by this presenter, with this presenter attached as its view, so report outcomes come
     * back through showReportMessage.
     */
    private final ReportPresenter reporter;

    public OpusActionPresenter(Context context) {
        super(context);
        reporter = new ReportPresenter(context);
        reporter.attachView(this);
    }

    public void reportOpus(String artId, int resId) {
        // Only artId and resId vary per call; the value 2 and the reason pair "other"/"其他" are
        // fixed here.
        reporter.report(artId, 2, resId, "other", "其他");
    }

    @Override
    public void detachView() {
        // Both presenters are detached together so that neither calls back into a view that is
        // gone.
        super.detachView();
        reporter.detachView();
    }

    /**
     * artId is final because the observer below captures it and hands it back on success.
     */
    public void deleteOpus(final int artId) {
        JSONObject rawObj = new JSONObject();
        try {
            rawObj.put("art_id", artId);
            // Auth params are added before the multipart body is built, so they travel in the same
            // request as art_id.
            JSONObject obj = ViewUtils.appendAuthParams(rawObj, context);
            getDataManager().deleteOpus(ApiConfig.buildMultipartBody(obj))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onFailure(Object model, int errorCode, String msg) {
                            // The server's msg is ignored; the view always gets the fixed text
                            // "删除失败".
                            getView().showMessage("删除失败");
                        }

                        @Override
                        protected void onSuccess(BaseModel<Object> model) throws Exception {
                            // The captured artId goes back with the fixed text "删除成功", so the view
                            // knows which item to remove.
                            getView().showResult(artId, "删除成功");
                        }
                    });

        } catch (JSONException e) {
            // If building the body throws JSONException, no request is sent and the view gets no
            // callback at all.
            e.printStackTrace();
        }
    }

    @Override
    public void showReportMessage(String message) {
        // The message argument is not used; the toast always shows the reportToast string
        // resource.
        ToastUtils.show(context, context.getString(StringRes2.reportToast), Toast.LENGTH_SHORT);
    }

    public void unlike(final int artId) {
        JSONObject rawObj = new JSONObject();
        try {
            rawObj.put("art_id", artId);
            JSONObject obj = ViewUtils.appendAuthParams(rawObj, context);
            getDataManager().unlikeOpus(ApiConfig.buildMultipartBody(obj))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onFailure(Object model, int errorCode, String msg) {
                            // Unlike failures bypass the view and toast the server's msg directly.
                            ToastUtils.show(context, msg, Toast.LENGTH_SHORT);
                        }

                        @Override
                        protected void onSuccess(BaseModel<Object> model) throws Exception {
                            // Success reports only the artId, leaving the view to find and update
                            // the matching item.
                            getView().onActionDone(artId);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updateStatus(final int artId, final int status) {
        JSONObject rawObj = new JSONObject();
        try {
            rawObj.put("art_id", artId);
            // status is sent unchanged alongside art_id to the setArticleTop endpoint.
            rawObj.put("status", status);
            JSONObject obj = ViewUtils.appendAuthParams(rawObj, context);
            getDataManager().setArticleTop(ApiConfig.buildMultipartBody(obj))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<Object>() {
                        @Override
                        protected void onFailure(Object model, int errorCode, String msg) {
                            // Unlike deleteOpus, the failure path here passes the server's msg
                            // through to the view.
                            getView().showError(msg);
                        }

                        @Override
                        protected void onSuccess(BaseModel<Object> model) throws Exception {
                            getView().onSuccess(artId);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
