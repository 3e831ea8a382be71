/*
 * Loads a paged list of users and lets the view ignore or restore a user through one handle
 * request. List loads send signed query parameters with last_id as the cursor, and either replace
 * or append the view's list. Ignore and restore share one multipart request that differs only in
 * handle_type. Work runs on the io scheduler, and every MeetMeView callback arrives on the Android
 * main thread.
 */
package com.elnenor.socialitylib.discovery.presenter;

import android.content.Context;

import app.api.ApiConfig;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.base.ModelObserver;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.discovery.IgnoreResult;
import com.elnenor.socialitylib.bean.discovery.MeetMeInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetMePresenter extends MeetMeBasePresenter {

    /**
     * handle_type values sent to the server; handleUser also compares against ignoreType to pick
     * the success callback.
     */
    private final int ignoreType = 1;
    private final int restoreType = 0;

    public MeetMePresenter(Context context) {
        super(context);
    }

    public void loadMeetMeList(int lastId) {
        JSONObject object = new JSONObject();
        try {
            object.put("last_id", lastId);
            getManagerBase().getMeetMeList(ApiConfig.sign(ViewUtils.appendAuthParams(object, context)))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ModelObserver<MeetMeInfo>() {
                        @Override
                        protected void onSuccess(BaseModel<MeetMeInfo> baseModel) throws Exception {
                            // A lastId of 0 means a fresh load, so the list replaces what the view
                            // shows; any other value appends the next page.
                            if (lastId == 0)
                                getView().showUsers(baseModel.getData().list);
                            else
                                getView().appendUsers(baseModel.getData().list);
                        }

                        @Override
                        protected void onFailure(MeetMeInfo opusInfo, int errCode, String errMsg) {
                            // On failure the view is told twice: once to show its error state and
                            // once as a toast.
                            getView().showLoadError(errMsg);
                            getView().showToast(errMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void refresh() {
        loadMeetMeList(0);
    }

    /**
     * The argument order is position first, the reverse of restoreUser.
     */
    public void ignoreUser(final int position, String handle_id) {
        handleUser(handle_id, ignoreType, position);
    }

    public void restoreUser(String handle_id, final int position) {
        handleUser(handle_id, restoreType, position);
    }

    private void handleUser(String handle_id, final int handleType, final int position) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("handle_id", handle_id);
            jObj.put("handle_type", handleType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is built outside the try, so it is still sent if adding either field throws.
        getManagerBase().handleUser(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(jObj, context)))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ModelObserver<IgnoreResult>() {

                    @Override
                    protected void onSuccess(BaseModel<IgnoreResult> baseModel) throws Exception {
                        // position is never sent; it is only carried through so the view can
                        // update that row.
                        if (handleType == ignoreType)
                            getView().onIgnored(position);
                        else
                            getView().onRestored(position);
                    }

                    @Override
                    protected void onFailure(IgnoreResult result, int i, String s) {
                        // Failure ends any refresh indicator and shows the server message; the row
                        // is left as it is.
                        getView().onRefreshDone();
                        getView().showToast(s);
                    }
                });
    }
}
